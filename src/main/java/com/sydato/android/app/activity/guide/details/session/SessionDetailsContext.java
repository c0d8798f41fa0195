package com.sydato.android.app.activity.guide.details.session;

import com.sydato.android.app.activity.guide.details.ModuleDetailsContext;
import com.sydato.persistence.guide.GuideEvent;

/**
 * The session a details screen shows.
 */
public class SessionDetailsContext extends ModuleDetailsContext {
    public final GuideEvent session;

    public SessionDetailsContext(GuideEvent session) {
        super(session);
        this.session = session;
    }

    public String getTitle() {
        return session.getName();
    }

    /**
     * The cover image's name in the guide's files; null or empty when there is none.
     */
    public String getImage() {
        return session.getImage();
    }
}
