package com.calravel.pma.feature.nowplaying.data

import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout

/** The image overlay of the station's "Playlist" layout (its `value` is an image URL), or null. */
fun Station.getPlaylistThumbnailElementOverlayOptional(): StationLayout.ElementOverlay? =
    stationLayouts.orEmpty().firstOrNull { it.layoutType == "Playlist" }
        ?.elementOverlays.orEmpty().firstOrNull { !it.isTypeSelectDisplayMethod }
