/*
 * Builds an email-style ACTION_SEND intent with one attachment; the message/rfc822 type targets
 * apps that handle email, and the flag lets the receiving app read the attachment URI.
 */
package com.calravel.pra.common

import android.content.Intent
import android.net.Uri

object Intents {
    fun email(text: CharSequence, to: Array<String>, subject: String, attachment: Uri): Intent =
        Intent(Intent.ACTION_SEND)
            .setType("message/rfc822")
            .putExtra(Intent.EXTRA_EMAIL, to)
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, text)
            .putExtra(Intent.EXTRA_STREAM, attachment)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
}
