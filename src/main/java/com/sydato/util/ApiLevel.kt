/*
 * Tells whether the device's API level is at least level.
 */
package com.sydato.util

import android.os.Build

object ApiLevel {
    @JvmStatic
    fun aboveEq(level: Int): Boolean = Build.VERSION.SDK_INT >= level
}
