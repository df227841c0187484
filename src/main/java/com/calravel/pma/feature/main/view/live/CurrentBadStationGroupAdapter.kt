/*
 * Provides an android.widget.Adapter over the stations of a StationGroup, with one item per
 * station. Each station is given one of three view kinds, depending on its layouts. A
 * list-of-layouts item is a RecyclerView, and its StationLayoutAdapter is created lazily and
 * cached by position in a SparseArray. Lifecycle events received as a LifecycleEventObserver are
 * forwarded to every cached adapter, and clear(position) cleans and drops a single cached adapter.
 * Data set observers are kept in a DataSetObservable.
 */
package com.calravel.pma.feature.main.view.live

import android.content.Context
import android.database.DataSetObservable
import android.database.DataSetObserver
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.Adapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.annimon.stream.Objects
import com.calravel.commons.lang.LangUtils
import com.calravel.model.entity.StationGroup
import com.calravel.pma.feature.main.view.NewsRiverPageView
import com.calravel.pma.feature.pbs.tvss.ui.grid.PbsScheduleGridStationLayoutView
import com.calravel.rbm.data.Station

class CurrentBadStationGroupAdapter(private val context: Context, stationGroup: StationGroup?) : Adapter, LifecycleEventObserver {
    /**
     * The cache is keyed by adapter position, not by station id, and starts with capacity
     * AVG_STATION_NUMBER.
     */
    private val stationLayoutAdapters: SparseArray<StationLayoutAdapter> = SparseArray(AVG_STATION_NUMBER)

    private val mStationGroup = stationGroup
    private val mObservable = DataSetObservable()

    enum class StationViewType {
        LIST_OF_LAYOUTS,
        SINGLE_PBS_SCHEDULE_GRID,
        NEWS_RIVER
    }

    init {
        LangUtils.require(context != null, "Context can't be null.")
        LangUtils.require(stationGroup != null, "Station group can't be null.")
        stationLayoutAdapters.clear()
    }

