package com.sydato.util

import java.util.Calendar
import java.util.TimeZone
import org.joda.time.LocalDate

object DateUtil {
    @JvmStatic
    fun localDateToGMTCalendar(date: LocalDate): Calendar {
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"))
        calendar.clear()
        calendar.set(date.year, date.monthOfYear - 1, date.dayOfMonth)
        return calendar
    }

    /**
     * Days from start to end counting both, so the same day gives 1.
     */
    @JvmStatic
    fun getDateRange(start: Calendar, end: Calendar): Int =
            ((end.timeInMillis - start.timeInMillis) / (24 * 60 * 60 * 1000L)).toInt() + 1
}
