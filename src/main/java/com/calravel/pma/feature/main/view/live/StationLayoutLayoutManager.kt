/*
 * Lays out a vertical list in which a WebView cell whose layout height is MATCH_PARENT gets an
 * exact height. That height is at least a fixed minimum, and it is stretched to fill the rest of
 * the viewport when the items before it, the cell itself and every item after it together are
 * shorter than the list. During onLayoutChildren the current Recycler and State are kept in
 * fields, so measureChildWithMargins can fetch and measure the siblings that follow. Each child's
 * measured width and height are recorded by layout position. That record supplies the heights of
 * earlier items, and it also supplies the size reused when such a WebView is measured outside a
 * layout pass.
 */
package com.calravel.pma.feature.main.view.live

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.Recycler
import androidx.recyclerview.widget.RecyclerView.State

import com.calravel.commons.android.util.Ui

/**
 * LayoutManager that expands `HTML` cells in vertical axis
 * if there is enough space exactly as large as its Layout requires.
 */
internal class StationLayoutLayoutManager(context: Context) : LinearLayoutManager(context) {

    /**
     * Shared by every decoration-insets query so that measuring allocates no Rect; each call
     * overwrites what the previous call returned.
     */
    private val cacheObjectDecorInsets = Rect()
    private var recyclerView: RecyclerView? = null
    private var recycler: Recycler? = null
    private var state: State? = null
    /**
     * Indexed by layout position, each entry holds measuredWidthAndState to measuredHeightAndState
     * from the last measurement; positions never measured hold 0 to 0, which is treated as no
     * record.
     */
    private val measuredHeightsAndStates = mutableListOf<Pair<Int, Int>>()

    override fun onAttachedToWindow(view: RecyclerView) {
        recyclerView = view
        super.onAttachedToWindow(view)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: Recycler) {
        super.onDetachedFromWindow(view, recycler)
        recyclerView = null
    }

    /**
     * Recycler and state are exposed only while the superclass lays out children, so
     * measureChildWithMargins can tell whether it runs inside a layout pass; clearing them
     * afterwards keeps stale instances from being used.
     */
    override fun onLayoutChildren(recycler: Recycler, state: State) {
        this.recycler = recycler
        this.state = state
        super.onLayoutChildren(recycler, state)
        this.recycler = null
        this.state = null
    }

    override fun canScrollVertically(): Boolean {
        return isVerticalScrollEnabled() && super.canScrollVertically()
    }

    override fun measureChildWithMargins(child: View, widthUsed: Int, heightUsed: Int) {
        val recycler = this.recycler
        val state = this.state
        val position = getCustomLayoutParams(child).viewLayoutPosition
        val isHtmlStationLayout = child is WebView && child.layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT

        // Outside a layout pass, a full-height WebView reuses its recorded size as exact specs and
        // falls back to normal measurement when no record exists; other children are measured
        // normally and recorded.
        if (recycler == null || state == null) {
            if (isHtmlStationLayout) {
                measuredHeightsAndStates.getOrNull(position)?.takeIf { it != 0 to 0 }
                        ?.apply { child.measure(exactly(first), exactly(second)) }
                        ?: super.measureChildWithMargins(child, widthUsed, heightUsed)
            } else {
                super.measureChildWithMargins(child, widthUsed, heightUsed)
                measuredHeightsAndStates.setAndFill(position,
                        child.measuredWidthAndState to child.measuredHeightAndState,
                        0 to 0)
            }
            return
        }

        if (isHtmlStationLayout) {
            measureHtmlStationLayoutWithMargin(child, widthUsed, heightUsed,
                    state, recycler)
        } else {
            super.measureChildWithMargins(child, widthUsed, heightUsed)
        }

        // Recording after every measure keeps the prefix sums current; for example, recording
        // position 3 into an empty list yields [0 to 0, 0 to 0, 0 to 0, width to height].
        measuredHeightsAndStates.setAndFill(position,
                child.measuredWidthAndState to child.measuredHeightAndState,
                0 to 0)
    }

