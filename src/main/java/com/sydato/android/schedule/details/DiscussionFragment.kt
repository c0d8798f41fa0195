/*
 * Loads the session's posts when the view is created and again after a post is sent, writing them
 * as one text block into the view. Guide and event come from the fragment arguments guideId and
 * id. The guide's product identifier fills the guide path segment of each request.
 */
package com.sydato.android.schedule.details

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.sydato.android.R
import com.sydato.android.persistence.SessionState
import com.sydato.android.schedule.util.ScheduleUtil
import com.sydato.persistence.guideset.GuideSet
import com.sydato.rest.Settings
import com.sydato.rest.rest.RetrofitProvider

import retrofit2.Call
import retrofit2.Response

/**
 * The session's posts on the API server; the create-post button sends one as the signed-in
 * attendee (0 for a guest).
 */
class DiscussionFragment : Fragment() {

    /**
     * Built on first use, once the fragment has a context for reading the API host setting.
     */
    private val api by lazy { RetrofitProvider.newApi(FeedApi::class.java, Settings.getAPIHost(context)) }
    /**
     * Both arguments are stored as longs. The guide id is narrowed to Int for the guide set
     * lookup.
     */
    private val guide by lazy { GuideSet.get().getDownloadedWithId(arguments!!.getLong("guideId").toInt()).productIdentifier }
    private val eventId by lazy { arguments!!.getLong("id") }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.event_discussion_page, container, false)
        view.findViewById<View>(R.id.createPostFabButton).setOnClickListener {
            // A fresh EditText is created for each dialog to hold the post's text.
            val text = EditText(context)
            // Posting sends the attendee id from SessionState, or 0 when nobody is signed in, with
            // the text exactly as typed, including empty text.
            AlertDialog.Builder(context!!)
                    .setTitle(R.string.NEW_POST)
                    .setView(text)
                    .setPositiveButton(R.string.POST) { _, _ ->
                        api.createPost(guide, eventId, FeedApi.Post(SessionState.getInstance().data ?: 0, text.text.toString()))
                                .enqueue(object : ScheduleUtil.IgnoreResult<FeedApi.Post>() {
                                    // Any response, success or HTTP error, triggers a reload so a
                                    // new post shows up.
                                    override fun onResponse(call: Call<FeedApi.Post>, response: Response<FeedApi.Post>) = load()
                                })
                    }
                    .setNegativeButton(R.string.CANCEL, null)
                    .show()
        }
        return view
    }

    /**
     * Loading starts only once the view exists, because the response handler writes into it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = load()

    private fun load() {
        api.posts(guide, eventId).enqueue(object : ScheduleUtil.IgnoreResult<List<FeedApi.Post>>() {
            override fun onResponse(call: Call<List<FeedApi.Post>>, response: Response<List<FeedApi.Post>>) {
                // A null body, as with an HTTP error, ends here and keeps the previous text.
                val posts = response.body() ?: return
                // view is null if the fragment's view was destroyed before the reply, and then
                // nothing is written. Posts are separated by a blank line, each formatted from its
                // attendee id and text.
                view?.findViewById<TextView>(R.id.discussionPosts)?.text = if (posts.isEmpty()) getString(R.string.NO_POSTS)
                else posts.joinToString("\n\n") { getString(R.string.POST_BY, it.attendeeId, it.text) }
            }
        })
    }
}
