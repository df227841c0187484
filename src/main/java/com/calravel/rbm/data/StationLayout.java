/*
 * Display configuration for one station section: layout type and style, header, feed sources,
 * underwriting placement, selection limits, authentication mode, sizing and overlays. Only
 * layoutType, displayStyle and headerTitle have setters. Layouts sort by their private position
 * through compareTo, and isGridSchedule marks the layout that Station.findGridSchedule returns.
 */
package com.calravel.rbm.data;

import java.util.ArrayList;
import java.util.List;

public class StationLayout implements Comparable<StationLayout> {
    public enum AuthenticateMode { displayAuthenticated, displayUnAuthenticated }

    public enum FeedType { rss, floridaChannelSchedule }

    public static class ElementOverlay {
        public String type;
        public boolean forceOverride;
        public String value;

        public boolean isTypeSelectDisplayMethod() {
            // The literal goes first, so a null type gives false.
            return "selectDisplayMethod".equals(type);
        }
    }

    /**
     * No accessor; compareTo is its only reader.
     */
    private int position;
    private String layoutType;
    /**
     * Starts non-null, but setDisplayStyle accepts null, which isGridSchedule guards against.
     */
    private StationLayoutDisplayStyle2 displayStyle = new StationLayoutDisplayStyle2("");
    private String headerTitle;
    private String configuration; // "phone", "tablet" or empty for both
    private String feedUrl;
    private boolean newsRiver;
    private Integer underwritingId;
    private AuthenticateMode authenticateMode;
    /**
     * No default, so getSelection may return null, unlike elementOverlays, which starts empty.
     */
    private List<String> selection;
    private Integer selectionQuantity;
    private FeedType directFeedType;
    private String directFeedUrl;
    /**
     * The boxed Integer fields here return null when unset, and unboxing that into an int throws
     * NullPointerException.
     */
    private Integer underwritingAdFrequency;
    private Integer underwritingAdInitial;
    private String pbsScheduleKey;
    private String pbsChannelIds;
    private boolean fitWidth;
    private String textOverlayPosition;
    private Integer autoscrollDelay;
    private boolean showCategoryName;
    private Integer sectionHeight;
    private Integer sectionWidth;
    private String defaultThumbnailUrl;
    private List<ElementOverlay> elementOverlays = new ArrayList<>();

    public String getLayoutType() { return layoutType; }
    public void setLayoutType(String layoutType) { this.layoutType = layoutType; }
    public StationLayoutDisplayStyle2 getDisplayStyle() { return displayStyle; }
    public void setDisplayStyle(StationLayoutDisplayStyle2 displayStyle) { this.displayStyle = displayStyle; }
    public String getHeaderTitle() { return headerTitle; }
    public void setHeaderTitle(String headerTitle) { this.headerTitle = headerTitle; }
    public String getConfiguration() { return configuration; }
    public String getFeedUrl() { return feedUrl; }
    public boolean isNewsRiver() { return newsRiver; }
    public Integer getUnderwritingId() { return underwritingId; }
    public AuthenticateMode getAuthenticateMode() { return authenticateMode; }
    public List<String> getSelection() { return selection; }
    public Integer getSelectionQuantity() { return selectionQuantity; }
    public FeedType getDirectFeedType() { return directFeedType; }
    public String getDirectFeedUrl() { return directFeedUrl; }
    public Integer getUnderwritingAdFrequency() { return underwritingAdFrequency; }
    public Integer getUnderwritingAdInitial() { return underwritingAdInitial; }
    public String getPbsScheduleKey() { return pbsScheduleKey; }
    public boolean isFitWidth() { return fitWidth; }
    public String getTextOverlayPosition() { return textOverlayPosition; }
    public Integer getAutoscrollDelay() { return autoscrollDelay; }
    public boolean isShowCategoryName() { return showCategoryName; }
    public Integer getSectionHeight() { return sectionHeight; }
    public Integer getSectionWidth() { return sectionWidth; }
    public String getDefaultThumbnailUrl() { return defaultThumbnailUrl; }
    public List<ElementOverlay> getElementOverlays() { return elementOverlays; }

    public String getFirstParsedPbsChannelId() {
        // Null or blank gives null; otherwise the first comma-separated entry, trimmed: " 12, 34"
        // gives "12" and "7" gives "7".
        return pbsChannelIds == null || pbsChannelIds.trim().isEmpty() ? null : pbsChannelIds.split(",")[0].trim();
    }

    public boolean isGridSchedule() {
        // layoutType must equal the literal exactly, case included, and the style's getValue must
        // equal "grid".
        return "PBS Schedule".equals(layoutType) && displayStyle != null && "grid".equals(displayStyle.getValue());
    }

    @Override
    public int compareTo(StationLayout o) {
        // Integer.compare avoids the overflow that subtraction could hit; equal positions compare
        // as 0, so a stable sort keeps their list order.
        return Integer.compare(position, o.position);
    }
}
