/*
 * Lets several delegates share one activity's options menu. Observable keeps the delegates and
 * their orders in two lists that match index for index. Adding a delegate invalidates the menu, so
 * the activity builds it again, asking each delegate in the order it was added to put in its
 * items. A selected item goes to the delegates one by one until one of them returns true.
 */
package com.sydato.module_common;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds items to an activity's menu and handles them.
 */
public interface MenuDelegate {
    void onCreateOptionsMenu(Menu menu, int order);

    boolean onOptionsItemSelected(MenuItem item);

    /**
     * The delegates of one activity's menu, each with the order of its items.
     */
    class Observable {
        private final Activity activity;
        private final List<MenuDelegate> delegates = new ArrayList<>();
        private final List<Integer> orders = new ArrayList<>();

        public Observable(Activity activity) {
            this.activity = activity;
        }

        public void add(MenuDelegate delegate, int order) {
            delegates.add(delegate);
            orders.add(order);
            // Invalidating makes a delegate added after the menu was built still get its items
            // shown.
            activity.invalidateOptionsMenu();
        }

        void onCreateOptionsMenu(Menu menu) {
            for (int i = 0; i < delegates.size(); i++) {
                delegates.get(i).onCreateOptionsMenu(menu, orders.get(i));
            }
        }

        boolean onOptionsItemSelected(MenuItem item) {
            for (MenuDelegate delegate : delegates) {
                if (delegate.onOptionsItemSelected(item)) {
                    return true;
                }
            }
            return false;
        }
    }
}
