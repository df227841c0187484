/*
 * Supplies the localized on-air title, callable from Java as a static method.
 */
package com.calravel.pma.feature.nowplaying.view

import com.calravel.R
import com.calravel.commons.extension.android.content.res.Res

object NowPlayingSmallView {
    @JvmStatic
    fun getOnAirTitle(): CharSequence = Res.str(R.string.nowplaying_on_air_title)
}
