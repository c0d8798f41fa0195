package com.sydato.android.schedule.picker.ui.week

import android.content.Context
import android.util.AttributeSet

import com.sydato.android.R
import com.sydato.android.schedule.picker.ui.TimeContainerView

import org.joda.time.LocalDate

/**
 * Holds the week pager; its pages start on the locale's first day of the week.
 */
class WeekContainerView(context: Context, attrs: AttributeSet) : TimeContainerView(context, attrs) {
    private val pager: WeekViewPager
        get() = findViewById(R.id.weekPagerView)

    override fun applyDates(enabledDates: List<LocalDate>, allDates: List<LocalDate>) =
            pager.setDates(getFirstDate(allDates), enabledDates, allDates)

    override fun setSelectedDate(date: LocalDate, animate: Boolean) = pager.setSelectedDate(date, animate)
}
