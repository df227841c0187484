/*
 * Places the view a page offers for fullscreen playback over the activity's decor view at full
 * size, and removes it when asked to hide it. Only one such view is held at a time.
 */
package com.calravel.pma.feature.main.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient

// Shows a page's fullscreen video over the whole activity
class WebChromeClientWithFullscreen(private val activity: Activity) : WebChromeClient() {
    private var customView: View? = null
    private var callback: CustomViewCallback? = null

    private val decor get() = activity.window.decorView as ViewGroup

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // An earlier view is removed first, so its callback is told before the new view replaces
        // it.
        onHideCustomView()
        customView = view
        this.callback = callback
        decor.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun onHideCustomView() {
        decor.removeView(customView ?: return)
        customView = null
        callback?.onCustomViewHidden()
        callback = null
    }
}
