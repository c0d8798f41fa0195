/*
 * Delegated property that keeps its own copy of the value and also writes each assignment to a
 * view; reading never touches the view.
 */
package com.sydato.ui.ui

import android.view.View
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

open class BackedViewProperty<T, V : View>
(val view: () -> V, val set: (V, T) -> Unit, var backing: T) : ReadWriteProperty<Any, T> {
    override operator fun getValue(thisRef: Any, property: KProperty<*>): T = backing;
    override operator fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        backing = value
        set(view(), value)
    }
}
