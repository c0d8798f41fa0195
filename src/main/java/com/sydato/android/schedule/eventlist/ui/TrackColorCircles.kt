/*
 * Draws a row of small filled circles, one per track color, for a list item. setColors replaces
 * the stored paints and requests a redraw. onDraw then places each paint in a slot along one
 * horizontal line. getCircleCenter computes each slot's position from the canvas size and the
 * radius. When there are more colors than slots, slot 0 shows a plus icon, and only the colors at
 * indexes 1 to 4 appear.
 */
package com.sydato.android.schedule.eventlist.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View

import com.sydato.android.R
import com.sydato.ui.util.ColorUtil

/**
 * Custom view that displays up to MAX_NUM_TRACKS circles representing track colors.
 * If there are more than MAX_NUM_TRACKS colors, the first position shows a "+" instead.
 */
class TrackColorCircles : View {

    companion object {
        private val MAX_NUM_TRACKS_ROWS = 1
        private val MAX_NUM_TRACKS = 5
        /**
         * With one row and five tracks this is 5.
         */
        private val MAX_NUM_TRACK_COLUMNS = MAX_NUM_TRACKS/MAX_NUM_TRACKS_ROWS
    }

    /**
     * Index in this list is both the color's position in setColors input and the slot it is drawn
     * in.
     */
    private val colors = ArrayList<Paint>()
    private val radius = resources.getDimension(R.dimen.schedule_track_circle_radius)
    /**
     * Shared outline drawn over every circle and around the plus icon.
     */
    private var strokePaint = Paint().apply {
        color = ColorUtil.adjustAlpha(Color.BLACK, .1f)
        style = Paint.Style.STROKE
        strokeWidth = resources.getDimensionPixelSize(R.dimen.base_keyline_width).toFloat()
    }

    /**
     * Replaces any earlier colors rather than adding to them. Each color gets one fill Paint, and
     * its list index is the slot it is drawn in. The view then redraws with them.
     */
    fun setColors(colors: List<Int>) {
        this.colors.clear()
        colors.forEach {
            this.colors.add(Paint().apply {
                color = it
                isAntiAlias = true
                style = Paint.Style.FILL
            })
        }
        invalidate()
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // With more than five colors, slots 1 to 4 use colors[1] to colors[4]. Color 0 and
        // anything past index 4 are not drawn.
        if (colors.size > MAX_NUM_TRACKS) {

            // Position 0 is taken by the "+" icon
            (1 until MAX_NUM_TRACKS).forEach {
                drawCircle(canvas, it, radius)
            }

            drawPlus(canvas, radius, 0)

        } else {
            // At most five indexes reach here, so getCircleCenter never returns null for them.
            colors.indices.forEach { drawCircle(canvas, it, radius) }
        }
    }

    private fun drawCircle(canvas: Canvas, colorIdx: Int, radius: Float) {
        // Fill first, then the stroke on top, so the outline stays visible over the color.
        val center = getCircleCenter(colorIdx, canvas.width, canvas.height)!!

        canvas.drawCircle(center[0], center[1], radius, colors[colorIdx])
        canvas.drawCircle(center[0], center[1], radius, strokePaint)
    }

    private fun drawPlus(canvas: Canvas, radius: Float, colorIdx: Int) {
        val options = BitmapFactory.Options()
        options.outWidth = 2 * radius.toInt()
        options.outHeight = options.outWidth

        val plusIcon = BitmapFactory.decodeResource(resources, R.drawable.ic_row_tracks_more, options)
        val iconPaint = Paint().apply {
            colorFilter = PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
        }
        val center = getCircleCenter(colorIdx, canvas.width, canvas.height)!!
        // drawBitmap takes the top-left corner, so the center is shifted by half the bitmap size.
        center[0] -= plusIcon.width/2f
        center[1] -= plusIcon.height/2f

        // Recomputed because the first array was shifted above, and the outline must be centered
        // on the slot.
        val circleCenter = getCircleCenter(colorIdx, canvas.width, canvas.height)

        canvas.drawBitmap(plusIcon, center[0], center[1], iconPaint)
        canvas.drawCircle(circleCenter!![0], circleCenter[1], radius, strokePaint)
    }

    private fun getCircleCenter(colorIdx: Int, width: Int, height: Int): FloatArray? {
        // Only five slots exist, so an index of 5 or more has no position.
        if (colorIdx >= MAX_NUM_TRACKS) return null

        val x: Float
        val y: Float

        val row = colorIdx/MAX_NUM_TRACK_COLUMNS

        // Vertical middle of the canvas, using integer division, so all circles share one line.
        y = (height/2).toFloat() // keep y constant

        // Slot 0 sits at three quarters of the width, and each later slot is three radii further
        // left. For example, with width 200 and radius 10, slots 0, 1 and 2 land at x 150, 120 and
        // 90.
        x =  (width*3/4) - (colorIdx*radius*3)

        return floatArrayOf(x, y)
    }
}
