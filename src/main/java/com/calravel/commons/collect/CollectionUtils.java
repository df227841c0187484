package com.calravel.commons.collect;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** Items of a that are not in b. */
    public static <T> List<T> sub(List<T> a, List<T> b) {
        List<T> result = new ArrayList<>(a);
        // removeAll drops every equal occurrence: sub([1,2,2,3], [2]) gives [1,3].
        result.removeAll(b);
        return result;
    }

    /** all without the old items gone from newest, in their order, then the items new in newest (not in old). */
    public static <T> List<T> merge(List<T> all, List<T> newest, List<T> old) {
        List<T> result = new ArrayList<>();
        for (T item : all) {
            // For example, all [a,b,c], old [b,c], newest [c,d] gives [a,c,d]. Contains makes this
            // quadratic in list size.
            if (newest.contains(item) || !old.contains(item)) result.add(item);
        }
        for (T item : newest) {
            if (!old.contains(item) && !result.contains(item)) result.add(item);
        }
        return result;
    }

    /** Inserts items into target at index initial, then after every frequency target items (frequency 0: only once). */
    public static <T> void mixToList(List<T> target, List<T> items, int initial, int frequency) {
        int pos = initial;
        for (T item : items) {
            // Stops once the position passes the end. For example, target [a,b,c,d], items [x,y],
            // initial 1, frequency 2 gives [a,x,b,c,y,d].
            if (pos > target.size()) return;
            target.add(pos, item);
            if (frequency <= 0) return;
            pos += frequency + 1;
        }
    }

    /** Items at the smallest distance from key (distances compared with cmp). */
    public static <K, T> List<T> findClosest(K key, Collection<T> items, BiFunction<K, T, Integer> distance, Comparator<Integer> cmp) {
        List<T> result = new ArrayList<>();
        Integer best = null;
        for (T item : items) {
            Integer d = distance.apply(key, item);
            // The first item always starts the best group. Ties are all kept, so distances 3,1,1
            // return the last two. Empty input gives an empty list.
            int c = best == null ? -1 : cmp.compare(d, best);
            if (c < 0) {
                result.clear();
                best = d;
            }
            if (c <= 0) result.add(item);
        }
        return result;
    }

    /** The first item matching a key, trying the keys in order. */
    public static <T, K> Optional<T> firstMatchOpt(List<T> items, List<K> keys, BiPredicate<T, K> match) {
        // Key order wins over item order: the earliest key with any match decides.
        for (K key : keys) {
            for (T item : items) {
                if (match.test(item, key)) return Optional.of(item);
            }
        }
        return Optional.absent();
    }
}
