/*
 * The guide.sql system property names a SQL script to install as the guide, and the sample guide
 * is used when it is unset. The track property picks a track by id, with the first track as the
 * fallback. The run settles the schedule and prints its title, subtitle, picker mode and rows,
 * then follows a row tap into the details screen and prints and saves that screen as well.
 */
package com.sydato.start

import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.TextView
import com.sydato.android.R
import com.sydato.android.schedule.details.EventDetailsActivity
import com.sydato.android.schedule.picker.ui.SchedulePickerView
import com.sydato.persistence.guideset.GuideDownload
import com.sydato.persistence.guideset.GuideSet
import com.sydato.testing.ScheduleScreen
import com.sydato.testing.TestGuide
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app under Robolectric, the Android host here (README: "Starting the screens"): puts a
 * guide in place as a download would, starts the API server stand-in, opens the schedule for a
 * track, prints what the screen shows and saves it as target/schedule.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartSchedule {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // GuideSet.init runs after the install, and the downloaded guide is looked up by the id
        // that the install returned.
        val guideId = System.getProperty("guide.sql")?.let { GuideDownload.install(context, File(it).readText()) }
                ?: GuideDownload.installSample(context)
        GuideSet.init(context)
        val server = TestGuide.startServer(context, mapOf(5L to 2))
        val tracks = GuideSet.get().getDownloadedWithId(guideId).getDatabase(context).session.guideTrackDao.loadAll()
        // An unknown or missing track property falls back to the first track.
        val track = tracks.firstOrNull { it.id.toString() == System.getProperty("track") } ?: tracks.first()

        val activity = ScheduleScreen.start(track).get()
        ScheduleScreen.settle(activity)
        val actionBar = (activity as AppCompatActivity).supportActionBar!!
        println("Schedule of ${GuideSet.get().getDownloadedWithId(guideId).name}, track ${track.name}")
        println("Title:       ${actionBar.title}")
        println("Subtitle:    ${actionBar.subtitle}")
        println("Picker mode: ${activity.findViewById<SchedulePickerView>(R.id.schedule_picker).pickerModeState}")
        // Extra rows are indented to line up under the first row.
        println("Rows:        ${ScheduleScreen.rows(activity).ifEmpty { listOf("(none)") }.joinToString("\n             ")}")
        ScheduleScreen.savePng(activity, File("target/schedule.png"))
        println("Screen saved as target/schedule.png")

        // A tap on the day's first row opens that session's details.
        ScheduleScreen.currentList(activity)?.getChildAt(0)?.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        // The tap starts nothing when the day has no rows, and then the details part is skipped.
        if (opened != null) {
            val details = Robolectric.buildActivity(EventDetailsActivity::class.java, opened).setup().get()
            // The wait holds until the toolbar has a title, so the printed fields are loaded.
            TestGuide.waitFor { details.findViewById<Toolbar>(R.id.eventToolbar).title != null }
            println("Details:     ${details.findViewById<TextView>(R.id.eventName).text} (${details.findViewById<Toolbar>(R.id.eventToolbar).title})")
            listOf(R.id.detailsTime, R.id.detailsPlace, R.id.detailsTracks, R.id.detailsDescription)
                    .forEach { println("             ${details.findViewById<TextView>(it).text}") }
            ScheduleScreen.savePng(details, File("target/details.png"))
            println("Details saved as target/details.png")
        }
        server.stop()
    }
}
