/*
 * Sends one registration request through RegistrationApi and reports the outcome to the listener.
 * A response with a body reports the server's status, and anything else reports a failure.
 */
package com.sydato.android.app.activity.guide.details.session.action

import android.content.Context

import com.sydato.android.app.activity.guide.details.session.RegistrationApi
import com.sydato.persistence.guide.GuideEvent

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Registers the signed-in attendee for a capacity-limited session; the server puts them on the
 * waitlist when it is full.
 */
class LimitedRegistrationInteractor(
        private val context: Context,
        private val api: RegistrationApi,
        private val listener: Listener,
        private val event: GuideEvent,
        private val productIdentifier: String,
        private val attendeeId: Long?) {

    interface Listener {
        fun onRegistrationResult(event: GuideEvent, status: String)
        fun onRegistrationFailed(event: GuideEvent)
    }

    fun registerOrWaitlist() {
        // With nobody signed in, no request is made and the failure is reported at once,
        // synchronously.
        if (attendeeId == null) {
            listener.onRegistrationFailed(event)
            return
        }
        // The call is enqueued, so the listener runs later on Retrofit's callback executor, which
        // is the main thread on Android.
        api.register(productIdentifier, event.id!!, attendeeId).enqueue(object : Callback<RegistrationApi.Registration> {
            override fun onResponse(call: Call<RegistrationApi.Registration>, response: Response<RegistrationApi.Registration>) {
                // An HTTP error response has no body, so it is reported as a failure just like a
                // network error.
                val registration = response.body()
                if (registration == null) listener.onRegistrationFailed(event) else listener.onRegistrationResult(event, registration.status)
            }

            // Network and response-conversion errors arrive here.
            override fun onFailure(call: Call<RegistrationApi.Registration>, t: Throwable) = listener.onRegistrationFailed(event)
        })
    }
}
