/*
 * Keeps one process-wide registry of downloaded guides and reads each guide's settings from its
 * own SQLite file the first time it is asked for. init replaces the instance, and the cache with
 * it, so get returns null until init has run. getDownloadedWithId calls load once per id and keeps
 * the result, null included, so a guide downloaded after a miss stays null until init runs again.
 */
package com.sydato.persistence.guideset;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sydato.persistence.guide.GuideDatabase;
import com.sydato.persistence.guideset.guide.Guide;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

import java.util.HashMap;
import java.util.Map;

/**
 * The guides downloaded to this device, each a database file named by GuideDatabase.fileName.
 */
public class GuideSet {
    private static GuideSet instance;

    private final Context context;
    /**
     * Keyed by guide id; a null value records that no file or no matching row was found.
     */
    private final Map<Integer, Guide> guides = new HashMap<>();

    private GuideSet(Context context) {
        this.context = context;
    }

    /**
     * Reads the downloaded guides afresh.
     */
    public static synchronized void init(Context context) {
        // The application context is kept so the registry does not hold on to the caller's
        // activity.
        instance = new GuideSet(context.getApplicationContext());
    }

    public static GuideSet get() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Null when no guide with that id has been downloaded.
     */
    public synchronized Guide getDownloadedWithId(int guideId) {
        if (!guides.containsKey(guideId)) {
            guides.put(guideId, load(guideId));
        }
        return guides.get(guideId);
    }

    private Guide load(int guideId) {
        if (!context.getDatabasePath(GuideDatabase.fileName(guideId)).exists()) {
            return null;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
            context.getDatabasePath(GuideDatabase.fileName(guideId)).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The cursor closes before the finally block closes the database, on each return path, the
        // null one included.
        try (Cursor c = db.rawQuery("SELECT name, product_identifier, owner_id, time_zone, start_date, end_date, "
            + "allow_notes, sharing, feed_enabled, user_posting_disabled FROM guide WHERE id = ?", new String[]{String.valueOf(guideId)})) {
            if (!c.moveToFirst()) {
                return null;
            }
            // Column indexes follow the SELECT list: 3 is the zone id, and 4 and 5 are the
            // optional dates in ISO form.
            Guide.Summary summary = new Guide.Summary(DateTimeZone.forID(c.getString(3)),
                c.isNull(4) ? null : LocalDate.parse(c.getString(4)), c.isNull(5) ? null : LocalDate.parse(c.getString(5)));
            // Flags are stored as integers, and any non-zero value means true.
            summary.allowNotes = c.getInt(6) != 0;
            summary.sharing = c.getInt(7) != 0;
            summary.feedEnabled = c.getInt(8) != 0;
            summary.userPostingDisabled = c.getInt(9) != 0;
            return new Guide(guideId, c.getString(0), c.getString(1), c.getInt(2), summary);
        } finally {
            db.close();
        }
    }
}
