package com.sydato.persistence.guide

import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime

/**
 * A session. Its times are the guide's wall-clock times; the local ones are the device's.
 */
class GuideEvent(
        var id: Long?,
        val guideId: Int,
        val name: String,
        val description: String?,
        val location: String?,
        val startTime: LocalDateTime,
        val endTime: LocalDateTime,
        val image: String?,
        val limited: Boolean,
        val trackColors: List<Int>,
        val timeZone: DateTimeZone) {

    lateinit var localStartTime: LocalDateTime
    lateinit var localEndTime: LocalDateTime

    init {
        setLocalDates()
    }

    fun setLocalDates() {
        localStartTime = startTime.toDateTime(timeZone).withZone(DateTimeZone.getDefault()).toLocalDateTime()
        localEndTime = endTime.toDateTime(timeZone).withZone(DateTimeZone.getDefault()).toLocalDateTime()
    }

    /**
     * Epoch milliseconds of the start.
     */
    val startMillis: Long
        get() = startTime.toDateTime(timeZone).millis
}

/**
 * Tracks are the same track when their ids are.
 */
class GuideTrack(val id: Long?, val guideId: Long, val name: String, val color: Int) {
    override fun equals(other: Any?) = other is GuideTrack && other.id == id
    override fun hashCode() = id?.hashCode() ?: 0
}

class GuideMenuItem(val id: Long, val name: String, val purpose: String)

/**
 * The guide's row, as the guide database holds it.
 */
class Guide(val id: Long?, val name: String)
