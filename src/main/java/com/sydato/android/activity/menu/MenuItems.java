package com.sydato.android.activity.menu;

import com.sydato.module_common.MenuDelegate;

public class MenuItems {
    /**
     * The item's menu entries join the activity's menu at the given order.
     */
    public static void add(MenuDelegate.Observable observable, MenuDelegate item, int position) {
        observable.add(item, position);
    }
}
