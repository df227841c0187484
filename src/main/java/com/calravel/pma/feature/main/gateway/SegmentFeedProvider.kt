/*
 * Java-callable factory for SegmentFeed; the empty feed has no handler and no segments.
 */
package com.calravel.pma.feature.main.gateway

import com.calravel.news.NewsFeedHandler
import com.calravel.pma.feature.main.enitity.SegmentFeed
import com.calravel.rbm.data.SegmentShortInfo

object SegmentFeedProvider {
    @JvmStatic
    fun create(task: NewsFeedHandler?, segments: List<SegmentShortInfo>) = SegmentFeed(task, segments)

    @JvmStatic
    fun emptyFeed() = SegmentFeed(null, emptyList())
}
