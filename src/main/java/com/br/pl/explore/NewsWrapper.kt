/*
 * A panel that stays hidden until its first layout and an initial top are both known, then sits at
 * that top and can be dragged up toward y 0. initTop and onSizeReady may come in either order, and
 * whichever comes later calls renderInitTop. In half mode, dispatchTouchEvent hands moves to
 * doOnMove, which shifts y and reports progress. It hands releases to doOnUp, which snaps to one
 * end and may switch to full mode. In full mode drags no longer move the panel until renderInitTop
 * brings it back.
 */
package com.br.pl.explore

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import com.br.pl.R
import com.br.pl.base.DensityUtil
import com.br.pl.base.log.LogX

import kotlin.math.abs

class NewsWrapper : FrameLayout {

    private var mDownY = 0F
    /**
     * The panel's y at the last ACTION_DOWN; the drag distance is added to it.
     */
    private var mDownTop  = -1
    /**
     * Raised position, which nothing in this class changes from 0.
     */
    private var mTargetTop = 0F  // 拖动后的目标位置
    /**
     * Receives 0 at the initial top and 1 at the raised top, after each drag or animation step.
     */
    var progressListener : ((Float) -> Unit ) ? = null
    private var mIsSizeReady = false
    /**
     * Set once a drag passes 10dp and cleared on release.
     */
    private var isMoving = false

    private var isHalfMode = true
    /**
     * Stays -1 until initTop is called.
     */
    private var mInitTopValue = -1  // 默认的Top值

    constructor(context: Context?) : super(context) {
        View.inflate(context, R.layout.ex_container_news_wrapper, this)
        visibility = View.INVISIBLE
        // Removes itself on the first layout and posts onSizeReady so it runs after that pass has
        // finished.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                post { onSizeReady() }
            }
        })
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.ex_container_news_wrapper, this)
        visibility = View.INVISIBLE
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                post { onSizeReady() }
            }
        })
    }

    /**
     * Applies the top at once if the size is known; otherwise onSizeReady applies it.
     */
    fun initTop(t: Int) {
        mInitTopValue = t
        if (mIsSizeReady) {
            LogX.e(t)
            renderInitTop()
        }
    }

    fun onSizeReady() {
        if (mInitTopValue != -1) {
            LogX.e(mInitTopValue)
            renderInitTop()
        }
        mIsSizeReady = true
    }

    /**
     * In half mode it jumps straight to the initial top. In full mode it animates there from the
     * current y over 200 ms, reports progress on each step, and restores half mode at the end.
     */
    fun renderInitTop() {
        visibility = View.VISIBLE
        if (!isHalfMode) {
            val animator = ValueAnimator.ofFloat(y, mInitTopValue.toFloat())
            animator.duration = 200
            animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator?) {
                    val value = animation!!.animatedValue as Float
                    y = value
                    updateNewsHeaderProgress()
                }
            })
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    animator.removeAllUpdateListeners()
                    animator.removeAllListeners()
                    isHalfMode = true
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }

            })
            animator.start()
        } else {
            y = mInitTopValue.toFloat()
        }
    }

    /**
     * Down records the start point and always claims the gesture. A move that doOnMove used
     * returns false without reaching children. Up and outside both end the drag: a half-mode drag
     * past 10dp snaps without the release reaching children, while any other release also reaches
     * them.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when(ev.action) {
            MotionEvent.ACTION_DOWN -> {
                mDownY = ev.rawY
                mDownTop = y.toInt()
                super.dispatchTouchEvent(ev)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (doOnMove(ev)) {
                    return false
                }
                super.dispatchTouchEvent(ev)
                return true
            }
            MotionEvent.ACTION_OUTSIDE -> {
                if (isMoving && isHalfMode) {
                    doOnUp(ev)
                    return false
                } else {
                    doOnUp(ev)
                    super.dispatchTouchEvent(ev)
                    return true
                }
            }
            // Falls through to the release handling below the when block.
            MotionEvent.ACTION_UP -> {}
            else -> {
                super.dispatchTouchEvent(ev)
                return true
            }
        }
        if (isMoving && isHalfMode) {
            doOnUp(ev)
            return false
        } else {
            doOnUp(ev)
            super.dispatchTouchEvent(ev)
            return true
        }
    }

    private fun doOnMove(ev: MotionEvent) : Boolean {
        // 滚动范围只在HalfMode触发
        if (isHalfMode) {
            // 滚动
            val dy = ev.rawY - mDownY
            // Only a drag longer than 10dp sets isMoving, which decides whether the release
            // reaches children.
            if (abs(dy) > DensityUtil.dip2px(context, 10F)) {
                isMoving = true
            }
            // Example: down at y 1000 with initial top 1000 and the finger moved up 300px gives
            // targetY 700, so y becomes 700. A targetY of 1000 or more leaves y unchanged, and 0
            // or less pins y to mTargetTop.
            val targetY = (mDownTop + dy).toInt()
            if (targetY > 0) {
                if (targetY < mInitTopValue) {
                    this@NewsWrapper.y = targetY.toFloat()
                    updateNewsHeaderProgress()
                    return true
                } else {
                    return false
                }
            } else {
                this@NewsWrapper.y = mTargetTop
                updateNewsHeaderProgress()
                return false
            }
        }
        return false
    }

    private fun updateNewsHeaderProgress() {
        // Example with initial top 1000 and y 250: progress is 1 - 250/1000 = 0.75.
        val progress = 1 - (y - mTargetTop) / (mInitTopValue - mTargetTop)
        progressListener?.invoke(progress)
    }

    /**
     * Returns y to the initial top if it is greater than 70% of it, otherwise raises it to
     * mTargetTop. With initial top 1000, a release at 800 goes back to 1000 and one at 600 goes to
     * 0. In full mode it only clears isMoving.
     */
    private fun doOnUp(ev: MotionEvent) : Boolean {
        isMoving = false
        if (isHalfMode) {
            var target = mTargetTop
            LogX.e(y, mInitTopValue)
            if (y > mInitTopValue * 0.7) {
                target = mInitTopValue.toFloat()
            }
            val animator = ValueAnimator.ofFloat(y, target)
            animator.duration = 200
            animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator?) {
                    val value = animation!!.animatedValue as Float
                    y = value
                    updateNewsHeaderProgress()
                }
            })
            animator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    animator.removeAllUpdateListeners()
                    animator.removeAllListeners()
                    // Only a snap to the raised top switches to full mode.
                    if (target == mTargetTop) {
                        setToFullMode()
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }

            })
            animator.start()
            return true
        } else {
            return false
        }
    }

    private fun setToFullMode() {
        isHalfMode = false
    }

}
