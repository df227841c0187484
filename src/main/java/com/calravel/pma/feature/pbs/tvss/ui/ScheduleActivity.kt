/*
 * Opens one station's schedule. The intent carries a call sign, a channel id and a station id; the
 * station is looked up through model.getStation and its name becomes the title. The grid view
 * built from these values fills the whole screen.
 */
package com.calravel.pma.feature.pbs.tvss.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.calravel.app.BaseActivity
import com.calravel.pma.feature.pbs.tvss.ui.grid.PbsScheduleGridStationLayoutView

/** The full PBS schedule of a channel, day by day */
class ScheduleActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val stationId = intent.getIntExtra(EXTRA_STATION_ID, 0)
        // A missing station id reads as 0, and an id with no station makes !! throw.
        val station = model.getStation(stationId)!!
        title = station.name
        // A missing call sign throws on !!, while the channel id may be null.
        val grid = PbsScheduleGridStationLayoutView(
            this, intent.getStringExtra(EXTRA_CALL_SIGN)!!, intent.getStringExtra(EXTRA_CHANNEL_ID), stationId, station
        )
        setContentView(grid.view)
    }

    companion object {
        private const val EXTRA_CALL_SIGN = "callSign"
        private const val EXTRA_CHANNEL_ID = "channelId"
        private const val EXTRA_STATION_ID = "stationId"

        @JvmStatic
        fun start(context: Context, callSign: String?, channelId: String?, stationId: Int) {
            context.startActivity(
                Intent(context, ScheduleActivity::class.java)
                    .putExtra(EXTRA_CALL_SIGN, callSign)
                    .putExtra(EXTRA_CHANNEL_ID, channelId)
                    .putExtra(EXTRA_STATION_ID, stationId)
            )
        }
    }
}
