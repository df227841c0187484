/*
 * Draws a filled circle at the centre of the view whose radius pulses from half the start size up
 * to half the end size and back, once per second, without end. The animator feeds each new radius
 * to onAnimationUpdate, which invalidates the view so that onDraw repaints. The pulse runs only
 * while the animate flag is set and the view is visible. setAnimate and visibility changes both go
 * through updateAnimation to decide that. When it is turned off while still visible, the current
 * pulse plays to its repeat point before it stops, but hiding the view stops it at once.
 */
package com.calravel.pma.feature.messagerecording.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.calravel.R

class AnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), ValueAnimator.AnimatorUpdateListener {

    private var animate = false
    private var backgroundPaint: Paint
    internal var radius = 0
    internal var animator: ValueAnimator

    init {
        val attributes = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.AudioRecordingAnimationView,
            0,
            0
        )
        try {
            // Falls back to the given ARGB color when arvColor is not set in the layout.
            backgroundPaint = createPaint(attributes.getColor(R.styleable.AudioRecordingAnimationView_arvColor, 0x77ff3300.toInt()))

            // The attributes give diameters, so they are halved into radii: a start size of 40px
            // and an end size of 100px pulse between radii 20 and 50.
            animator = createAnimator(
                attributes.getDimensionPixelOffset(R.styleable.AudioRecordingAnimationView_arvStartSize, 0) / 2,
                attributes.getDimensionPixelOffset(R.styleable.AudioRecordingAnimationView_arvEndSize, 0) / 2
            )
        } finally {
            // Recycling in finally releases the TypedArray even if reading an attribute throws.
            attributes.recycle()
        }
    }

    private companion object {
        private const val PERIOD_MS = 1 * 1000L


        fun createAnimator(startRadius: Int, endRadius: Int): ValueAnimator {
            // Running start→end→start within one duration means each repeat begins at the start
            // radius, so a cancel at a repeat boundary leaves the circle at its smallest.
            val animator: ValueAnimator = ValueAnimator.ofInt(startRadius, endRadius, startRadius)
                .setDuration(PERIOD_MS)
            animator.repeatCount = ValueAnimator.INFINITE

            return animator
        }

        fun createPaint(color: Int): Paint {
            return Paint().apply {
                this.color = color
            }
        }
    }



    override fun onAnimationUpdate(animation: ValueAnimator) {
        val newRadius = animation.animatedValue as Int
        // Skips redrawing on frames where the integer radius did not change.
        if (radius == newRadius) {
            return
        }
        radius = newRadius
        invalidate()
    }

    fun setAnimate(animate: Boolean) {
        this.animate = animate
        // isShown is true only when this view and all its ancestors are visible and it is attached
        // to a window.
        updateAnimation(isShown)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        updateAnimation(visibility == VISIBLE)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawCircle(
            (width shr 1).toFloat(),
            (height shr 1).toFloat(),
            radius.toFloat(),
            backgroundPaint
        )
    }

    private fun updateAnimation(viewIsVisible: Boolean) {
        if (animate && viewIsVisible) {
            if (animator.isStarted.not()) {
                animator.start()
                // The update listener is attached only on a fresh start and is removed again in
                // the cancel callback below.
                animator.addUpdateListener(this)
            }
        } else {
            if (animator.isStarted) {
                if (viewIsVisible) {
                    // This stops gently: at the next repeat the animation cancels itself, and
                    // onAnimationCancel clears the circle and detaches all listeners so that a
                    // later start begins cleanly.
                    animator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {
                            animation.cancel()
                        }

                        override fun onAnimationEnd(animation: Animator) {
                        }

                        override fun onAnimationCancel(animation: Animator) {
                            radius = 0
                            invalidate()
                            animator.removeAllUpdateListeners()
                            animator.removeAllListeners()
                        }

                        override fun onAnimationStart(animation: Animator) {
                        }
                    })
                } else {
                    //not visible, stop the animation right away
                    animator.cancel()
                    // The radius is reset so that the view does not redraw a stale circle when it
                    // is shown again.
                    radius = 0
                    invalidate()
                }
            }
        }
    }

}
