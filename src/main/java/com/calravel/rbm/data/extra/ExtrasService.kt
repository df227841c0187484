package com.calravel.rbm.data.extra

import com.calravel.rbm.data.Station
import java.io.StringReader
import java.util.Properties

/** Reads the station extras (RBM's free "key=value" lines), e.g. `parent_id` which puts a stream under a parent station. */
object ExtrasService {
    @JvmStatic
    fun setupParentInfo(station: Station) {
        // Read in Properties format ("key=value" or "key: value", # comments); null extras count
        // as no lines.
        val extras = Properties().apply { load(StringReader(station.extras.orEmpty())) }
        // A missing, blank or non-numeric parent_id gives 0; "parent_id= 12 " gives 12.
        station.parentId = extras.getProperty("parent_id")?.trim()?.toIntOrNull() ?: 0
    }

    @JvmStatic
    fun setupParentInfo(stations: List<Station>) = stations.forEach { setupParentInfo(it) }
}
