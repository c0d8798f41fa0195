/*
 * Pages through dates with an adapter that the subclass builds in createAdapter, and keeps the
 * selected date in step with the visible page. setDates builds a new adapter, moves the
 * page-change listener from the old adapter to the new one, and installs it. setSelectedDate first
 * pages to the date when it falls outside the current page's range, then passes it to the adapter,
 * which holds the selection that getSelectedDate reads. While attached to a window, the view is
 * registered on the default EventBus, so each DaySelectedEvent selects its day with animation.
 */
package com.sydato.android.schedule.picker.ui

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet

import com.sydato.android.schedule.DaySelectedEvent
import com.sydato.android.schedule.UserAwareViewPager
import com.sydato.android.schedule.picker.adapter.TimePagerAdapter
import com.sydato.android.schedule.picker.util.LocalDateRange

import de.greenrobot.event.EventBus

import org.joda.time.LocalDate

/**
 * Base view pager for picking dates. The dates are supplied through [setDates], which may be
 * called again later to replace the current adapter.
 */
abstract class TimeViewPager(
    context: Context,
    attrs: AttributeSet
) : UserAwareViewPager(context, attrs) {

    interface Listener : ViewPager.OnPageChangeListener {
        fun onDateSelected(date: LocalDate)
    }

    var listener: Listener? = null

    /**
     * Null until setDates runs, so readers use ?. or check it first.
     */
    protected var timeAdapter: TimePagerAdapter? = null
    private var isActive = false

    abstract fun createAdapter(firstDate: LocalDate, enabledDates: List<LocalDate>, allDates: List<LocalDate>): TimePagerAdapter

    fun setDates(firstDate: LocalDate, enabledDates: List<LocalDate>, allDates: List<LocalDate>) {
        if (timeAdapter != null) {
            // Detaches the old adapter so it no longer reacts to page changes once it is replaced.
            removeOnPageChangeListener(timeAdapter!!)
        }

        timeAdapter = createAdapter(firstDate, enabledDates, allDates)
        addOnPageChangeListener(timeAdapter!!)
        setAdapter(timeAdapter!!)
    }

    fun setSelectedDate(date: LocalDate, animate: Boolean) {
        val currentRange = getCurrentPageDateRange()

        // Page only when the date is not on the visible page. Without a range there is no
        // adapter yet, so no page to go to.
        if (currentRange != null && !currentRange.contains(date)) {
            val position = timeAdapter!!.getPositionForDate(date)
            setCurrentItem(position, animate)
        }

        if (timeAdapter != null) {
            timeAdapter!!.setSelectedDate(date, animate)
        }
    }

    fun getSelectedDate(): LocalDate? = timeAdapter?.selectedDate

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration is tied to attachment, so events arrive only while the view is on screen,
        // and unregistering on detach drops the bus's reference to it.
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    /**
     * EventBus calls this on the main thread for each posted DaySelectedEvent.
     */
    fun onEventMainThread(daySelectedEvent: DaySelectedEvent) {
        setSelectedDate(daySelectedEvent.day, true)
    }

    /**
     * The date range covered by the page now shown, or null when no adapter is set.
     */
    private fun getCurrentPageDateRange(): LocalDateRange? = timeAdapter?.getDateRange(currentItem)

    private fun setAdapter(adapter: TimePagerAdapter) {
        if (getAdapter() != null) {
            val timeAdapter = getAdapter() as TimePagerAdapter
            if (isActive) {
                removeOnPageChangeListener(timeAdapter)
            }
        }

        super.setAdapter(adapter)

        if (isActive) {
            addOnPageChangeListener(adapter)
        }
    }
}
