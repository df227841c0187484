/*
 * Holds one underwriting campaign: an optional audio or video preroll, and visual ads that can be
 * queried by style. The preroll checks need a non-empty URL and an exact lowercase type.
 * findVisualAdsByStyle feeds the banner lookup, which converts the screen width from pixels to dp
 * before comparing it with the ad widths. extras() hands out this campaign's own analytics object,
 * which VisualAd.Extras.fill reads from.
 */
package com.calravel.rbm.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Underwriting {
    private int id;
    private boolean active = true;
    private String campaignName;
    private String prerollUrl;
    private String prerollType; // "audio" or "video"
    private int displayDuration;
    private boolean skippable;
    private List<VisualAd> visualAds = new ArrayList<>();
    /**
     * Marked transient, so Java serialization leaves it out. The reference is final, so callers
     * change its fields in place.
     */
    private final transient VisualAd.Extras extras = new VisualAd.Extras();

    public int getId() { return id; }
    public boolean isActive() { return active; }
    public String getCampaignName() { return campaignName; }
    public void setCampaignName(String campaignName) { this.campaignName = campaignName; }
    public String getPrerollUrl() { return prerollUrl; }
    public int getDisplayDuration() { return displayDuration; }
    public void setDisplayDuration(int seconds) { this.displayDuration = seconds; }
    public boolean isSkippable() { return skippable; }
    public void setSkippable(boolean skippable) { this.skippable = skippable; }
    public List<VisualAd> getVisualAds() { return visualAds; }
    public void setVisualAds(List<VisualAd> visualAds) { this.visualAds = visualAds; }

    public VisualAd.Extras extras() {
        return extras;
    }

    public List<VisualAd> findVisualAdsByStyle(String style) {
        List<VisualAd> result = new ArrayList<>();
        for (VisualAd ad : visualAds) {
            // The style must be non-null or equals throws. Matching is exact and case-sensitive.
            if (style.equals(ad.getStyle())) result.add(ad);
        }
        return result;
    }

    public boolean hasAudioPreroll() {
        return prerollUrl != null && !prerollUrl.isEmpty() && "audio".equals(prerollType);
    }

    public boolean hasVideoPreroll() {
        return prerollUrl != null && !prerollUrl.isEmpty() && "video".equals(prerollType);
    }

    public boolean hasFullVisualAd() {
        for (VisualAd ad : visualAds) {
            // This is only a prefix test: "Full" and "FullScreen" match, but "full" does not. Ads
            // with no style are skipped.
            if (ad.getStyle() != null && ad.getStyle().startsWith("Full")) return true;
        }
        return false;
    }

    /** Height of the banner whose width is closest to the given width (px), or null when there is none. */
    public Float getAdForScreen(Context context, int width) {
        // Pixels divided by density give dp; for example, 1080 px at density 3 is 360 dp.
        float dp = width / context.getResources().getDisplayMetrics().density;
        VisualAd best = null;
        for (VisualAd ad : findVisualAdsByStyle("Banner")) {
            // Banners with a width of zero or less are ignored. The strict < keeps the earlier of
            // two equally close banners: for 360 dp, widths 320 and 400 both differ by 40, so 320
            // wins.
            if (ad.getWidth() > 0 && (best == null || Math.abs(ad.getWidth() - dp) < Math.abs(best.getWidth() - dp))) best = ad;
        }
        // Null means no banner had a positive width.
        return best == null ? null : (float) best.getHeight();
    }
}
