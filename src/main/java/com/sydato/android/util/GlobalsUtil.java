package com.sydato.android.util;

import com.sydato.persistence.guideset.guide.Guide;

/**
 * The guide being shown and the session open in the details screen.
 */
public class GlobalsUtil {
    public static Guide GUIDE;
    public static long GUIDE_ID = -1;
    public static long CURRENT_SESSION_ID = -1;
}
