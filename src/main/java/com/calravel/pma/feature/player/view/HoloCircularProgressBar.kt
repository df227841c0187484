/*
 * Draws one stroked arc that starts at twelve o'clock and sweeps clockwise by 360 × progress
 * degrees; setProgress stores the value and asks the view to redraw.
 */
package com.calravel.pma.feature.player.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.calravel.R

// Buffer ring of the player panel: an arc of progress 0..1
class HoloCircularProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // A 3 dp stroke converted to pixels.
        strokeWidth = 3 * resources.displayMetrics.density
        color = ContextCompat.getColor(context, R.color.player_control_normal)
    }
    private val oval = RectF()
    private var progress = 0f

    fun setProgress(progress: Float) {
        this.progress = progress
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // Insetting by half the stroke keeps the whole line inside the view, so its outer half is
        // not clipped at the edges.
        val inset = paint.strokeWidth / 2
        oval.set(inset, inset, width - inset, height - inset)
        // A progress of 0.25 sweeps 90 degrees, from the top to the right-hand side.
        canvas.drawArc(oval, -90f, 360 * progress, false, paint)
    }
}
