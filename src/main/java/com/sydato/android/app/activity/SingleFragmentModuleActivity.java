/*
 * Makes the guide named in the intent the app-wide current guide before the activity's own
 * onCreate runs. It then adds the subclass's fragment to the content view once.
 */
package com.sydato.android.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sydato.android.util.GlobalsUtil;
import com.sydato.module_common.GuideParams;
import com.sydato.module_common.ObservableActivity;
import com.sydato.persistence.guideset.GuideSet;

/**
 * Shows the one fragment that makeFragment returns, for the guide named in the extras, which
 * becomes the current guide.
 */
public abstract class SingleFragmentModuleActivity extends ObservableActivity {

    protected abstract Fragment makeFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The guide set is initialised and the globals are set before super.onCreate, so code run
        // during it already sees the current guide. A missing extra gives -1.
        GuideSet.init(this);
        int guideId = getIntent().getIntExtra(GuideParams.GUIDE_ID, -1);
        GlobalsUtil.GUIDE_ID = guideId;
        GlobalsUtil.GUIDE = GuideSet.get().getDownloadedWithId(guideId);
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment, so adding it again would
        // duplicate it. commitNow adds it synchronously.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, makeFragment()).commitNow();
        }
    }
}
