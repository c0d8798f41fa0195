/*
 * Holds one downloaded guide as GuideSet.load reads it: fixed identity fields plus a Summary of
 * its zone, optional dates and attendee flags. The Summary's flags are public mutable fields set
 * after construction, while its zone and dates are fixed. getDatabase opens the guide's
 * GuideDatabase lazily, once per Guide object, passing it the guide's id and zone.
 */
package com.sydato.persistence.guideset.guide;

import android.content.Context;

import com.sydato.persistence.guide.GuideDatabase;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

import java.util.Date;

/**
 * A downloaded guide: its row of the guide database, which holds its sessions.
 */
public class Guide {

    /**
     * The guide's settings: time zone, dates, and what the attendee may do.
     */
    public static class Summary {
        public boolean allowNotes;
        public boolean sharing;
        public boolean feedEnabled;
        public boolean userPostingDisabled;
        private final DateTimeZone dateTimeZone;
        /**
         * Null when the guide has no start date; hasStartDate checks this before getStartDate is
         * called.
         */
        private final LocalDate startDate;
        private final LocalDate endDate;

        public Summary(DateTimeZone dateTimeZone, LocalDate startDate, LocalDate endDate) {
            this.dateTimeZone = dateTimeZone;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public DateTimeZone getDateTimeZone() {
            return dateTimeZone;
        }

        public boolean hasStartDate() {
            return startDate != null;
        }

        public boolean hasEndDate() {
            return endDate != null;
        }

        /**
         * Joda's toDate gives a new Date at the start of that day in the device's default zone,
         * not in the guide's zone.
         */
        public Date getStartDate() {
            return startDate == null ? null : startDate.toDate();
        }

        public Date getEndDate() {
            return endDate == null ? null : endDate.toDate();
        }
    }

    private final int guideId;
    private final String name;
    private final String productIdentifier;
    private final int ownerId;
    private final Summary summary;
    /**
     * Created on the first getDatabase call and kept for as long as this Guide lives.
     */
    private GuideDatabase database;

    public Guide(int guideId, String name, String productIdentifier, int ownerId, Summary summary) {
        this.guideId = guideId;
        this.name = name;
        this.productIdentifier = productIdentifier;
        this.ownerId = ownerId;
        this.summary = summary;
    }

    public int getGuideId() {
        return guideId;
    }

    public String getName() {
        return name;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public Summary getSummary() {
        return summary;
    }

    /**
     * Synchronized so that concurrent callers share one GuideDatabase. The application context
     * keeps the database from holding an activity.
     */
    public synchronized GuideDatabase getDatabase(Context context) {
        if (database == null) {
            database = new GuideDatabase(context.getApplicationContext(), guideId, summary.getDateTimeZone());
        }
        return database;
    }
}
