/*
 * Guards a list behind synchronized methods and hands readers copies, so later changes never show
 * in a returned list or stream.
 */
package com.calravel.refactoring.persistence.mem;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Thread-safe in-memory list of entities; an inserted item replaces an equal one. */
public class MemoryStorage<T> {
    private List<T> items = new ArrayList<>();

    public synchronized List<T> getAsList() {
        return new ArrayList<>(items);
    }

    public synchronized void setAsList(List<T> list) {
        items = new ArrayList<>(list);
    }

    public synchronized void insert(T item) {
        // remove goes by equals and drops only the first equal item; the new item is then appended
        // at the end.
        items.remove(item);
        items.add(item);
    }

    public Stream<T> stream() {
        // Streams a snapshot, so it needs no lock while being consumed.
        return Stream.of(getAsList());
    }

    public synchronized void delete(Predicate<T> predicate) {
        for (Iterator<T> i = items.iterator(); i.hasNext(); ) {
            if (predicate.test(i.next())) i.remove();
        }
    }

    public synchronized void update(Function<List<T>, List<T>> transform) {
        // The transform receives a copy that it may change or return, and its result is copied
        // again before being stored.
        items = new ArrayList<>(transform.apply(getAsList()));
    }
}
