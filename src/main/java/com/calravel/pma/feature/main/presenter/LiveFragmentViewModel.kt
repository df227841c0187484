/*
 * Starts from the model's current station group; refreshScreen() reloads it on an IO thread and
 * publishes the group and a progress flag on the main thread. As a lifecycle observer, it compares
 * authorization at each start.
 */
package com.calravel.pma.feature.main.presenter

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calravel.App
import com.calravel.R
import com.calravel.model.entity.StationGroup
import com.calravel.pma.StationService
import dagger.hilt.android.lifecycle.HiltViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import javax.inject.Inject

/** Station group of the Live tab; reloads it on demand and asks for a re-render when the user's authorization changed. */
@HiltViewModel
class LiveFragmentViewModel @Inject constructor(private val stationService: StationService) : ViewModel(), DefaultLifecycleObserver {
    val stationGroupUpdates = MutableLiveData(App.ctx().model().stationGroup)
    val progress = MutableLiveData(false)
    val feedsRefresh = MutableLiveData<Unit>()
    /**
     * Throws if the held group is null.
     */
    val stationGroup: StationGroup get() = stationGroupUpdates.value!!
    private var authorized: Boolean? = null
    private var request: Disposable? = null

    fun refreshScreen() {
        // Cancels a refresh still running, so only the latest one updates the group.
        request?.dispose()
        progress.value = true
        // A failure keeps the old group and shows a toast; doFinally clears progress on success,
        // failure or dispose.
        request = Single.fromCallable(stationService::refreshStations)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { progress.value = false }
            .subscribe(stationGroupUpdates::setValue) { App.toast(R.string.live_stations_failed) }
    }

    override fun onStart(owner: LifecycleOwner) {
        val now = App.ctx().model().isUserAuthorized()
        // The first start only records the state; later starts fire feedsRefresh when it flipped,
        // e.g. signed out, then in.
        if (authorized != null && authorized != now) feedsRefresh.value = Unit
        authorized = now
    }

    override fun onCleared() {
        request?.dispose()
    }
}
