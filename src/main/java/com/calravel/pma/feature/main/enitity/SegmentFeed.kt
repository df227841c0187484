/*
 * Pairs a news feed handler, possibly null, with its segment summaries.
 */
package com.calravel.pma.feature.main.enitity

import com.calravel.news.NewsFeedHandler
import com.calravel.rbm.data.SegmentShortInfo

class SegmentFeed(val task: NewsFeedHandler?, val segments: List<SegmentShortInfo>)
