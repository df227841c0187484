package com.calravel.pma.feature.pbs.mm.presenters.dto;

import android.net.Uri;

import com.calravel.commons.funx.Either;
import com.calravel.pma.feature.pbs.mm.data.net.dto.Scope;

import java.util.List;

/** UI model of a show, season or asset */
public class ViewInfo {
    public String id;
    public String parentId;
    public String title;
    public String subtitle;
    public String description;
    public String image;
    /** right: video URL; left: PBS player embed code */
    public Either<String, String> video;
    public Uri adTagUrl;
    public boolean passport;
    public String slug;
    public String webPage;
    public List<Scope> scopes;
    public String showSlug;
    public String showTitle;
    /** chapter starts, ms */
    public long[] chapters;

    @Override
    public String toString() {
        // Returns null when title is unset.
        return title;
    }
}
