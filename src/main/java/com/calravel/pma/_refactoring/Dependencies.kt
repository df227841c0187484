/*
 * Process-wide singleton, reached through get(), that hands out collaborators outside constructor
 * injection: pbsPassportManager() asks the Hilt singleton-component entry point on each call, and
 * the preroll callback reports underwriting impressions to analytics.
 */
package com.calravel.pma._refactoring

import com.calravel.App
import com.calravel.player.SbtMediaItem
import com.calravel.pma.feature.pbs.passport.PbsPassportManager
import com.calravel.pra.metrics.google.UnderwritingOpParams
import com.calravel.pra.player.Player
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

class Dependencies private constructor() {

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface Injected {
        fun pbsPassportManager(): PbsPassportManager
    }

    fun pbsPassportManager(): PbsPassportManager =
        EntryPointAccessors.fromApplication(App.ctx(), Injected::class.java).pbsPassportManager()

    fun useCaseSendAnalyticOnPrerollUseCase(): (SbtMediaItem) -> Unit = { item ->
        if (item.sbtMediaInfo === Player.AD_INFO) {
            val station = App.getAudioService().station
            // Station id and name go as null when the audio service has no station; placement is
            // always Preroll.
            App.ctx().metrics().analytics().underwritingImpression(UnderwritingOpParams(
                station?.id?.toString(), station?.name, "", item.originalUri.toString(), "", "", "Preroll", null, null))
        }
    }

    companion object {
        private val instance = Dependencies()

        @JvmStatic
        fun get() = instance
    }
}
