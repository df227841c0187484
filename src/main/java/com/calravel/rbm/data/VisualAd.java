/*
 * Describes one visual ad (style, image or HTML content, click target and size) together with its
 * analytics extras. Extras are filled either from a station or by copying an underwriting's
 * extras, so that underwriting's extras must already hold the station fields. AdShortInfo keeps a
 * reference to the ad's own Extras object rather than building a separate one.
 */
package com.calravel.rbm.data;

public class VisualAd {
    public enum Type { IMAGE, HTML }

    /** Analytics data of an ad: its station and underwriting. */
    public static class Extras {
        public String stationId;
        public String stationName;
        public String underwritingId;

        public void fill(Station station) {
            // String.valueOf turns the id into text. underwritingId is left as it was.
            stationId = String.valueOf(station.getId());
            stationName = station.getName();
        }

        public void fill(Underwriting uw) {
            stationId = uw.extras().stationId;
            stationName = uw.extras().stationName;
            underwritingId = String.valueOf(uw.getId());
        }
    }

    /** An ad mixed into an RSS grid. */
    public static class AdShortInfo extends SegmentShortInfo {
        private final Extras extra;

        public AdShortInfo(VisualAd ad) {
            super(ad);
            extra = ad.extras();
        }

        public Extras getExtra() { return extra; }
    }

    private String style;
    private String imageUrl;
    private String clickUrl;
    private String rawHtml;
    private int width;
    private int height;
    /**
     * Transient, so Java serialization skips it. Each ad owns one Extras object, which is changed
     * in place.
     */
    private final transient Extras extras = new Extras();

    public String getStyle() { return style; }
    public void setStyle(String style) { this.style = style; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getClickUrl() { return clickUrl; }
    public String getRawHtml() { return rawHtml; }
    public void setRawHtml(String rawHtml) { this.rawHtml = rawHtml; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    /**
     * Any non-null rawHtml, even an empty one, makes the ad HTML; otherwise it is an image.
     */
    public Type getType() { return rawHtml != null ? Type.HTML : Type.IMAGE; }

    public Extras extras() {
        return extras;
    }
}
