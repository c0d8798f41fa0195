package com.sydato.module_common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.sydato.android.util.GlobalsUtil;
import com.sydato.persistence.guideset.guide.Guide;

/**
 * A screen of one guide: the guide named by its "guideId" argument, or the current one.
 */
public class GuideFragment extends Fragment {

    public Guide getGuide() {
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(GuideParams.GUIDE_ID)
            && arguments.getInt(GuideParams.GUIDE_ID) != GlobalsUtil.GUIDE_ID) {
            return new GuideParams(arguments.getInt(GuideParams.GUIDE_ID)).getGuide();
        }
        return GlobalsUtil.GUIDE;
    }

    /**
     * Called once the view exists, to fill it from the guide.
     */
    public void init(Guide guide) {
    }

    public boolean elevateToolbar() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(getGuide());
    }
}
