package com.sydato.android.schedule.util

import android.app.Activity
import android.content.Context
import android.os.Bundle

import com.sydato.android.util.GlobalsUtil
import com.sydato.persistence.GuidebookDatabase
import com.sydato.persistence.MyScheduleItemDao
import com.sydato.persistence.guide.GuideEvent

import org.joda.time.LocalDate

/**
 * The schedule's arguments ("isAttending", "track" or "tracks" as comma-separated ids, the
 * original tracks), its stored state, and the attendee's My Schedule.
 */
object ScheduleUtil {
    const val START_DATE = "startDate"
    const val WAITLISTED = "waitlisted"
    private const val IS_ATTENDING = "isAttending"
    private const val ORIGINAL_TRACKS = "originalTracks"

    @JvmStatic
    fun isAttending(args: Bundle?): Boolean = args?.getBoolean(IS_ATTENDING, false) ?: false

    @JvmStatic
    fun setIsAttending(args: Bundle?, isAttending: Boolean) {
        args?.putBoolean(IS_ATTENDING, isAttending)
    }

    @JvmStatic
    fun enableMyScheduleToggle(args: Bundle?): Boolean = args?.getBoolean("enableMyScheduleToggle", true) ?: true

    /**
     * The track ids the schedule is filtered to, or null for all tracks.
     */
    @JvmStatic
    fun getTracks(args: Bundle?): List<Long>? = parseTracks(args?.getString("track") ?: args?.getString("tracks"))

    /**
     * Keeps the tracks the schedule was opened with, once, so that clearing a filter returns to them.
     */
    @JvmStatic
    fun saveOriginalArguments(args: Bundle?) {
        if (args != null && !args.containsKey(ORIGINAL_TRACKS)) {
            args.putString(ORIGINAL_TRACKS, args.getString("track") ?: args.getString("tracks") ?: "")
        }
    }

    @JvmStatic
    fun getOriginalTrackArray(args: Bundle?): List<Long> = parseTracks(args?.getString(ORIGINAL_TRACKS)) ?: emptyList()

    private fun parseTracks(tracks: String?): List<Long>? =
            if (tracks.isNullOrBlank()) null else tracks.split(",").map { it.trim().toLong() }

    @JvmStatic
    fun hasStartDate(activity: Activity): Boolean = activity.intent.hasExtra(START_DATE)

    @JvmStatic
    fun getStartDate(activity: Activity): LocalDate = LocalDate.parse(activity.intent.getStringExtra(START_DATE))

    @JvmStatic
    fun clearStartDate(activity: Activity) {
        activity.intent.removeExtra(START_DATE)
    }

    private fun preferences(context: Context) = context.getSharedPreferences("schedule", Context.MODE_PRIVATE)

    @JvmStatic
    fun hasLastViewedDate(context: Context, guideId: Int): Boolean = preferences(context).contains("lastViewed_$guideId")

    @JvmStatic
    fun getLastViewedDate(context: Context, guideId: Int): LocalDate =
            LocalDate.parse(preferences(context).getString("lastViewed_$guideId", null))

    @JvmStatic
    fun setLastViewedDate(context: Context, date: LocalDate, guideId: Int) {
        preferences(context).edit().putString("lastViewed_$guideId", date.toString()).apply()
    }

    @JvmStatic
    fun isLimitedEvent(event: GuideEvent): Boolean = event.limited

    @JvmStatic
    fun isEventInPast(event: GuideEvent?): Boolean = event != null && event.startMillis < System.currentTimeMillis()

    @JvmStatic
    fun isAddedToMySchedule(context: Context?, itemId: Long): Boolean = status(context!!, itemId) != null

    @JvmStatic
    fun isOnWaitlist(context: Context?, eventId: Long): Boolean = status(context!!, eventId) == WAITLISTED

    private fun status(context: Context, eventId: Long) = myScheduleItems(context) { it.status(GlobalsUtil.GUIDE_ID.toInt(), eventId) }

    internal fun <T> myScheduleItems(context: Context, use: (MyScheduleItemDao) -> T): T =
            GuidebookDatabase(context).use { use(it.newAppSession().myScheduleItemDao) }
}
