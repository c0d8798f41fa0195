/*
 * A ComponentEmptyState with no added behaviour, inflated from layout attributes.
 */
package com.sydato.android.view

import android.content.Context
import android.util.AttributeSet

import com.sydato.ui.component.ComponentEmptyState

class SpaceAwareEmptyState(context: Context, attrs: AttributeSet) : ComponentEmptyState(context, attrs)
