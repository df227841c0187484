package com.calravel.pma.feature.main.view.ondemand

import android.util.Log
import io.reactivex.rxjava3.functions.Consumer

// A failed segment load keeps the screen as it is
internal object LogSegmentLoadError : Consumer<Throwable> {
    /**
     * Only logs under ProgramDetailsActivity's tag; nothing is retried or shown.
     */
    override fun accept(error: Throwable) {
        Log.w(ProgramDetailsActivity.TAG, "Can't load segments", error)
    }
}
