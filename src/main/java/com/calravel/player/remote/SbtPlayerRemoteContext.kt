package com.calravel.player.remote

import com.calravel.player.SbtPlayer
import java.util.Optional

/** Chromecast session. No cast device is reachable here, so this is the empty context: it never connects. */
class SbtPlayerRemoteContext {
    val isConnected: Boolean get() = false

    /**
     * Listeners are not kept, since no connection ever happens.
     */
    fun setOnConnected(listener: (SbtPlayer) -> Unit) {}

    fun setOnDisconnected(listener: (SbtPlayer, Int) -> Unit) {}

    fun disconnect() {}

    /**
     * Always empty; callers must handle having no player.
     */
    fun getPlayer(): Optional<SbtPlayer> = Optional.empty()
}
