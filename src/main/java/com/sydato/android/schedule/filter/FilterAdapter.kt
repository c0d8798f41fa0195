/*
 * Lists tracks as checkable rows and keeps the set of checked tracks in checkedTracks. That set
 * starts as the tracks that are also in selectedTracks. Each bound row shows its state from the
 * set and toggles its track on click, then notifies the listener.
 */
package com.sydato.android.schedule.filter

import android.view.View

import com.sydato.android.R
import com.sydato.bindableadapter.BindableAdapter
import com.sydato.bindableadapter.BindableViewHolder
import com.sydato.persistence.guide.GuideTrack

class FilterAdapter(tracks: List<GuideTrack>, selectedTracks: Set<GuideTrack>, val listener : Listener): BindableAdapter<GuideTrack, FilterItemView>(R.layout.schedule_filter_item) {

    interface Listener {
        fun onTrackItemClicked()
    }

    /**
     * Insertion order follows the tracks list. Entries of selectedTracks that are not in tracks
     * are never added.
     */
    var checkedTracks: MutableSet<GuideTrack> = LinkedHashSet()

    init {
        addItems(tracks)
        tracks.forEach {
            if (selectedTracks.contains(it)) {
                checkedTracks.add(it)
            }
        }
    }

    /**
     * Views are recycled, so the checked state is always set from checkedTracks rather than left
     * from an earlier row.
     */
    override fun onBindBindableViewHolder(bindableViewHolder: BindableViewHolder<GuideTrack, FilterItemView>, track: GuideTrack) {
        super.onBindBindableViewHolder(bindableViewHolder, track)
        (bindableViewHolder.itemView as FilterItemView).setChecked(checkedTracks.contains(track))

        // A new listener is set on each bind, capturing this bind's track, so a reused view
        // toggles the track it now shows.
        bindableViewHolder.itemView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                if (checkedTracks.contains(track)) {
                    (bindableViewHolder.itemView as FilterItemView).setChecked(false)
                    checkedTracks.remove(track)
                } else {
                    (bindableViewHolder.itemView as FilterItemView).setChecked(true)
                    checkedTracks.add(track)
                }
                // Called after the set is updated, so the listener sees the new selection.
                listener.onTrackItemClicked()
            }
        })
    }

}
