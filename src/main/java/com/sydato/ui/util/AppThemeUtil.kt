/*
 * Resolves a colour resource; a null context fails at once at the !!.
 */
package com.sydato.ui.util

import android.content.Context
import android.support.v4.content.ContextCompat

object AppThemeUtil {
    @JvmStatic
    fun getColor(context: Context?, colorRes: Int): Int = ContextCompat.getColor(context!!, colorRes)
}
