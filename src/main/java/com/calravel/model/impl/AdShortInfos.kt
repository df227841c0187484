package com.calravel.model.impl

import com.calravel.rbm.data.SegmentShortInfo
import com.calravel.rbm.data.VisualAd

// ModelImpl's `::SegmentShortInfo` (ads mixed into RSS grids) resolves here, so the ads are the AdShortInfo RssGridAdapter logs
internal fun SegmentShortInfo(ad: VisualAd): SegmentShortInfo = VisualAd.AdShortInfo(ad)
