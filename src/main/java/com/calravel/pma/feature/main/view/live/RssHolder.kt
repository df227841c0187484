/*
 * Binds a feed layout to a horizontal RecyclerView of tiles. On the first bind, update loads the
 * segments in the background and caches them in the row's ListItem extra, so later binds show them
 * at once. Between onStart and onStop, a posted runnable scrolls one tile forward every autoscroll
 * period and wraps back to the start.
 */
package com.calravel.pma.feature.main.view.live

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calravel.commons.lang.LangUtils
import com.calravel.rbm.data.SegmentShortInfo
import com.calravel.rbm.data.StationLayout
import io.reactivex.rxjava3.disposables.Disposable

/** "RSS" row: a horizontal strip of feed tiles, advancing by itself when the layout has an autoscroll delay (seconds). */
class RssHolder(parent: ViewGroup, private val holderContext: HolderContext) : Holder(RecyclerView(parent.context)) {
    private val list = itemView as RecyclerView
    private var request: Disposable? = null
    private var autoscrollMillis = 0L
    private val autoscroll = object : Runnable {
        override fun run() {
            val count = list.adapter?.itemCount ?: 0
            if (count > 0) {
                val first = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                list.smoothScrollToPosition((first + 1) % count)
            }
            // The runnable reposts itself, so it keeps running until onStop removes it.
            list.postDelayed(this, autoscrollMillis)
        }
    }

    init {
        list.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        list.layoutManager = LinearLayoutManager(parent.context, RecyclerView.HORIZONTAL, false)
    }

    override fun update(item: ListItem<StationLayout>) {
        val layout = item.value
        // A delay of 5 seconds gives 5000 ms; a result of 0 stops onStart from starting the
        // scroll.
        autoscrollMillis = LangUtils.intValue(layout.autoscrollDelay) * 1000L
        // Cancels any load still running for the row bound before, so its result cannot land in
        // this row.
        request?.dispose()
        @Suppress("UNCHECKED_CAST")
        val loaded = item.extra as List<SegmentShortInfo>?
        if (loaded != null) {
            show(layout, loaded)
        } else {
            // Clears the previous row's tiles while the load runs.
            list.adapter = null
            request = loadSegments(holderContext.station, layout) { segments ->
                item.extra = segments
                show(layout, segments)
            }
        }
    }

    private fun show(layout: StationLayout, segments: List<SegmentShortInfo>) {
        list.adapter = RssGridAdapter(itemView.context, layout, segments)
    }

    override fun onStart() {
        list.removeCallbacks(autoscroll)
        if (autoscrollMillis > 0) list.postDelayed(autoscroll, autoscrollMillis)
    }

    override fun onStop() {
        list.removeCallbacks(autoscroll)
    }

    override fun onViewRecycled() {
        request?.dispose()
    }
}
