/*
 * An immutable display summary: every field is final, assigned once in a constructor, and exposed
 * through getters only. The public constructor takes all values in one call; the protected one
 * builds an ad entry from a VisualAd for subclasses.
 */
package com.calravel.rbm.data;

import java.util.Date;
import java.util.List;

public class SegmentShortInfo {
    private final long internalId;
    private final String title;
    private final String imageUrl;
    private final boolean hasAudio;
    private final boolean hasVideo;
    private final String category;
    private final boolean selected;
    /**
     * Holds whatever text the caller passes, or the click URL for ads.
     */
    private final String summary;

    /** An ad item (made as VisualAd.AdShortInfo): its image, and its click URL as the summary. */
    protected SegmentShortInfo(VisualAd ad) {
        // An ad entry gets internalId 0, an empty title, no audio or video, no category and no
        // selection.
        this(0, "", ad.getImageUrl(), false, false, null, null, false, ad.getClickUrl(), null, null);
    }

    public SegmentShortInfo(long internalId, String title, String imageUrl, boolean hasAudio, boolean hasVideo,
                            List<String> categories, String category, boolean selected, String summary,
                            Date startDate, Date endDate) {
        this.internalId = internalId;
        this.title = title;
        this.imageUrl = imageUrl;
        this.hasAudio = hasAudio;
        this.hasVideo = hasVideo;
        this.category = category;
        this.selected = selected;
        this.summary = summary;
    }

    public long getInternalId() { return internalId; }
    public String getTitle() { return title; }
    public String getImageUrl() { return imageUrl; }
    public boolean getHasAudio() { return hasAudio; }
    public boolean getHasVideo() { return hasVideo; }
    public String getCategory() { return category; }
    public boolean isSelected() { return selected; }
    public String getSummary() { return summary; }

    public void generateNextDfpUid() {
        // no DFP ads in this app: nothing reads the id
    }
}
