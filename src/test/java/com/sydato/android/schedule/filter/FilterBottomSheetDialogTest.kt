/*
 * Checks FilterBottomSheetDialog against three tracks. show builds a dialog with a mutable copy of
 * the checked set and a listener that logs each callback as a string in calls, then shows the
 * dialog and idles the main looper so that its list lays out rows. The single test reads the
 * checkboxes, toggles rows, applies, clears and cancels across three dialogs, then compares the
 * whole call log in order.
 */
package com.sydato.android.schedule.filter

import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.widget.CheckBox
import com.sydato.android.R
import com.sydato.persistence.guide.GuideTrack
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FilterBottomSheetDialogTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val tracks = listOf(GuideTrack(1, 1001, "Main Stage", 0xFFE53935.toInt()),
            GuideTrack(2, 1001, "Development", 0xFF1E88E5.toInt()), GuideTrack(3, 1001, "Design", 0xFF43A047.toInt()))
    private val calls = ArrayList<String>()

    private fun show(checked: Set<GuideTrack>) = FilterBottomSheetDialog(activity, tracks, checked.toMutableSet(), object : FilterBottomSheetDialog.Listener {
        override fun onFiltersCleared() { calls.add("cleared") }
        override fun onFiltersUpdated(selectedTracks: MutableSet<GuideTrack>) { calls.add("updated " + selectedTracks.map { it.id }) }
        override fun onFilterDialogDismissed() { calls.add("dismissed") }
    }).also { it.show(); shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun listsTogglesAppliesClearsAndDismisses() {
        // The expected list below marks the second row as checked even though this track's last
        // argument differs from the one in tracks.
        val dialog = show(setOf(GuideTrack(2, 1001, "Development", 0)))
        val list = dialog.findViewById<RecyclerView>(R.id.filterList)!!
        fun checked() = (0 until list.childCount).map { list.getChildAt(it).findViewById<CheckBox>(R.id.filterCheck).isChecked }
        assertEquals(listOf(false, true, false), checked())

        // A click on a row, not only on its checkbox, flips the state: row one becomes checked and
        // row two unchecked.
        list.getChildAt(0).performClick()
        list.getChildAt(1).performClick()
        assertEquals(listOf(true, false, false), checked())
        // Apply reports the ids that are now checked, which gives "updated [1]".
        dialog.findViewById<android.view.View>(R.id.filterApply)!!.performClick()

        show(emptySet()).findViewById<android.view.View>(R.id.filterClear)!!.performClick()
        show(emptySet()).cancel()
        // Dialog dismiss callbacks are delivered as messages, so the looper has to run before the
        // log is read; only the cancelled dialog adds "dismissed".
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("updated [1]", "cleared", "dismissed"), calls)
    }
}
