package com.sydato.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

/**
 * What a list shows when it has nothing: a line of text in its middle.
 */
open class ComponentEmptyState(context: Context, attrs: AttributeSet) : TextView(context, attrs) {
    init {
        gravity = Gravity.CENTER
    }

    fun setTitle(title: String) {
        text = title
    }
}
