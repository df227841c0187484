/*
 * A row that shows the layout's header title as the whole text of a title-row TextView.
 */
package com.calravel.pma.feature.main.view.live

import android.view.ViewGroup
import android.widget.TextView
import com.calravel.R
import com.calravel.rbm.data.StationLayout

class TitleHolder(parent: ViewGroup, holderContext: HolderContext) : Holder(R.layout.live_title_row, parent) {
    override fun update(item: ListItem<StationLayout>) {
        (itemView as TextView).text = item.value.headerTitle
    }
}
