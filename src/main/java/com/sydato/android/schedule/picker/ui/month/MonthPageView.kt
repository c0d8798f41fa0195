/*
 * Renders one month as a grid of day cells inherited from TimePageView, giving each cell a date, a
 * display mode and an enabled flag. setDate must run first because it stores the month's start
 * date and date lists. It fills the cells from the start of the first week, hides the last row
 * when the month spans five weeks or fewer, and groups the cells into rows of seven.
 * setSelectedDate then recomputes modes from the dates the cells already hold, and setOpacity
 * fades those rows around a focused week.
 */
package com.sydato.android.schedule.picker.ui.month

import android.content.Context
import android.support.v4.os.LocaleListCompat
import android.util.AttributeSet
import android.view.View
import com.sydato.android.schedule.picker.RangeCalculator
import com.sydato.android.schedule.picker.ui.DayView
import com.sydato.android.schedule.picker.ui.TimePageView
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.TimeZone
import org.joda.time.LocalDate

/**
 * Displays a grid of all dates in a month.
 */
class MonthPageView : TimePageView {

    /**
     * Recomputed by every setDate call; when true, the last seven cells are set to GONE.
     */
    var isFiveWeekMonth = true

    private lateinit var startDate: LocalDate
    private lateinit var allDates: List<LocalDate>
    private lateinit var enableDates: List<LocalDate>

    /**
     * Rows of seven cells rebuilt by setDate; it stays empty until then, so setOpacity needs
     * setDate to have run.
     */
    private val arrayOfWeeks = ArrayList<List<DayView>>()
    private val rangeCalculator: RangeCalculator = RangeCalculator(LocaleListCompat.getDefault()[0])

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    /**
     * Compares only month-of-year, so the same month in a different year reports no change needed.
     */
    override fun getPageChangeNeeded(date: LocalDate): Boolean {
        return date.monthOfYear != startDate.monthOfYear
    }

    override fun setDate(startDate: LocalDate, enableDates: List<LocalDate>, allDates: MutableList<LocalDate>, date: LocalDate?) {
        this.startDate = startDate
        this.allDates = allDates
        this.enableDates = enableDates

        // Setup the days
        val wd = rangeCalculator.localizeDayOfWeek(startDate) // will be [1,7]
        // The grid starts on the first day of the localized week containing startDate; for
        // example, wd 3 steps back two days.
        var curDate: LocalDate = startDate.minusDays(wd - 1) // subtract [0,6]

        val weekdaySymbolsShort = SimpleDateFormat("EEE", LocaleListCompat.getDefault()[0])
        weekdaySymbolsShort.timeZone = TimeZone.getTimeZone("GMT")

        for (i in dayViews!!.indices) {
            val dv = dayViews!![i]
            // Selection applies only to the displayed month. allDates' first and last act as range
            // bounds, so the list must be non-empty and ascending. Adjacent-month days inside
            // those bounds become out-of-range, and anything outside them is disabled.
            val state: DayView.Mode = if (curDate == date && curDate.monthOfYear == startDate.monthOfYear) {
                DayView.Mode.SELECTED
            } else if (curDate.compareTo(allDates.first()) >= 0 && curDate.compareTo(allDates.last()) <= 0) {
                if (curDate.monthOfYear != startDate.monthOfYear) {
                    DayView.Mode.NOT_SELECTED_OUT_OF_RANGE
                } else if (isToday(curDate)) {
                    DayView.Mode.NOT_SELECTED_CURRENT_DATE
                } else {
                    DayView.Mode.NOT_SELECTED
                }
            } else {
                DayView.Mode.DISABLED
            }
            // The enabled flag comes from enableDates independently of the chosen mode.
            dv.setDate(curDate, state, isEnabled(curDate, enableDates))
            curDate = curDate.plusDays(1)
        }

        // A month spanning five weeks or fewer hides the last row
        this.isFiveWeekMonth = (rangeCalculator.weeksSpanned(startDate.dayOfMonth().withMinimumValue(), startDate.dayOfMonth().withMaximumValue()) <= 5)

        // the last 7 elements are a row, for 5 weeks
        for (i in 1..7) {
            // Assumes at least seven cells. For example, a 28-day month starting on the week's
            // first day spans four weeks, so the last row is hidden.
            dayViews!![dayViews!!.size - i].visibility = if (this.isFiveWeekMonth) View.GONE else View.VISIBLE
        }

        // set up client level arrays
        arrayOfWeeks.clear()
        var tempRow: MutableList<DayView> = mutableListOf<DayView>()
        // A row closes at every seventh cell, so any trailing cells beyond a multiple of seven are
        // left out. The hidden last row is still included.
        for (i in dayViews!!.indices) {
            tempRow.add(dayViews!![i])
            if (i % 7 == 6) {
                arrayOfWeeks.add(tempRow)
                tempRow = mutableListOf<DayView>()
            }
        }
    }

