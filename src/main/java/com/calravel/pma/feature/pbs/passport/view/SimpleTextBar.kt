/*
 * Builds one equal-width, centered TextView per entry of the android:entries attribute, laid out
 * in a row. A tap on any of them is reported to the listener set with setListener as the entry's
 * zero-based position.
 */
package com.calravel.pma.feature.pbs.passport.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/** A row of text tabs from `android:entries`; a tap reports the tab's position */
class SimpleTextBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    fun interface OnItemClickListener {
        fun onItemClick(pos: Int)
    }

    private var listener: OnItemClickListener? = null

    init {
        // A missing or empty entries attribute leaves the bar without children.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.entries))
        a.getTextArray(0)?.forEachIndexed { pos, text ->
            addView(TextView(context).apply {
                this.text = text
                gravity = Gravity.CENTER
                // PADDING is applied in raw pixels, not dp.
                setPadding(0, PADDING, 0, PADDING)
                // Taps before a listener is set are ignored.
                setOnClickListener { listener?.onItemClick(pos) }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        a.recycle()
    }

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    private companion object {
        const val PADDING = 24
    }
}
