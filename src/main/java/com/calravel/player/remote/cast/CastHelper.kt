package com.calravel.player.remote.cast

/** No cast device is reachable here: the cast framework is reported unusable. */
object CastHelper {
    /**
     * Always false, matching the empty remote context from SbtPlayers.
     */
    @JvmStatic
    fun isCastOk() = false
}
