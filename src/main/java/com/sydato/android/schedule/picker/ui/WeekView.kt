/*
 * A horizontal row of seven DayViews made in code, each taking an equal share of the width (weight
 * 1) and the full height.
 */
package com.sydato.android.schedule.picker.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A row of seven day cells.
 */
class WeekView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    val dayViews: List<DayView> = List(7) {
        DayView(context).also { addView(it, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)) }
    }
}
