/*
 * Blocks paging input while the pager is disabled. When it is enabled, both touch handlers defer
 * to ViewPager.
 */
package com.sydato.ui.component

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * A pager that can't be swiped while disabled.
 */
class ComponentViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    /**
     * Returning false without asking ViewPager leaves touches to the children while the pager is
     * disabled.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = isEnabled && super.onInterceptTouchEvent(event)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = isEnabled && super.onTouchEvent(event)
}
