/*
 * Sizes a centered UnderwritingWebView inside a frame so the frame's height follows a banner
 * aspect ratio, and passes ad data and callbacks through to that web view. setUnderwriting stores
 * the Underwriting that onMeasure later reads through adjustHeight to choose the ratio, and it
 * also sets the accessibility text on both views. The ratio comes from the ad's own height when
 * there is one, or else from per-screen-size defaults in the companion. In edit mode the web view
 * is never created, so onMeasure and setUnderwriting stop before they touch it.
 */
package com.calravel.pma.feature.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.FrameLayout
import com.calravel.model.ScreenSize
import com.calravel.rbm.data.Underwriting
import com.calravel.rbm.data.VisualAd
import kotlin.math.ceil

class UnderwritingView : FrameLayout {

    /**
     * Written only by setUnderwriting and read by onMeasure; null makes the height fall back to
     * the screen default banner.
     */
    private var underwriting: Underwriting? = null
    /**
     * Assigned only outside edit mode, so code that reads it must first rule out isInEditMode.
     */
    private lateinit var underwritingWebView: UnderwritingWebView

    constructor(context: Context) : this(context, null, 0, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(context, attrs, defStyleAttr, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    init {
        if (!isInEditMode) {
            underwritingWebView = createWebView()
            addView(underwritingWebView)
        }
    }

    private fun createWebView(): UnderwritingWebView {
        val webView = UnderwritingWebView(context)
        val layoutParams = generateDefaultLayoutParams()
        layoutParams.gravity = Gravity.CENTER
        webView.layoutParams = layoutParams
        return webView
    }

    /**
     * The width is accepted as given, and an EXACTLY height is kept. Only an open height (AT_MOST
     * or UNSPECIFIED) is replaced by the ratio-based value.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var height = MeasureSpec.getSize(heightMeasureSpec)
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            height = adjustHeight(width, underwriting)
        }
        setMeasuredDimension(width, height)
        if (isInEditMode) {
            return
        }
        // The child gets AT_MOST specs, so it can end up smaller than the frame; its CENTER
        // gravity then places it in the middle.
        underwritingWebView.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
        )
    }

    /**
     * ratio is the default banner width over the chosen height, and the result is width / ratio
     * rounded up. The ad's value replaces only the height, and the width is always the screen
     * default. For a SMALL screen with no ad height, 320/50 = 6.4, and a width of 1080 gives
     * 168.75, which becomes 169.
     */
    private fun adjustHeight(width: Int, uw: Underwriting?): Int {
        val defaultBannerWidthForScreen = context.defaultBannerWidthForScreen()
        val defaultBannerHeightForScreen = if (uw != null) {
            val adHeight = uw.getAdForScreen(context, width)
            if (adHeight != null) {
                adHeight
            } else {
                context.defaultBannerHeightForScreen()
            }
        } else {
            context.defaultBannerHeightForScreen()
        }
        val ratio = defaultBannerWidthForScreen / defaultBannerHeightForScreen
        val calcHeight = width / ratio
        return ceil(calcHeight).toInt()
    }

    @JvmOverloads
    fun setUnderwriting(uw: Underwriting?, placement: String, forceReload: Boolean = false) {
        underwriting = uw
        val campaignName = uw?.campaignName
        // A null Underwriting or campaign name clears the description.
        contentDescription = campaignName
        if (isInEditMode) {
            return
        }
        // Keeps the web view from taking focus when touched.
        underwritingWebView.isFocusableInTouchMode = false
        underwritingWebView.contentDescription = campaignName
        // The delegate sets the campaign name after the super call, so it replaces whatever
        // description the default node info carries. The name is captured here and changes only on
        // the next setUnderwriting.
        underwritingWebView.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.contentDescription = campaignName
            }
        }
        underwritingWebView.setUnderwriting(uw, placement, forceReload)
    }

    fun setAdType(adType: VisualAd.Type) {
        underwritingWebView.setAdType(adType)
    }

    fun setOnLoadedListener(runnable: Runnable?) {
        underwritingWebView.setOnLoadedListener(runnable)
    }

    val selectedAd: VisualAd?
        get() = underwritingWebView.selectedAd

    companion object {
        /**
         * Reference banner widths, where LARGE and XLARGE screens also depend on orientation;
         * these are the numerators of the ratio in adjustHeight.
         */
        internal fun Context.defaultBannerWidthForScreen(): Float {
            val screenSize = getScreenSize(this)
            return when (screenSize) {
                ScreenSize.SMALL -> 320f
                ScreenSize.MEDIUM -> 640f
                ScreenSize.LARGE -> when (getScreenOrientation(this)) {
                    ScreenOrientation.PORTRAIT -> 768f
                    ScreenOrientation.LANDSCAPE -> 1024f
                }
                ScreenSize.XLARGE -> when (getScreenOrientation(this)) {
                    ScreenOrientation.PORTRAIT -> 1536f
                    ScreenOrientation.LANDSCAPE -> 2048f
                }
            }
        }

        /**
         * Reference heights, which ignore orientation: LARGE is always 50 and XLARGE always 100.
         * For example, LARGE landscape gives a ratio of 1024/50 = 20.48.
         */
        internal fun Context.defaultBannerHeightForScreen(): Float {
            val screenSize = getScreenSize(this)
            return when (screenSize) {
                ScreenSize.SMALL -> 50f
                ScreenSize.MEDIUM -> 100f
                ScreenSize.LARGE -> when (getScreenOrientation(this)) {
                    ScreenOrientation.PORTRAIT, ScreenOrientation.LANDSCAPE -> 50f
                }
                ScreenSize.XLARGE -> when (getScreenOrientation(this)) {
                    ScreenOrientation.PORTRAIT, ScreenOrientation.LANDSCAPE -> 100f
                }
            }
        }
    }
}
