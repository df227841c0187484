/*
 * Lists a program's segments, each as a title rendered from HTML with its medium-style air date
 * below, and shows any other item as a single line from toString. The filter always searches the
 * constructor's items and keeps every item that is not a Segment, so a play-all row stays in the
 * list beside the matching segments. A blank query shows all items.
 */
package com.calravel.pma.feature.main.view.ondemand

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.core.view.isVisible
import com.calravel.rbm.data.Segment
import java.text.DateFormat

// Rows of a program's segments (title, air date); a String item ("play entire show") is a one-line row
class ProgramSegmentAdapter(private val context: Context, private val items: List<Any?>) : BaseAdapter(), Filterable {
    private var shown = items
    private val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM)

    override fun getCount() = shown.size

    override fun getItem(position: Int) = shown[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView
            ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false)
        val title = view.findViewById<TextView>(android.R.id.text1)
        val subtitle = view.findViewById<TextView>(android.R.id.text2)
        val item = shown[position]
        if (item is Segment) {
            title.text = Html.fromHtml(item.title.orEmpty())
            // A segment without an air date leaves the second line empty but still visible.
            subtitle.text = item.airDate?.let(dateFormat::format)
            subtitle.isVisible = true
        } else {
            // A null item shows as the text null, since Kotlin's toString on null gives that.
            title.text = item.toString()
            subtitle.isVisible = false
        }
        return view
    }

    private val itemsFilter = ItemsFilter({ items }, { all, query ->
        all.filter { it !is Segment || it.title.orEmpty().contains(query, ignoreCase = true) }
    }) {
        shown = it
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter = itemsFilter
}
