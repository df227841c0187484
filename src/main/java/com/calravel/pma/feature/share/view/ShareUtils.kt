/*
 * Builds a plain-text ACTION_SEND intent; a non-empty URL follows the text after one space, and a
 * null or empty one leaves the text alone.
 */
package com.calravel.pma.feature.share.view

import android.content.Intent

object ShareUtils {
    fun createShareIntent(text: String, subject: String, url: String?): Intent =
        Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, if (url.isNullOrEmpty()) text else "$text $url")
}
