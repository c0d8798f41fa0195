package com.sydato.android.util;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public class MenuUtil {

    /**
     * Adds an item that always shows as an action with its icon.
     */
    public static MenuItem buildMenuItem(Menu menu, Context context, int id, int order, int title, int icon) {
        MenuItem item = menu.add(Menu.NONE, id, order, context.getString(title)).setIcon(icon);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return item;
    }
}
