package com.calravel.commons.lang

object Strings {
    @JvmStatic
    fun equalsIgnoreCase(a: String?, b: String?) = a.equals(b, ignoreCase = true)
}
