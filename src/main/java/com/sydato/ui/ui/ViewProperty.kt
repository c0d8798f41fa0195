/*
 * Delegated property with no storage of its own: each read and write fetches the view anew through
 * the supplied function and uses the given getter or setter.
 */
package com.sydato.ui.ui

import android.view.View
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

open class ViewProperty<T, V : View>
(val view: () -> V, val get: (V) -> T, val set: (V, T) -> Unit) : ReadWriteProperty<Any, T> {
    override operator fun getValue(thisRef: Any, property: KProperty<*>): T = get(view());
    override operator fun setValue(thisRef: Any, property: KProperty<*>, value: T) = set(view(), value)
}
