/*
 * Startup activity that loads the station group off the main thread and then opens MainActivity
 * with this activity's intent extras. It does this whether the load succeeds or fails, and a
 * failure goes to ExceptionHandler first. The pending load is disposed in onDestroy so that a
 * destroyed activity gets no callback.
 */
package com.calravel.activity

import android.os.Bundle
import androidx.activity.ComponentActivity
import com.calravel.exception.ExceptionHandler
import com.calravel.pma.StationService
import com.calravel.pma.feature.main.view.MainActivity
import com.calravel.pma.pmaIntent
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import javax.inject.Inject

// Loads the station group, then opens MainActivity with this activity's extras
@AndroidEntryPoint(ComponentActivity::class)
class InitialActivity : Hilt_InitialActivity() {

    @Inject
    lateinit var stationService: StationService

    private var loading: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The work runs on the io scheduler and its result is observed on the main thread, so
        // openMain always runs on the UI thread.
        loading = stationService.stationGroup
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ openMain() }, {
                ExceptionHandler.handle(this, it)
                openMain()
            })
    }

    private fun openMain() {
        startActivity(pmaIntent(MainActivity::class).putExtras(intent))
        // Finishing removes this activity, so Back from MainActivity does not come back here.
        finish()
    }

    override fun onDestroy() {
        loading?.dispose()
        super.onDestroy()
    }
}
