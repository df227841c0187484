package com.calravel.pma.feature.main.interactor

import javax.inject.Inject
import javax.inject.Singleton

/** Id of the station (channel) last selected on the Live tab; bound in the SingletonComponent. */
@Singleton
class SelectedChannelIdRepo @Inject constructor() {
    /**
     * -1 means no channel has been selected yet.
     */
    private var selectedChannelId = -1

    fun setSelectedChannelId(id: Int) {
        selectedChannelId = id
    }
}
