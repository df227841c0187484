package com.calravel.model

import com.calravel.rbm.data.StationLayout

/** Image URL drawn over the layout's thumbnails: its first overlay that does not select a display method */
fun searchThumbnailOverlay(layout: StationLayout): String? =
    layout.elementOverlays.firstOrNull { !it.isTypeSelectDisplayMethod }?.value
