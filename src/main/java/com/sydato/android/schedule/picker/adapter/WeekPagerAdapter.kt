package com.sydato.android.schedule.picker.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.sydato.android.R
import com.sydato.android.schedule.WeekPickerSwipedEvent
import com.sydato.android.schedule.picker.RangeCalculator
import com.sydato.android.schedule.picker.ui.TimePageView
import com.sydato.android.schedule.picker.util.LocalDateRange
import com.sydato.util.DateUtil

import java.util.Locale

import org.joda.time.DateTimeConstants
import org.joda.time.LocalDate

class WeekPagerAdapter(context: Context, firstDate: LocalDate, enabledDates: MutableList<LocalDate>, allDates: MutableList<LocalDate>) : TimePagerAdapter(context, firstDate, enabledDates, allDates) {

    override fun getFirstDate(position: Int): LocalDate {
        return firstDate.plusWeeks(position)
    }

    override fun getDateRange(position: Int): LocalDateRange {
        // A page's first date falls on the locale's first day of the week, so the range is the
        // seven days the page shows: Sunday to Saturday, or Monday to Sunday where weeks start on
        // Monday.
        val startOfWeek = getFirstDate(position).toDateTimeAtStartOfDay().toLocalDate()
        return LocalDateRange(startOfWeek, startOfWeek.plusDays(6).toDateTimeAtStartOfDay().toLocalDate())
    }

    override fun calculateCount(): Int {
        // Throws NoSuchElementException if allDates is empty.
        val lastDate = allDates.last()
        return RangeCalculator(Locale.US).weeksSpanned(firstDate, lastDate)
    }

    override fun createBaseView(container: ViewGroup, position: Int): TimePageView {
        val creationContext = container.context
        return LayoutInflater.from(creationContext).inflate(R.layout.schedule_view_picker_week, container, false) as TimePageView
    }

    override fun getPositionForDate(date: LocalDate): Int {
        val days = DateUtil.getDateRange(DateUtil.localDateToGMTCalendar(firstDate), DateUtil.localDateToGMTCalendar(date))
        // Integer division gives whole weeks: days = 8 gives week 1, and days = 7 gives week 0.
        val weeks = (days - 1) / DateTimeConstants.DAYS_PER_WEEK
        // Dates before firstDate go to the first page and dates after the range go to the last
        // page.
        return Math.max(0, Math.min(count - 1, weeks))
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)

        val dateRange = getDateRange(position)
        // Posted on every page selection, with the seven-day range of that page.
        WeekPickerSwipedEvent(dateRange).post()
    }
}
