package com.calravel.pma.feature.nowplaying.view

import android.view.ViewGroup
import com.calravel.pma.feature.main.view.live.HolderContext

/** "largePlaylist" row. */
class PlaylistLargeHolder(parent: ViewGroup, holderContext: HolderContext) : PlaylistHolder(parent, holderContext, 120f, false)
