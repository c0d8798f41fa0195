/*
 * Draws the time-group headers over the schedule list from the header ids and texts that
 * ScheduleAdapter provides. getItemOffsets leaves a gap one header tall above each row that starts
 * a group, and onDrawOver paints the headers into those gaps. It also paints a pinned header for
 * the topmost visible row, which slides up as the next group's header comes near so the two don't
 * overlap.
 */
package com.sydato.android.schedule.eventlist.recycler

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

import com.sydato.android.schedule.eventlist.adapter.ScheduleAdapter
import com.sydato.util.DimensionUtil

/**
 * Draws a header above the first row of each group of rows with the same header id; the header of
 * the top group sticks to the top until the next group's header pushes it up.
 */
class StickyRecyclerHeadersDecoration(private val adapter: ScheduleAdapter) : RecyclerView.ItemDecoration() {

    private val backgroundPaint = Paint().apply { color = 0xFFEEEEEE.toInt() }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF424242.toInt() }

    /**
     * A row starts a group when it is first or when its header id differs from the row above.
     */
    private fun startsGroup(position: Int) = position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1)

    /**
     * 28dp in pixels, recomputed from the view's context on each call; the text is half this
     * height.
     */
    private fun headerHeight(parent: RecyclerView) = DimensionUtil.dpToPx(parent.context, 28f)

    private fun groupStart(parent: RecyclerView, child: View): Int? =
            parent.getChildAdapterPosition(child).takeIf { it != RecyclerView.NO_POSITION && startsGroup(it) }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (groupStart(parent, view) != null) outRect.top = headerHeight(parent).toInt()
    }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val height = headerHeight(parent)
        textPaint.textSize = height / 2
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The first visible child gets a header even in the middle of a group, so the current
            // group stays labelled; other children get one only when they start a group.
            val position = if (i == 0) parent.getChildAdapterPosition(child) else groupStart(parent, child) ?: continue
            if (position == RecyclerView.NO_POSITION) continue
            var top = child.top - height
            if (i == 0) {
                val next = (1 until parent.childCount).map { parent.getChildAt(it) }.firstOrNull { groupStart(parent, it) != null }
                top = Math.max(0f, top)
                // The next header is drawn at next.top - height, so this cap makes the pinned
                // header's bottom meet it. For example, with height 28 and next.top 70, top is at
                // most 14 and the bottom lands at 42.
                if (next != null) top = Math.min(top, next.top - 2 * height)
            }
            canvas.drawRect(0f, top, parent.width.toFloat(), top + height, backgroundPaint)
            canvas.drawText(adapter.getHeaderText(position), height / 2, top + height * 0.68f, textPaint)
        }
    }
}
