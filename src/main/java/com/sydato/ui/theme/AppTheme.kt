package com.sydato.ui.theme

import com.sydato.models.ThemeColor

/**
 * A guide's colours; a colour the guide doesn't set keeps its default.
 */
class AppTheme(private val colors: Map<ThemeColor, Int> = emptyMap()) {
    fun get(color: ThemeColor): Int = colors[color] ?: color.defaultColor
}
