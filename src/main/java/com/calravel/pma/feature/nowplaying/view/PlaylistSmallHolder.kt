package com.calravel.pma.feature.nowplaying.view

import android.view.ViewGroup
import com.calravel.pma.feature.main.view.live.HolderContext

/** "smallPlaylist" row. */
class PlaylistSmallHolder(parent: ViewGroup, holderContext: HolderContext) : PlaylistHolder(parent, holderContext, 40f, false)
