/*
 * Reads a URL's last path segment, both to judge from its extension whether it is an image and to
 * get its name without the extension.
 */
package com.calravel.utils

import android.net.Uri

object UrlUtils {

    private val IMAGE_EXTENSIONS = setOf("png", "jpg", "jpeg", "gif", "webp", "bmp", "svg")

    /**
     * The query string is not part of the path, so "a/Photo.JPG?x=1" counts as an image. A segment
     * with no dot has no extension.
     */
    fun isImage(url: String): Boolean = Uri.parse(url).lastPathSegment?.substringAfterLast('.', "")?.lowercase() in IMAGE_EXTENSIONS

    fun getImageName(url: String): String = (Uri.parse(url).lastPathSegment ?: "").substringBeforeLast('.')
}
