/*
 * A station record: identity, contact and donation details, logos, feature flags, live metadata
 * format, and stream, layout and underwriting lists that start empty. The lookups scan one list in
 * order and return at the first match, and getDefaultStream falls back to the lowest priority.
 * Equality and hashing use the id alone, so two loaded copies of one station are the same key.
 */
package com.calravel.rbm.data;

import java.util.ArrayList;
import java.util.List;

public class Station {
    private int id;
    private String name;
    private int groupOrder;
    private String extras;
    /**
     * parentId is the only field here with a setter.
     */
    private int parentId;
    /**
     * DateOfSchedule.timeOf passes this to ZoneId.of and uses the system zone when it is null.
     */
    private String timeZone;
    private String url;
    private String renewalUrl;
    private String donationPhone;
    private String smsDonationNumber;
    private String smsDonationText;
    private String channelLogo;
    private String logoChromecastUrl;
    private String fullLargeLogoUrl;
    private boolean authenticatedLiveContent;
    private boolean openClickInBrowser;
    private boolean pbsOnDemand;
    private NpDataFormat displayLiveStreamFormat;
    private int refreshUnderwritingDelay; // seconds
    private List<Stream> streams = new ArrayList<>();
    private List<StationLayout> stationLayouts = new ArrayList<>();
    private List<Underwriting> underwritings = new ArrayList<>();

    public int getId() { return id; }
    public String getName() { return name; }
    public int getGroupOrder() { return groupOrder; }
    public String getExtras() { return extras; }
    public int getParentId() { return parentId; }
    public void setParentId(int parentId) { this.parentId = parentId; }
    public String getTimeZone() { return timeZone; }
    public String getUrl() { return url; }
    public String getRenewalUrl() { return renewalUrl; }
    public String getDonationPhone() { return donationPhone; }
    public String getSmsDonationNumber() { return smsDonationNumber; }
    public String getSmsDonationText() { return smsDonationText; }
    public String getChannelLogo() { return channelLogo; }
    public String getLogoChromecastUrl() { return logoChromecastUrl; }
    public String getFullLargeLogoUrl() { return fullLargeLogoUrl; }
    public boolean isAuthenticatedLiveContent() { return authenticatedLiveContent; }
    public boolean getOpenClickInBrowser() { return openClickInBrowser; }
    public boolean isPbsOnDemand() { return pbsOnDemand; }
    public NpDataFormat getDisplayLiveStreamFormat() { return displayLiveStreamFormat; }
    /**
     * Multiplies in long arithmetic, so a large seconds value can't overflow int; 45 gives 45000.
     */
    public long getRefreshUnderwritingDelayMillis() { return refreshUnderwritingDelay * 1000L; }
    public List<Stream> getStreams() { return streams; }
    public List<StationLayout> getStationLayouts() { return stationLayouts; }
    public List<Underwriting> getUnderwritings() { return underwritings; }

    public boolean hasAuthenticatedLiveContent() {
        // The flag alone is enough; otherwise one layout in displayAuthenticated mode makes it
        // true, and a null mode never does.
        if (authenticatedLiveContent) return true;
        for (StationLayout l : stationLayouts) {
            if (l.getAuthenticateMode() == StationLayout.AuthenticateMode.displayAuthenticated) return true;
        }
        return false;
    }

    public Stream getDefaultStream() {
        Stream result = null;
        for (Stream s : streams) {
            if (s.isDefault()) return s;
            // A stream flagged default wins as soon as it is reached, even if an earlier stream
            // has a smaller priority. With no default, the smallest priority wins and ties keep
            // the earlier stream: priorities 3, 1, 2 give the 1, and an empty list gives null.
            if (result == null || s.getPriority() < result.getPriority()) result = s;
        }
        return result;
    }

    public Underwriting findUnderwritingById(int id) {
        for (Underwriting u : underwritings) {
            // First match in list order; null when no underwriting has this id.
            if (u.getId() == id) return u;
        }
        return null;
    }

    public boolean containsNewsRiver() {
        for (StationLayout l : stationLayouts) {
            if (l.isNewsRiver()) return true;
        }
        return false;
    }

    public boolean containsGridSchedule() {
        return findGridSchedule() != null;
    }

    public StationLayout findGridSchedule() {
        for (StationLayout l : stationLayouts) {
            if (l.isGridSchedule()) return l;
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id counts; instanceof also makes null and other types unequal.
        return o instanceof Station && ((Station) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
