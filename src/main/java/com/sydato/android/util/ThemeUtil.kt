/*
 * Colours a snackbar from the theme in ThemeManager.THEME. The snackbar's background takes the
 * navigation bar background colour, and its action text takes the bar's main text colour.
 */
package com.sydato.android.util

import android.content.Context
import android.support.design.widget.Snackbar

import com.sydato.models.ThemeColor
import com.sydato.module_common.ThemeManager

object ThemeUtil {
    /**
     * The snackbar takes the navigation bar's colours.
     */
    @JvmStatic
    fun themeSnackbar(context: Context, snackbar: Snackbar) {
        snackbar.view.setBackgroundColor(ThemeManager.THEME.get(ThemeColor.NAVBAR_BGD))
        snackbar.setActionTextColor(ThemeManager.THEME.get(ThemeColor.NAVBAR_TEXT_MAIN))
    }
}
