/*
 * Shows a station's programs as tiles in a RecyclerView and narrows them by title search. setItems
 * stores the full list and the station and shows every program. The filter from getFilter searches
 * the full list off the main thread and replaces only the shown list, so clearing the query brings
 * everything back. Binding reads the shown list, so a tap reports the program on that tile
 * together with the station last given to setItems.
 */
package com.calravel.pma.feature.main.view.ondemand

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calravel.R
import com.calravel.rbm.data.Program
import com.calravel.rbm.data.Station
import com.nostra13.universalimageloader.core.ImageLoader

// Program tiles (logo, title); a tap selects the program
class OnDemandGridAdapter(
    private val listener: OnDemandFragment.OnProgramSelectListener
) : RecyclerView.Adapter<OnDemandGridAdapter.Holder>(), Filterable {
    private var all: List<Program> = emptyList()
    private var shown: List<Program> = emptyList()
    private lateinit var station: Station

    fun setItems(programs: List<Program>, station: Station) {
        this.station = station
        all = programs
        // A new list drops any search in effect until the filter runs again.
        shown = programs
        notifyDataSetChanged()
    }

    override fun getItemCount() = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_on_demand_program, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val program = shown[position]
        holder.title.text = program.title
        holder.logo.contentDescription = program.title
        ImageLoader.getInstance().displayImage(program.programLogo, holder.logo)
        holder.itemView.setOnClickListener { listener.onProgramSelect(program, station) }
    }

    /**
     * Matching ignores case, and a program with no title never matches a non-empty query because
     * its title counts as empty.
     */
    private val itemsFilter = ItemsFilter({ all }, { programs, query ->
        programs.filter { it.title.orEmpty().contains(query, ignoreCase = true) }
    }) {
        shown = it
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter = itemsFilter

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val logo: ImageView = view.findViewById(R.id.program_logo)
        val title: TextView = view.findViewById(R.id.program_title)
    }
}
