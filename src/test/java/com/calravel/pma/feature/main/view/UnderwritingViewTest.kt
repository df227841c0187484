/*
 * Checks how the underwriting view picks a visual ad and sizes itself. XmlSerDes builds an
 * underwriting from XML with three banners; the view chooses the ad for its placement and width,
 * and measuring at a fixed width of 320 gives a height that follows the ad's aspect ratio unless
 * the height is fixed.
 */
package com.calravel.pma.feature.main.view

import android.view.View.MeasureSpec
import com.calravel.commons.serialization.XmlSerDes
import com.calravel.rbm.data.Underwriting
import com.calravel.rbm.data.VisualAd
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UnderwritingViewTest {
    /**
     * Builds one visual ad with the given size; extra elements such as raw HTML can be appended.
     */
    private fun ad(w: Int, h: Int, more: String = "") = "<visual-ad><style>Banner</style><width>$w</width><height>$h</height>$more</visual-ad>"

    @Test
    fun bannerPicksTheAdForTheScreenAndSizesItself() {
        val uw = XmlSerDes.deserialize("<underwriting><campaign-name>Shop</campaign-name><visual-ads>${ad(728, 90)}${ad(320, 50)}" +
            "${ad(300, 250, "<raw-html>&lt;b&gt;Shop&lt;/b&gt;</raw-html>")}</visual-ads></underwriting>", Underwriting::class.java)
        val v = UnderwritingView(RuntimeEnvironment.getApplication())
        // Measures at an exact width of 320 with the given height spec and returns the resulting
        // height.
        fun height(spec: Int) = v.run { measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), spec); measuredHeight }
        v.setUnderwriting(uw, "Fixed_Top")
        // The campaign name becomes the content description.
        assertEquals("Shop", v.contentDescription)
        assertEquals(320, v.selectedAd!!.width) // closest to the 320dp screen
        assertEquals(25, height(MeasureSpec.UNSPECIFIED)) // 320 * 50 / 640 (normal screen)
        // An exact height spec wins over the ratio.
        assertEquals(70, height(MeasureSpec.makeMeasureSpec(70, MeasureSpec.EXACTLY)))
        v.setAdType(VisualAd.Type.HTML)
        // With HTML ads requested and the extra flag set, the only ad with raw HTML (300 × 250) is
        // chosen.
        v.setUnderwriting(uw, "Section", true)
        assertEquals(300, v.selectedAd!!.width)
        v.setUnderwriting(null, "Section")
        assertEquals(50, height(MeasureSpec.UNSPECIFIED)) // default 640 x 100 banner
    }
}
