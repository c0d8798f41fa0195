package com.sydato.ui.theme

import com.sydato.models.ThemeColor

/**
 * The guide's colours: each theme colour as the guide sets it by default.
 */
class AppTheme {
    fun get(color: ThemeColor): Int = color.defaultColor
}
