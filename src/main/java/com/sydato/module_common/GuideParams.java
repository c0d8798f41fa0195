/*
 * Carries a guide id between screens as an int intent extra under the "guideId" key. It can also
 * look that guide up among the downloaded guides.
 */
package com.sydato.module_common;

import android.content.Intent;

import com.sydato.persistence.guideset.GuideSet;
import com.sydato.persistence.guideset.guide.Guide;

/**
 * Names a downloaded guide in an intent's extras.
 */
public class GuideParams {
    public static final String GUIDE_ID = "guideId";

    private final int guideId;

    public GuideParams(int guideId) {
        this.guideId = guideId;
    }

    public GuideParams(long guideId) {
        // Narrows the long to an int, keeping only its low 32 bits.
        this((int) guideId);
    }

    public void setAsExtras(Intent intent) {
        intent.putExtra(GUIDE_ID, guideId);
    }

    public Guide getGuide() {
        return GuideSet.get().getDownloadedWithId(guideId);
    }
}
