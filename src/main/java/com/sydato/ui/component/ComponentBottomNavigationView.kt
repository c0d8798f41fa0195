/*
 * A BottomNavigationView with no added behaviour, built only through the layout-inflation
 * constructor.
 */
package com.sydato.ui.component

import android.content.Context
import android.support.design.widget.BottomNavigationView
import android.util.AttributeSet

class ComponentBottomNavigationView(context: Context, attrs: AttributeSet) : BottomNavigationView(context, attrs)
