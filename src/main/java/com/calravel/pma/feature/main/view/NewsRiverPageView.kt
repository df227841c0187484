/*
 * Vertical RecyclerView page that loads the segments of a station's first news-river layout and
 * shows them through an RSS grid adapter. Each update cancels the previous load, and detaching
 * cancels the pending one.
 */
package com.calravel.pma.feature.main.view

import android.content.Context
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calravel.pma.feature.main.view.live.RssGridAdapter
import com.calravel.pma.feature.main.view.live.loadSegments
import com.calravel.rbm.data.Station
import io.reactivex.rxjava3.disposables.Disposable

/** Page of a "news river" station: the tiles of its news-river feed, one per row. */
class NewsRiverPageView(context: Context) : RecyclerView(context) {
    private var request: Disposable? = null

    init {
        layoutManager = object : LinearLayoutManager(context) {
            // Item params whose width isn't MATCH_PARENT are regenerated as full width and wrap
            // height, so every row spans the page.
            override fun checkLayoutParams(lp: RecyclerView.LayoutParams?) = lp?.width == MATCH_PARENT

            override fun generateLayoutParams(lp: ViewGroup.LayoutParams?) = RecyclerView.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        }
    }

    fun updateWith(station: Station) {
        // Stations without a news-river layout are ignored, keeping the current content and any
        // load in progress.
        val layout = station.stationLayouts.firstOrNull { it.isNewsRiver } ?: return
        request?.dispose()
        request = loadSegments(station, layout) { adapter = RssGridAdapter(context, layout, it) }
    }

    override fun onDetachedFromWindow() {
        request?.dispose()
        super.onDetachedFromWindow()
    }
}
