/*
 * A week page of the picker that sets out seven days from a start date. Days that are not enabled
 * are marked DISABLED, and any selected date is applied again afterwards.
 */
package com.sydato.android.schedule.picker.ui.week

import android.content.Context
import android.util.AttributeSet

import com.sydato.android.schedule.picker.ui.DayView
import com.sydato.android.schedule.picker.ui.TimePageView

import org.joda.time.LocalDate

/**
 * One page of the week picker: a single row of the seven days from the page's first date.
 */
class WeekPageView(context: Context, attrs: AttributeSet) : TimePageView(context, attrs) {

    private var startDate: LocalDate? = null

    /**
     * Returns true when no week is set yet or the date lies outside startDate to startDate+6. For
     * example, a page starting on the 3rd covers the 3rd to the 9th, so the 10th needs another
     * page.
     */
    override fun getPageChangeNeeded(date: LocalDate): Boolean =
            startDate.let { it == null || date.isBefore(it) || date.isAfter(it.plusDays(6)) }

    override fun setDate(startDate: LocalDate, enableDates: List<LocalDate>, allDates: MutableList<LocalDate>, selectedDate: LocalDate?) {
        this.startDate = startDate
        dayViews!!.forEachIndexed { i, day ->
            val date = startDate.plusDays(i)
            val enabled = isEnabled(date, enableDates)
            day.setDate(date, if (enabled) DayView.Mode.NOT_SELECTED else DayView.Mode.DISABLED, enabled)
        }
        if (selectedDate != null) {
            setSelectedDate(selectedDate, false)
        }
    }
}
