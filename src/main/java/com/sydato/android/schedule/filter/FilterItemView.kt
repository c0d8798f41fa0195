/*
 * A row view for one track in the filter list. bind fills in the name and a round swatch of the
 * track colour, and setChecked sets the check box apart from binding, so the caller keeps the
 * checked state.
 */
package com.sydato.android.schedule.filter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import com.sydato.android.R
import com.sydato.bindableadapter.BindableView
import com.sydato.persistence.guide.GuideTrack

/**
 * A track of the filter: its colour, its name and whether it is checked.
 */
class FilterItemView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), BindableView<GuideTrack> {

    override fun bind(item: GuideTrack) {
        findViewById<TextView>(R.id.filterName).text = item.name
        // A new oval drawable is made on each bind, so recycled rows don't share or keep a colour.
        findViewById<View>(R.id.filterColor).background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(item.color)
        }
    }

    fun setChecked(checked: Boolean) {
        findViewById<CheckBox>(R.id.filterCheck).isChecked = checked
    }
}
