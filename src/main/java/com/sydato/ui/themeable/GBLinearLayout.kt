/*
 * A LinearLayout subclass with only the layout-inflation constructor and no added behaviour.
 */
package com.sydato.ui.themeable

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

open class GBLinearLayout(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs)
