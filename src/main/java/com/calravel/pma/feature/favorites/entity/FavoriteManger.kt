package com.calravel.pma.feature.favorites.entity

interface FavoriteManger {
    val isEnabled: Boolean
    val layoutPosition: Int

    class Hacks {
        // Favorites never change here, so the Live page list never needs a reload
        fun shouldUpdateUiOnLiveFragment(): Boolean = false
    }

    companion object {
        @JvmField
        val hacks = Hacks()
    }
}
