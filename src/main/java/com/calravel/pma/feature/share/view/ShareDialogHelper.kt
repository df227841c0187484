/*
 * Opens the system chooser to share a segment.
 */
package com.calravel.pma.feature.share.view

import android.content.Context
import android.content.Intent
import com.calravel.R
import com.calravel.rbm.data.Segment

class ShareDialogHelper(private val context: Context?, private val segment: Segment) {

    fun showShareDialog() {
        // Without a context nothing is shown, and the call returns silently.
        val context = context ?: return
        // The subject is the program title when the segment has a program, otherwise the segment
        // title; the link falls back from the page URL to the video URL.
        val subject = segment.program?.title ?: segment.title
        val intent = ShareUtils.createShareIntent(segment.title, subject, segment.url ?: segment.videoUrl)
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.popup_share_title)))
    }
}
