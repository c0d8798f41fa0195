/*
 * Serves as the interactor's listener. On a result it writes the event and status into My
 * Schedule, broadcasts the My Schedule change, shows a toast and asks the view to refresh. On a
 * failure it only shows a toast.
 */
package com.sydato.android.app.activity.guide.details.session.action

import android.content.Context
import android.widget.Toast

import com.sydato.android.R
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.persistence.guide.GuideEvent
import com.sydato.sync.messaging.BroadcastMessageManager

/**
 * Keeps the server's answer in My Schedule, registered or waitlisted, and says so.
 */
class LimitedRegistrationHelper(context: Context?, private val guideId: Int, productIdentifier: String?, event: GuideEvent?) :
        LimitedRegistrationInteractor.Listener {

    interface ViewRefreshListener {
        fun refreshView()
    }

    /**
     * The application context is kept so the helper holds no activity. A null context throws here.
     */
    private val context = context!!.applicationContext
    private var viewRefreshListener: ViewRefreshListener? = null

    fun setViewRefreshListener(listener: ViewRefreshListener) {
        viewRefreshListener = listener
    }

    /**
     * Only the waitlisted status shows the waitlisted toast, and any other status is shown as
     * registered. The event must have a non-null id.
     */
    override fun onRegistrationResult(event: GuideEvent, status: String) {
        ScheduleUtil.myScheduleItems(context) { it.insert(guideId, event.id!!, status, 0) }
        BroadcastMessageManager.send(context, ScheduleUtil.MY_SCHEDULE_ITEM)
        Toast.makeText(context, if (status == ScheduleUtil.WAITLISTED) R.string.WAITLISTED else R.string.REGISTERED, Toast.LENGTH_SHORT).show()
        // Refreshing is optional, and nothing happens if no listener was set.
        viewRefreshListener?.refreshView()
    }

    override fun onRegistrationFailed(event: GuideEvent) {
        Toast.makeText(context, R.string.REGISTRATION_FAILED, Toast.LENGTH_SHORT).show()
    }
}
