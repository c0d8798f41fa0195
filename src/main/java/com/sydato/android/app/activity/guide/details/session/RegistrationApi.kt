/*
 * Declares Retrofit calls that register or unregister an attendee for an event, and calls that
 * read back the attendee's registrations and schedule connections. Each method returns an
 * unexecuted Call for the caller to enqueue or execute. For the event-level calls the attendee
 * travels as the attendeeId query parameter.
 */
package com.sydato.android.app.activity.guide.details.session

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The API server's registrations for capacity-limited sessions, per guide (product identifier).
 */
interface RegistrationApi {
    /**
     * status is "registered" or "waitlisted" ("removed" after unregistering).
     */
    class Registration(val eventId: Long, val status: String)

    /**
     * Holds an event id and the list of attendee ids the server returns for it.
     */
    class Connection(val eventId: Long, val attendeeIds: List<Long>)

    /**
     * Register and unregister share this path and differ only in HTTP method. Both answer with the
     * resulting registration.
     */
    @POST("api/guides/{guide}/events/{event}/registration")
    fun register(@Path("guide") guide: String, @Path("event") eventId: Long, @Query("attendeeId") attendeeId: Long): Call<Registration>

    @DELETE("api/guides/{guide}/events/{event}/registration")
    fun unregister(@Path("guide") guide: String, @Path("event") eventId: Long, @Query("attendeeId") attendeeId: Long): Call<Registration>

    /**
     * Returns every registration of one attendee within the guide.
     */
    @GET("api/guides/{guide}/attendees/{attendee}/registrations")
    fun registrations(@Path("guide") guide: String, @Path("attendee") attendeeId: Long): Call<List<Registration>>

    @GET("api/guides/{guide}/attendees/{attendee}/schedule-connections")
    fun scheduleConnections(@Path("guide") guide: String, @Path("attendee") attendeeId: Long): Call<List<Connection>>
}
