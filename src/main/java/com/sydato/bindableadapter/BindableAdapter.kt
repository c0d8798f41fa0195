/*
 * A RecyclerView adapter that inflates the same layout for every row. When the row's root view
 * implements BindableView, the adapter passes it that row's item. Items are only ever appended,
 * through addItems, which refreshes the whole list. Subclasses can change binding by overriding
 * onBindBindableViewHolder.
 */
package com.sydato.bindableadapter

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A view that shows one item of a BindableAdapter.
 */
interface BindableView<T> {
    fun bind(item: T)
}

class BindableViewHolder<T, V : View>(view: V) : RecyclerView.ViewHolder(view)

/**
 * Inflates layoutRes for each item and binds the item into it.
 */
open class BindableAdapter<T, V : View>(@LayoutRes private val layoutRes: Int) : RecyclerView.Adapter<BindableViewHolder<T, V>>() {
    private val items = ArrayList<T>()

    fun addItems(items: List<T>) {
        this.items.addAll(items)
        // Appended items redraw every row, since no range is reported.
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    /**
     * Type erasure means the cast to V cannot check the root view's actual type here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            BindableViewHolder<T, V>(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false) as V)

    override fun onBindViewHolder(holder: BindableViewHolder<T, V>, position: Int) = onBindBindableViewHolder(holder, items[position])

    /**
     * A row whose view is not a BindableView is left unbound. Its item type T cannot be checked at
     * runtime.
     */
    @Suppress("UNCHECKED_CAST")
    open fun onBindBindableViewHolder(holder: BindableViewHolder<T, V>, item: T) {
        (holder.itemView as? BindableView<T>)?.bind(item)
    }
}
