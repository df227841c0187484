package com.calravel.player

import android.content.Context
import com.calravel.player.local.SbtPlayerLocal
import com.calravel.player.remote.SbtPlayerRemoteContext

object SbtPlayers {
    /**
     * Each call makes a new local player; callers keep the instance.
     */
    @JvmStatic
    fun create(context: Context) = SbtPlayerLocal(context)

    /** The cast context; empty, since cast is unavailable (see `CastHelper.isCastOk`). */
    @JvmStatic
    fun castOrEmpty(context: Context) = SbtPlayerRemoteContext()
}
