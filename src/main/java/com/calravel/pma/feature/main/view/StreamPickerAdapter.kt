package com.calravel.pma.feature.main.view

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.calravel.R
import com.calravel.rbm.data.Station
import com.nostra13.universalimageloader.core.ImageLoader

/** Stations of a tab strip or of the stream popup; with [useLogos], a station with a channel logo shows the logo instead of its name. */
open class StreamPickerAdapter(stations: List<Station>, private val useLogos: Boolean) : BaseAdapter() {
    internal var stations: List<Station> = stations
    var selectedIndex = -1

    override fun getCount() = stations.size

    fun get(position: Int): Station = stations[position]

    override fun getItem(position: Int): Any = get(position)

    override fun getItemId(position: Int) = get(position).id.toLong()

    fun getPageTitle(position: Int): String? {
        val station = get(position)
        // An empty title, not null, marks a station shown by its logo; getView tests for exactly
        // that.
        return if (useLogos && station.channelLogo != null) "" else station.name
    }

    fun getStationIndexById(id: Int) = stations.indexOfFirst { it.id == id }

    /** The tab of a station. */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // convertView is ignored, and a new tab view is built on every call.
        val title = getPageTitle(position)
        val station = get(position)
        val tab = if (title.isNullOrEmpty()) ImageView(parent.context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            ImageLoader.getInstance().displayImage(station.channelLogo, this)
        } else TextView(parent.context).apply {
            text = title
            gravity = Gravity.CENTER
            setTextColor(context.getColor(R.color.live_tab_text))
        }
        // The name is kept as the content description, so logo tabs are still announced by name.
        tab.contentDescription = station.name
        return tab
    }

    companion object {
        /**
         * One shared on-demand adapter with logos on, built on first use and empty until filled.
         */
        private val onDemand by lazy { StreamPickerAdapter(emptyList(), true) }

        @JvmStatic
        fun getOnDemandInstance() = onDemand
    }
}

/**
 * Null for any position outside the list, including -1 for no selection.
 */
fun getSelectedStation(adapter: StreamPickerAdapter, position: Int): Station? = adapter.stations.getOrNull(position)

/** Fills the adapter; keeps its selection while it is valid, else selects [selectedIndex] (-1 when out of range). */
fun setAnyAvailable(adapter: StreamPickerAdapter, stations: List<Station>, selectedIndex: Int) {
    adapter.stations = stations
    // For example, with 3 stations, a current selection of 5 and a requested 1, the selection
    // becomes 1; a current selection of 2 would stay 2.
    if (adapter.selectedIndex !in stations.indices) adapter.selectedIndex = if (selectedIndex in stations.indices) selectedIndex else -1
    adapter.notifyDataSetChanged()
}
