/*
 * Shows a bottom sheet with a checkable list of the guide's tracks and reports the choice to a
 * Listener. FilterAdapter holds the checked set and calls back through onTrackItemClicked, which
 * enables Clear only while something is checked. Apply and Clear each dismiss the sheet first and
 * then report. Only a cancel, such as back or a touch outside, reports onFilterDialogDismissed,
 * because dismiss() does not fire the cancel listener.
 */
package com.sydato.android.schedule.filter

import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View

import com.sydato.android.R
import com.sydato.persistence.guide.GuideTrack

/**
 * Lists the guide's tracks to check; Apply reports the checked ones, Clear drops the filter, and
 * closing the sheet otherwise reports that it was dismissed.
 */
class FilterBottomSheetDialog(
        context: Context,
        tracks: List<GuideTrack>,
        checkedTracks: MutableSet<GuideTrack>,
        private val listener: Listener) : BottomSheetDialog(context), FilterAdapter.Listener {

    interface Listener {
        fun onFiltersCleared()
        fun onFiltersUpdated(selectedTracks: MutableSet<GuideTrack>)
        fun onFilterDialogDismissed()
    }

    private val adapter = FilterAdapter(tracks, checkedTracks, this)
    /**
     * Inflated with no parent because setContentView places it in the dialog's own container.
     */
    private val sheet = LayoutInflater.from(context).inflate(R.layout.schedule_filter_sheet, null)

    init {
        setContentView(sheet)
        sheet.findViewById<RecyclerView>(R.id.filterList).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        sheet.findViewById<View>(R.id.filterApply).setOnClickListener {
            dismiss()
            listener.onFiltersUpdated(adapter.checkedTracks)
        }
        sheet.findViewById<View>(R.id.filterClear).setOnClickListener {
            dismiss()
            listener.onFiltersCleared()
        }
        setOnCancelListener { listener.onFilterDialogDismissed() }
        // Sets Clear's enabled state for the starting checked set before any click happens.
        onTrackItemClicked()
    }

    override fun onTrackItemClicked() {
        sheet.findViewById<View>(R.id.filterClear).isEnabled = adapter.checkedTracks.isNotEmpty()
    }
}
