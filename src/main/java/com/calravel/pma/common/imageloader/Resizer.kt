package com.calravel.pma.common.imageloader

import android.net.Uri

/** URLs of an image resized by the image server (`resize` and `quality` query parameters) */
object Resizer {
    enum class ImageJustify { NONE }

    @JvmStatic
    fun createResizerUri(w: Int, h: Int, url: String): String =
        createResizerUri(w, h, 100, ImageJustify.NONE, url, null)

    @Suppress("UNUSED_PARAMETER")
    @JvmStatic
    fun createResizerUri(w: Int, h: Int, quality: Int, justify: ImageJustify, url: String, extra: String?): String =
        Uri.parse(url).buildUpon()
            .appendQueryParameter("resize", "${w}x$h")
            .appendQueryParameter("quality", quality.toString())
            .build().toString()
}
