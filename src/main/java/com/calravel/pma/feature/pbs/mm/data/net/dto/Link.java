package com.calravel.pma.feature.pbs.mm.data.net.dto;

public class Link {
    public enum Profile { facebook, twitter, pinterest, tumblr, instagram, producer, unknown }

    private String url;
    /**
     * Gson leaves this null when the JSON profile matches no Profile constant.
     */
    private Profile profile;

    public String url() {
        return url;
    }

    /** {@link Profile#unknown} for profiles this app does not know */
    public Profile profile() {
        return profile == null ? Profile.unknown : profile;
    }
}
