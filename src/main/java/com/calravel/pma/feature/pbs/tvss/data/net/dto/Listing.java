package com.calravel.pma.feature.pbs.tvss.data.net.dto;

import org.joda.time.DateTime;

import java.util.List;

public class Listing {
    /** "HHmm", station time */
    public String start_time;
    /** minutes */
    public int duration;
    public String title;
    public String nola_root;
    public String episode_title;
    public String description;
    public String episode_description;
    public List<Image> images;
    /** start, from {@link Schedule#setDate} and {@link #start_time} */
    public transient DateTime dateTime;
}
