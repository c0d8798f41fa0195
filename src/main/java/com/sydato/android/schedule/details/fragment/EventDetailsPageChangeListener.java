/*
 * Sets the toolbar title for the selected page, but only when the session has no cover image: page
 * 0 shows the details string and any other page shows the discussion string. It does not call the
 * superclass method, so on its own it never moves the tab indicator.
 */
package com.sydato.android.schedule.details.fragment;

import android.support.design.widget.TabLayout;

import com.sydato.android.R;

class EventDetailsPageChangeListener extends TabLayout.TabLayoutOnPageChangeListener {
    final EventDetailsFragment fragment;

    EventDetailsPageChangeListener(EventDetailsFragment fragment, TabLayout tabLayout) {
        super(tabLayout);
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int pageIndex) {
        if (fragment.toolbar != null) {
            // Deferred with post, so hasCoverImage is checked and the title set when the queued
            // runnable runs on the toolbar's thread.
            fragment.toolbar.post(() -> {
                if (!fragment.hasCoverImage()) {
                    if (pageIndex == 0) {
                        fragment.toolbar.setTitle(fragment.getString(R.string.DETAILS));
                    }
                    else {
                        fragment.toolbar.setTitle(fragment.getString(R.string.DISCUSSION));
                    }
                }
            });
        }
    }
}
