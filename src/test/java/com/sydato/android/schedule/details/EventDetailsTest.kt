/*
 * Drives the session details screen under Robolectric against a guide put in place by TestGuide.
 * Each test opens EventDetailsActivity the way the app does: a plain host activity calls the
 * activity's start method, and the test builds the details activity from the intent that the host
 * recorded. The open helper stores the latest controller in a field, so a test can recreate that
 * screen later, and each new call to open replaces it. The tests cover opening details from a
 * schedule row, the toolbar title for each page, the share text, Up after a rotation, guide flags
 * that remove Share and the Discussion tab, posting to the discussion, notes kept per session and
 * an unknown session id.
 */
package com.sydato.android.schedule.details

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.widget.EditText
import android.widget.TextView
import com.sydato.android.R
import com.sydato.android.app.activity.EditDetailsNoteActivity
import com.sydato.android.schedule.DaySelectedEvent
import com.sydato.testing.ScheduleScreen
import com.sydato.testing.TestGuide
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EventDetailsTest {

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<EventDetailsActivity>

    /**
     * Under Robolectric, start only records the intent on the host's shadow, so the details
     * activity is built from nextStartedActivity. The sql argument goes to TestGuide.install, and
     * the controller is kept in the field that recreate relies on.
     */
    private fun open(sessionId: Long, sql: String? = null): Activity {
        TestGuide.install(context, sql)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        EventDetailsActivity.start(host, 1001, sessionId)
        controller = Robolectric.buildActivity(EventDetailsActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        return controller.get().also { TestGuide.waitFor { true } }
    }

    private fun title(activity: Activity) = activity.findViewById<Toolbar>(R.id.eventToolbar).title.toString()

    @Test
    fun tappingARowOpensTheSessionsDetails() {
        val guide = TestGuide.install(context)
        // The schedule opens for the track with id 1, and the test settles the screen before it
        // posts a day.
        val controller = ScheduleScreen.start(guide.getDatabase(context).session.guideTrackDao.loadAll().first { it.id == 1L })
        val schedule = controller.get()
        ScheduleScreen.settle(schedule)
        // Posting the day makes the schedule page to 9 March, and the wait below ends when that
        // page lists two sessions.
        DaySelectedEvent(LocalDate(2026, 3, 9)).post()
        TestGuide.waitFor { ScheduleScreen.rows(schedule).size == 2 }
        // RecyclerView creates its child views only during layout, so without this pass
        // getChildAt(1) could be null even though the two rows are loaded.
        ScheduleScreen.layout(schedule)
        ScheduleScreen.currentList(schedule)!!.getChildAt(1).performClick()
        val details = Robolectric.buildActivity(EventDetailsActivity::class.java, shadowOf(schedule).nextStartedActivity).setup().get()
        assertEquals("Kotlin Deep Dive", details.findViewById<TextView>(R.id.eventName).text.toString())
        // This controller is the local schedule one, not the field, and it is torn down here
        // because open was never called.
        controller.pause().stop().destroy()
    }

    @Test
    fun titlesPagesAndSharesTheSession() {
        val activity = open(2)
        // The first pager page titles the toolbar "Details", and moving to page 1 changes it to
        // "Discussion".
        TestGuide.waitFor { title(activity) == "Details" }
        activity.findViewById<ViewPager>(R.id.eventViewPager).currentItem = 1
        TestGuide.waitFor { title(activity) == "Discussion" }

        shadowOf(activity).clickMenuItem(R.id.share)
        val chooser = shadowOf(activity).nextStartedActivity
        // Share starts a chooser, so the share intent itself is read from the chooser's
        // EXTRA_INTENT before its text is compared.
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        assertEquals("Kotlin Deep Dive, Monday 9 March, 10:30, at DevConf 2026", text)

        // After a rotation the new screen has the action bar, and Up closes it.
        val rotated = controller.recreate().get()
        assertTrue(rotated.supportActionBar != null)
        shadowOf(rotated).clickMenuItem(android.R.id.home)
        assertTrue(rotated.isFinishing)

        // Without sharing there is no Share action; without a feed, no Discussion tab.
        val noSharing = open(2, TestGuide.sampleSql + "UPDATE guide SET sharing = 0, feed_enabled = 0;")
        assertNull(shadowOf(noSharing).optionsMenu.findItem(R.id.share))
        assertEquals(View.GONE, noSharing.findViewById<View>(R.id.eventTabLayout).visibility)
    }

    @Test
    fun discussionSendsAPostToTheServer() {
        val server = TestGuide.startServer(context, emptyMap())
        val activity = open(2)
        activity.findViewById<ViewPager>(R.id.eventViewPager).currentItem = 1
        // Waiting for the NO_POSTS text shows that the discussion has loaded from the empty server
        // before a post is created.
        TestGuide.waitFor { activity.findViewById<TextView>(R.id.discussionPosts)?.text == context.getString(R.string.NO_POSTS) }
        activity.findViewById<View>(R.id.createPostFabButton).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog is expected to hold exactly one EditText, because single() throws if there
        // are none or several.
        ScheduleScreen.find(dialog.window!!.decorView, EditText::class.java).single().setText("See you there")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestGuide.waitFor { activity.findViewById<TextView>(R.id.discussionPosts).text.contains("See you there") }
        server.stop()
    }

    @Test
    fun notesAreKeptPerSession() {
        val activity = open(2)
        shadowOf(activity).clickMenuItem(R.id.add_new_note)
        val intent = shadowOf(activity).nextStartedActivity
        // A second activity built below from the same intent shows the saved text, so the note is
        // stored for the session that the intent names and not kept in the first activity.
        val note = Robolectric.buildActivity(EditDetailsNoteActivity::class.java, intent).setup().get()
        note.findViewById<EditText>(R.id.noteText).setText("Ask about flows")
        note.findViewById<android.view.View>(R.id.noteSave).performClick()
        assertTrue(note.isFinishing)
        val again = Robolectric.buildActivity(EditDetailsNoteActivity::class.java, intent).setup().get()
        assertEquals("Ask about flows", again.findViewById<EditText>(R.id.noteText).text.toString())
    }

    @Test
    fun anUnknownSessionClosesTheScreen() {
        // Session 404 does not exist in the sample guide, so the screen finishes during setup.
        assertTrue(open(404).isFinishing)
    }
}
