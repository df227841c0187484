/*
 * Scores how alike two strings are, ignoring case.
 */
package com.calravel.pra.common

object StringMetrics {
    /** Jaro-Winkler similarity of the lower-cased strings, 0 (null or nothing alike) to 1 (equal) */
    @JvmStatic
    fun distanceJaroWinklerIgnoreCaseAndNull(a: String?, b: String?): Double {
        if (a == null || b == null) return 0.0
        val s = a.lowercase()
        val t = b.lowercase()
        if (s == t) return 1.0
        // Characters match only within this window: lengths 8 and 6 give 8/2 - 1 = 3 positions on
        // either side.
        val range = maxOf(0, maxOf(s.length, t.length) / 2 - 1)
        val sm = BooleanArray(s.length)
        val tm = BooleanArray(t.length)
        var m = 0
        // Each character of s takes the first unused equal character of t in its window, so no
        // character of t is matched twice.
        for (i in s.indices) {
            for (j in maxOf(0, i - range)..minOf(t.length - 1, i + range)) {
                if (!tm[j] && s[i] == t[j]) {
                    sm[i] = true
                    tm[j] = true
                    m++
                    break
                }
            }
        }
        // Also covers a single empty string, which has no matches and scores 0.
        if (m == 0) return 0.0
        var k = 0
        var transpositions = 0
        // Walks the matched characters of both strings in order; each position where they differ
        // counts as half a transposition.
        for (i in s.indices) {
            if (!sm[i]) continue
            while (!tm[k]) k++
            if (s[i] != t[k]) transpositions++
            k++
        }
        // Jaro is the mean of three shares: matches over the length of s, matches over the length
        // of t, and matches left in order.
        val jaro = (m.toDouble() / s.length + m.toDouble() / t.length + (m - transpositions / 2.0) / m) / 3
        var prefix = 0
        // Up to four shared leading characters each add 0.1 of the remaining gap to 1: jaro 0.9
        // with prefix 2 gives 0.9 + 2 × 0.1 × 0.1 = 0.92.
        while (prefix < minOf(4, s.length, t.length) && s[prefix] == t[prefix]) prefix++
        return jaro + prefix * 0.1 * (1 - jaro)
    }
}
