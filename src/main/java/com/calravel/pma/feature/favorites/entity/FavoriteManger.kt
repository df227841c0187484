package com.calravel.pma.feature.favorites.entity

interface FavoriteManger {
    val isEnabled: Boolean
    val layoutPosition: Int

    /** UI refresh flags shared by the favorites screens. */
    class Hacks {
        @Volatile
        var updateUiOnLiveFragment = false

        /** True once after the favorites changed: the Live page list must be reloaded. */
        fun shouldUpdateUiOnLiveFragment(): Boolean = updateUiOnLiveFragment.also { updateUiOnLiveFragment = false }
    }

    companion object {
        @JvmField
        val hacks = Hacks()
    }
}