    private fun measureHtmlStationLayoutWithMargin(child: View, widthUsed: Int, heightUsed: Int,
                                                   state: State,
                                                   recycler: Recycler) {
        val decorInsets: Rect = getItemDecorInsetsForChild(child)
        val htmlLayoutLayoutParams: RecyclerView.LayoutParams = getCustomLayoutParams(child)
        val onScreenHeight: Int = height

        // Padding, margins and decoration insets count as used width, the same way the superclass
        // builds a child's width spec.
        val widthSpec: Int = getChildMeasureSpec(width, widthMode,
                widthUsed + paddingLeft + paddingRight +
                        htmlLayoutLayoutParams.leftMargin + htmlLayoutLayoutParams.rightMargin +
                        decorInsets.left + decorInsets.right, htmlLayoutLayoutParams.width,
                canScrollHorizontally())

        val position = htmlLayoutLayoutParams.viewLayoutPosition

        // Sums the recorded heights of all positions before this one; unmeasured entries add 0,
        // and MEASURED_SIZE_MASK strips the state bits from each value.
        val childrenTotalHeight: Int = measuredHeightsAndStates
                .take(position)
                .fold(0) { acc, (_, measuredHeightAndState) ->
                    acc + (measuredHeightAndState and View.MEASURED_SIZE_MASK)
                }
        var forcedHtmlLayoutHeight = getHtmlMinHeight(child)
        var allowedChildrenTotalHeight = childrenTotalHeight + forcedHtmlLayoutHeight
        // When the earlier items plus the minimum already reach the viewport height, the WebView
        // keeps just the minimum.
        if (allowedChildrenTotalHeight >= onScreenHeight) {
            setVerticalScrollEnabled(true)
        } else {
            val maxPosition = state.itemCount - 1
            var nextPosition = position + 1
            var allowedChildrenHeightIsCovered = allowedChildrenTotalHeight > onScreenHeight
            // Measure the following siblings until the screen is filled or no items are left
            while (nextPosition <= maxPosition) {
                if (allowedChildrenHeightIsCovered) break
                // Siblings are pulled from the recycler and measured with the superclass rule only
                // to add their heights to the running total.
                val siblingView = recycler.getViewForPosition(nextPosition)
                super.measureChildWithMargins(siblingView, widthUsed, heightUsed)
                allowedChildrenTotalHeight += siblingView.measuredHeight
                nextPosition++
                allowedChildrenHeightIsCovered = allowedChildrenTotalHeight > onScreenHeight
            }

            // The WebView grows by the shortfall only when every later item was measured and the
            // total is still below the viewport; for example, viewport 1000, earlier items 300,
            // minimum 124 and later items 200 give 124 + (1000 - 624) = 500.
            if (nextPosition > maxPosition && !allowedChildrenHeightIsCovered) {
                forcedHtmlLayoutHeight += onScreenHeight - allowedChildrenTotalHeight
                setVerticalScrollEnabled(false)
            } else {
                setVerticalScrollEnabled(true)
            }
        }

        // An EXACTLY spec keeps the WebView from sizing itself to its content.
        val heightSpec: Int = View.MeasureSpec.makeMeasureSpec(forcedHtmlLayoutHeight, View.MeasureSpec.EXACTLY)
        child.measure(widthSpec, heightSpec)
    }



    /**
     * Turns a recorded size-and-state value into an EXACTLY spec of the same size, dropping the
     * state bits.
     */
    private fun exactly(measuredSizeAndState: Int) =
            View.MeasureSpec.makeMeasureSpec(measuredSizeAndState and View.MEASURED_SIZE_MASK, View.MeasureSpec.EXACTLY)

    private fun getItemDecorInsetsForChild(child: View): Rect {
        calculateItemDecorationsForChild(child, cacheObjectDecorInsets)
        return cacheObjectDecorInsets
    }

    private fun isVerticalScrollEnabled(): Boolean {
        return true
    }

    private fun setVerticalScrollEnabled(value: Boolean) {
    }

    companion object {

        private const val TAG = "SlLayoutManager"
        private const val HTML_STATION_LAYOUT_MIN_HEIGHT_DP = 124.0f
        internal fun getHtmlMinHeight(view: View): Int {
            return Ui.dp2px(view.context, HTML_STATION_LAYOUT_MIN_HEIGHT_DP)
        }
        /**
         * The cast is unconditional, so a child whose params are not RecyclerView.LayoutParams
         * throws ClassCastException.
         */
        internal fun getCustomLayoutParams(view: View): RecyclerView.LayoutParams {
            return view.layoutParams as RecyclerView.LayoutParams
        }


        /**
         * Writes value at index and pads any gap with fillWith; for example, with size 2 and index
         * 4, two fillers are added and then the value, giving size 5.
         */
        internal fun <T> MutableList<T>.setAndFill(index: Int, value: T, fillWith: T) {
            if (index >= size) {
                repeat(index - size) { add(fillWith) }
                add(value)
            } else {
                this[index] = value
            }
        }
    }
}
