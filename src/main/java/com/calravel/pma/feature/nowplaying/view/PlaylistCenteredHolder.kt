package com.calravel.pma.feature.nowplaying.view

import android.view.ViewGroup
import com.calravel.pma.feature.main.view.live.HolderContext

/** "centeredPlaylist" row. */
class PlaylistCenteredHolder(parent: ViewGroup, holderContext: HolderContext) : PlaylistHolder(parent, holderContext, 96f, true)
