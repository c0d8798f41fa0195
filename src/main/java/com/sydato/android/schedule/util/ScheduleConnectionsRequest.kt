/*
 * Starts an asynchronous request for the signed-in attendee's connections in the guide. It stores
 * the reply as JSON in the schedule preferences under a key for each guide id.
 */
package com.sydato.android.schedule.util

import android.content.Context

import com.google.gson.Gson
import com.sydato.android.app.activity.guide.details.session.RegistrationApi
import com.sydato.android.persistence.SessionState
import com.sydato.persistence.guideset.guide.Guide
import com.sydato.rest.Settings
import com.sydato.rest.rest.RetrofitProvider

import retrofit2.Call
import retrofit2.Response

/**
 * Fetches the signed-in attendee's schedule connections (who else attends their sessions) and keeps
 * them in the preferences; nothing to do while nobody is signed in.
 */
class ScheduleConnectionsRequest(context: Context, private val guide: Guide?) {
    /**
     * The application context is kept because the response callback can run after the caller's
     * context is gone.
     */
    private val context = context.applicationContext

    fun queue() {
        val attendeeId = SessionState.getInstance().data ?: return
        RetrofitProvider.newApi(RegistrationApi::class.java, Settings.getAPIHost(context))
                .scheduleConnections(guide!!.productIdentifier, attendeeId)
                .enqueue(object : ScheduleUtil.IgnoreResult<List<RegistrationApi.Connection>>() {
                    override fun onResponse(call: Call<List<RegistrationApi.Connection>>, response: Response<List<RegistrationApi.Connection>>) {
                        context.getSharedPreferences("schedule", Context.MODE_PRIVATE).edit()
                                .putString("connections_${guide.guideId}", Gson().toJson(response.body() ?: return)).apply()
                    }
                })
    }
}