    override fun registerDataSetObserver(observer: DataSetObserver) {
        mObservable.registerObserver(observer)
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {
        mObservable.unregisterObserver(observer)
    }

    override fun getCount(): Int {
        // Every access goes through mStationGroup!!, so the adapter relies on a non-null station
        // group, which the init block checks.
        return mStationGroup!!.totalCount
    }

    override fun getItem(position: Int): Station {
        return mStationGroup!![position]
    }

    override fun getItemId(position: Int): Long {
        // The item id is the station id, and hasStableIds returning true relies on it.
        return getItem(position).id.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        val stationViewType = getStationViewType(position)
        // A recycled view is reused when one is given; otherwise a new view is created for this
        // type. In both cases updateView then binds the station.
        val view = convertView ?: createView(stationViewType, position, parent)
        return updateView(stationViewType, position, view, parent)
    }

    override fun getItemViewType(position: Int): Int {
        // The enum ordinal serves as the view type, so the values 0 to 2 match the three values
        // counted by getViewTypeCount.
        return getStationViewType(position).ordinal
    }

    override fun getViewTypeCount(): Int {
        return StationViewType.values().size
    }

    override fun isEmpty(): Boolean {
        return count == 0
    }

    /**
     * The checks run in order, so a station with no layouts is always LIST_OF_LAYOUTS. A station
     * containing both a news river and a grid schedule becomes NEWS_RIVER, because that check
     * comes first. A station with layouts but neither of them falls back to LIST_OF_LAYOUTS.
     */
    protected fun getStationViewType(position: Int): StationViewType {
        val station = getItem(position)
        return if (station.stationLayouts.isEmpty()) {
            StationViewType.LIST_OF_LAYOUTS
        } else if (station.containsNewsRiver()) {
            StationViewType.NEWS_RIVER
        } else if (station.containsGridSchedule()) {
            StationViewType.SINGLE_PBS_SCHEDULE_GRID
        } else StationViewType.LIST_OF_LAYOUTS
    }

    protected fun createView(stationViewType: StationViewType, position: Int, parent: ViewGroup): View? {
        val station = getItem(position)
        val view: View?
        when (stationViewType) {
            StationViewType.LIST_OF_LAYOUTS -> view = createStationLayoutsListView(station)
            // For the grid type this yields null, and updatePbsGridView builds the grid view
            // itself without using convertView.
            StationViewType.SINGLE_PBS_SCHEDULE_GRID -> view = createPbsGridView(station)
            StationViewType.NEWS_RIVER -> view = createNewsRiverPageView()
            else -> throw IllegalStateException("View creation is not defined for \"$stationViewType\".")
        }
        return view
    }

    protected fun updateView(stationViewType: StationViewType, position: Int, convertView: View?, parent: ViewGroup): View? {
        var view: View?
        val station = getItem(position)
        when (stationViewType) {
            StationViewType.LIST_OF_LAYOUTS -> {
                // The !! holds here, because createView always returns a RecyclerView for this
                // type.
                view = updateStationLayoutsListView(convertView!!, position, station)
            }

            StationViewType.SINGLE_PBS_SCHEDULE_GRID -> view = updatePbsGridView(convertView, station)
            StationViewType.NEWS_RIVER -> {
                // The cast requires the view to be one created for NEWS_RIVER, which the per-type
                // recycling provides.
                view = updateNewsRiverPageView(convertView as NewsRiverPageView, station)
            }

            else -> throw IllegalStateException("View updating is not defined for \"$stationViewType\".")
        }
        return view
    }

    private fun createStationLayoutsListView(station: Station): View {
        val recyclerView = RecyclerView(context)
        recyclerView.layoutManager = StationLayoutLayoutManager(context)
        return recyclerView
    }

    private fun updateStationLayoutsListView(convertView: View, position: Int, station: Station): View? {
        val recyclerView = convertView as RecyclerView
        // The adapter for a position is reused across getView calls and only built the first time,
        // or again after clear(position) has removed it.
        var stationLayoutAdapter = stationLayoutAdapters[position]
        if (stationLayoutAdapter == null) {
            stationLayoutAdapter = createStationLayoutListAdapter(station)
            stationLayoutAdapters.put(position, stationLayoutAdapter)
        }
        recyclerView.adapter = stationLayoutAdapter
        recyclerView.setItemViewCacheSize(1)
        return recyclerView
    }

    private fun createStationLayoutListAdapter(station: Station): StationLayoutAdapter {
        return StationLayoutAdapter(context, station)
    }

    private fun createPbsGridView(station: Station): View? {
        return null
    }

    private fun updatePbsGridView(convertView: View?, station: Station): View? {
        val gridLayout = station.findGridSchedule()
        // Missing grid layouts or call signs fail here with the given messages, before the view is
        // constructed.
        Objects.requireNonNull(gridLayout, "Station should have grid schedule layout")
        val callSign = gridLayout!!.pbsScheduleKey
        Objects.requireNonNull(callSign, "PBS Schedule call sign (pbs-channel-ids) is not set")
        val pbsChannelId = gridLayout.firstParsedPbsChannelId
        val stationId = station.id
        // A new grid view is built on every update, so grid items are never recycled.
        return PbsScheduleGridStationLayoutView(context, callSign!!, pbsChannelId, stationId, station).view
    }

    private fun createNewsRiverPageView(): View {
        return NewsRiverPageView(context)
    }

    private fun updateNewsRiverPageView(convertView: NewsRiverPageView, station: Station): View {
        convertView.updateWith(station)
        return convertView
    }

    fun clear(currentItem: Int) {
        // The adapter is cleaned before it is removed; when no adapter is cached for that
        // position, both calls have no effect.
        stationLayoutAdapters[currentItem]?.clean()
        stationLayoutAdapters.delete(currentItem)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only the adapters created so far receive the event, so positions that have never been
        // shown as a list are skipped.
        for (i in 0 until stationLayoutAdapters.size()) {
            stationLayoutAdapters.valueAt(i)?.onStateChanged(source, event)
        }
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    companion object {
        const val AVG_STATION_NUMBER = 6
    }

}
