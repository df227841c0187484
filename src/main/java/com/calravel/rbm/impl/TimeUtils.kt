/*
 * Compares a date's calendar day with today in that date's own zone, and converts seconds to
 * milliseconds in Long arithmetic.
 */
package com.calravel.rbm.impl

import org.joda.time.DateTime

object TimeUtils {
    @JvmStatic
    fun isToday(date: DateTime): Boolean = date.toLocalDate() == DateTime.now(date.zone).toLocalDate()

    @JvmStatic
    fun seconds(n: Int): Long = n * 1000L
}
