package com.sydato.android.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A screen of a guide module; it adds to the activity's menu.
 */
public class ModuleFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
}
