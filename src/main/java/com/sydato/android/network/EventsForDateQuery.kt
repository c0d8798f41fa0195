package com.sydato.android.network

import org.joda.time.LocalDate
import org.joda.time.LocalTime

/**
 * The sessions of one day, which runs from hourOffset o'clock to hourOffset o'clock the next
 * morning, on any of the tracks (all when null).
 */
class EventsForDateQuery(date: LocalDate, hourOffset: Int, val guideId: Int, val tracks: List<Long>?) {
    val start = date.toLocalDateTime(LocalTime(hourOffset, 0))!!
    val end = start.plusDays(1)!!
}
