package com.calravel.pma.feature.main.view.live

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import android.widget.Adapter
import android.widget.FrameLayout

/** Pager of the Live tab: shows the page of the selected station (once selected or updated), reusing one page view per view type. */
class StationGroupView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var adapter: Adapter? = null
    private var position = 0
    private var shownAdapter: Adapter? = null
    private var shownPosition = -1
    private val pages = SparseArray<View>()
    private var touchListener: OnTouchListener? = null

    fun setAdapter(adapter: Adapter) {
        this.adapter = adapter
        // Cached page views belong to the old adapter, so they are dropped.
        pages.clear()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Adapter> getAdapter(): T? = adapter as T?

    fun setSelectedStationPosition(position: Int) {
        this.position = position
        updateCurrentView()
    }

    fun updateCurrentStation() {
        shownAdapter = null // the station's data changed: build its page again
        updateCurrentView()
    }

    fun updateCurrentView() {
        val a = adapter ?: return
        // An out-of-range position keeps the current page, and the same adapter and position are
        // not rebuilt.
        if (position !in 0 until a.count || a === shownAdapter && position == shownPosition) return
        removeAllViews()
        val type = a.getItemViewType(position)
        // The cached view of this type is offered for reuse. A null page leaves the view empty,
        // and shown state is not recorded, so the next call tries again.
        val page = a.getView(position, pages[type], this) ?: return
        pages.put(type, page)
        addView(page, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        shownAdapter = a
        shownPosition = position
    }

    // the pull-to-refresh parent asks this view whether its page can still scroll up
    override fun canScrollVertically(direction: Int) = getChildAt(0)?.canScrollVertically(direction) == true

    override fun setOnTouchListener(l: OnTouchListener?) {
        // Stored here instead of on the View, so it is called only from dispatchTouchEvent.
        touchListener = l
    }

    // the listener sees every gesture, also those the page consumes
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean =
        touchListener?.onTouch(this, ev) == true || super.dispatchTouchEvent(ev)
}
