/*
 * FrameLayout that flashes its border. scheduleBackgroundAnimator() sets the shared
 * BlueBackgroundDrawable stroke to its reset color, waits two seconds, animates the stroke between
 * two ARGB values, and then clears it to transparent. Each constructor installs the drawable as
 * the background and attaches the interpolator, evaluator and listeners to the single animator,
 * and only one constructor runs per instance. Detaching from the window or becoming non-visible
 * cancels the animator, and cancelling also leaves the stroke transparent, so no outline stays on
 * screen.
 */
package com.lorvonix.biz.shortdistance.biz.home.recyclerview.layout

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import com.lorvonix.biz.shortdistance.view.animator.CubicBezierInterpolator
import com.lorvonix.lib.util.DensityUtil

class CargoItemLayout : FrameLayout {

    companion object {
        const val TAG = "CargoItemLayout"
    }

    /**
     * Yields Int colors from the first value to the second. The first value is the opaque form of
     * the color that BlueBackgroundDrawable.reset() sets, so the animation starts without a jump.
     * The second value is the opaque form of the drawable's initial stroke color.
     */
    private val mBackgroundAnimator: ValueAnimator = ObjectAnimator.ofArgb(
        Color.parseColor("#ffd8e6fc"), Color.parseColor("#ffffffff")
    )

    /**
     * Built from dp values when the object is created: a 4dp corner radius and a 5dp stroke width,
     * both in pixels. Property initializers run after the super call and before the constructor
     * bodies, so each body can assign this drawable as the background.
     */
    internal val mBackgroundDrawable = BlueBackgroundDrawable(
        DensityUtil.dip2px(context, 4f).toFloat(),
        DensityUtil.dip2px(context, 5f)
    )

    /**
     * All three constructors repeat the same wiring, so a change to the animator setup must be
     * made in each of them.
     */
    constructor(context: Context) : super(context) {
        background = mBackgroundDrawable
        mBackgroundAnimator.interpolator = CubicBezierInterpolator.easeOut()
        mBackgroundAnimator.setEvaluator(ArgbEvaluator())
        mBackgroundAnimator.addUpdateListener { animation ->
            val color = animation.animatedValue as? Int ?: 0
            mBackgroundDrawable.updateStrokeColor(color)
        }
        mBackgroundAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            // Ending and cancelling both leave the stroke transparent instead of at the last
            // animated color, so the outline disappears after each run.
            override fun onAnimationEnd(animation: Animator?) {
                mBackgroundDrawable.updateStrokeColor(Color.TRANSPARENT)
            }

            override fun onAnimationCancel(animation: Animator?) {
                mBackgroundDrawable.updateStrokeColor(Color.TRANSPARENT)
            }

            override fun onAnimationStart(animation: Animator?) {

            }
        })

    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        background = mBackgroundDrawable
        mBackgroundAnimator.interpolator = CubicBezierInterpolator.easeOut()
        mBackgroundAnimator.setEvaluator(ArgbEvaluator())
        mBackgroundAnimator.addUpdateListener { animation ->
            val color = animation.animatedValue as? Int ?: 0
            mBackgroundDrawable.updateStrokeColor(color)
        }
        mBackgroundAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                mBackgroundDrawable.updateStrokeColor(Color.TRANSPARENT)
            }

            override fun onAnimationCancel(animation: Animator?) {
                mBackgroundDrawable.updateStrokeColor(Color.TRANSPARENT)
            }

            override fun onAnimationStart(animation: Animator?) {

            }
        })
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        background = mBackgroundDrawable
        mBackgroundAnimator.interpolator = CubicBezierInterpolator.easeOut()
        mBackgroundAnimator.setEvaluator(ArgbEvaluator())
        mBackgroundAnimator.addUpdateListener { animation ->
            val color = animation.animatedValue as? Int ?: 0
            mBackgroundDrawable.updateStrokeColor(color)
        }
        mBackgroundAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                mBackgroundDrawable.updateStrokeColor(Color.TRANSPARENT)
            }

            override fun onAnimationCancel(animation: Animator?) {
                mBackgroundDrawable.updateStrokeColor(Color.TRANSPARENT)
            }

            override fun onAnimationStart(animation: Animator?) {

            }
        })
    }


    /**
     * Restarts the outline highlight. Cancelling first stops a running or still-delayed run. The
     * cancel callbacks set the stroke to transparent, so reset() must come after cancel() for the
     * reset color to show during the delay.
     */
    fun scheduleBackgroundAnimator() {
        Log.d(TAG, "scheduleBackgroundAnimator: ")
        mBackgroundAnimator.cancel()
        mBackgroundDrawable.reset()
        // The delay is in milliseconds: the stroke holds the reset color for 2 s, then animates
        // over the animator's default duration.
        mBackgroundAnimator.startDelay = 2000
        mBackgroundAnimator.start()
    }


    override fun onDetachedFromWindow() {
        Log.d(TAG, "onDetachedFromWindow: ")
        super.onDetachedFromWindow()
        // Runs after super, so a removed or recycled row stops animating and shows no outline.
        reset()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        Log.d(TAG, "onVisibilityChanged: ")
        super.onVisibilityChanged(changedView, visibility)
        // This callback also fires when an ancestor's visibility changes, because changedView may
        // be a parent. Any state other than VISIBLE, whether INVISIBLE or GONE, stops the
        // highlight.
        if (visibility != View.VISIBLE) {
            reset()
        }
    }

    /**
     * The explicit transparent color covers the case where the animator never started: cancel()
     * then fires no callback, and the reset color would otherwise stay visible.
     */
    private fun reset() {
        mBackgroundAnimator.cancel()
        mBackgroundDrawable.updateStrokeColor(Color.TRANSPARENT)
    }

}
