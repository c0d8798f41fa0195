/*
 * Two Retrofit calls on one path. GET lists a session's posts, and POST sends one post as the
 * request body and is answered with a post.
 */
package com.sydato.android.schedule.details

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The API server's discussion of a session.
 */
interface FeedApi {
    /**
     * DiscussionFragment sends attendeeId as 0 when nobody is signed in.
     */
    class Post(val attendeeId: Long, val text: String)

    @GET("api/guides/{guide}/events/{event}/posts")
    fun posts(@Path("guide") guide: String, @Path("event") eventId: Long): Call<List<Post>>

    @POST("api/guides/{guide}/events/{event}/posts")
    fun createPost(@Path("guide") guide: String, @Path("event") eventId: Long, @Body post: Post): Call<Post>
}
