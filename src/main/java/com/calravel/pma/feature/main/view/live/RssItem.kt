/*
 * A feed tile inflated from a layout resource, exposing its thumbnail, overlay, title, optional
 * category and icon views for an adapter to fill. create takes the tile width from the style and
 * item count, and the aspect ratio from the display style. onMeasure then forces the height to the
 * width divided by that ratio.
 */
package com.calravel.pma.feature.main.view.live

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calravel.R
import com.calravel.commons.android.util.Ui
import com.calravel.rbm.data.StationLayout
import com.calravel.rbm.data.StationLayoutDisplayStyle

/** Feed tile; its height follows the aspect ratio (width / height) of the layout's display style. */
class RssItem(context: Context, private val ratio: Float) : FrameLayout(context) {
    init {
        View.inflate(context, R.layout.live_rss_item, this)
    }

    /**
     * These lookups run after the init block above has inflated the layout, because Kotlin runs
     * initializers in declaration order.
     */
    val thumbnailImageView: ImageView = findViewById(R.id.rss_thumbnail)
    val overlayImageView: View = findViewById(R.id.rss_overlay)
    val titleTextView: TextView = findViewById(R.id.rss_title)
    /**
     * Nullable because the inflated layout may have no category view.
     */
    val categoryTextView: TextView? = findViewById(R.id.rss_category)
    val playIconImageView: ImageView = findViewById(R.id.rss_play)
    val streamIconImageView: ImageView = findViewById(R.id.rss_stream)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A 560 px tile at 16:9 gets a height of 315 px, and the parent's height spec is ignored.
        val height = (MeasureSpec.getSize(widthMeasureSpec) / ratio).toInt()
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }

    companion object {
        /** A lone tile spans the row; otherwise the style prefix ("small", "med", "large") sets the tile width. */
        @JvmStatic
        fun create(context: Context, layout: StationLayout, count: Int): RssItem {
            val style = layout.displayStyle
            val ratio = when (style.displayStyle.aspectRatio) {
                StationLayoutDisplayStyle.AspectRatio.RATIO_16x9 -> 16f / 9
                StationLayoutDisplayStyle.AspectRatio.RECT -> 1f
                else -> 4f / 3
            }
            val value = style.value.orEmpty()
            val width = if (count == 1) RecyclerView.LayoutParams.MATCH_PARENT else
                Ui.dp2px(context, if (value.startsWith("small")) 120f else if (value.startsWith("large")) 280f else 200f)
            val margin = Ui.dp2px(context, 4f)
            return RssItem(context, ratio).apply {
                layoutParams = RecyclerView.LayoutParams(width, RecyclerView.LayoutParams.WRAP_CONTENT).apply { setMargins(margin, margin, margin, margin) }
            }
        }
    }
}
