package com.sydato.android.schedule.filter

import android.content.Context
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

import com.sydato.android.R

/**
 * Rounds the top corners only: the rounded rectangle reaches one radius below the view.
 */
class FilterBottomSheetOutlineProvider(context: Context) : ViewOutlineProvider() {
    private val radius = context.resources.getDimension(R.dimen.bottom_sheet_corner_radius)

    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height + radius.toInt(), radius)
    }
}
