/*
 * Drives ScheduleActivity under Robolectric against a guide installed by TestGuide and a stub
 * ApiServer. Each test checks the session names the current day page lists after a user action.
 * open rebuilds the guide, the server and the activity, so a test may call it several times with
 * different SQL or capacities, and tearDown undoes the shared state. The tests cover paging,
 * picker modes, the Now action, My Schedule, track filters, add and remove dialogs, limited
 * registration, ad hoc events and message-driven refreshes.
 */
package com.sydato.android.schedule

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TabLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import com.sydato.android.R
import com.sydato.android.persistence.SessionState
import com.sydato.android.schedule.eventlist.ui.TrackColorCircles
import com.sydato.android.schedule.fragment.ScheduleFragment
import com.sydato.android.schedule.picker.ui.DayView
import com.sydato.android.schedule.picker.ui.SchedulePickerView
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.android.view.SpaceAwareEmptyState
import com.sydato.persistence.guide.GuideTrack
import com.sydato.stubs.ApiServer
import com.sydato.sync.messaging.BroadcastMessageManager
import com.sydato.testing.ScheduleScreen
import com.sydato.testing.TestGuide
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScheduleActivityTest {

    private val context = RuntimeEnvironment.getApplication()
    private var server: ApiServer? = null
    private lateinit var activity: Activity
    private lateinit var controller: ActivityController<ScheduleActivity>

    @After
    fun tearDown() {
        controller.pause().stop().destroy()
        server?.stop()
        // Clears the value some tests put into SessionState so that it does not reach later tests.
        SessionState.getInstance().data = null
    }

    /**
     * trackId picks the track that opens, sql replaces the guide's contents when given, and
     * capacity is the stub server's limit for event 5. before runs on the new server before the
     * activity starts, so the screen sees that state when it opens.
     */
    private fun open(trackId: Long = 1, sql: String? = null, capacity: Int = 2, before: (ApiServer) -> Unit = {}) {
        // The isInitialized check skips teardown on the first call, when no activity exists yet.
        if (::controller.isInitialized) controller.pause().stop().destroy()
        val guide = TestGuide.install(context, sql)
        server?.stop()
        server = TestGuide.startServer(context, mapOf(5L to capacity)).also(before)
        val track = guide.getDatabase(context).session.guideTrackDao.loadAll().first { it.id == trackId }
        controller = ScheduleScreen.start(track)
        activity = controller.get()
        ScheduleScreen.settle(activity)
    }

    /**
     * Selects a day by posting DaySelectedEvent on the event bus, then settles so the pager can
     * react.
     */
    private fun select(date: LocalDate) {
        DaySelectedEvent(date).post()
        ScheduleScreen.settle(activity)
    }
    private fun assertRows(vararg expected: String) {
        // A failed wait is swallowed so that the assertEquals below reports the rows actually
        // shown rather than the wait's failure.
        runCatching { TestGuide.waitFor { ScheduleScreen.rows(activity) == expected.toList() } }
        assertEquals(expected.toList(), ScheduleScreen.rows(activity))
    }
    private fun subtitle() = (activity as AppCompatActivity).supportActionBar!!.subtitle.toString()
    private fun showMySchedule() {
        activity.findViewById<BottomNavigationView>(R.id.scheduleBottomNav).selectedItemId = R.id.mySchedule
        ScheduleScreen.settle(activity)
    }
    private fun picker() = activity.findViewById<SchedulePickerView>(R.id.schedule_picker)
    private fun menu(id: Int) = shadowOf(activity).clickMenuItem(id).also { ScheduleScreen.settle(activity) }
    /**
     * The stored My Schedule status of an event in guide 1001; the tests expect null once the
     * event is removed.
     */
    private fun status(eventId: Long) = ScheduleUtil.myScheduleItems(context) { it.status(1001, eventId) }

    private fun tapAdd(name: String) {
        // Waits first because the row may still be loading after the previous action.
        TestGuide.waitFor { ScheduleScreen.rows(activity).contains(name) }
        // The search below looks only at the list's child views, so layout runs before it.
        ScheduleScreen.layout(activity)
        val list = ScheduleScreen.currentList(activity)!!
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.rowName).text == name }
        row.findViewById<View>(R.id.rowAdd).performClick()
        ScheduleScreen.settle(activity)
    }

    private fun answerDialog(button: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        ScheduleScreen.settle(activity)
    }

    /**
     * SQL for one session named name with the given id, from 10:00 to 11:00 on date, linked to
     * track 1 through event_track.
     */
    private fun dayOfSql(date: LocalDate, name: String, id: Int) =
            "INSERT INTO event VALUES ($id, '$name', '', 'Hall A', '${date}T10:00', '${date}T11:00', NULL, 0);\n" +
                    "INSERT INTO event_track VALUES ($id, 1);\n"

    /** The sample guide moved to start on the given day, with its sessions after it. */
    private fun guideFrom(start: LocalDate, vararg days: Int) = TestGuide.sampleSql.replace("'2026-03-09', '2026-03-13'", "'$start', '${start.plusDays(days.last())}'") +
            "DELETE FROM event;\n" + days.mapIndexed { i, d -> dayOfSql(start.plusDays(d), "Day $d", 20 + i) }.joinToString("")

    @Test
    fun showsOnePagePerDayWithItsRowsAndRemembersTheDay() {
        open()
        // Today is after the guide: the last day with Main Stage sessions is shown.
        assertRows("Closing Session")
        // The title is the opened track's name, and the subtitle is the shown month.
        assertEquals("Main Stage", (activity as AppCompatActivity).supportActionBar!!.title)
        assertEquals("March 2026", subtitle())
        assertEquals(SchedulePickerView.Mode.WEEK, picker().pickerModeState)
        // There is one page per day of the guide's span, and the sample guide runs five days
        // counting both ends.
        assertEquals(5, activity.findViewById<android.support.v4.view.ViewPager>(R.id.view_pager).adapter!!.count)
        select(LocalDate(2026, 3, 9))
        assertRows("Opening Keynote", "Kotlin Deep Dive")
        // Selecting a day stores it as the last viewed date of guide 1001.
        assertEquals(LocalDate(2026, 3, 9), ScheduleUtil.getLastViewedDate(context, 1001))
        // A row's track circles redraw when they get other colors.
        val circles = ScheduleScreen.find(ScheduleScreen.currentList(activity)!!, TrackColorCircles::class.java).first()
        // Clearing the flag first means the check below sees only the invalidation that setColors
        // causes.
        shadowOf(circles).clearWasInvalidated()
        circles.setColors(listOf(Color.RED))
        assertTrue(shadowOf(circles).wasInvalidated())
        // A page whose view is rebuilt while its rows load shows them in the new list.
        val page = ScheduleScreen.currentPage(activity)!!
        // Posting Refresh right before the detach and attach makes the reload overlap the rebuild
        // of the page's view.
        ScheduleFragment.Refresh().post()
        page.fragmentManager!!.beginTransaction().detach(page).commitNow()
        TestGuide.waitFor { true }
        page.fragmentManager!!.beginTransaction().attach(page).commitNow()
        assertRows("Opening Keynote", "Kotlin Deep Dive")
        select(LocalDate(2026, 3, 10))
        // No session of this track falls on the second day, so its page lists nothing.
        assertRows()
    }

    @Test
    fun pickerModesFollowTheSpanAndTheirDaysSelect() {
        // Dropping every session above id 4 shortens this track's span, and the picker switches to
        // SHORT mode with one day tab.
        open(2, TestGuide.sampleSql + "DELETE FROM event WHERE id > 4;")
        assertEquals(SchedulePickerView.Mode.SHORT, picker().pickerModeState)
        assertEquals(1, activity.findViewById<TabLayout>(R.id.dayTabbedView).tabCount)

        open(2)
        ScheduleScreen.find(activity.findViewById(R.id.weekView), DayView::class.java).first { it.localDate == LocalDate(2026, 3, 9) }.performClick()
        ScheduleScreen.settle(activity)
        assertRows("Kotlin Deep Dive", "Late Night Hack")

        // One extra session weeks after the guide's last day widens the span, which puts the
        // picker in WEEK_HANDLE mode with a visible drag handle.
        open(1, TestGuide.sampleSql + dayOfSql(LocalDate(2026, 4, 2), "Follow-up", 9))
        assertEquals(SchedulePickerView.Mode.WEEK_HANDLE, picker().pickerModeState)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.dragHandle).visibility)
        // A mostly sideways drag is left to the pagers: the picker keeps its height.
        val height = picker().layoutParams.height
        // Drag steps are multiples of the touch slop. At step 3 the pointer is 3 slop right of its
        // start and 1 slop lower, three times more sideways than down.
        val slop = ViewConfiguration.get(activity).scaledTouchSlop.toFloat()
        val week = activity.findViewById<View>(R.id.weekView)
        val drag = { action: Int, step: Float -> picker().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100 + step * slop, week.top + week.height / 2 + step * slop / 3, 0)) }
        drag(MotionEvent.ACTION_DOWN, 0f)
        drag(MotionEvent.ACTION_MOVE, 2f)
        drag(MotionEvent.ACTION_MOVE, 3f)
        assertEquals(height, picker().layoutParams.height)
        drag(MotionEvent.ACTION_CANCEL, 3f)
        // In MONTH mode the added session's day can be picked, and selecting it moves the subtitle
        // to that month.
        picker().setPickerMode(SchedulePickerView.Mode.MONTH)
        ScheduleScreen.settle(activity)
        ScheduleScreen.find(activity.findViewById(R.id.monthView), DayView::class.java).first { it.localDate == LocalDate(2026, 4, 2) }.performClick()
        ScheduleScreen.settle(activity)
        assertRows("Follow-up")
        assertEquals("April 2026", subtitle())

        // A guide without sessions shows the empty state.
        open(1, TestGuide.sampleSql + "DELETE FROM event;")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty).visibility)
    }

    @Test
    fun nowGoesToTodayOrTheNextDayWithSessions() {
        val today = LocalDate.now()
        // The sessions fall today and two days later; from the later day, Now returns to today's
        // Day 0.
        open(1, guideFrom(today, 0, 2))
        select(today.plusDays(2))
        menu(R.id.now)
        assertRows("Day 0")

        // For a guide starting tomorrow, Now jumps to its first day and shows the before-event
        // toast.
        open(1, guideFrom(today.plusDays(1), 0, 3))
        menu(R.id.now)
        assertRows("Day 0")
        assertEquals(context.getString(R.string.NOW_BEFORE_EVENT), ShadowToast.getTextOfLatestToast())

        // The sample guide lies before today, so Now goes to its last day and shows the
        // after-event toast.
        open()
        select(LocalDate(2026, 3, 9))
        menu(R.id.now)
        assertRows("Closing Session")
        assertEquals(context.getString(R.string.NOW_AFTER_EVENT), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun myScheduleShowsOnlyTheAttendeesSessions() {
        // Event 6 is stored as added before the screen opens, so My Schedule has it from the
        // start.
        ScheduleUtil.myScheduleItems(context) { it.insert(1001, 6, "added", 0) }
        open()
        showMySchedule()
        assertEquals(View.VISIBLE, activity.findViewById<FloatingActionButton>(R.id.myScheduleFab).visibility)
        select(LocalDate(2026, 3, 10))
        assertRows("Design Systems")
        // The empty-state text is already set to the My Schedule message while a row is listed.
        assertEquals(context.getString(R.string.MY_SCHEDULE_NO_EVENTS), activity.findViewById<SpaceAwareEmptyState>(R.id.empty).text)
    }

    @Test
    fun myScheduleDayShowsItsListAgainWhenASyncRefillsIt() {
        ScheduleUtil.myScheduleItems(context) { it.insert(1001, 6, "added", 0) }
        open()
        showMySchedule()
        select(LocalDate(2026, 3, 10))
        // Tapping add on an added session removes it with no dialog, which leaves the day empty.
        tapAdd("Design Systems")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty).visibility)

        // The item is written back, and the MY_SCHEDULE_ITEM message makes the open page reload.
        ScheduleUtil.myScheduleItems(context) { it.insert(1001, 6, "added", 0) }
        BroadcastMessageManager.send(context, ScheduleUtil.MY_SCHEDULE_ITEM)
        ScheduleScreen.settle(activity)
        assertRows("Design Systems")
        // The page's own emptyState, next to its list, must hide again once the rows return.
        assertEquals(View.GONE, (ScheduleScreen.currentList(activity)!!.parent as View).findViewById<View>(R.id.emptyState).visibility)
    }

    @Test
    fun filtersTracksAndClearsBackToTheOriginalTrack() {
        open(2)
        select(LocalDate(2026, 3, 10))
        assertRows("Hands-on Workshop")
        // Opens the filter sheet; choosing Design and applying it replaces this track's rows with
        // that track's rows.
        menu(R.id.track_filter)
        val sheet = ShadowDialog.getLatestDialog()
        val list = sheet.findViewById<android.support.v7.widget.RecyclerView>(R.id.filterList)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.filterName).text == "Design" }.performClick()
        sheet.findViewById<View>(R.id.filterApply).performClick()
        ScheduleScreen.settle(activity)
        assertRows("Design Systems")

        // Clearing the filter brings back the rows of track 2, the track the screen was opened on.
        menu(R.id.track_filter)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.filterClear).performClick()
        ScheduleScreen.settle(activity)
        assertRows("Hands-on Workshop")
    }

    @Test
    fun addsAfterConflictAndReminderAndRemoves() {
        // Event 1 is already added, and moving event 2 to 09:30 makes the two overlap. Adding
        // event 2 therefore raises a conflict dialog, which the positive button accepts.
        ScheduleUtil.myScheduleItems(context) { it.insert(1001, 1, "added", 0) }
        open(1, TestGuide.sampleSql + "UPDATE event SET start_time = '2026-03-09T09:30' WHERE id = 2;")
        select(LocalDate(2026, 3, 9))
        tapAdd("Kotlin Deep Dive")
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        // A past session is added at once, without a reminder.
        assertEquals("added", status(2))
        // A second tap on an added session removes it at once.
        tapAdd("Kotlin Deep Dive")
        assertEquals(null, status(2))

        val tomorrow = LocalDate.now().plusDays(1)
        // A guide starting tomorrow makes its session upcoming, so adding it offers reminder
        // choices; the third choice stores 15 minutes.
        open(1, guideFrom(tomorrow, 0))
        tapAdd("Day 0")
        val reminders = ShadowDialog.getLatestDialog() as AlertDialog
        shadowOf(reminders.listView).performItemClick(2)
        assertEquals("added", status(20))
        assertEquals(15, ScheduleUtil.myScheduleItems(context) { it.reminderMinutes(1001, 20) })
    }

    @Test
    fun registersWaitlistsAndUnregistersLimitedSessions() {
        // Capacity 1 makes event 5 limited. Without SessionState data, the tap shows the sign-in
        // toast and stores nothing.
        open(2, capacity = 1)
        select(LocalDate(2026, 3, 10))
        tapAdd("Hands-on Workshop")
        assertEquals(null, status(5))
        assertEquals(context.getString(R.string.LIMITED_SESSION_SIGN_IN), ShadowToast.getTextOfLatestToast())

        // Registering 99 on the stub server fills the single seat, so the next add ends on the
        // waitlist.
        server!!.register("devconf2026", 5, 99)
        SessionState.getInstance().data = 7
        tapAdd("Hands-on Workshop")
        TestGuide.waitFor { status(5) != null }
        assertEquals("waitlisted", status(5))

        // Removing needs confirmation. Then 99 leaves too, and the wait ends when 100 is
        // registered, which shows the seat is free again.
        tapAdd("Hands-on Workshop")
        answerDialog(DialogInterface.BUTTON_POSITIVE)
        assertEquals(null, status(5))
        server!!.unregister("devconf2026", 5, 99)
        TestGuide.waitFor { server!!.register("devconf2026", 5, 100) == "registered" }
    }

    @Test
    fun adHocEventShowsInMyScheduleOnItsDay() {
        open()
        showMySchedule()
        activity.findViewById<View>(R.id.myScheduleFab).performClick()
        val form = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.sydato.android.schedule.adhoc.activity.CreateAdHocEventActivity", form.intent.component!!.className)
        // The form saves while the schedule is paused, which then gets the form's result and resumes.
        controller.pause()
        // Stores the event as the form would, while the schedule is paused and before the result
        // arrives.
        ScheduleUtil.myScheduleItems(context) { it.insertAdHocEvent(1001, "Dinner", org.joda.time.LocalDateTime(2026, 3, 11, 19, 0), org.joda.time.LocalDateTime(2026, 3, 11, 21, 0)) }
        shadowOf(activity).receiveResult(form.intent, Activity.RESULT_OK, Intent().putExtra("createdDate", "2026-03-11"))
        controller.resume()
        ScheduleScreen.settle(activity)
        assertRows("Dinner")
    }

    @Test
    fun syncsRegistrationsOnOpenAndRefreshesOnMessages() {
        SessionState.getInstance().data = 7
        // The registration exists on the server before the activity opens, so finding it stored
        // shows that the screen syncs when it opens.
        open(2) { it.register("devconf2026", 5, 7) }
        TestGuide.waitFor { status(5) != null }
        assertEquals("registered", status(5))

        select(LocalDate(2026, 3, 9))
        showMySchedule()
        assertRows()
        // Adding an item and sending MY_SCHEDULE_ITEM must refresh the open My Schedule page
        // without reopening it.
        ScheduleUtil.myScheduleItems(context) { it.insert(1001, 3, "added", 0) }
        BroadcastMessageManager.send(context, ScheduleUtil.MY_SCHEDULE_ITEM)
        ScheduleScreen.settle(activity)
        assertRows("Lunch")
    }
}
