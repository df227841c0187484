/*
 * Measures normally, then, when the first child's layout height is 0, remeasures that child at
 * exactly the box width and width × 9 / 16, so 1080 px gives 607 px. The box grows to that height
 * if it was shorter. A child at index 0 must exist.
 */
package com.calravel.pra.player.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

// Video holder of VideoPlayerActivity: a video sized 0×0 (portrait) fills the width at 16:9
class VideoBoxLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val video = getChildAt(0)
        if (video.layoutParams.height == 0) {
            val height = measuredWidth * 9 / 16
            video.measure(MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
            setMeasuredDimension(measuredWidth, maxOf(height, measuredHeight))
        }
    }
}
