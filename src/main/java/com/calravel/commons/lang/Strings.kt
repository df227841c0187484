package com.calravel.commons.lang

object Strings {
    /** false when [a] is null: a missing NOLA root or title matches nothing */
    @JvmStatic
    fun equalsIgnoreCase(a: String?, b: String?) = a != null && a.equals(b, ignoreCase = true)
}
