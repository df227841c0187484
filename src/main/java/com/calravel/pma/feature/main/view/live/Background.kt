package com.calravel.pma.feature.main.view.live

import com.calravel.App
import com.calravel.rbm.data.SegmentShortInfo
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/** Runs [load] on the io scheduler and hands its result (null when empty or failed) to [show] on the main thread. */
internal fun <T : Any> loadInBackground(load: () -> T?, show: (T?) -> Unit): Disposable =
    Maybe.fromCallable<T> { load() }
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ show(it) }, { show(null) }, { show(null) })

/** Loads the feed of a layout in the background; an empty list when it fails. */
internal fun loadSegments(station: Station?, layout: StationLayout, show: (List<SegmentShortInfo>) -> Unit): Disposable =
    loadInBackground<List<SegmentShortInfo>>({ App.ctx().model().loadSegments(station, layout).segments }) { show(it.orEmpty()) }
