/*
 * Static helpers that accept null: emptiness checks that treat null as empty, null fallbacks,
 * unboxing to zero, and factories for IllegalStateException values that the caller throws. require
 * throws IllegalArgumentException when its condition fails, while assertion only logs.
 */
package com.calravel.commons.lang;

import android.util.Log;

import java.util.Collection;
import java.util.Objects;

public final class LangUtils {
    private LangUtils() {
    }

    public static boolean isNotEmpty(CharSequence s) {
        return s != null && s.length() > 0;
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return c != null && !c.isEmpty();
    }

    public static boolean isEmpty(CharSequence s) {
        return !isNotEmpty(s);
    }

    public static boolean isEmpty(Collection<?> c) {
        return !isNotEmpty(c);
    }

    public static <T> T check(T value, T fallback) {
        // The fallback is used only for null, so an empty string or a zero is kept.
        return value != null ? value : fallback;
    }

    public static int intValue(Integer value) {
        return value != null ? value : 0;
    }

    public static long longValue(Long value) {
        return value != null ? value : 0;
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static RuntimeException error(String message) {
        // Returns the exception without throwing it, so a call site writes throw error(...) and
        // the compiler sees that path end.
        return new IllegalStateException(message);
    }

    public static RuntimeException error(String message, Throwable cause) {
        return new IllegalStateException(message, cause);
    }

    public static RuntimeException wtf() {
        return new IllegalStateException("Cannot happen");
    }

    public static void require(boolean condition, String message) {
        if (!condition) throw new IllegalArgumentException(message);
    }

    // Soft assertion: logged, not thrown
    public static void assertion(boolean condition, String message) {
        // A failed condition is logged at error level under the LangUtils tag, and execution
        // continues.
        if (!condition) Log.e("LangUtils", message);
    }
}
