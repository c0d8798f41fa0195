/*
 * Pages through calendar months, one page per month, from the month of firstDate to the month of
 * the last entry in allDates. Page counts, positions, page start dates and ranges are all worked
 * out from first-of-month dates, so they agree whatever day of the month firstDate falls on.
 * Selecting a page posts that month's range as an event.
 */
package com.sydato.android.schedule.picker.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.sydato.android.R
import com.sydato.android.schedule.MonthPickerSwipedEvent
import com.sydato.android.schedule.picker.RangeCalculator
import com.sydato.android.schedule.picker.ui.TimePageView
import com.sydato.android.schedule.picker.util.LocalDateRange

import java.util.Locale

import org.joda.time.LocalDate
import org.joda.time.Months

class MonthPagerAdapter(context: Context, firstDate: LocalDate, enabledDates: MutableList<LocalDate>, allDates: MutableList<LocalDate>) : TimePagerAdapter(context, firstDate, enabledDates, allDates) {

    override fun createBaseView(container: ViewGroup, position: Int): TimePageView {
        val baseView = LayoutInflater.from(context).inflate(R.layout.schedule_view_picker_month, container, false) as TimePageView
        baseView.tag = position.toString()
        return baseView
    }

    override fun calculateCount(): Int {
        // monthsSpanned widens the start to the first and the end to the last day of their months;
        // e.g. firstDate Jan 15 and a last date of Mar 3 give Jan 1 to Mar 31, two whole months,
        // hence three pages. An empty allDates makes last() throw.
        return RangeCalculator(Locale.US).monthsSpanned(firstDate, allDates.last())
    }

    override fun getFirstDate(position: Int): LocalDate {
        return firstDate.plusMonths(position).dayOfMonth().withMinimumValue()
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)
        MonthPickerSwipedEvent(getDateRange(position)).post()
    }

    override fun getPositionForDate(date: LocalDate): Int {
        // Both dates move to the first of their month so the day of month cannot cut a month
        // short: firstDate Jan 20 and date Apr 2 give 3, and a date before firstDate's month gives
        // a negative position.
        val monthsBetween = Months.monthsBetween(firstDate.dayOfMonth().withMinimumValue(), date.dayOfMonth().withMinimumValue())
        return monthsBetween.months
    }

    override fun getDateRange(position: Int): LocalDateRange {
        val monthProperty = firstDate.plusMonths(position).dayOfMonth()
        // The round trip through start of day keeps the same calendar date, so the range runs from
        // the month's first day to its last.
        val monthStart = monthProperty.withMinimumValue().toDateTimeAtStartOfDay().toLocalDate()
        val monthEnd = monthProperty.withMaximumValue().toDateTimeAtStartOfDay().toLocalDate()

        return LocalDateRange(monthStart, monthEnd)
    }
}
