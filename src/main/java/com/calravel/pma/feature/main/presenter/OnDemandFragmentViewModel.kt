/*
 * Backs the on-demand screen: selecting a station loads its programs on an IO thread,
 * ProgramsComposer orders them and rebuilds the alphabet index, and programs, errors, loading and
 * grid mode go out as LiveData. The last station is kept so a sort change reloads it.
 */
package com.calravel.pma.feature.main.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.calravel.App
import com.calravel.pma.feature.main.interactor.OnDemandFragmentModel.SortMethod
import com.calravel.pma.feature.main.view.ondemand.decorateWithAlphabet
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Station
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class OnDemandFragmentViewModel : ViewModel() {
    private val errors = MutableLiveData<Throwable?>()
    private val grid = MutableLiveData(true)
    private val sortEnabled = MutableLiveData<Boolean>()
    private val sortedPrograms = MutableLiveData<List<Program>>()
    private val loading = MutableLiveData(false)
    private var sortMethod = SortMethod.POPULAR
    private var station: Station? = null
    private var request: Disposable? = null

    val programsComposer = ProgramsComposer()

    val isGrid: Boolean get() = grid.value == true

    fun error(): LiveData<Throwable?> = errors
    fun gridMode(): LiveData<Boolean> = grid
    /**
     * Despite its name, reports whether sorting is enabled: false for PBS on-demand stations.
     */
    fun navigation(): LiveData<Boolean> = sortEnabled
    fun programs(): LiveData<List<Program>> = sortedPrograms
    fun progress(): LiveData<Boolean> = loading

    fun toggleGridMode() {
        grid.value = !isGrid
    }

    fun selectSortMethod(position: Int) {
        // Position is the enum ordinal: 0 POPULAR, 1 ALL, 2 RECENT; any other value throws.
        sortMethod = SortMethod.values()[position]
        // Reloads only when a station was selected before.
        station?.let(::selectStation)
    }

    fun getSortMethod() = sortMethod

    // Loads the station's on-demand programs (ALL: every program, else its individual ones); PBS stations list shows, which are not sorted
    fun selectStation(station: Station) {
        this.station = station
        // Disposes an earlier load, so a slow reply for the previous station can't overwrite the
        // new list.
        request?.dispose()
        sortEnabled.value = !station.isPbsOnDemand
        loading.value = true
        // On failure the error goes to error() and the previous program list stays in place.
        request = Single.fromCallable { App.getStationsService().getIndividualOnDemandPrograms(station.id, sortMethod != SortMethod.ALL) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { loading.value = false }
            .subscribe({ programs ->
                sortedPrograms.value = programsComposer.compose(programs, sortMethod)
            }, errors::setValue)
    }

    override fun onCleared() {
        request?.dispose()
    }

    class ProgramsComposer {
        // ALPHABET letter -> list position (in the alphabet-decorated list) of its section, or of the next one
        var alphabetIndexer: Map<String, Int> = emptyMap()
            private set

        // POPULAR keeps the server's order, ALL is by title, RECENT by the newest loaded segment
        fun compose(programs: List<Program>, sortMethod: SortMethod): List<Program> {
            val sorted = when (sortMethod) {
                SortMethod.POPULAR -> programs
                // As "#" sorts before "A" in string order, titles under "#" come first, then A to
                // Z, case-insensitive within each letter.
                SortMethod.ALL -> programs.sortedWith(compareBy({ sectionOf(it) }, { it.title.orEmpty().lowercase() }))
                // Programs with no dated segment get a null key, which the descending sort places
                // last.
                SortMethod.RECENT -> programs.sortedByDescending { p -> p.segments?.mapNotNull { it.airDate }?.maxOrNull() }
            }
            val items = decorateWithAlphabet(sorted)
            // Each letter maps to the first String item at or after it, else to the last index (0
            // when empty); e.g. with "#" at 0 and "C" at 3, "A" maps to 3.
            alphabetIndexer = ALPHABET.associateWith { letter ->
                items.indexOfFirst { it is String && it >= letter }.takeIf { it >= 0 } ?: (items.size - 1).coerceAtLeast(0)
            }
            // Returns the sorted programs without headers; the decorated list only feeds the
            // indexer.
            return sorted
        }
    }

    companion object {
        /**
         * "#" plus A to Z: 27 section keys.
         */
        val ALPHABET = arrayOf("#") + ('A'..'Z').map { it.toString() }

        internal fun sectionOf(program: Program): String {
            val first = program.title.orEmpty().trim().firstOrNull()?.uppercaseChar()
            // Titles starting with a digit, symbol or non-Latin letter, or blank, fall under "#".
            return if (first != null && first in 'A'..'Z') first.toString() else "#"
        }
    }
}
