/*
 * A row for an underwriting layout. Each bind asks the model for the station's underwriting for
 * this layout and passes it, with the "Section" placement, to a full-width, content-high
 * UnderwritingView.
 */
package com.calravel.pma.feature.main.view.live

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calravel.App
import com.calravel.pma.feature.main.view.UnderwritingView
import com.calravel.rbm.data.StationLayout

class UnderwritingHolder(parent: ViewGroup, private val holderContext: HolderContext) :
    Holder(UnderwritingView(parent.context)) {

    init {
        itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
    }

    override fun update(item: ListItem<StationLayout>) {
        val uw = App.ctx().model().getUnderwriting(holderContext.station, item.value)
        (itemView as UnderwritingView).setUnderwriting(uw, "Section")
    }
}
