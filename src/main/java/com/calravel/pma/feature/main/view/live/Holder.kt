/*
 * Serves as the base RecyclerView view holder for station layout items. It inflates the item view
 * from a layout resource or accepts one directly, and routes bind to the subclass's update. A
 * shared companion counter counts the holders that have been constructed.
 */
package com.calravel.pma.feature.main.view.live

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calravel.rbm.data.StationLayout

abstract class Holder protected constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    protected constructor(layoutRes: Int, parent: ViewGroup) : this(
        LayoutInflater.from(parent.context).inflate(
            layoutRes, parent, false
        )
    )

    /**
     * TAG is initialized before the init block runs, so the first holder gets "Holder-0", and then
     * the counter becomes 1.
     */
    private val TAG = "Holder-$index"

    open fun onStart() {}
    open fun onStop() {}
    open fun onViewRecycled() {}
    abstract fun update(item: ListItem<StationLayout>)

    fun bind(item: ListItem<StationLayout>) {
        update(item)
    }

    companion object {
        /**
         * The counter is shared by all Holder subclasses, because it lives in this companion.
         */
        internal var index = 0
    }

    init {
        index++
    }
}
