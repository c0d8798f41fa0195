/*
 * Reads the current guide's feed flags. Without a guide or a summary, the feed counts as off and
 * user posting as disabled.
 */
package com.sydato.android.util

import android.content.Context

/**
 * The current guide's discussion feed settings.
 */
object FeedUtil {
    @JvmStatic
    fun isFeedEnabled(context: Context?): Boolean = GlobalsUtil.GUIDE?.summary?.feedEnabled ?: false

    @JvmStatic
    fun isUserPostingDisabled(): Boolean = GlobalsUtil.GUIDE?.summary?.userPostingDisabled ?: true
}
