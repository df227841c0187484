/*
 * A row that shows the title of the station's current program under a fixed "on air" heading, with
 * the layout's image hidden. Each bind cancels the previous lookup and fetches the program again
 * off the main thread. A missing program or a failed load leaves the text empty.
 */
package com.calravel.pma.feature.main.view.live

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calravel.R
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService
import com.calravel.rbm.data.StationLayout
import io.reactivex.rxjava3.disposables.Disposable

/** "Schedule" row: the program on air now. */
class ScheduleHolder(parent: ViewGroup, private val holderContext: HolderContext) : Holder(R.layout.live_playlist_row, parent) {
    private val text: TextView = itemView.findViewById(R.id.text)
    private var request: Disposable? = null

    init {
        itemView.findViewById<View>(R.id.image).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.title).setText(R.string.live_on_air)
    }

    override fun update(item: ListItem<StationLayout>) {
        request?.dispose()
        request = loadInBackground({ NowPlayingService.loadCurrentProgram(holderContext.station)?.title }) { text.text = it.orEmpty() }
    }

    override fun onViewRecycled() {
        request?.dispose()
    }
}
