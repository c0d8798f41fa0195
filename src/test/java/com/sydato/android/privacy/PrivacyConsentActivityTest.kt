/*
 * Checks PrivacyConsentActivity under Robolectric. When started for an attendee id, it loads a
 * consent page built from the stored API host and that id, with JavaScript on. Its refresh item
 * reloads that page after navigation elsewhere, and closing the web window or pressing home
 * finishes it. Starting it without an attendee must throw IllegalArgumentException.
 */
package com.sydato.android.privacy

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import com.sydato.android.R
import com.sydato.rest.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class PrivacyConsentActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Starts the screen through PrivacyConsentActivity.start from a host activity, then builds it
     * from the captured intent, so it gets the same extras the app puts in.
     */
    private fun startFor(attendeeId: Long): PrivacyConsentActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PrivacyConsentActivity.start(host, attendeeId)
        val intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(PrivacyConsentActivity::class.java, intent).setup().get()
    }

    @Test
    fun loadsTheConsentPageRefreshesAndCloses() {
        // commit writes the setting synchronously before the start, so the activity reads this
        // host instead of the app's default.
        app.getSharedPreferences(Settings.PREFERENCES, 0).edit().putString(Settings.API_HOST, "http://localhost:5005").commit()
        val activity = startFor(42)
        val webView = activity.findViewById<WebView>(R.id.webView)
        val url = "http://localhost:5005/gdpr-webview/?attendeeId=42"
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)

        // Going elsewhere first shows that refresh reloads the consent page rather than the
        // current one.
        webView.loadUrl("http://localhost:5005/elsewhere")
        assertTrue(activity.onOptionsItemSelected(RoboMenuItem(R.id.refresh)))
        assertEquals(url, shadowOf(webView).lastLoadedUrl)

        shadowOf(webView).webChromeClient.onCloseWindow(webView)
        assertTrue(activity.isFinishing)
        val other = startFor(7)
        assertTrue(other.onOptionsItemSelected(RoboMenuItem(android.R.id.home)))
        assertTrue(other.isFinishing)
    }

    @Test(expected = IllegalArgumentException::class)
    fun aStartWithoutAttendeeIsRefused() {
        Robolectric.buildActivity(PrivacyConsentActivity::class.java, Intent(app, PrivacyConsentActivity::class.java)).setup()
    }
}
