/*
 * Toggles the show description between its collapsed line limit and no limit on each click, and
 * swaps the clicked label between the read-more and read-less strings. The clicked view must be a
 * TextView.
 */
package com.calravel.pma.feature.pbs.mm.ui

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.calravel.R

/** "Read more" toggle of the show description */
class Expander(private val activity: Activity) : View.OnClickListener {
    private var expanded = false

    override fun onClick(v: View) {
        expanded = !expanded
        activity.findViewById<View>(R.id.show).findViewById<TextView>(R.id.description).maxLines =
            if (expanded) Int.MAX_VALUE else COLLAPSED_LINES
        (v as TextView).setText(if (expanded) R.string.pbs__show_read_less else R.string.pbs__show_read_more)
    }

    companion object {
        /** as `maxLines` of the description in pbs__activity_show */
        const val COLLAPSED_LINES = 4
    }
}
