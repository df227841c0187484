/*
 * Filters a fixed list of segments by category, ignoring case, and a null or empty constraint
 * restores the full list. The result is stored and the adapter redrawn only in publishResults,
 * which Filter runs on the main thread after performFiltering.
 */
package com.calravel.pma.feature.main.view

import android.widget.Filter
import androidx.recyclerview.widget.RecyclerView
import com.calravel.rbm.data.SegmentShortInfo

/** Keeps the segments of one category (all for an empty constraint) and refreshes the adapter. */
class SegmentCategoryFilter(private val adapter: RecyclerView.Adapter<*>, private val segments: List<SegmentShortInfo>) : Filter() {
    var filteredSegments: List<SegmentShortInfo> = segments
        private set

    override fun performFiltering(constraint: CharSequence?) = FilterResults().apply {
        values = if (constraint.isNullOrEmpty()) segments else segments.filter { it.category.equals(constraint.toString(), true) }
    }

    @Suppress("UNCHECKED_CAST")
    override fun publishResults(constraint: CharSequence?, results: FilterResults) {
        filteredSegments = results.values as List<SegmentShortInfo>
        adapter.notifyDataSetChanged()
    }
}
