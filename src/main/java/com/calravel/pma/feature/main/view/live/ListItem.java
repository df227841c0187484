/*
 * Wraps a row value together with a mutable extra slot. RssHolder stores loaded segments there so
 * that a rebound row can reuse them.
 */
package com.calravel.pma.feature.main.view.live;

public class ListItem<T> {
    private final T value;
    private Object extra;

    public ListItem(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
