/*
 * Adapts a list of segments into RecyclerView grid cards, reading counts and items from a category
 * filter built over the segments, so filtering changes what is shown. Binding fills each holder's
 * title, category, icons and overlay, and stamps the thumbnail's ThumbnailInfo tag with the
 * current URL before ImageLoader starts loading. The loading listener reads that tag back to skip
 * stale loads on recycled views. When autoscroll is on, the list pretends to be endless and wraps
 * positions with modulo. The placeholder image is picked from drawables named no_image or
 * no_image_WxH by comparing their declared ratio with the layout's aspect ratio.
 */
package com.calravel.pma.feature.main.view.live

import android.content.Context
import android.graphics.Bitmap
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.annimon.stream.function.Consumer
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.calravel.App
import com.calravel.R
import com.calravel.commons.lang.LangUtils
import com.calravel.model.StationLayouts.nameForAnalytic
import com.calravel.pma.app.navigation.handleSegmentClick
import com.calravel.pma.feature.main.view.SegmentCategoryFilter
import com.calravel.pra.metrics.google.UnderwritingOpParams
import com.calravel.rbm.data.SegmentShortInfo
import com.calravel.rbm.data.StationLayout
import com.calravel.rbm.data.VisualAd
import com.calravel.utils.LogUtils
import com.calravel.utils.StringUtils
import java.lang.reflect.Field
import java.util.regex.Pattern

