package com.calravel.pma.feature.nowplaying.view

import android.view.ViewGroup
import com.calravel.pma.feature.main.view.live.HolderContext

/** "medPlaylist" row. */
class PlaylistMediumHolder(parent: ViewGroup, holderContext: HolderContext) : PlaylistHolder(parent, holderContext, 72f, false)
