/*
 * Offers the Player and StationService that App creates in onCreate to Hilt injection, so injected
 * and statically fetched instances are the same objects.
 */
package com.calravel

import com.calravel.pma.StationService
import com.calravel.pra.player.Player
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

// The App's single instances for injection
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    fun player(): Player = App.getAudioService()

    @Provides
    fun stationService(): StationService = App.ctx().stationService
}
