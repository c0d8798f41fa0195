package com.sydato.util

import android.app.Activity
import android.os.Bundle
import android.support.v4.app.Fragment

object BundleUtil {
    /**
     * The fragment's arguments become a copy of the activity's extras.
     */
    @JvmStatic
    fun transferExtras(activity: Activity, fragment: Fragment?) {
        fragment?.arguments = Bundle(activity.intent.extras ?: Bundle())
    }

    @JvmStatic
    fun getInt(key: String, bundle: Bundle?): Int = bundle?.getInt(key) ?: 0
}
