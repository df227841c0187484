/*
 * Generic holders for API items: Value carries an item's id, its Api.DataType and typed
 * attributes, and Array is a plain typed list.
 */
package com.calravel.pma.feature.pbs.mm.data.net.dto;

import com.calravel.pma.feature.pbs.mm.data.net.Api;

import java.util.ArrayList;

/** JSON:API-like item wrappers */
public class Response {

    public static class Array<T> extends ArrayList<T> {
    }

    public static class Value<A> {
        public String id;
        public Api.DataType type;
        public A attributes;
    }
}
