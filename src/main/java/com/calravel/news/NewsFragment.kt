/*
 * Lists the titles of the primary station's first RSS layout and opens a tapped item's details.
 * The feed is fetched on an IO thread and shown on the main thread. The subscription is kept so
 * the view's teardown can dispose it.
 */
package com.calravel.news

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.calravel.R
import com.calravel.app.BaseFragment
import com.calravel.exception.ExceptionHandler
import com.calravel.pma.feature.main.data.LiveFeeds
import com.calravel.pma.feature.main.view.SegmentDetailsActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.URL

// The items of the main station's first RSS section
class NewsFragment : BaseFragment() {

    private var request: Disposable? = null

    /**
     * A bare ListView is the whole view; no layout resource is inflated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ListView(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        actionBar?.setTitle(R.string.menu_news_title)
        val list = view as ListView
        val station = model.primaryStation
        // Without an RSS layout nothing is fetched and the list stays empty.
        val layout = model.getLiveStationLayouts(station).firstOrNull { it.layoutType == "RSS" } ?: return
        request = Single.fromCallable { LiveFeeds.fetchNews(URL(layout.feedUrl), null, 0, null, null).toList() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ segments ->
                list.adapter = ArrayAdapter(list.context, android.R.layout.simple_list_item_1,
                    segments.map { Html.fromHtml(it.title.orEmpty(), Html.FROM_HTML_MODE_COMPACT) })
                // Position i indexes the same list the titles were mapped from, so rows and
                // segments match.
                list.setOnItemClickListener { _, _, i, _ ->
                    SegmentDetailsActivity.start(list.context, segments[i], layout, station)
                }
            }, { ExceptionHandler.handle(requireActivity(), it) })
    }

    override fun onDestroyView() {
        // Disposing drops a fetch that is still running, so neither callback touches a destroyed
        // list or calls requireActivity after the fragment is detached.
        request?.dispose()
        super.onDestroyView()
    }
}
