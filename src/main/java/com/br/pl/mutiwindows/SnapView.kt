/*
 * Shows one browser tab as a card in a tab switcher, with its snapshot, icon, title, an active
 * marker and a close button, and reports taps and swipes to a TabActionListener. On touch down,
 * dispatchTouchEvent records where and when the press started, brings the card to the front and
 * tells the listener it is selected. The parent then forwards move and up events through
 * onParentMove and onParentUp, which drag the card vertically and fade it. On release, a card that
 * has faded enough is closed, and any other card slides back. Cards must be built with create so
 * that setData runs before getData, onClick or onUp read the lateinit mTab.
 */
package com.br.pl.mutiwindows

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.br.pl.R

class SnapView : RelativeLayout, View.OnClickListener {
    private lateinit var mImg: ImageView
    private lateinit var mIcon: ImageView
    private lateinit var mTitleTv: TextView
    private lateinit var mCloseBtn: ImageView
    private lateinit var mCurrentSign: ImageView

    private lateinit var mTab: Tab
    /**
     * mDownY is the card's own y at touch down, while mDownRawY is the finger's screen position; a
     * drag offsets the first by the change in the second.
     */
    private var mDownY: Float = 0.toFloat()
    private var mDownRawY: Float = 0.toFloat()

    /**
     * Time of the last ACTION_DOWN, which onClick compares against to tell a tap from the end of a
     * drag.
     */
    private var mDownTs: Long = 0
    private var mListener: TabActionListener? = null


    /**
     * Both constructors inflate and bind the same children but never call setData, so a card made
     * without create has no tab.
     */
    constructor(context: Context?) : super(context) {
        View.inflate(getContext(), R.layout.snap_view, this)
        mImg = findViewById(R.id.snap_img)
        mCurrentSign = findViewById(R.id.snap_current_sign)
        mIcon = findViewById(R.id.snap_icon)
        mTitleTv = findViewById(R.id.snap_title)
        mCloseBtn = findViewById(R.id.snap_close)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(getContext(), R.layout.snap_view, this)
        mImg = findViewById(R.id.snap_img)
        mCurrentSign = findViewById(R.id.snap_current_sign)
        mIcon = findViewById(R.id.snap_icon)
        mTitleTv = findViewById(R.id.snap_title)
        mCloseBtn = findViewById(R.id.snap_close)
    }

    companion object {
        /**
         * The only way to reach the private setData.
         */
        fun create(context: Context, vo: Tab): SnapView {
            val view = SnapView(context)
            view.setData(vo)
            return view;
        }
    }

    public fun setTabActionListener(listener: TabActionListener) {
        mListener = listener
    }

    /**
     * The card itself and the close button share this one click listener, so onClick tells them
     * apart by which view was clicked.
     */
    private fun setData(vo: Tab) {
        mTab = vo
        mImg.setImageBitmap(vo.getBmp())
        mIcon.setImageDrawable(vo.getIcon())
        mTitleTv.setText(vo.getTitle())
        mCloseBtn.setOnClickListener(this)
        if (vo.isActive) {
            mCurrentSign.visibility = View.VISIBLE
        } else {
            mCurrentSign.visibility = View.GONE
        }
        setOnClickListener(this)
    }


    fun getData(): Tab {
        return mTab;
    }

    /**
     * Nothing happens without a listener. For a press at 1000 ms, a click at 1250 ms (250 ms)
     * resumes the tab, while a click at 1400 ms does nothing.
     */
    override fun onClick(v: View) {
        if (mListener != null) {
            if (v == mCloseBtn) {
                mListener!!.onCloseTab(mTab)
            } else {
                // Only a short tap resumes the tab, not the end of a drag
                var triggerTs = System.currentTimeMillis() - mDownTs
                if (triggerTs < 300) {
                    mListener!!.onResumeTab(mTab)
                }


            }
        }

    }

    interface TabActionListener {
        fun onCloseTab(tab: Tab)
        fun onResumeTab(tab: Tab)
        fun onDownSelected(v: SnapView?)
    }

    /**
     * Runs before any child sees the event, so pressing the close button also records the start
     * and selects the card. The event is always passed on to the normal dispatch.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            when (it.action) {
                MotionEvent.ACTION_DOWN -> {
                    mDownRawY = it.rawY
                    mDownY = y
                    mDownTs = System.currentTimeMillis()
                    bringToFront();
                    mListener?.let { it.onDownSelected(this) };

                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * With a card height of 200, a drag of 60 gives alpha 0.7 and closes the tab, while a drag of
     * 40 gives 0.8 and animates the card back. The animated value falls from 1 to 0, moving y from
     * where it was released back to mDownY. Selection is cleared and alpha reset in both cases.
     */
    private fun onUp() {
        // Released while mostly faded out: close the tab, otherwise slide back
        if (alpha < 0.75f) {
            mListener!!.onCloseTab(mTab)
        } else {
            var animator = ValueAnimator.ofFloat(1.0f, 0.0f);
            var dif = y - mDownY
            animator.addUpdateListener { animation ->
                var fraction = animation?.getAnimatedValue() as Float
                y = mDownY + fraction * dif
            };
            animator.start()
        }
        mListener?.let { it.onDownSelected(null) };
        alpha = 1.0f;
    }

    private fun onMove(rawY: Float) {
        var dif = rawY - mDownRawY;

        y = mDownY + dif;
        // Fade out the further the view is dragged, in either direction
        if (dif > 0) {
            dif = -(rawY - mDownRawY)
        }
        // After the flip, dif is never positive, so alpha = 1 − distance/height. With a height of
        // 200, dragging 50 up or down gives 0.75.
        alpha = (height + dif) / height;
    }

    /**
     * The event is not used; the card relies on its own current y and alpha.
     */
    public fun onParentUp(event: MotionEvent) {
        onUp();
    }

    public fun onParentMove(event: MotionEvent) {
        onMove(event.rawY);
    }

}
