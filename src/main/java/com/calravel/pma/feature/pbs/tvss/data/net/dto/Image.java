/*
 * Holds one image of a listing as text: its image string, its ratio and its external profile.
 */
package com.calravel.pma.feature.pbs.tvss.data.net.dto;

public class Image {
    public String image;
    public String ratio;
    public String external_profile;
}
