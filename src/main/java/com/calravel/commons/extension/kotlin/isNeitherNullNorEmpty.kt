/*
 * True only for a non-null string of length one or more; whitespace counts as content.
 */
package com.calravel.commons.extension.kotlin

@JvmName("isNeitherNullNorEmptyExt")
fun String?.isNeitherNullNorEmpty(): Boolean = !isNullOrEmpty()

fun isNeitherNullNorEmpty(s: String?): Boolean = s.isNeitherNullNorEmpty()
