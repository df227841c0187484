/*
 * Builds the rows of a station page once, from the model's live layouts for that station, and
 * creates each row's holder from its view type. Holders attached to the window are tracked so they
 * can be started and stopped: one at a time on attach and detach, and all together when an
 * observed lifecycle starts or stops. clean stops every tracked holder and forgets them.
 */
package com.calravel.pma.feature.main.view.live

import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.calravel.App
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.StationLayout

/** Rows of a station page: each live layout, preceded by a title row when it has a header title. */
class StationLayoutAdapter(context: Context, station: Station) : RecyclerView.Adapter<Holder>(), LifecycleEventObserver {
    private val holderContext = HolderContext(station)
    private val rows = ArrayList<Pair<ViewType, ListItem<StationLayout>>>()
    private val attached = LinkedHashSet<Holder>()

    init {
        for (layout in (context.applicationContext as App).model().getLiveStationLayouts(station)) {
            val item = ListItem(layout)
            // The title row and the layout row share one ListItem, so an extra stored through
            // either row is seen by both.
            if (!layout.headerTitle.isNullOrBlank()) rows.add(ViewType.TITLE to item)
            rows.add(ViewType.of(layout) to item)
        }
    }

    override fun getItemCount() = rows.size

    /**
     * The enum ordinal serves as the view type, and onCreateViewHolder maps it back through
     * values().
     */
    override fun getItemViewType(position: Int) = rows[position].first.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewType.values()[viewType].createHolder(parent, holderContext)

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(rows[position].second)

    override fun onViewAttachedToWindow(holder: Holder) {
        attached.add(holder)
        holder.onStart()
    }

    override fun onViewDetachedFromWindow(holder: Holder) {
        attached.remove(holder)
        holder.onStop()
    }

    override fun onViewRecycled(holder: Holder) = holder.onViewRecycled()

    fun clean() {
        attached.forEach(Holder::onStop)
        attached.clear()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_START -> attached.forEach(Holder::onStart)
            Lifecycle.Event.ON_STOP -> attached.forEach(Holder::onStop)
            else -> {}
        }
    }
}
