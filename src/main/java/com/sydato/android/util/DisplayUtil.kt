/*
 * Reads the screen orientation from the system resources' configuration.
 */
package com.sydato.android.util

import android.content.res.Resources

object DisplayUtil {
    @JvmStatic
    fun getScreenOrientation(): Int = Resources.getSystem().configuration.orientation
}
