/*
 * Posts a session reminder notification when its alarm fires, and builds the PendingIntent that
 * ScheduleUtil.setAlarm schedules. pendingIntent packs the guide id, session id, name, formatted
 * start time and schedule day into the broadcast. onReceive reads these back, creates the
 * notification channel on API 26 and up, and sets a tap action that opens ScheduleActivity at that
 * day. The session id, converted to Int, serves as both the notification id and the request codes,
 * so each session has one reminder and one notification slot.
 */
package com.sydato.android.schedule.reminder

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat

import com.sydato.android.R
import com.sydato.android.schedule.ScheduleActivity
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.module_common.GuideParams
import com.sydato.persistence.guide.GuideEvent

import org.joda.time.LocalDateTime

/**
 * A session's reminder alarm: posts a notification that opens the schedule at the session's day.
 */
class ReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= 26) {
            // Calling createNotificationChannel again with an existing id does not add a second
            // channel, so running it on each alarm is fine.
            manager.createNotificationChannel(NotificationChannel(CHANNEL, context.getString(R.string.REMINDERS), NotificationManager.IMPORTANCE_DEFAULT))
        }
        // FLAG_ACTIVITY_NEW_TASK is needed because the context given to a receiver is not an
        // activity.
        val open = Intent(context, ScheduleActivity::class.java)
                .putExtra(GuideParams.GUIDE_ID, intent.getIntExtra(GuideParams.GUIDE_ID, -1))
                .putExtra(ScheduleUtil.START_DATE, intent.getStringExtra(ScheduleUtil.START_DATE))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Falls back to 0 if the extra is missing.
        val eventId = intent.getLongExtra(EVENT_ID, 0)
        manager.notify(eventId.toInt(), NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_schedule_added)
                .setContentTitle(intent.getStringExtra(NAME))
                .setContentText(intent.getStringExtra(TIME))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, eventId.toInt(), open, PendingIntent.FLAG_UPDATE_CURRENT))
                .build())
    }

    companion object {
        private const val CHANNEL = "reminders"
        private const val EVENT_ID = "eventId"
        private const val NAME = "name"
        private const val TIME = "time"

        /**
         * One per session, so a reminder can be replaced or cancelled.
         */
        @JvmStatic
        fun pendingIntent(context: Context, guideId: Int, event: GuideEvent): PendingIntent {
            val intent = Intent(context, ReminderReceiver::class.java)
                    .putExtra(GuideParams.GUIDE_ID, guideId)
                    .putExtra(EVENT_ID, event.id!!)
                    .putExtra(NAME, event.name)
                    .putExtra(TIME, event.localStartTime.toString("EEE d MMM, HH:mm"))
                    .putExtra(ScheduleUtil.START_DATE, day(event.startTime).toString())
            // FLAG_UPDATE_CURRENT with the session id as request code replaces an earlier
            // reminder's extras for the same session. It also lets removeSchedule cancel the alarm
            // by building a matching intent.
            return PendingIntent.getBroadcast(context, event.id!!.toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        /**
         * A session after midnight belongs to the day before, as in the schedule (days start at 04:00).
         */
        private fun day(time: LocalDateTime) = time.minusHours(4).toLocalDate()
    }
}
