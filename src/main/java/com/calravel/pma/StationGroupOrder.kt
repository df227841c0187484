package com.calravel.pma

import com.calravel.configuration.SettingsProvider
import com.calravel.rbm.data.Station

// The user's order (all station ids in settings) first, then the group order RBM gives
object StationGroupOrder : Comparator<Station> {
    override fun compare(a: Station, b: Station): Int {
        val ids = SettingsProvider.getInstance().allStationIds
        // Ids not in settings rank as Int.MAX_VALUE, so they come after every listed id and are
        // then ordered by groupOrder.
        val byUser = compareValues(ids.indexOf(a.id).takeIf { it >= 0 } ?: Int.MAX_VALUE, ids.indexOf(b.id).takeIf { it >= 0 } ?: Int.MAX_VALUE)
        return if (byUser != 0) byUser else compareValues(a.groupOrder, b.groupOrder)
    }
}
