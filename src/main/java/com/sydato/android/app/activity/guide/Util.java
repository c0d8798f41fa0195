package com.sydato.android.app.activity.guide;

import android.os.Bundle;

public class Util {
    /**
     * The value under key as a long, whether it was put as a number or as text; 0 when absent.
     */
    public static long getLong(Bundle bundle, String key) {
        Object value = bundle == null ? null : bundle.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null ? 0 : Long.parseLong(value.toString());
    }
}
