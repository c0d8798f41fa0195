package com.sydato.android.schedule.picker.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View

/**
 * A shade along the picker's bottom edge, shown while it is between the week and month states.
 */
class PickerGradientView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    init {
        background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(0x33000000, 0))
    }
}
