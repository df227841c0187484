package com.calravel.pma.feature.main.interactor

import android.content.Context
import com.calravel.rbm.data.Segment
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * An empty string counts as missing, the same as null.
 */
class IsSegmentShareMenuAvailable @Inject constructor(@ApplicationContext context: Context) {

    // Only a segment with a page or video address can be shared (see ShareDialogHelper)
    operator fun invoke(segment: Segment): Boolean =
        !segment.url.isNullOrEmpty() || !segment.videoUrl.isNullOrEmpty()
}
