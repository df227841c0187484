/*
 * A serializable program with identity, display fields, flags, a grouping style from the nested
 * five-value enum, and its segments. Only title and groupingStyle can be changed through methods;
 * every other field is only read here.
 */
package com.calravel.rbm.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Program implements Serializable {
    public enum ProgramGroupingStyle { DAY, WEEK, MONTH, YEAR, SEPARATE }

    private int id;
    private String title;
    private String coveNolaRoot;
    private boolean show;
    private String showId;
    private String programLogo;
    /**
     * Starts true, so a program whose data never sets it counts as enabled.
     */
    private boolean enabled = true;
    private ProgramGroupingStyle groupingStyle;
    private boolean directFeed;
    private String directFeedUrl;
    private List<Segment> segments = new ArrayList<>();

    public int getId() { return id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getCoveNolaRoot() { return coveNolaRoot; }
    public boolean isShow() { return show; }
    public String getShowId() { return showId; }
    public String getProgramLogo() { return programLogo; }
    public boolean isEnabled() { return enabled; }
    public ProgramGroupingStyle getGroupingStyle() { return groupingStyle; }
    public void setGroupingStyle(ProgramGroupingStyle groupingStyle) { this.groupingStyle = groupingStyle; }
    public boolean isDirectFeed() { return directFeed; }
    public String getDirectFeedUrl() { return directFeedUrl; }
    /**
     * Returns the list itself, so changes by callers reach this program; it starts empty rather
     * than null.
     */
    public List<Segment> getSegments() { return segments; }
}
