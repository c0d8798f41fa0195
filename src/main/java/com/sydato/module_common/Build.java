package com.sydato.module_common;

import android.content.Context;

public class Build {
    /**
     * Sign-in is not part of this app, so no login actions are offered.
     */
    public static boolean isLoginEnabled(Context context) {
        return false;
    }
}
