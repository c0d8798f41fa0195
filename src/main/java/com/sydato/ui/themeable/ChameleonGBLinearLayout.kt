/*
 * Paints a LinearLayout with the theme's APP_BGD colour. It takes the colour from
 * ThemeManager.THEME when constructed, and again from whatever AppTheme applyTheme is given.
 */
package com.sydato.ui.themeable

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.sydato.models.ThemeColor
import com.sydato.module_common.ThemeManager
import com.sydato.ui.theme.AppTheme
import com.sydato.ui.theme.AppThemeThemeable

/**
 * A layout on the theme's app background.
 */
open class ChameleonGBLinearLayout(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), AppThemeThemeable {
    init {
        // Set at construction so the layout is coloured even if applyTheme is never called.
        setBackgroundColor(ThemeManager.THEME.get(ThemeColor.APP_BGD))
    }

    override fun applyTheme(theme: AppTheme) {
        setBackgroundColor(theme.get(ThemeColor.APP_BGD))
    }
}
