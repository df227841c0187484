/*
 * Draws one dot per page, with the current page opaque and the others faint, in a strip whose
 * height comes from a resource. Callers report the page and the page count through setPage, and a
 * count of one or zero hides the view.
 */
package com.calravel.pma.feature.main.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.calravel.R

/** Page dots of a [PagedTabsView]; hidden when there is a single page. */
class PageIndicatorView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var page = 0
    private var count = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getColor(R.color.live_tab_text) }

    fun setPage(page: Int, count: Int) {
        visibility = if (count > 1) VISIBLE else GONE
        if (page == this.page && count == this.count) return
        this.page = page
        this.count = count
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(resources.getDimensionPixelSize(R.dimen.live_page_indicator_height), heightMeasureSpec))

    override fun onDraw(canvas: Canvas) {
        val r = height / 4f
        // Dot centers are 4r apart. With height 8 (r = 2), width 100 and 3 dots, x0 = 50 − 8 = 42,
        // so the dots sit at 42, 50 and 58.
        val x0 = width / 2f - (count - 1) * 2 * r
        for (i in 0 until count) {
            paint.alpha = if (i == page) 255 else 90
            canvas.drawCircle(x0 + i * 4 * r, height / 2f, r, paint)
        }
    }
}
