/*
 * Swaps an ImageView's picture for a state list that shows a colour-filtered copy while the view
 * is pressed.
 */
package com.calravel.utils

import android.graphics.ColorFilter
import android.graphics.drawable.StateListDrawable
import android.widget.ImageView

object DrawableUtils {

    @JvmStatic
    fun addPressetState(view: ImageView, filter: ColorFilter) {
        val normal = view.drawable ?: return
        // mutate gives the copy its own state, so the filter does not tint the normal picture.
        // Without a constant state, the view is left unchanged.
        val pressed = normal.constantState?.newDrawable()?.mutate() ?: return
        pressed.colorFilter = filter
        view.setImageDrawable(StateListDrawable().apply {
            // StateListDrawable uses the first matching entry, and the empty set matches every
            // state, so the pressed entry must come first.
            addState(intArrayOf(android.R.attr.state_pressed), pressed)
            addState(intArrayOf(), normal)
        })
    }
}
