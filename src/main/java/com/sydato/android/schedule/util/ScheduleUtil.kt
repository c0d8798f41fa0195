/*
 * Collects the schedule's shared helpers: screen arguments, the start date carried in the
 * launching intent, the last viewed day per guide in the schedule preferences, and the My Schedule
 * store. Each My Schedule access opens GuidebookDatabase through myScheduleItems and closes it
 * afterwards. setAlarm and removeSchedule work as a pair. One inserts the item and schedules a
 * ReminderReceiver alarm, and the other deletes it, cancels the matching PendingIntent and
 * unregisters limited sessions on the server; both broadcast MY_SCHEDULE_ITEM. syncDown fills My
 * Schedule from the server's registrations.
 */
package com.sydato.android.schedule.util

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.os.Bundle

import com.sydato.android.app.activity.guide.details.session.MyScheduleUpdateEvent
import com.sydato.android.app.activity.guide.details.session.RegistrationApi
import com.sydato.android.persistence.SessionState
import com.sydato.android.schedule.reminder.ReminderReceiver
import com.sydato.android.util.GlobalsUtil
import com.sydato.persistence.GuidebookDatabase
import com.sydato.persistence.MyScheduleItemDao
import com.sydato.persistence.guide.GuideEvent
import com.sydato.persistence.guideset.guide.Guide
import com.sydato.persistence.migration.GuideGuideProvider
import com.sydato.rest.Settings
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.sync.messaging.BroadcastMessageManager

import org.joda.time.LocalDate

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The schedule's arguments ("isAttending", "track" or "tracks" as comma-separated ids, the
 * original tracks), its stored state, and the attendee's My Schedule.
 */
