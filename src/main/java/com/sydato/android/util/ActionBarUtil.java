/*
 * Helpers for the toolbar and the collapsing app bar. addAppBarLayoutListener wraps the caller's
 * listener in an offset listener. That offset listener keeps its own state (expanded, collapsed or
 * moving) and turns raw offsets into expanded, collapsed and started-moving events. It passes
 * itself to every callback, so the caller can later hand it to removeAppBarLayoutListener. The
 * other helpers tint the toolbar's navigation icon and a menu item's icon.
 */
package com.sydato.android.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.sydato.ui.util.DrawableUtil;

public class ActionBarUtil {

    /**
     * Told when a collapsing app bar starts or ends collapsing or expanding, and of each offset.
     */
    public interface AppBarLayoutListener {
        void onExpanded(AppBarLayout.OnOffsetChangedListener listener);

        void onExpandStarted(AppBarLayout.OnOffsetChangedListener listener);

        void onCollapseStarted(AppBarLayout.OnOffsetChangedListener listener);

        void onCollapsed(AppBarLayout.OnOffsetChangedListener listener);

        void onOffsetChanged(AppBarLayout appBarLayout, int offset, AppBarLayout.OnOffsetChangedListener listener);
    }

    private static final int EXPANDED = 0;
    private static final int COLLAPSED = 1;
    private static final int MOVING = 2;

    /**
     * Returns the listener added to the app bar, for removeAppBarLayoutListener.
     */
    public static AppBarLayout.OnOffsetChangedListener addAppBarLayoutListener(AppBarLayout appBarLayout, final AppBarLayoutListener listener) {
        AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
            // Starts at -1, meaning no offset has been seen yet. The first offset at 0 or at full
            // collapse therefore still fires onExpanded or onCollapsed. A first offset in between
            // fires neither start event.
            private int state = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBar, int offset) {
                listener.onOffsetChanged(appBar, offset, this);
                // The offset is 0 when fully expanded and goes negative as the bar collapses. With
                // a scroll range of 200, offsets 0, -50, -120 and -200 fire onExpanded,
                // onCollapseStarted, nothing, then onCollapsed.
                if (offset == 0) {
                    if (state != EXPANDED) listener.onExpanded(this);
                    state = EXPANDED;
                } else if (-offset >= appBar.getTotalScrollRange()) {
                    if (state != COLLAPSED) listener.onCollapsed(this);
                    state = COLLAPSED;
                } else {
                    // A start event fires only when leaving a resting state. Further moves while
                    // already MOVING fire nothing.
                    if (state == EXPANDED) listener.onCollapseStarted(this);
                    else if (state == COLLAPSED) listener.onExpandStarted(this);
                    state = MOVING;
                }
            }
        };
        appBarLayout.addOnOffsetChangedListener(offsetListener);
        return offsetListener;
    }

    public static void removeAppBarLayoutListener(AppBarLayout appBarLayout, AppBarLayout.OnOffsetChangedListener listener) {
        if (appBarLayout != null && listener != null) {
            appBarLayout.removeOnOffsetChangedListener(listener);
        }
    }

    public static void setBackButtonIcon(Toolbar toolbar, int drawableRes, int colorRes) {
        // The icon is tinted with colorRes through DrawableUtil.tint, resolved with the toolbar's
        // own context.
        toolbar.setNavigationIcon(DrawableUtil.tint(toolbar.getContext(), drawableRes, colorRes));
    }

    public static void setMenuItemAvatarIconColor(MenuItem menuItem, int color, Context context) {
        if (menuItem != null && menuItem.getIcon() != null) {
            // mutate() gives this icon its own drawable state, so the colour filter does not reach
            // other places drawing the same icon resource.
            menuItem.getIcon().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
