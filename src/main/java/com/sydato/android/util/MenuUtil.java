/*
 * Options-menu helpers. They add an item that always shows as an action, set an item's icon, clear
 * an icon's colour filter, and tint every icon of a menu.
 */
package com.sydato.android.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

public class MenuUtil {

    /**
     * Adds an item that always shows as an action with its icon.
     */
    public static MenuItem buildMenuItem(Menu menu, Context context, int id, int order, int title, int icon) {
        // title and icon are resource ids. The title is resolved through context, and the item
        // goes in no group.
        MenuItem item = menu.add(Menu.NONE, id, order, context.getString(title)).setIcon(icon);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return item;
    }

    public static void setIcon(Context context, MenuItem item, Drawable icon) {
        item.setIcon(icon);
    }

    public static void clearIconTint(MenuItem item) {
        if (item.getIcon() != null) {
            item.getIcon().clearColorFilter();
        }
    }

    public static void tintAllIcons(Menu menu, int color) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getIcon() != null) {
                // mutate() keeps the filter off other users of the same icon drawable. Items
                // without an icon are skipped.
                menu.getItem(i).getIcon().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
