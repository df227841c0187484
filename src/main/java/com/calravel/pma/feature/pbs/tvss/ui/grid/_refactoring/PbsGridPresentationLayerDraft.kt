/*
 * Keeps the state of a one-day schedule screen in LiveData fields that a view observes. Loading a
 * date sets the caption, hides the content and empty views, shows progress and cancels any pending
 * request before starting a new one through the schedule loader. A non-null result is stored and
 * pushed to updateViews, while a null result or an error fires showErrorMsg, and progress is
 * cleared either way. Arrow clicks move the selected date by one day and reload, and a caption
 * click asks for a date picker set to the current date.
 */
package com.calravel.pma.feature.pbs.tvss.ui.grid._refactoring

import androidx.lifecycle.MutableLiveData

import com.calravel.App
import com.calravel.pma.feature.pbs.tvss.assembly.PbsTvss
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Schedule
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout
import com.calravel.rbm.impl.TimeUtils

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable

import org.joda.time.DateTime

class PbsGridPresentationLayerDraft(stationId: Int, scheduleCallSign: String) {

    private var schedule: Schedule? = null
    private var selectedDate = DateTime.now()
    private var request: Disposable? = null

    /**
     * Binds the station id and call sign once, so each later load passes only the date.
     */
    private val scheduleLoader = run {
        val scheduleManager = PbsTvss.injector().scheduleManager
        val loader: (DateTime) -> Single<Schedule> = {
            scheduleManager.loadScheduleWithImages(stationId, scheduleCallSign, it)
        }
        loader
    }

    val dateCaption = MutableLiveData<String?>()
    val showProgress = MutableLiveData<Boolean>()
    val showEmpty = MutableLiveData<Boolean>()
    val showContent = MutableLiveData<Boolean>()
    val showDatePicker = MutableLiveData<DateTime>()
    val showErrorMsg = MutableLiveData<Unit>()
    val updateViews = MutableLiveData<Schedule?>()

    @JvmOverloads
    fun loadSchedule(dateTime: DateTime = selectedDate) {
        selectedDate = dateTime;
        // The pattern gives the short weekday and month names, then the day of the month and the
        // year.
        dateCaption.value = dateTime.toString("E MMM d, y")
        asyncLoadSchedule()
    }

    private fun asyncLoadSchedule() {
        showLoading()
        showContent.value = false
        showEmpty.value = false
        // Without this, a slower response for an earlier date could overwrite the result for the
        // date now selected.
        request?.dispose()
        // doOnTerminate runs on both success and error, so the progress indicator is cleared on
        // either path.
        request = scheduleLoader(selectedDate)
            .doOnTerminate { this.hideLoading() }
            .subscribe(this::onRequestSuccess, this::onRequestFailure)
    }

    private fun showLoading() {
        showProgress.value = true
    }

    private fun hideLoading() {
        showProgress.value = false
    }

    /**
     * A null result is handled the same way as a failed request.
     */
    private fun onRequestSuccess(result: Schedule?) {
        if (result != null) {
            this.schedule = result
            updateViews.value = result
        } else {
            showGenericError()
        }
    }

    private fun onRequestFailure(throwable: Throwable) {
        showGenericError()
    }

    private fun showGenericError() {
        showErrorMsg.value = Unit
    }

    fun onUserClickDateCaption() {
        showDatePicker.value = selectedDate
    }

    fun onUserClickLeftArrow() {
        // Each arrow click moves the date by exactly one day and starts a full reload.
        loadSchedule(selectedDate.minusDays(1))
    }

    fun onUserClickRightArrow() {
        loadSchedule(selectedDate.plusDays(1))
    }

    /**
     * Stays false until a schedule has loaded, and it follows the last loaded schedule's date, not
     * selectedDate.
     */
    val isToday get() =
        schedule?.let { TimeUtils.isToday(it.date) } ?: false

    // Layouts up to the first grid-schedule layout
    fun getStationLayouts(station: Station): List<StationLayout> {
        val modelCtrl = App.ctx()!!.model()
        // The first grid-schedule layout is left out, and if the first layout is one the list is
        // empty.
        return modelCtrl.getLiveStationLayouts(station).takeWhile { !it.isGridSchedule }
    }
}
