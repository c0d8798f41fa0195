/*
 * Shows a web page in a WebView for one attendee, with the URL built from the API host and the
 * attendee ID passed in the launching intent. The static start helper puts the ID into the intent,
 * and onCreate reads it back, rejects the -1 default and loads the page. The refresh menu item
 * reloads the same URL, while the home button or the page closing its window ends the activity.
 */
package com.sydato.android.privacy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.sydato.android.R
import com.sydato.android.util.MenuUtil
import com.sydato.module_common.ObservableActivity
import com.sydato.rest.Settings

class PrivacyConsentActivity : ObservableActivity() {
    /**
     * Looked up with findViewById on every access, so it is usable only after setContentView has
     * run.
     */
    private val webView: WebView get() = findViewById(R.id.webView)
    var attendeeId: Long = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_consent)

        attendeeId = intent.getLongExtra(ATTENDEE_ID_KEY, -1L)
        // -1 is both the read default and the rejected value, so a missing extra makes onCreate
        // throw here.
        if (attendeeId == -1L) {
            throw IllegalArgumentException("Invalid attendee ID! Value: $attendeeId")
        }

        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onCloseWindow(view: WebView?) {
                super.onCloseWindow(view)
                finish()
            }
        }
        webView.settings.javaScriptEnabled = true
        webView.onResume()
        webView.loadUrl(makeUrl(attendeeId))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        MenuUtil.buildMenuItem(menu, this, R.id.refresh, 0, R.string.REFRESH, R.drawable.ic_action_refresh)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean = item?.let {
        when {
            it.itemId == android.R.id.home -> {
                finish()
                true
            }

            it.itemId == R.id.refresh -> {
                webView.loadUrl(makeUrl(attendeeId))
                true
            }

            else -> false
        }
    } ?: false

    /**
     * For example, ID 42 gives the API host followed by /gdpr-webview/?attendeeId=42.
     */
    private fun makeUrl(attendeeId: Long): String = Settings.getAPIHost(this) + "/gdpr-webview/?" + "attendeeId=" + attendeeId

    companion object {
        val ATTENDEE_ID_KEY = "attendeeId"

        @JvmStatic
        fun start(context: Context, attendeeId: Long) {
            val intent = Intent(context, PrivacyConsentActivity::class.java)
            intent.putExtra(ATTENDEE_ID_KEY, attendeeId)
            context.startActivity(intent)
        }
    }
}
