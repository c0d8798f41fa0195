package com.sydato.android.app.activity.guide.details;

import com.sydato.persistence.guide.GuideEvent;

/**
 * The item a details screen shows.
 */
public class ModuleDetailsContext {
    public final GuideEvent module;

    public ModuleDetailsContext(GuideEvent module) {
        this.module = module;
    }
}
