package com.sydato.android.schedule.details.fragment;

import android.content.Context;

import com.sydato.android.app.activity.guide.details.session.SessionDetailsContext;
import com.sydato.persistence.Persistence;
import com.sydato.persistence.guide.GuideEvent;

public class SessionDetailsFragment {

    /**
     * The session of the guide (type 1, sessions), or null when the guide has no such session.
     */
    public static SessionDetailsContext getSessionDetailsContext(Context context, int type, long guideId, long sessionId) {
        GuideEvent session = Persistence.GUIDE_SESSION.get(guideId).getGuideEventDao().load(sessionId);
        return session == null ? null : new SessionDetailsContext(session);
    }
}
