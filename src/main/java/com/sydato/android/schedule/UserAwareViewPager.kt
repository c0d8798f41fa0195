package com.sydato.android.schedule

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet

/**
 * Tells its page-change listeners of a selected page only when the user swiped to it: a page set
 * from code (setCurrentItem) is not reported, so a listener that reacts to swipes is not fed back
 * the selection it made itself.
 */
open class UserAwareViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {

    private var settingFromCode = false
    private val wrappers = HashMap<ViewPager.OnPageChangeListener, ViewPager.OnPageChangeListener>()

    override fun addOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        val wrapper = object : ViewPager.OnPageChangeListener by listener {
            override fun onPageSelected(position: Int) {
                if (!settingFromCode) listener.onPageSelected(position)
            }
        }
        wrappers[listener] = wrapper
        super.addOnPageChangeListener(wrapper)
    }

    override fun removeOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        wrappers.remove(listener)?.let { super.removeOnPageChangeListener(it) }
    }

    override fun setCurrentItem(item: Int) = fromCode { super.setCurrentItem(item) }

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) = fromCode { super.setCurrentItem(item, smoothScroll) }

    private inline fun fromCode(set: () -> Unit) {
        settingFromCode = true
        try {
            set()
        } finally {
            settingFromCode = false
        }
    }
}
