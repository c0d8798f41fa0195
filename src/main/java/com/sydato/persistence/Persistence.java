/*
 * Caches per-guide stores in registries keyed by guide id, building each one on first request
 * through the registry's create. A registry clears its whole cache once GuideSet.get() returns a
 * different object than the one it last saw. The menu-items registry builds on the guide-session
 * registry, so both use the same session for a guide.
 */
package com.sydato.persistence;

import com.sydato.persistence.guide.DaoSession;
import com.sydato.persistence.guideset.GuideSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-guide stores, each made once per guide id from the downloaded guides.
 */
public class Persistence {

    public abstract static class Registry<T> {
        private final Map<Long, T> items = new HashMap<>();
        private GuideSet guides;

        protected abstract T create(long guideId);

        /**
         * Made again once the downloaded guides have been read afresh.
         */
        public synchronized T get(long guideId) {
            // Compares by identity: any new GuideSet instance, even one with the same guides,
            // empties the cache.
            if (guides != GuideSet.get()) {
                guides = GuideSet.get();
                items.clear();
            }
            // containsKey rather than a null check, so a null from create is cached like any other
            // value.
            if (!items.containsKey(guideId)) {
                items.put(guideId, create(guideId));
            }
            return items.get(guideId);
        }
    }

    public static final Registry<DaoSession> GUIDE_SESSION = new Registry<DaoSession>() {
        @Override
        protected DaoSession create(long guideId) {
            GuideSet guides = GuideSet.get();
            // Narrows the id to an int for the lookup in the downloaded guides.
            return guides.getDownloadedWithId((int) guideId).getDatabase(guides.getContext()).getSession();
        }
    };

    public static final Registry<Object> MENU_ITEMS_PERSISTENCE = new Registry<Object>() {
        @Override
        protected Object create(long guideId) {
            return new MenuItemsPersistence(GuideSet.get().getContext(), (int) guideId, GUIDE_SESSION.get(guideId));
        }
    };

    public static final Registry<BundlePersistence> BUNDLE_PERSISTENCE = new Registry<BundlePersistence>() {
        @Override
        protected BundlePersistence create(long guideId) {
            // The guide id is unused, so every id gets its own instance over the same app files
            // directory.
            return new BundlePersistence(GuideSet.get().getContext());
        }
    };
}
