package com.sydato.module_common;

import com.sydato.ui.theme.AppTheme;

/**
 * Holds the theme of the guide being shown.
 */
public class ThemeManager {
    public static AppTheme THEME = new AppTheme();
}
