package com.calravel.pma.feature.floridachannelschedule.interactor

/** The Florida Channel's program schedule feed, read as items of type [T]. */
interface FloridaChannelScheduleApi<T> {
    /**
     * Returns the schedule items read from the feed at url.
     */
    fun load(url: String): Iterable<T>
}
