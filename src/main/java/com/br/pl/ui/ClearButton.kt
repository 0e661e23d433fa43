/*
 * A view that slides open and closed: tapping it while collapsed moves its root's left edge left
 * by the label's text width plus 6dp to reveal the label, and tapping it again while expanded
 * notifies the listener and slides back. deletAllBtnStatus tracks the state: "anim" while moving,
 * "ready" once expanded, and empty after shrinking. While expanded, the view registers with
 * CGlobal so that a touch release anywhere can collapse it. Each frame places the views directly
 * with layout() and does not change their layout params.
 */
package com.br.pl.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.br.pl.R
import com.br.pl.base.CGlobal
import com.br.pl.base.DensityUtil
import com.br.pl.utils.AnimUtils

class ClearButton : RelativeLayout, CGlobal.GlobalDispatchTouchListener {

    private lateinit var mRoot: ViewGroup
    private lateinit var mLabelTv:TextView
    private lateinit var mIconIv:ImageView

    constructor(context: Context?) : super(context) {
        View.inflate(context, R.layout.clear_btn_layout, this)
        mRoot = findViewById(R.id.clear_btn_root)
        mLabelTv = findViewById(R.id.clear_btn_tv)
        mIconIv = findViewById(R.id.clear_btn_icon)
        layoutParams = MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        mRoot.setOnClickListener {
           // Taps during an animation are dropped, so a second expand or shrink cannot start from
           // half-moved bounds.
           if (deletAllBtnStatus == "anim"){
               return@setOnClickListener
           }
            if (isExpand) {
                //clear
                mListener?.onClearClick(this)
                shrink()
            } else {
                expand()
            }
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.clear_btn_layout, this)
        mRoot = findViewById(R.id.clear_btn_root)
        mLabelTv = findViewById(R.id.clear_btn_tv)
        mIconIv = findViewById(R.id.clear_btn_icon)
        layoutParams = MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        mRoot.setOnClickListener {
            if (deletAllBtnStatus == "anim"){
                return@setOnClickListener
            }
            if (isExpand) {
                //clear
                mListener?.onClearClick(this)
                shrink()
            } else {
                expand()
            }
        }
    }

    fun setIcon(drawable: Drawable) {
    }

    /**
     * "anim" blocks taps, "ready" means expanded and allows an outside touch to collapse the view,
     * and empty means collapsed and idle.
     */
    internal var deletAllBtnStatus = ""
    internal var isExpand = false
    private fun shrink() {
        deletAllBtnStatus = "anim"
        // Outside touches are watched only while expanded.
        CGlobal.removeGlobalDispatchTouchListener(this)
        // The width is measured fresh from the current text each time. For example, a 100px label
        // plus 6dp at density 2 gives 112px.
        val textWidth = mLabelTv.paint.measureText(mLabelTv.text.toString()) + DensityUtil.dip2px(context,6f)
        val l = mRoot.left
        val t = mRoot.top
        val b = mRoot.bottom
        val r = mRoot.right

        val L = l + textWidth
        val tt = mLabelTv.left
        val tr = mLabelTv.right
        val tl = tr - textWidth
        val th = mLabelTv.top
        val tb = mLabelTv.bottom

        AnimUtils.ValueAnim(300, object : AnimUtils.ValueListener {
            override fun onUpdate(curval: Float) {

                // At curval 0 the root's left edge stays at l, and at curval 1 it reaches L, which
                // is textWidth to the right.
                var rVal = l + (L - l) * curval
                mRoot.layout(rVal.toInt(), t, r, b)

                // The label's right edge is interpolated from tr down to tl, which is one
                // textWidth to its left.
                var trVal = tr + (tl - tr) * curval
                mLabelTv.layout(tt, th, trVal.toInt(), tb)

            }

            override fun onComplete() {
                // isExpand is cleared only here, so a tap arriving before this point still sees
                // the view as expanded. The status guard drops that tap.
                deletAllBtnStatus = ""
                isExpand = false
            }
        })
    }

    private fun expand() {
        deletAllBtnStatus = "anim"
        var textWidth = mLabelTv.paint.measureText(mLabelTv.text.toString()) + DensityUtil.dip2px(context,6f)
        val tl = mLabelTv.left
        val tt = mLabelTv.top
        val tb = mLabelTv.bottom
        val tr = mLabelTv.right

        val l = mRoot.left
        val r = mRoot.right
        val t = mRoot.top
        val b = mRoot.bottom

        // Starting from a left edge of 500 with a textWidth of 112, the root grows left to 388.
        var L = l - textWidth;

        AnimUtils.ValueAnim(300, object : AnimUtils.ValueListener {
            override fun onUpdate(curval: Float) {
                var rVal = l + (L - l) * curval
                mRoot.layout(rVal.toInt(), t, r, b)
                // The label's right edge is set to its full widened value on every frame and is
                // not interpolated.
                var trVal = tr + textWidth
                mLabelTv.layout(tl, tt, trVal.toInt(), tb)
            }
            override fun onComplete() {
                deletAllBtnStatus = "ready"
                isExpand = true
                // The listener is added only after expansion ends, so the release of the tap that
                // opened the view is not seen here.
                CGlobal.addGlobalDispatchTouchListener(this@ClearButton)
            }
        })
    }

    override fun onGlobalDispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP) {
            // After 20 ms the status is checked again. If a tap on the button has started shrink()
            // in the meantime, the status is "anim" and this collapse is skipped.
            postDelayed(object : java.lang.Runnable {
                override fun run() {
                    if (deletAllBtnStatus == "ready") {
                        shrink()
                        CGlobal.removeGlobalDispatchTouchListener(this@ClearButton)
                    }
                }
            }, 20)
        }
        // false is returned in every case.
        return false
    }

    private var mListener:OnClearListener?=null;
    interface OnClearListener{
        fun onClearClick(v: View)
    }

    /**
     * Only one listener is kept, and each call replaces the previous one.
     */
    fun setClearClickListener(listener: OnClearListener){
        mListener = listener
    }

    fun setLabel(label:String){
        mLabelTv.text = label
    }

}
