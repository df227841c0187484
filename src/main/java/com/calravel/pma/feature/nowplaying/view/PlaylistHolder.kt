/*
 * Shows a live-list row with the latest song of the holder context's station: track name as title,
 * conductor below, thumbnail as image. With no song yet, the title falls back to the station name
 * and the text is empty. While started, the holder listens for the playlist update broadcast and
 * redraws on each one. onStart and onStop check a flag, so repeated calls register or unregister
 * only once. Subclasses choose the square image size in dp and whether the row is stacked and
 * centered.
 */
package com.calravel.pma.feature.nowplaying.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.calravel.App
import com.calravel.R
import com.calravel.commons.android.util.Ui
import com.calravel.pma.feature.main.view.live.Holder
import com.calravel.pma.feature.main.view.live.HolderContext
import com.calravel.pma.feature.main.view.live.ListItem
import com.calravel.pma.feature.nowplaying.data.PlaylistDatasource
import com.calravel.rbm.data.StationLayout
import com.nostra13.universalimageloader.core.ImageLoader

/** "Playlist" row: the station's most recent song, refreshed on each playlist update broadcast. */
abstract class PlaylistHolder(parent: ViewGroup, private val holderContext: HolderContext, imageDp: Float, centered: Boolean) :
    Holder(R.layout.live_playlist_row, parent) {
    private val image: ImageView = itemView.findViewById(R.id.image)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val text: TextView = itemView.findViewById(R.id.text)
    private var registered = false
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = show()
    }

    init {
        val size = Ui.dp2px(parent.context, imageDp)
        image.layoutParams = LinearLayout.LayoutParams(size, size)
        if (centered) {
            // Centered rows stack their children vertically and center them, and the text block is
            // centered as well.
            val row = itemView as LinearLayout
            row.orientation = LinearLayout.VERTICAL
            row.gravity = Gravity.CENTER
            itemView.findViewById<LinearLayout>(R.id.texts).gravity = Gravity.CENTER_HORIZONTAL
        }
    }

    override fun update(item: ListItem<StationLayout>) = show()

    private fun show() {
        val station = holderContext.station
        val song = PlaylistDatasource.getMostRecentSong(station.id)
        title.text = song?.trackName ?: station.name
        text.text = song?.conductor.orEmpty()
        ImageLoader.getInstance().displayImage(song?.thumbnailUrl, image)
    }

    override fun onStart() {
        if (registered) return
        App.ctx().registerLocalReceiver(receiver, IntentFilter(PlaylistDatasource.ACTION_UPDATE))
        registered = true
        // Redraws at once, since updates sent while the holder was stopped were missed.
        show()
    }

    override fun onStop() {
        if (!registered) return
        App.ctx().unregisterLocalReceiver(receiver)
        registered = false
    }
}
