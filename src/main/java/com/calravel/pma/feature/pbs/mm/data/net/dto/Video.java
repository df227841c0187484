/*
 * Plain holder pairing a video profile name with a URL string.
 */
package com.calravel.pma.feature.pbs.mm.data.net.dto;

public class Video {
    public String profile;
    public String url;
}
