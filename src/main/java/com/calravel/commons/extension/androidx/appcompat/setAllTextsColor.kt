/*
 * Gives a SearchView's query text and hint the same color; it does nothing if the inner text field
 * is not found.
 */
package com.calravel.commons.extension.androidx.appcompat

import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat

fun SearchView.setAllTextsColor(@ColorRes colorRes: Int) {
    val color = ContextCompat.getColor(context, colorRes)
    findViewById<TextView>(androidx.appcompat.R.id.search_src_text)?.apply {
        setTextColor(color)
        setHintTextColor(color)
    }
}
