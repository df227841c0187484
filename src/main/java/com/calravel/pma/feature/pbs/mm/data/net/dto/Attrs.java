/*
 * Plain Gson targets for the attributes objects in PBS Media Manager responses. Asset keys its
 * video lists and availability windows by Availability, and Episode nests its assets as wrapped
 * values.
 */
package com.calravel.pma.feature.pbs.mm.data.net.dto;

import com.calravel.pma.feature.pbs.mm.data.net.Api;

import java.util.EnumMap;
import java.util.List;

/** PBS MM `attributes` objects; field names are the JSON keys */
public class Attrs {

    public static class Asset {
        public String slug;
        public String title;
        public String description_long;
        public Api.AssetType object_type;
        public int duration;
        public String player_code;
        public EnumMap<Availability, List<Video>> videos;
        public Availability availability_window;
        public EnumMap<Availability, Availability.Window> availabilities;
        /**
         * The type of the parent's attributes is left open here.
         */
        public Response.Value<?> parent_tree;
        public List<Chapter> chapters;
        public List<Image> images;
    }

    public static class Chapter {
        public double start;
    }

    public static class Episode {
        public String title;
        public int ordinal;
        /**
         * Assets arrive as a response array of wrapped values, each carrying an Asset's
         * attributes.
         */
        public Response.Array<Response.Value<Asset>> assets;
    }

    public static class Season {
        public String title;
        public int ordinal;
    }

    public static class Show {
        public String title;
        public String description_long;
        public List<Image> images;
        public List<Link> links;
        public List<Scope> audience;
    }
}