object ScheduleUtil {
    /**
     * This intent extra is written by ReminderReceiver as a LocalDate string and read back by
     * hasStartDate and getStartDate.
     */
    const val START_DATE = "startDate"
    /**
     * The status string that makes status() identify a waitlisted session; isOnWaitlist and the
     * adapter's icon choice compare against it.
     */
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
        // This runs only once per bundle: later calls see ORIGINAL_TRACKS and keep the first
        // value, even the empty string stored when neither key was set.
        if (args != null && !args.containsKey(ORIGINAL_TRACKS)) {
            args.putString(ORIGINAL_TRACKS, args.getString("track") ?: args.getString("tracks") ?: "")
        }
    }

    @JvmStatic
    fun getOriginalTrackArray(args: Bundle?): List<Long> = parseTracks(args?.getString(ORIGINAL_TRACKS)) ?: emptyList()

    /**
     * Spaces around each id are trimmed, so "3, 7" gives [3, 7]. A null, empty or blank string
     * gives null, and a part that is not a number throws NumberFormatException from toLong.
     */
    private fun parseTracks(tracks: String?): List<Long>? =
            if (tracks.isNullOrBlank()) null else tracks.split(",").map { it.trim().toLong() }

    @JvmStatic
    fun hasStartDate(activity: Activity): Boolean = activity.intent.hasExtra(START_DATE)

    /**
     * Parses the extra as a LocalDate, so call it only when hasStartDate is true.
     */
    @JvmStatic
    fun getStartDate(activity: Activity): LocalDate = LocalDate.parse(activity.intent.getStringExtra(START_DATE))

    /**
     * Removes the extra from the activity's own intent, so later calls to hasStartDate return
     * false.
     */
    @JvmStatic
    fun clearStartDate(activity: Activity) {
        activity.intent.removeExtra(START_DATE)
    }

    private fun preferences(context: Context) = context.getSharedPreferences("schedule", Context.MODE_PRIVATE)

    /**
     * One key per guide; for example, guide 12 uses "lastViewed_12". getLastViewedDate should be
     * called only when this returns true.
     */
    @JvmStatic
    fun hasLastViewedDate(context: Context, guideId: Int): Boolean = preferences(context).contains("lastViewed_$guideId")

    @JvmStatic
    fun getLastViewedDate(context: Context, guideId: Int): LocalDate =
            LocalDate.parse(preferences(context).getString("lastViewed_$guideId", null))

    @JvmStatic
    fun setLastViewedDate(context: Context, date: LocalDate, guideId: Int) {
        // Stored as the LocalDate's string form and written asynchronously by apply.
        preferences(context).edit().putString("lastViewed_$guideId", date.toString()).apply()
    }

    @JvmStatic
    fun isLimitedEvent(event: GuideEvent): Boolean = event.limited

    /**
     * Compares the start rather than the end, so a session already under way counts as past; a
     * null event does not.
     */
    @JvmStatic
    fun isEventInPast(event: GuideEvent?): Boolean = event != null && event.startMillis < System.currentTimeMillis()

    /**
     * context must be non-null, and any stored status counts as added, including WAITLISTED.
     */
    @JvmStatic
    fun isAddedToMySchedule(context: Context?, itemId: Long): Boolean = status(context!!, itemId) != null

    @JvmStatic
    fun isOnWaitlist(context: Context?, eventId: Long): Boolean = status(context!!, eventId) == WAITLISTED

    /**
     * The session's My Schedule status in the current guide; null when it isn't in My Schedule.
     */
    internal fun status(context: Context, eventId: Long) = myScheduleItems(context) { it.status(GlobalsUtil.GUIDE_ID.toInt(), eventId) }

    /**
     * Opens a database for each call and closes it through use, even if the block throws, then
     * returns the block's result.
     */
    internal fun <T> myScheduleItems(context: Context, use: (MyScheduleItemDao) -> T): T =
            GuidebookDatabase(context).use { use(it.newAppSession().myScheduleItemDao) }

    /**
     * The broadcast name sent after each My Schedule change by setAlarm (unless silent) and by
     * removeSchedule.
     */
    const val MY_SCHEDULE_ITEM = "MY_SCHEDULE_ITEM"

    /**
     * Adds the session to My Schedule with a reminder minutes before its start (none once that
     * time has passed), and tells the open lists unless silent.
     */
    @JvmStatic
    fun setAlarm(minutes: Int, event: GuideEvent, provider: GuideGuideProvider, context: Context?, silent: Boolean) {
        val guideId = provider.guide.guideId
        myScheduleItems(context!!) { it.insert(guideId, event.id!!, "added", minutes) }
        // The reminder time is the start minus the given minutes. For example, a 10:00 start with
        // 15 minutes gives 09:45, and if 09:45 has passed the item stays inserted but no alarm is
        // set.
        val time = event.startMillis - minutes * 60000L
        if (time > System.currentTimeMillis()) {
            // AlarmManager cancels any earlier alarm with a matching PendingIntent, so calling
            // setAlarm again for the same session replaces its reminder.
            alarmManager(context).set(AlarmManager.RTC_WAKEUP, time, ReminderReceiver.pendingIntent(context, guideId, event))
        }
        if (!silent) BroadcastMessageManager.send(context, MY_SCHEDULE_ITEM)
    }

    /**
     * Takes the session out of My Schedule and cancels its reminder; a capacity-limited session is
     * also unregistered, or its waitlist place given up, on the server.
     */
    @JvmStatic
    fun removeSchedule(context: Context, event: GuideEvent, productIdentifier: String) {
        val guideId = event.guideId
        // The status is read before the delete so that the server call below can tell whether the
        // session was in My Schedule.
        val status = myScheduleItems(context) { it.status(guideId, event.id!!).also { _ -> it.delete(guideId, event.id!!) } }
        // This cancel works because pendingIntent rebuilds an intent that matches the one setAlarm
        // scheduled.
        alarmManager(context).cancel(ReminderReceiver.pendingIntent(context, guideId, event))
        val attendeeId = SessionState.getInstance().data
        // The server is called only for a limited session that was in My Schedule and only while
        // an attendee is signed in; IgnoreResult drops the reply.
        if (event.limited && status != null && attendeeId != null) {
            RetrofitProvider.newApi(RegistrationApi::class.java, Settings.getAPIHost(context))
                    .unregister(productIdentifier, event.id!!, attendeeId).enqueue(IgnoreResult())
        }
        BroadcastMessageManager.send(context, MY_SCHEDULE_ITEM)
    }

    /**
     * The My Schedule sessions whose times overlap the session's.
     */
    @JvmStatic
    fun getMyScheduleConflict(context: Context, event: GuideEvent, guide: Guide): List<GuideEvent> {
        // Removes the session itself so that it is not reported as conflicting with itself.
        val ids = myScheduleItems(context) { it.eventIds(guide.guideId) } - event.id!!
        // The overlap test is strict, so a session that ends exactly when this one starts is not a
        // conflict; 9:00–10:00 and 10:00–11:00 don't overlap.
        return guide.getDatabase(context).session.guideEventDao.loadByIds(ids)
                .filter { it.startTime.isBefore(event.endTime) && event.startTime.isBefore(it.endTime) }
    }

    /**
     * True when any of the overlapping sessions is limited.
     */
    @JvmStatic
    fun hasLimitedMyScheduleConflicts(context: Context, event: GuideEvent, guide: Guide): Boolean =
            getMyScheduleConflict(context, event, guide).any { it.limited }

    /**
     * Brings the signed-in attendee's registrations for the current guide down into My Schedule.
     */
    @JvmStatic
    fun syncDown(context: Context?, sessionState: SessionState) {
        // Nothing happens unless an attendee is signed in and a current guide is set.
        val attendeeId = sessionState.data ?: return
        val guide = GlobalsUtil.GUIDE ?: return
        // The application context is used because the reply arrives later.
        val appContext = context!!.applicationContext
        RetrofitProvider.newApi(RegistrationApi::class.java, Settings.getAPIHost(appContext))
                .registrations(guide.productIdentifier, attendeeId).enqueue(object : IgnoreResult<List<RegistrationApi.Registration>>() {
                    override fun onResponse(call: Call<List<RegistrationApi.Registration>>, response: Response<List<RegistrationApi.Registration>>) {
                        val registrations = response.body() ?: return
                        // Each registration is inserted with its server status, keeping the
                        // reminder minutes already stored for that session or using 0 when there
                        // are none.
                        myScheduleItems(appContext) { items ->
                            registrations.forEach { items.insert(guide.guideId, it.eventId, it.status, items.reminderMinutes(guide.guideId, it.eventId) ?: 0) }
                        }
                        // Posted after all the writes, so listeners read the updated My Schedule.
                        MyScheduleUpdateEvent().post()
                    }
                })
    }

    private fun alarmManager(context: Context) = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * A call whose answer changes nothing here.
     */
    open class IgnoreResult<T> : Callback<T> {
        /**
         * Both callbacks do nothing; subclasses override onResponse when the reply matters.
         */
        override fun onResponse(call: Call<T>, response: Response<T>) {}
        override fun onFailure(call: Call<T>, t: Throwable) {}
    }
}
