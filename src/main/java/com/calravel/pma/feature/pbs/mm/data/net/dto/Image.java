/*
 * Plain data holder pairing a profile name with an image value, both public strings.
 */
package com.calravel.pma.feature.pbs.mm.data.net.dto;

public class Image {
    public String profile;
    public String image;
}
