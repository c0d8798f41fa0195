/*
 * Passes the picker's dates and its selected date on to the month pager, which is looked up by id
 * on each access.
 */
package com.sydato.android.schedule.picker.ui.month

import android.content.Context
import android.util.AttributeSet

import com.sydato.android.R
import com.sydato.android.schedule.picker.ui.TimeContainerView

import org.joda.time.LocalDate

/**
 * Holds the month pager; its first page is the month of the first date.
 */
class MonthContainerView(context: Context, attrs: AttributeSet) : TimeContainerView(context, attrs) {
    private val pager: MonthViewPager
        get() = findViewById(R.id.monthPagerView)

    /**
     * allDates.first() throws on an empty list, so callers must pass at least one date.
     */
    override fun applyDates(enabledDates: List<LocalDate>, allDates: List<LocalDate>) =
            pager.setDates(allDates.first(), enabledDates, allDates)

    override fun setSelectedDate(date: LocalDate, animate: Boolean) = pager.setSelectedDate(date, animate)
}
