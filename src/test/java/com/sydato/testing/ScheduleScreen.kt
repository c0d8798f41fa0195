/*
 * Helpers that the schedule tests share. start opens ScheduleActivity the way the app does,
 * through a host activity's recorded intent. currentList and rows read the visible day page by way
 * of currentPage, which matches child fragments by their date argument against the pager's current
 * item. settle and savePng both run layout first, because rows exist only after a layout pass at a
 * fixed 1080 by 2160 size. find collects views of a type from any tree.
 */
package com.sydato.testing

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.sydato.android.R
import com.sydato.android.schedule.ScheduleActivity
import com.sydato.android.schedule.eventlist.adapter.ScheduleAdapter
import com.sydato.android.schedule.eventlist.adapter.SchedulePagerAdapter
import org.joda.time.LocalDate
import com.sydato.persistence.guide.GuideTrack
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Starts the schedule as the app does, and reads what it shows.
 */
object ScheduleScreen {

    fun start(track: GuideTrack): ActivityController<ScheduleActivity> {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        ScheduleActivity.start(host, track)
        return Robolectric.buildActivity(ScheduleActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    /**
     * The list of the day page shown, once loaded.
     */
    fun currentList(activity: Activity): RecyclerView? {
        val page = currentPage(activity)?.view ?: return null
        // Null is returned while the list is hidden or has no adapter yet, and settle treats that
        // as not loaded.
        return page.findViewById<RecyclerView>(R.id.recycler)?.takeIf { it.visibility == View.VISIBLE && it.adapter != null }
    }

    fun currentPage(activity: Activity): Fragment? {
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        val adapter = pager.adapter as SchedulePagerAdapter
        // Day pages are child fragments of the activity's first fragment. A child without
        // arguments throws at arguments!!, and one without a view is skipped.
        return (activity as FragmentActivity).supportFragmentManager.fragments.first().childFragmentManager.fragments
                .firstOrNull { adapter.indexOf(it.arguments!!.getSerializable("date") as LocalDate) == pager.currentItem && it.view != null }
    }

    /**
     * Each row is given as its event name, and there are none while no list is shown.
     */
    fun rows(activity: Activity): List<String> =
            (currentList(activity)?.adapter as ScheduleAdapter?)?.rowData?.map { it.guideEvent.name }.orEmpty()

    /**
     * Lays the screen out and waits until the day page shows its rows or its empty state.
     */
    fun settle(activity: Activity) {
        TestGuide.waitFor {
            layout(activity)
            // Settled means the pager is hidden, the list is ready or the empty state is visible.
            // Layout runs on every check so newly loaded rows get views.
            activity.findViewById<View>(R.id.view_pager).visibility != View.VISIBLE || currentList(activity) != null ||
                    currentPage(activity)?.view?.findViewById<View>(R.id.emptyState)?.visibility == View.VISIBLE
        }
    }

    fun layout(activity: Activity) {
        val root = activity.window.decorView
        // The EXACTLY measure specs force the decor to 1080 by 2160, whatever the device
        // configuration says.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2160, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 2160)
    }

    fun savePng(activity: Activity, file: File) {
        layout(activity)
        val root = activity.window.decorView
        // The bitmap takes the decor's size after layout, which is 1080 by 2160.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // PNG is lossless, so the quality value of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * The root itself is included when it matches, and matches come in depth-first child order.
     */
    fun <T : View> find(view: View, type: Class<T>): List<T> = when {
        type.isInstance(view) -> listOf(type.cast(view)!!)
        view is ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it), type) }
        else -> emptyList()
    }
}
