/*
 * Asset availability levels read from their lowercase JSON names; Window holds one level's start
 * and end times.
 */
package com.calravel.pma.feature.pbs.mm.data.net.dto;

import com.google.gson.annotations.SerializedName;

import org.threeten.bp.ZonedDateTime;

public enum Availability {
    @SerializedName("public") PUBLIC,
    @SerializedName("all_members") ALL_MEMBERS,
    @SerializedName("station_members") STATION_MEMBERS,
    @SerializedName("unavailable") UNAVAILABLE;

    public static class Window {
        public ZonedDateTime start;
        public ZonedDateTime end;
    }
}
