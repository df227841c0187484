/*
 * Backs a ListView of programs grouped under section letters, where each String item is a bold
 * header row and each Program a row with its title. Header rows report view type 1 and are
 * disabled, so only program rows can be clicked. The filter keeps the programs whose titles
 * contain the query, ignoring case, and rebuilds the headers with decorateWithAlphabet, so letters
 * without a match disappear. An empty query restores the list given to setItems unchanged.
 */
package com.calravel.pma.feature.main.view.ondemand

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calravel.R
import com.calravel.rbm.data.Program

// Program rows under their section letters (String items, not clickable)
class OnDemandListAdapter(private val context: Context) : BaseAdapter(), Filterable {
    private var all: List<Any> = emptyList()
    private var shown: List<Any> = emptyList()

    fun setItems(items: List<Any>) {
        all = items
        shown = all
        notifyDataSetChanged()
    }

    override fun getCount() = shown.size

    override fun getItem(position: Int) = shown[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getViewTypeCount() = 2

    override fun getItemViewType(position: Int) = if (shown[position] is Program) 0 else 1

    override fun areAllItemsEnabled() = false

    override fun isEnabled(position: Int) = shown[position] is Program

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = shown[position]
        // Section styling is applied only when a row is inflated; reuse still works because the
        // ListView hands back only views of the same view type.
        val view = (convertView ?: LayoutInflater.from(context)
            .inflate(android.R.layout.simple_list_item_1, parent, false)
            .also { if (item !is Program) styleAsSection(it as TextView) }) as TextView
        view.text = if (item is Program) item.title else item.toString()
        return view
    }

    private fun styleAsSection(view: TextView) {
        view.setTypeface(null, Typeface.BOLD)
        view.setBackgroundColor(ContextCompat.getColor(context, R.color.image_loading_bg))
    }

    private val itemsFilter = ItemsFilter({ all }, { items, query ->
        decorateWithAlphabet(items.filterIsInstance<Program>().filter { it.title.orEmpty().contains(query, ignoreCase = true) })
    }) {
        shown = it
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter = itemsFilter
}
