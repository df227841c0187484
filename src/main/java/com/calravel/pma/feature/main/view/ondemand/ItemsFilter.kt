package com.calravel.pma.feature.main.view.ondemand

import android.widget.Filter

// Search filter of the on-demand lists: the items of `source` kept by `keep` for the query go to `publish`
internal class ItemsFilter<T>(
    private val source: () -> List<T>,
    private val keep: (List<T>, String) -> List<T>,
    private val publish: (List<T>) -> Unit
) : Filter() {

    /**
     * Runs on the Filter's worker thread. A null or all-blank query keeps every item of source,
     * which is read again on each call.
     */
    override fun performFiltering(constraint: CharSequence?): FilterResults {
        val query = constraint?.toString()?.trim().orEmpty()
        val items = if (query.isEmpty()) source() else keep(source(), query)
        return FilterResults().apply { values = items }
    }

    @Suppress("UNCHECKED_CAST")
    override fun publishResults(constraint: CharSequence?, results: FilterResults) {
        // Called on the UI thread with the list built in performFiltering.
        publish(results.values as List<T>)
    }
}
