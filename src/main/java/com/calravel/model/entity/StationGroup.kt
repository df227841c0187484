package com.calravel.model.entity

import com.calravel.rbm.data.Station

/** Stations in their flat order (one page each); a station whose parent is in the group is a child stream of it. */
class StationGroup(stations: Collection<Station>, groupIds: List<Int> = emptyList()) {
    /**
     * Copied once, so later changes to the passed collection do not reach the group.
     */
    val stations: List<Station> = stations.toList()

    val firstLevelStations: List<Station>
        get() = stations.filter { parentOf(it) == null }

    /**
     * Each first-level station followed by its direct children; a station whose parent is itself a
     * child is left out.
     */
    val stationsOrdered: List<Station>
        get() = firstLevelStations.flatMap { getChildStationsFor(it) }

    val totalCount: Int
        get() = stations.size

    operator fun get(index: Int): Station = stations[index]

    fun getById(id: Int): Station? = stations.firstOrNull { it.id == id }

    fun getIndexById(id: Int): Int = stations.indexOfFirst { it.id == id }

    /**
     * A first-level station maps to its own index and a child to its parent's; -1 when that parent
     * is not first-level.
     */
    fun getParentIndexByChildIndex(childIndex: Int): Int = firstLevelStations.indexOf(searchParent(stations[childIndex]))

    fun searchParent(station: Station): Station? = parentOf(station) ?: station.takeIf { it in stations }

    /** The station itself, then its child streams. */
    fun getChildStationsFor(parent: Station): List<Station> = listOf(parent) + stations.filter { parentOf(it) == parent }

    /**
     * A parentId of 0 or the station's own id means no parent; an id not in the group also gives
     * null, so the station counts as first-level.
     */
    private fun parentOf(station: Station): Station? = station.parentId.takeIf { it != 0 && it != station.id }?.let { getById(it) }
}
