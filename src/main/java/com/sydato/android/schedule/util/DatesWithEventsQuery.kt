package com.sydato.android.schedule.util

import android.content.Context

import com.sydato.persistence.MyScheduleItemDao
import com.sydato.persistence.guide.GuideEventDao

import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime

/**
 * The days that have sessions; a day starts at hourOffset o'clock.
 */
class DatesWithEventsQuery(context: Context, private val guideId: Int, private val hourOffset: Int, private val tracks: List<Long>?) {

    fun getAllDates(eventDao: GuideEventDao): Collection<LocalDate> = eventDao.loadStartTimes(null).map { day(it) }.toSet()

    fun getDatesWithTracks(eventDao: GuideEventDao): Set<LocalDate> = eventDao.loadStartTimes(tracks).map { day(it) }.toSet()

    /**
     * The days of the attendee's sessions and ad hoc events; none unless attending.
     */
    fun getAttending(eventDao: GuideEventDao, myScheduleItemDao: MyScheduleItemDao, guideId: Int, attending: Boolean): Set<LocalDate> {
        if (!attending) return emptySet()
        // Only the wall-clock start of an ad hoc event counts here, so any zone will do.
        val adHoc = myScheduleItemDao.loadAdHocEvents(guideId, DateTimeZone.UTC)
        return (eventDao.loadByIds(myScheduleItemDao.eventIds(guideId)) + adHoc).map { day(it.startTime) }.toSet()
    }

    private fun day(time: LocalDateTime) = time.minusHours(hourOffset).toLocalDate()
}
