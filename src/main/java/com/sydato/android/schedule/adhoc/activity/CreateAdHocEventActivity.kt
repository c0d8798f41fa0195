/*
 * save validates the form. Only when the name is present and all three date and time fields parse
 * does it insert the event for the current guide, broadcast the My Schedule change and finish with
 * the result. Date and times are typed as text and parsed with Joda's ISO parsers.
 */
package com.sydato.android.schedule.adhoc.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.EditText

import com.sydato.android.R
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.android.util.GlobalsUtil
import com.sydato.sync.messaging.BroadcastMessageManager

import org.joda.time.LocalDate
import org.joda.time.LocalTime

/**
 * A form for an event of the attendee's own (name, day, start and end time). Saving keeps it in My
 * Schedule and returns its day, as an ISO date, in "createdDate".
 */
class CreateAdHocEventActivity : AppCompatActivity() {

    private fun field(id: Int) = findViewById<EditText>(id)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_adhoc_event)
        // Today's date is prefilled only on a fresh start, so a restored field keeps what was
        // typed.
        if (savedInstanceState == null) field(R.id.adhocDate).setText(LocalDate.now().toString())
        findViewById<android.view.View>(R.id.adhocSave).setOnClickListener { save() }
    }

    private fun save() {
        val name = field(R.id.adhocName).text.toString().trim()
        // A name made only of whitespace counts as empty.
        if (name.isEmpty()) {
            field(R.id.adhocName).error = getString(R.string.ADHOC_NAME_REQUIRED)
            return
        }
        val day: LocalDate
        val start: LocalTime
        val end: LocalTime
        // Expects the date in ISO form such as yyyy-MM-dd and times such as HH:mm. Any parse error
        // is shown on the date field, whichever field was wrong.
        try {
            day = LocalDate.parse(field(R.id.adhocDate).text.toString().trim())
            start = LocalTime.parse(field(R.id.adhocStart).text.toString().trim())
            end = LocalTime.parse(field(R.id.adhocEnd).text.toString().trim())
        } catch (e: IllegalArgumentException) {
            field(R.id.adhocDate).error = getString(R.string.ADHOC_TIME_INVALID)
            return
        }
        // Both times are placed on the same day. The guide id comes from the global set when the
        // guide was opened.
        ScheduleUtil.myScheduleItems(this) { it.insertAdHocEvent(GlobalsUtil.GUIDE_ID.toInt(), name, day.toLocalDateTime(start), day.toLocalDateTime(end)) }
        BroadcastMessageManager.send(this, ScheduleUtil.MY_SCHEDULE_ITEM)
        // day.toString gives the ISO form, which LocalDate.parse reads back.
        setResult(Activity.RESULT_OK, Intent().putExtra("createdDate", day.toString()))
        finish()
    }

    companion object {
        @JvmStatic
        fun makeIntent(context: Context?) = Intent(context, CreateAdHocEventActivity::class.java)
    }
}
