package com.sydato.android.schedule.picker

import java.util.Calendar
import java.util.Locale

import org.joda.time.DateTimeConstants
import org.joda.time.Days
import org.joda.time.LocalDate
import org.joda.time.Months

/**
 * Converts between calendar dates and the number of week or month pages between two dates,
 * honouring the locale's first day of the week.
 */
class RangeCalculator(val locale: Locale) {

    companion object {
        // Converts the locale's Calendar first day of week (Sunday = 1) to Joda's numbering (Monday = 1, Sunday = 7)
        fun getWeekStartForLocale(locale: Locale): Int {
            val instance = Calendar.getInstance(locale)
            val firstDayOfWeek = instance.firstDayOfWeek
            return when (firstDayOfWeek) {
                Calendar.SUNDAY -> DateTimeConstants.SUNDAY
                else -> firstDayOfWeek - 1
            }
        }

        /**
         * Ranges from -6 to 0, and is 0 only when weeks start on Monday. Kotlin's % keeps the
         * dividend's sign, so for a Sunday start: (7 - 8) % -7 = -1.
         */
        fun getWeekOffsetForLocale(locale: Locale) = (getWeekStartForLocale(locale) - 8) % -7

        fun shouldSubtractOneWeek(locale: Locale) = getWeekOffsetForLocale(locale) < 0
    }

    /**
     * Counts calendar weeks touched, both ends inclusive. Throws if start is after end.
     */
    fun weeksSpanned(startDate: LocalDate, endDate: LocalDate): Int {
        if (startDate.isAfter(endDate)) {
            throw IllegalArgumentException("Start date ($startDate) is after end date ($endDate)!")
        }

        if (startDate == endDate) {
            return 1
        }

        val totalDays = Days.daysBetween(startDate, endDate).getDays()
        val dayOfWeekFirst = localizeDayOfWeek(startDate)
        val dayOfWeekLast = localizeDayOfWeek(endDate)

        return if (totalDays >= 8) {
            // Days left after the first (partial) week, counted in whole weeks plus the first and last week
            val remDays = totalDays - (8 - dayOfWeekFirst)
            1 + (remDays / 7) + 1
        } else if (dayOfWeekFirst >= dayOfWeekLast) {
            2
        } else {
            1
        }
    }

    fun monthsSpanned(startDate: LocalDate, endDate: LocalDate): Int {
        // Stretching to the first and last day of the month makes every touched month count. Jan
        // 15 to Mar 3 gives 2 whole months, so 3.
        val monthsBetween = Months.monthsBetween(
                startDate.dayOfMonth().withMinimumValue(),
                endDate.dayOfMonth().withMaximumValue())

        return 1 + monthsBetween.getMonths()
    }

    // Day of week from 1 to 7, relative to the locale's first day of the week
    fun localizeDayOfWeek(date: LocalDate): Int {
        // Sunday-start locale: Sunday 7 - (-1) = 8 % 7 = 1, and Saturday gives 0, which maps to 7.
        val result = (date.getDayOfWeek() - getWeekOffsetForLocale(locale)) % 7
        return if (result == 0) 7 else result
    }

}
