package com.calravel.pma.feature.favorites.data

import com.calravel.R
import com.calravel.commons.android.app.Ctx
import com.calravel.pma.feature.favorites.entity.FavoriteManger

/** Favorites of a station; the feature and the row position are app settings (`favoritesEnabled`, `favoritesLayoutPosition`). */
class FavoriteManagerImpl(stationId: Int) : FavoriteManger {
    /**
     * Both values are read from resources on every access and are the same for every station.
     */
    override val isEnabled: Boolean
        get() = Ctx.resBool(R.bool.favoritesEnabled)

    override val layoutPosition: Int
        get() = Ctx.resInt(R.integer.favoritesLayoutPosition)
}
