/*
 * Holds a day's schedule as feeds of listings and stamps each listing with its start time on the
 * requested day. copy makes a deep copy through a Gson round trip, which skips the transient date
 * fields, then calls setDate again to restore them.
 */
package com.calravel.pma.feature.pbs.tvss.data.net.dto;

import com.google.gson.Gson;

import org.joda.time.DateTime;

import java.util.Collections;
import java.util.List;

public class Schedule {
    private static final Gson GSON = new Gson();

    public List<Feed> feeds;
    private transient DateTime date;

    public Schedule copy() {
        Schedule copy = GSON.fromJson(GSON.toJson(this), Schedule.class);
        copy.setDate(date);
        return copy;
    }

    public DateTime getDate() {
        return date;
    }

    /** Sets the requested day and the start time of every listing */
    public void setDate(DateTime date) {
        this.date = date;
        DateTime day = date.withTimeAtStartOfDay();
        for (Feed feed : feeds) {
            for (Listing l : feed.listings) {
                int hhmm = Integer.parseInt(l.start_time);
                // Example: start_time 1930 gives 19 * 60 + 30 = 1170 minutes after midnight of
                // that day; a non-numeric value throws NumberFormatException.
                l.dateTime = day.plusMinutes(hhmm / 100 * 60 + hhmm % 100);
            }
        }
    }

    public List<Listing> searchFeedListingsByShortName(String channelId) {
        for (Feed feed : feeds) {
            if (feed.short_name.equals(channelId)) return feed.listings;
        }
        return Collections.emptyList();
    }
}
