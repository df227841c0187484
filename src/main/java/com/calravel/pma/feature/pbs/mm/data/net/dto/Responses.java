/*
 * Typed top-level bodies of the API. Single-item responses wrap one Response.Value in data, while
 * list responses extend Page, which holds the items and the links block. Page.next() returns the
 * next-page link, or null when links is absent or has no next, which marks the last page.
 */
package com.calravel.pma.feature.pbs.mm.data.net.dto;

import java.util.List;

/** Top-level responses; lists are paged through `links.next` */
public class Responses {

    public static class Links {
        public String next;
    }

    public static class Page<T> {
        public List<T> data;
        public Links links;

        public String next() {
            return links == null ? null : links.next;
        }
    }

    public static class Show {
        public Response.Value<Attrs.Show> data;
    }

    public static class Seasons extends Page<Response.Value<Attrs.Season>> {
    }

    public static class Asset {
        public Response.Value<Attrs.Asset> data;
    }

    public static class Assets extends Page<Response.Value<Attrs.Asset>> {
    }

    public static class Episodes extends Page<Response.Value<Attrs.Episode>> {
    }
}