    override fun setSelectedDate(selectedDate: LocalDate, animate: Boolean) {
        for (i in dayViews!!.indices) {
            val dv = dayViews!![i]
            val date = dv.getLocalDate()
            // Cells that have no date fall back to NOT_SELECTED; otherwise the rules match
            // setDate.
            val state: DayView.Mode = if (date == null) {
                DayView.Mode.NOT_SELECTED
            } else if (date == selectedDate && date.monthOfYear == startDate.monthOfYear) {
                DayView.Mode.SELECTED
            } else if (date.compareTo(allDates.first()) >= 0 && date.compareTo(allDates.last()) <= 0) {
                if (date.monthOfYear != startDate.monthOfYear) {
                    DayView.Mode.NOT_SELECTED_OUT_OF_RANGE
                } else if (isToday(date)) {
                    DayView.Mode.NOT_SELECTED_CURRENT_DATE
                } else {
                    DayView.Mode.NOT_SELECTED
                }
            } else {
                DayView.Mode.DISABLED
            }
            dv.setSelectedState(state, isEnabled(date, enableDates), animate)
        }
    }

    /**
     * Fade opacities on the entire month: weeks farther from the focused week fade out more,
     * while the focused week stays fully opaque.
     *
     * @param focusedWeek [0,arrayOfWeeks.size-1]
     */
    fun setOpacity(opacity: Float, focusedWeek: Int) {
        val count = arrayOfWeeks.size
        val minWeek = 0
        val maxWeek = count - 1
        // The larger distance to either end sets the fade scale, so the farthest row receives the
        // strongest fade.
        val weeksToEdges = Math.max(focusedWeek, (maxWeek - focusedWeek))

        if (1 <= weeksToEdges) {
            for (weekOffsetFromFocused in 1..weeksToEdges) {
                // Fades linearly and is clamped at zero. With opacity 0.5 and weeksToEdges 4,
                // offset 1 gives 0.5 - 0.5/7 ≈ 0.43 and offset 4 gives about 0.21; opacity 1
                // leaves every row at 1.
                val weekFadedOpacity = Math.max(0.0f, opacity - (1 - opacity) * weekOffsetFromFocused / (1.75f * weeksToEdges))
                val futureWeek = focusedWeek + weekOffsetFromFocused
                val pastWeek = focusedWeek - weekOffsetFromFocused
                if (futureWeek <= maxWeek) {
                    setRowOpacity(weekFadedOpacity, arrayOfWeeks[futureWeek])
                }
                if (pastWeek >= minWeek) {
                    setRowOpacity(weekFadedOpacity, arrayOfWeeks[pastWeek])
                }
            }
        }

        // Focused week stays fully opaque
        setRowOpacity(1.0f, arrayOfWeeks[focusedWeek])
    }

    /**
     * Sets the opacity of a collection of DayView
     */
    private fun setRowOpacity(rowOpacity: Float, row: List<DayView>) {
        for (day in row) {
            // Changes only alpha; the hidden row's GONE visibility is unaffected.
            day.alpha = rowOpacity
        }
    }
}
