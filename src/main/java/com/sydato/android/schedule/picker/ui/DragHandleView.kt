package com.sydato.android.schedule.picker.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.sydato.util.DimensionUtil

/**
 * The grip under the week row that is dragged to open the month grid: a short rounded bar.
 */
class DragHandleView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF9E9E9E.toInt() }
    private val barWidth = DimensionUtil.dpToPx(context, 32f)
    private val barHeight = DimensionUtil.dpToPx(context, 4f)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRoundRect((width - barWidth) / 2, (height - barHeight) / 2, (width + barWidth) / 2,
                (height + barHeight) / 2, barHeight / 2, barHeight / 2, paint)
    }
}
