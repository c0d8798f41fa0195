package com.sydato.module_common;

import android.view.Menu;
import android.view.MenuItem;

/**
 * An activity whose menu also holds the items of the delegates added to its menuObservable.
 */
public class ObservableActivity extends GuidebookActivity {
    public final MenuDelegate.Observable menuObservable = new MenuDelegate.Observable(this);

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menuObservable.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuObservable.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
