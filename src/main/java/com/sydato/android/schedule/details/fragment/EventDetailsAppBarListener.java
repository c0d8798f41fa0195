/*
 * Reacts to the fragment's app bar collapsing, expanding and scrolling by writing the fragment's
 * package-private fields and calling its helpers. onExpanded and onCollapsed set appBarIsCollapsed
 * first, because animateToolbarBgdColor and tintToolbarIcons read that flag to choose colours.
 * With a cover image the toolbar fades between the theme navbar colour and transparent; without
 * one it keeps a plain background and only its title changes. onOffsetChanged moves the footer and
 * posting buttons so they track the app bar as it scrolls.
 */
package com.sydato.android.schedule.details.fragment;

import android.animation.ValueAnimator;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.sydato.android.R;
import com.sydato.android.util.ActionBarUtil;
import com.sydato.android.util.AnimatorUtil;
import com.sydato.util.DimensionUtil;

/**
 * Holds a reference to the fragment, so each callback sees the views and flags the fragment set in
 * onCreateView.
 */
class EventDetailsAppBarListener implements ActionBarUtil.AppBarLayoutListener {
    final EventDetailsFragment fragment;

    EventDetailsAppBarListener(EventDetailsFragment fragment) {
        this.fragment = fragment;
    }

    public void onExpanded(AppBarLayout.OnOffsetChangedListener listener) {
        this.fragment.appBarIsCollapsed = false;
        // collapsingToolbarLayout stays null when onCreateView returned early because no details
        // context was found, so nothing in this block runs then.
        if (this.fragment.collapsingToolbarLayout != null) {
            // Zero elevation removes the app bar's shadow while it is fully open.
            ViewCompat.setElevation(
                this.fragment.appBarLayout,
                0
            );

            if (fragment.hasCoverImage()) {
                this.fragment.toolbar.setBackground(fragment.toolbarOriginalBackground);
                animateToolbarBgdColor();
            }
            else {
                // Without a cover, the expanded toolbar shows the generic details string rather
                // than the session name.
                this.fragment.toolbar.setTitle(fragment.details);
            }

            fragment.tintToolbarIcons(this.fragment.appBarIsCollapsed);
        }
    }

    public void onExpandStarted(AppBarLayout.OnOffsetChangedListener listener) {
        if (this.fragment.collapsingToolbarLayout != null) {
            // The collapsed title is cleared as soon as expansion starts, so the session name does
            // not linger while the bar opens.
            this.fragment.collapsingToolbarLayout.setTitle("");
        }
        ViewCompat.setElevation(
            this.fragment.appBarLayout,
            0
        );
    }

    public void onCollapseStarted(AppBarLayout.OnOffsetChangedListener listener) {}

    @Override
    public void onCollapsed(AppBarLayout.OnOffsetChangedListener listener) {
        // Set before the branch so animateToolbarBgdColor fades from transparent to navbarBgd and
        // tintToolbarIcons receives true.
        this.fragment.appBarIsCollapsed = true;
        if (this.fragment.collapsingToolbarLayout != null) {
            this.fragment.collapsingToolbarLayout.setTitle(
                this.fragment.sessionName
            );

            if (fragment.hasCoverImage()) {
                this.fragment.toolbar.setBackground(fragment.toolbarOriginalBackground);
                animateToolbarBgdColor();
            }
            else {
                // Restores the background the toolbar had in the layout before onCreateView
                // painted it navbarBgd.
                this.fragment.toolbar.setBackground(fragment.toolbarOriginalBackground);
                this.fragment.toolbar.setTitle(this.fragment.sessionName);
            }

            // Elevation is applied only in the collapsed state, giving the pinned bar a low
            // shadow.
            ViewCompat.setElevation(
                this.fragment.appBarLayout,
                this.fragment.getContext().getResources().getDimension(R.dimen.action_bar_elevation_material_low)
            );

            fragment.tintToolbarIcons(this.fragment.appBarIsCollapsed);
        }
    }

    /**
     * Direction follows appBarIsCollapsed: collapsed fades transparent to navbarBgd, expanded
     * fades navbarBgd to transparent. Each frame reaches the toolbar through setBackgroundColor.
     */
    private void animateToolbarBgdColor() {
        int transparentColor = fragment.getResources().getColor(R.color.transparent);
        int from = fragment.appBarIsCollapsed ? transparentColor : fragment.navbarBgd;
        int to = fragment.appBarIsCollapsed ? fragment.navbarBgd : transparentColor;

        ValueAnimator transitionAnimator = AnimatorUtil.createColorAnimator(300, 0, false, from, to);

        transitionAnimator.addUpdateListener(
            animation -> fragment.toolbar.setBackgroundColor((Integer) animation.getAnimatedValue())
        );

        transitionAnimator.start();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset, AppBarLayout.OnOffsetChangedListener listener) {
        // Bottom margin is the total scroll range plus the offset, which is 0 when fully expanded
        // and minus the range when collapsed; a range of 300 gives a margin of 300 expanded, 100
        // at offset -200, and 0 collapsed.
        View view = fragment.contentView.findViewById(R.id.eventDetailsFooterButton);
        if (view != null) {
            // The cast requires the button's parent to give FrameLayout params; any other type
            // throws ClassCastException.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.bottomMargin = appBarLayout.getTotalScrollRange() + offset;
            view.setLayoutParams(layoutParams);
            view.requestLayout();
        }

        view = fragment.contentView.findViewById(R.id.limitedEventDetailsFooterButton);
        if (view != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.bottomMargin = appBarLayout.getTotalScrollRange() + offset;
            view.setLayoutParams(layoutParams);
            view.requestLayout();
        }


        // The posting button uses the same margin plus 16dp converted to pixels, so it floats
        // above the bottom edge by that amount when collapsed.
        view = fragment.contentView.findViewById(R.id.createPostFabButton);
        if (view != null) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
            layoutParams.bottomMargin = appBarLayout.getTotalScrollRange() + offset + (int) DimensionUtil.dpToPx(fragment.getContext(), 16f);
            view.setLayoutParams(layoutParams);
            view.requestLayout();
        }
    }
}
