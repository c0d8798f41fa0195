package com.sydato.module_common;

import android.support.v7.app.AppCompatActivity;

import com.sydato.ui.theme.AppTheme;

/**
 * Base of the app's screens; they are drawn in the theme of the guide being shown.
 */
public class GuidebookActivity extends AppCompatActivity {
    public AppTheme getCurrentTheme() {
        return ThemeManager.THEME;
    }
}
