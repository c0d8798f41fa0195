/*
 * Tests ScheduleUtil's My Schedule handling on a guide put in place by TestGuide. status reads an
 * item's status string for guide 1001 through myScheduleItems and is null when there is no item.
 * The tests cover limited registration and waitlisting against ApiServer, reminders through
 * AlarmManager and notifications, conflict checks and the ad-hoc event form. The guide and DAO are
 * created for each test instance. tearDown stops any server that a test stored in the field and
 * clears the SessionState attendee id that register and the first test set.
 */
package com.sydato.android.schedule.util

import android.app.Activity
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.widget.EditText
import com.sydato.android.R
import com.sydato.android.app.activity.guide.details.session.RegistrationApi
import com.sydato.android.app.activity.guide.details.session.action.LimitedRegistrationHelper
import com.sydato.android.app.activity.guide.details.session.action.LimitedRegistrationInteractor
import com.sydato.android.persistence.SessionState
import com.sydato.android.schedule.adhoc.activity.CreateAdHocEventActivity
import com.sydato.android.schedule.reminder.ReminderReceiver
import com.sydato.persistence.guide.GuideEvent
import com.sydato.persistence.migration.GuideGuideProvider
import com.sydato.rest.Settings
import com.sydato.rest.rest.RetrofitProvider
import com.sydato.stubs.ApiServer
import com.sydato.testing.TestGuide
import org.joda.time.DateTimeZone
import org.joda.time.LocalDateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyScheduleTest {

    private val context = RuntimeEnvironment.getApplication()
    private val guide = TestGuide.install(context)
    private val events = guide.getDatabase(context).session.guideEventDao
    private var server: ApiServer? = null

    @After
    fun tearDown() {
        server?.stop()
        SessionState.getInstance().data = null
    }

    private fun status(eventId: Long) = ScheduleUtil.myScheduleItems(context) { it.status(1001, eventId) }

    /**
     * SessionState gets the attendee id before the interactor is built. The final wait means
     * register returns only after a status for event 5 has been stored, because registerOrWaitlist
     * does not finish the job before it returns.
     */
    private fun register(attendeeId: Long) {
        SessionState.getInstance().data = attendeeId
        val api = RetrofitProvider.newApi(RegistrationApi::class.java, Settings.getAPIHost(context))
        val helper = LimitedRegistrationHelper(context, 1001, "devconf2026", events.load(5))
        LimitedRegistrationInteractor(context, api, helper, events.load(5)!!, "devconf2026", attendeeId).registerOrWaitlist()
        TestGuide.waitFor { status(5) != null }
    }

    @Test
    fun registersUntilFullThenWaitlistsAndUnregisteringFreesThePlace() {
        // The map gives event 5 a single place, so attendee 7 fills it and attendee 8 is put on
        // the waitlist.
        val server = TestGuide.startServer(context, mapOf(5L to 1)).also { server = it }
        register(7)
        assertEquals("registered", status(5))
        // The local item is deleted so that register(8) waits for attendee 8's own status and does
        // not see 7's leftover.
        ScheduleUtil.myScheduleItems(context) { it.delete(1001, 5) }
        register(8)
        assertEquals("waitlisted", status(5))
        assertTrue(ScheduleUtil.isOnWaitlist(context, 5))

        SessionState.getInstance().data = 7
        // Removing the schedule as attendee 7 frees the place on the server, and the wait below
        // polls the server directly until attendee 8 is reported registered.
        ScheduleUtil.removeSchedule(context, events.load(5)!!, "devconf2026")
        TestGuide.waitFor { server.register("devconf2026", 5, 8) == "registered" }

        // syncDown brings attendee 8's place, now registered, into My Schedule.
        SessionState.getInstance().data = 8
        ScheduleUtil.syncDown(context, SessionState.getInstance())
        TestGuide.waitFor { status(5) == "registered" }
    }

    @Test
    fun setAlarmAddsWithAReminderThatOpensTheDayAndRemoveUndoesBoth() {
        // The start is two days ahead so that the reminder, 15 minutes earlier, is still in the
        // future, and millis are cleared so that times compare exactly.
        val start = LocalDateTime.now(DateTimeZone.forID("Europe/Berlin")).plusDays(2).withMillisOfSecond(0)
        val event = GuideEvent(2L, 1001, "Kotlin Deep Dive", null, null, start, start.plusHours(1), null, false, emptyList(), DateTimeZone.forID("Europe/Berlin"))
        ScheduleUtil.setAlarm(15, event, GuideGuideProvider(guide), context, false)
        assertEquals("added", status(2))
        val alarm = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).nextScheduledAlarm!!
        // With a 15-minute lead the trigger is startMillis minus 900000 ms.
        assertEquals(event.startMillis - 15 * 60000L, alarm.triggerAtTime)

        val fired = shadowOf(alarm.operation).savedIntent
        // The alarm's PendingIntent is delivered to ReminderReceiver by hand, since Robolectric
        // does not fire alarms.
        ReminderReceiver().onReceive(context, fired)
        val notification = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals("com.sydato.android.schedule.ScheduleActivity", opens.component!!.className)
        // The START_DATE extra is the date of start minus four hours, so a start at 02:00 would
        // open the day before.
        assertEquals(start.minusHours(4).toLocalDate().toString(), opens.getStringExtra(ScheduleUtil.START_DATE))

        ScheduleUtil.removeSchedule(context, event, "devconf2026")
        assertEquals(null, status(2))
        assertEquals(0, shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms.size)
    }

    @Test
    fun conflictsAreOverlapsNotNeighbours() {
        ScheduleUtil.myScheduleItems(context) { it.insert(1001, 6, "added", 0); it.insert(1001, 1, "added", 0) }
        // Item 6 overlaps event 5 and is reported, item 1 is not, and neither counts as a limited
        // conflict.
        assertEquals(listOf(6L), ScheduleUtil.getMyScheduleConflict(context, events.load(5)!!, guide).map { it.id })
        assertFalse(ScheduleUtil.hasLimitedMyScheduleConflicts(context, events.load(5)!!, guide))
        val afterKeynote = GuideEvent(99L, 1001, "Coffee", null, null, LocalDateTime(2026, 3, 9, 10, 0),
                LocalDateTime(2026, 3, 9, 10, 30), null, false, emptyList(), DateTimeZone.UTC)
        // A 10:00 to 10:30 event on 9 March gives no conflicts with items 6 and 1.
        assertEquals(emptyList<GuideEvent>(), ScheduleUtil.getMyScheduleConflict(context, afterKeynote, guide))
    }

    @Test
    fun createsAnAdHocEventAndRefusesOneWithoutName() {
        val form = Robolectric.buildActivity(CreateAdHocEventActivity::class.java).setup().get()
        form.findViewById<EditText>(R.id.adhocDate).setText("2026-03-11")
        form.findViewById<android.view.View>(R.id.adhocSave).performClick()
        // Without a name, save leaves the form open.
        assertFalse(form.isFinishing)

        form.findViewById<EditText>(R.id.adhocName).setText("Dinner")
        form.findViewById<android.view.View>(R.id.adhocSave).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        assertEquals("2026-03-11", shadowOf(form).resultIntent.getStringExtra("createdDate"))
        val adHoc = ScheduleUtil.myScheduleItems(context) { it.loadAdHocEvents(1001, DateTimeZone.UTC) }.single()
        // Only a date was entered, so the stored event starts at 09:00 on that date.
        assertEquals(LocalDateTime(2026, 3, 11, 9, 0), adHoc.startTime)
    }
}
