/*
 * Wraps an Android Bundle so that a station's id and name can be read and written as typed
 * properties, filled either from a Station or from raw values.
 */
package com.calravel.pma.feature.main.view.ondemand

import android.os.Bundle
import com.calravel.commons.extension.android.os.delegate
import com.calravel.rbm.data.Station

class ProgramScreenMetricsBundle(val bundle: Bundle = Bundle()) {

    var stationId: Int by bundle.delegate(defaultValue = 0)

    var stationName: String by bundle.delegate(defaultValue = "")

    companion object {
        internal fun from(station: Station) = ProgramScreenMetricsBundle().apply {
            stationId = station.id
            stationName = station.name
        }

        // JvmStatic lets Java callers call create directly on the class instead of going through
        // Companion.
        @JvmStatic
        fun create(stationId: Int, stationName: String) = ProgramScreenMetricsBundle().apply {
            this.stationId = stationId
            this.stationName = stationName
        }
    }
}
