/*
 * True for null, empty or whitespace-only strings such as "  ".
 */
package com.calravel.utils

object StringUtils {

    fun isBlank(s: String?): Boolean = s.isNullOrBlank()
}
