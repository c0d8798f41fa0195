/*
 * Tints the toolbar's icons with one colour using SRC_IN, which keeps each icon's shape and
 * replaces its colour.
 */
package com.sydato.ui.themeable

import android.content.Context
import android.graphics.PorterDuff
import android.support.v7.widget.Toolbar
import android.util.AttributeSet

/**
 * A toolbar whose icons take a colour.
 */
class GBSupportToolbar(context: Context, attrs: AttributeSet) : Toolbar(context, attrs) {

    fun setIconTint(color: Int) {
        // mutate keeps the filter off other users of the same drawable. Null icons are skipped,
        // and menu items added later stay untinted.
        overflowIcon?.mutate()?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        (0 until menu.size()).forEach { menu.getItem(it).icon?.mutate()?.setColorFilter(color, PorterDuff.Mode.SRC_IN) }
    }

    fun setNavigationIconTint(color: Int) {
        navigationIcon?.mutate()?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }
}