class RssGridAdapter(
    private val context: Context,
    private val stationLayout: StationLayout,
    segments: List<SegmentShortInfo>
) : RecyclerView.Adapter<RssGridAdapter.RssItemViewHolder>(), Filterable {
    private val filter: SegmentCategoryFilter = SegmentCategoryFilter(this, segments)
    /**
     * Case-insensitive: "None" or "NONE" also hide titles.
     */
    private val textPositionNone = "none".equals(stationLayout.getTextOverlayPosition(), true)
    private val showAudioIcon = context.resources.getBoolean(R.bool.showAudioIcon)
    /**
     * Inverted resource flag: true means the dark overlay behind titles is never shown.
     */
    private val hideTransparentOverlay = !context.resources.getBoolean(R.bool.showTransparentOverlay)
    private val displayImageOptions: DisplayImageOptions
    private val thumbnailsLoadingListener: ThumbnailsLoadingListener = ThumbnailsLoadingListener(context)
    private val infinite: Boolean

    init {
        val noImageResId = getNoImageResId()
        // The same placeholder covers both an empty URI and a failed load; views are reset before
        // each load so a recycled card never briefly shows the previous image.
        displayImageOptions = DisplayImageOptions.Builder()
            .showImageForEmptyUri(noImageResId)
            .showImageOnFail(noImageResId)
            .resetViewBeforeLoading(true)
            .cacheOnDisk(true).cacheInMemory(true)
            .bitmapConfig(Bitmap.Config.ARGB_4444).build()
        // Endless scrolling needs a positive autoscroll delay and is turned off when touch
        // accessibility is enabled; getItemCount and onBindViewHolder both depend on this flag.
        infinite = LangUtils.intValue(stationLayout.autoscrollDelay) > 0 && !App.isAccessibilityWithTouchEnabled
    }

    /**
     * Takes the first name that closestTo returns for the layout's aspect ratio, using
     * evalDeclaredAspectRatio as each name's ratio, and falls back to R.drawable.no_image when
     * nothing comes back.
     */
    private fun getNoImageResId(): Int {
        val allNoImages = allNoImageResNames
        val firstMatch = stationLayout.displayStyle.displayStyle.aspectRatio
            .closestTo(allNoImages) { resName: String -> evalDeclaredAspectRatio(resName) }
            .firstOrNull()
        return firstMatch
            ?.let { res: String -> context.resources.getIdentifier(res, "drawable", context.packageName) }
            ?: R.drawable.no_image
    }

    /**
     * Reflects over the public fields of R.drawable, turns each int into its resource entry name
     * and keeps only no_image or no_image_ followed by WxH digits, for example no_image_16x9.
     */
    private val allNoImageResNames: List<String>
        get() {
            val fields = R.drawable::class.java.fields
            val noImageResStartWith = "no_image".length
            val validNoImages = mutableListOf<String>()

            for (f in fields) {
                readIntConst(f)?.let { validNoImages.add(it) }
            }
            return validNoImages
                .filter { s: String ->
                    s.startsWith("no_image") &&
                        (s.substring(noImageResStartWith).isEmpty() ||
                            Regex("_(\\d*?)x(\\d*)").matches(s.substring(noImageResStartWith)))
                } //allow "no_image" and "no_image_WWxHH"
                .toList()
        }

    /**
     * Fields whose value cannot be read as an int, or whose id has no resource name, are logged
     * and skipped instead of stopping the scan.
     */
    private fun readIntConst(f: Field): String? {
        return runCatching { context.resources.getResourceEntryName(f.getInt(null)) }
            .getOrElse {
                errorLogger("Can't read resource name").accept(it)
                null
            }
    }

    /**
     * With endless scrolling and at least one segment, the count is Int.MAX_VALUE so the user
     * never reaches the end; getItem maps each position back into the real list.
     */
    override fun getItemCount(): Int {
        return if (infinite && LangUtils.isNotEmpty(filter.filteredSegments)) Int.MAX_VALUE else filter.filteredSegments.size
    }

    /**
     * Wraps the position, for example position 12 over 5 filtered segments gives index 2.
     */
    fun getItem(position: Int): SegmentShortInfo {
        return filter.filteredSegments[position % filter.filteredSegments.size]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RssItemViewHolder {
        return RssItemViewHolder(createRssItemView(), stationLayout)
    }

    private fun createRssItemView(): RssItem {
        return RssItem.create(context, stationLayout, filter.filteredSegments.size)
    }

    /**
     * Every card is bound from scratch, so each visibility is set on both branches to undo what a
     * previous segment left on a recycled holder.
     */
    override fun onBindViewHolder(holder: RssItemViewHolder, position: Int) {
        val segmentShortInfo = getItem(position)
        holder.segmentShortInfo = segmentShortInfo
        holder.categoryTextView?.let {
            if (stationLayout.isShowCategoryName) {
                it.visibility = View.VISIBLE
                if (segmentShortInfo.category != null) {
                    it.text = Html.fromHtml(segmentShortInfo.category)
                } else {
                    it.text = ""
                }
            } else {
                it.visibility = View.GONE
            }
        }

        if (segmentShortInfo.hasVideo) { // show play icon
            holder.playIconImageView.visibility = View.VISIBLE
            holder.streamIconImageView.visibility = View.GONE
        } else {
            holder.playIconImageView.visibility = View.GONE
        }

        val isBlankTitle = StringUtils.isBlank(segmentShortInfo.title)
        val isTitleHidden = isBlankTitle || textPositionNone
        // With a blank title the old text stays in the view, but it is made INVISIBLE below, and
        // the card gets no content description.
        if (isBlankTitle) {
            holder.itemView.contentDescription = null
        } else {
            val title = Html.fromHtml(segmentShortInfo.title)
            holder.titleTextView.text = title
            holder.itemView.contentDescription = title
        }
        holder.titleTextView.visibility = if (isTitleHidden) View.INVISIBLE else View.VISIBLE
        // The overlay only appears when overlays are enabled and a title is actually visible.
        holder.overlayImageView.visibility =
            if (!hideTransparentOverlay && !isTitleHidden) View.VISIBLE else View.INVISIBLE
        segmentShortInfo.generateNextDfpUid()
        val thumbnailUri = segmentShortInfo.imageUrl
        holder.streamIconImageView.visibility =
            if (showAudioIcon && segmentShortInfo.hasAudio) View.VISIBLE else View.GONE
        LogUtils.d(TAG, "segment: " + segmentShortInfo.title + " image:" + thumbnailUri)

        // The tag must carry the new URL before displayImage runs, because
        // ThumbnailsLoadingListener compares against it.
        ThumbnailInfo.getFrom(holder).updateBy(thumbnailUri, holder, segmentShortInfo)

        ImageLoader.getInstance()
            .displayImage(
                thumbnailUri, holder.thumbnailView, displayImageOptions, thumbnailsLoadingListener
            )

        // The real list index, for example bound position 7 over 3 segments gives 1; it is stored
        // on the holder so click metrics report the same position as impressions.
        val actualPosition = if (infinite) position % filter.filteredSegments.size else position
        holder.actualPosition = actualPosition

        // Ad items with internalId 0 record an underwriting impression each time the card is
        // bound, so scrolling back to a card records it again.
        if (segmentShortInfo.internalId == 0L && segmentShortInfo is VisualAd.AdShortInfo) {
            with(App.ctx()!!) {
                metrics().analytics()
                    .underwritingImpression(createMetricsParams(segmentShortInfo, stationLayout.nameForAnalytic, actualPosition))
            }
        }
    }

    override fun getFilter(): Filter {
        return filter
    }

    /**
     * Gives a thumbnail a loading background color while its image loads and clears it when the
     * load finishes.
     */
    class ThumbnailsLoadingListener(context: Context) : SimpleImageLoadingListener() {
        private val mImageLoadingBgColor: Int = context.resources.getColor(R.color.image_loading_bg)
        override fun onLoadingStarted(imageUri: String?, view: View) {
            // A recycled view may already be tagged with another URL, and then the background is
            // left alone.
            if (!check(imageUri, view)) {
                return
            }
            view.setBackgroundColor(mImageLoadingBgColor)
        }

        /**
         * Runs without the URL check, so any finished load clears the background.
         */
        override fun onLoadingComplete(imageUri: String?, view: View, loadedImage: Bitmap?) {
            view.setBackground(null)
        }

        private fun check(imageUri: String?, view: View?): Boolean {
            if (view == null) {
                return false
            }
            return LangUtils.equals(ThumbnailInfo.getFrom(view).url, imageUri)
        }
    }

    /**
     * Holds the URL, holder and segment last bound to a thumbnail view, and is kept on that view
     * as its tag.
     */
    class ThumbnailInfo {
        var url: String? = null
        var holder: RssItemViewHolder? = null
        var info: SegmentShortInfo? = null

        fun updateBy(url: String?, holder: RssItemViewHolder?, info: SegmentShortInfo?): ThumbnailInfo {
            this.url = url
            this.holder = holder
            this.info = info
            return this
        }

        companion object {
            fun getFrom(h: RssItemViewHolder): ThumbnailInfo {
                // Assumes the tag was set by RssItemViewHolder's init; a view with some other tag
                // fails the cast.
                return h.thumbnailView.getTag() as ThumbnailInfo
            }

            fun getFrom(view: View): ThumbnailInfo {
                return view.getTag() as ThumbnailInfo
            }
        }
    }

    /**
     * Each card is clickable, and the holder keeps the segment and real position from the last
     * bind so that a click can use them.
     */
    class RssItemViewHolder(rssItem: RssItem, stationLayout: StationLayout) : RecyclerView.ViewHolder(rssItem),
        View.OnClickListener {
        val playIconImageView: ImageView = rssItem.playIconImageView
        val titleTextView: TextView = rssItem.titleTextView
        val thumbnailView: ImageView = rssItem.thumbnailImageView
        val categoryTextView: TextView? = rssItem.categoryTextView
        val streamIconImageView: ImageView = rssItem.streamIconImageView
        val overlayImageView: View = rssItem.overlayImageView
        val mStationLayout: StationLayout = stationLayout

        var segmentShortInfo: SegmentShortInfo? = null
        var actualPosition: Int = 0

        init {
            thumbnailView.setTag(ThumbnailInfo())
            rssItem.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val segmentShortInfo = segmentShortInfo
            // Ad items with internalId 0 report an underwriting click with the same position data
            // as the impression before the usual segment handling runs.
            if (segmentShortInfo!!.internalId == 0L && segmentShortInfo is VisualAd.AdShortInfo) {
                val pma = App.ctx()!!
                val metrics = pma.metrics()
                metrics.analytics()
                    .underwritingClick(createMetricsParams(segmentShortInfo, mStationLayout.nameForAnalytic, actualPosition))
            }

            handleSegmentClick(v.context, mStationLayout, segmentShortInfo)
        }
    }

    companion object {
        private val TAG: String = "RssGridAdapter"

        /**
         * Positions are reported counting from 1, so actual position 2 is sent as "3".
         */
        internal fun createMetricsParams(info: VisualAd.AdShortInfo, layout: String?, position: Int): UnderwritingOpParams {
            return with(info) {
                UnderwritingOpParams(extra, layout, (position + 1).toString())
            }
        }

        /**
         * Any parse failure, such as "_x" with empty digit groups, gives NEGATIVE_INFINITY, which
         * makes that drawable's ratio extreme rather than crashing the scan.
         */
        internal fun evalDeclaredAspectRatio(resName: String): Float {
            return runCatching { parseResName(resName) }
                .getOrElse {
                    errorLogger("Can't parse no_image name format").accept(it)
                    Float.NEGATIVE_INFINITY
                }
        }

        /**
         * Returns width divided by height: "no_image" gives 1.0, "no_image_16x9" gives 16/9, about
         * 1.78, and a zero width gives POSITIVE_INFINITY.
         */
        private fun parseResName(resName: String): Float {
            val namePrefixSuffix = resName.substring("no_image".length)
            if (namePrefixSuffix.isEmpty()) { //ar 1:1 for "no_image", otherwise will read format
                return 1.0f
            }
            val eval = Pattern.compile("_(\\d*?)x(\\d*)").matcher(namePrefixSuffix)
            return if (eval.find()) {
                val widthStr = eval.group(1)
                val width = widthStr.toInt().toFloat()
                val heightStr = eval.group(2)
                // An empty height group, as in "_16x", throws here, and evalDeclaredAspectRatio
                // turns that into NEGATIVE_INFINITY.
                val height = heightStr.toInt().toFloat()
                if (width == 0.0f) Float.POSITIVE_INFINITY else width / height
            } else {
                Float.NEGATIVE_INFINITY
            }
        }

        /**
         * Returns a consumer that logs a throwable as a warning under this adapter's tag with the
         * given message.
         */
        internal fun errorLogger(msg: String): Consumer<Throwable> {
            return Consumer { e -> Log.w(TAG, msg, e) }
        }

    }
}
