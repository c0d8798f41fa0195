package com.sydato.rest

import android.content.Context

import com.sydato.android.R

/**
 * The API server's address: the "api_host" setting, or the app's default when it is not set.
 */
object Settings {
    const val PREFERENCES = "settings"
    const val API_HOST = "api_host"

    @JvmStatic
    fun getAPIHost(context: Context?): String = context!!.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            .getString(API_HOST, null) ?: context.getString(R.string.api_host)
}
