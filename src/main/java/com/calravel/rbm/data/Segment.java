/*
 * A serializable program item: ids, position, title, page, image, audio and video links,
 * descriptions, authors, categories, display method, dates, owning Program and a selection flag.
 * Most fields are plain getter and setter pairs. Identity rests on id, title, url, audioUrl and
 * videoUrl only, so changing the title or any of those URLs after putting a segment in a hash set
 * or map strands the entry.
 */
package com.calravel.rbm.data;

import com.calravel.player.SbtMediaItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class Segment implements Serializable {
    /**
     * Boxed and nullable; Objects.equals lets two segments with null ids match when the other four
     * identity fields do.
     */
    private Integer id;
    /**
     * Independent of id and ignored by equals and hashCode.
     */
    private long internalId;
    private int position;
    private String title;
    private String imageUrl;
    private String url;
    private String videoUrl;
    private String audioUrl;
    private int originalLength;
    private String shortDescription;
    private String segmentDescription;
    /**
     * No getter; addAuthor appends anything, nulls and duplicates included, and formatAuthors
     * filters on the way out.
     */
    private List<String> authors = new ArrayList<>();
    private List<String> categories = new ArrayList<>();
    private String category;
    private boolean selected;
    private DisplayMethod displayMethod;
    private Date airDate;
    private Date startDate;
    private Date endDate;
    private Program program;
    /**
     * Java serialization skips transient fields, so a deserialized segment has null here until
     * setSbtMediaItem runs.
     */
    private transient SbtMediaItem sbtMediaItem;
    /**
     * Public and writable directly; isNewsFeed only reads it, and no setter exists.
     */
    public boolean newsFeed;

    public Integer getId() { return id; }
    public long getInternalId() { return internalId; }
    public void setInternalId(long internalId) { this.internalId = internalId; }
    public int getPosition() { return position; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public String getAudioUrl() { return audioUrl; }
    public void setAudioUrl(String audioUrl) { this.audioUrl = audioUrl; }
    public int getOriginalLength() { return originalLength; }
    public void setOriginalLength(int seconds) { this.originalLength = seconds; }
    public String getShortDescription() { return shortDescription; }
    public void setShortDescription(String shortDescription) { this.shortDescription = shortDescription; }
    public String getSegmentDescription() { return segmentDescription; }
    public void setSegmentDescription(String segmentDescription) { this.segmentDescription = segmentDescription; }
    public List<String> getCategories() { return categories; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public DisplayMethod getDisplayMethod() { return displayMethod; }
    public void setDisplayMethod(DisplayMethod displayMethod) { this.displayMethod = displayMethod; }
    public Date getAirDate() { return airDate; }
    public void setAirDate(Date airDate) { this.airDate = airDate; }
    public Date getStartDate() { return startDate; }
    public Date getEndDate() { return endDate; }
    public Program getProgram() { return program; }
    public void setProgram(Program program) { this.program = program; }
    public SbtMediaItem getSbtMediaItem() { return sbtMediaItem; }
    public void setSbtMediaItem(SbtMediaItem sbtMediaItem) { this.sbtMediaItem = sbtMediaItem; }
    public boolean isNewsFeed() { return newsFeed; }

    public void addAuthor(String author) {
        authors.add(author);
    }

    public String formatAuthors() {
        List<String> names = new ArrayList<>();
        for (String a : authors) {
            if (a != null && !a.isEmpty()) names.add(a);
        }
        // For example, authors "Ann", "", null and "Bo" give "Ann, Bo"; with no non-empty name the
        // result is null, not an empty string.
        return names.isEmpty() ? null : String.join(", ", names);
    }

    public boolean hasAudio() {
        // An empty URL counts as no audio, the same as null; hasVideo applies the same rule.
        return audioUrl != null && !audioUrl.isEmpty();
    }

    public boolean hasVideo() {
        return videoUrl != null && !videoUrl.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null and accepts subclasses.
        if (!(o instanceof Segment)) return false;
        Segment s = (Segment) o;
        return Objects.equals(id, s.id) && Objects.equals(title, s.title) && Objects.equals(url, s.url)
                && Objects.equals(audioUrl, s.audioUrl) && Objects.equals(videoUrl, s.videoUrl);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal segments share a hash.
        return Objects.hash(id, title, url, audioUrl, videoUrl);
    }
}
