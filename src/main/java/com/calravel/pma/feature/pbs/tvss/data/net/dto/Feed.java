package com.calravel.pma.feature.pbs.tvss.data.net.dto;

import java.util.List;

/** One channel of a TVSS day schedule */
public class Feed {
    /**
     * Compared exactly with the channel id in Schedule.searchFeedListingsByShortName.
     */
    public String short_name;
    public List<Listing> listings;
}
