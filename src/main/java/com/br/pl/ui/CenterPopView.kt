/*
 * A modal alert that sits in a ViewWindow. The two show helpers build or take a ConfirmVo, attach
 * a result listener and pass a new CenterPopView to ViewWindowManager. onCreate inflates the
 * layout and wires the click targets. Its container stays invisible until the first layout pass,
 * and then the backdrop fades in. onShow reads the lateinit views set in initView, so it depends
 * on onCreate having run first. The sure and cancel buttons report to the listener and close at
 * once. Tapping the outer area or pressing back runs a fade-and-slide-out, and only when canCancel
 * is set.
 */
package com.br.pl.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import com.br.pl.R
import com.br.pl.base.DensityUtil
import com.br.pl.base.log.LogX
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager

/**
 * Description：alert框
 */
@SuppressLint("ViewConstructor")
class CenterPopView(
    context: Context,
    val mData: ConfirmVo
) : ViewWindow(
    context
), View.OnClickListener {

    /**
     * Parcelable holder of the dialog settings. The parcel constructor must read the four strings
     * and then the three flag bytes in exactly the order writeToParcel writes them, so any change
     * on one side must be mirrored on the other.
     */
    class ConfirmVo() : Parcelable {
        constructor(parcel: Parcel) : this() {
            title = parcel.readString()
            content = parcel.readString()
            cancelBtnLabel = parcel.readString()
            sureBtnLabel = parcel.readString()
            // Each boolean travels as a single byte, and any nonzero byte reads back as true.
            showCancelBtn = parcel.readByte() != 0.toByte()
            showSureBtn = parcel.readByte() != 0.toByte()
            canCancel = parcel.readByte() != 0.toByte()
        }

        /**
         * 提示标题
         */
        var title: String? = ""

        /**
         * 提示内容
         */
        var content = ""

        /**
         * 取消按钮文案
         */
        var cancelBtnLabel = ""

        /**
         * 确认按钮文案
         */
        var sureBtnLabel = ""

        /**
         * 展示取消按钮
         */
        var showCancelBtn = true

        /**
         * 展示确认按钮
         */
        var showSureBtn = true

        /**
         * 是否可以关闭
         */
        var canCancel = true

        /**
         * Writes the fields in the same order the parcel constructor reads them: title, content,
         * cancelBtnLabel, sureBtnLabel, then showCancelBtn, showSureBtn and canCancel as bytes 1
         * or 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(content)
            parcel.writeString(cancelBtnLabel)
            parcel.writeString(sureBtnLabel)
            parcel.writeByte(if (showCancelBtn) 1 else 0)
            parcel.writeByte(if (showSureBtn) 1 else 0)
            parcel.writeByte(if (canCancel) 1 else 0)
        }

        /**
         * Returns 0 because the parcel holds only strings and bytes and no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR gives the class the static CREATOR field that Parcelable
         * unmarshalling looks up.
         */
        companion object CREATOR : Parcelable.Creator<ConfirmVo> {
            override fun createFromParcel(parcel: Parcel): ConfirmVo {
                return ConfirmVo(parcel)
            }

            override fun newArray(size: Int): Array<ConfirmVo?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {

        /**
         * Builds a ConfirmVo with its defaults, so both buttons are shown, the dialog is
         * cancellable and the button labels are empty, which keeps the layout's own button text.
         */
        fun show(
            root: Context, title: String?,
            promptContent: String,
            listener: PopWindowResultListener
        ) {
            val vo = ConfirmVo()
            vo.title = title
            vo.content = promptContent
            show(root, vo, listener)
        }

        /**
         * The listener is set before the window is shown because onClickSure and onClickCancel
         * dereference it with !!.
         */
        fun show(root: Context, confirmVo: ConfirmVo, listener: PopWindowResultListener) {
            val view: CenterPopView = CenterPopView(root, confirmVo)
            view.mListener = listener
            ViewWindowManager.showViewWindow(root, view)
        }
    }

    private lateinit var mMain: View
    private lateinit var mConainer: LinearLayout
    private lateinit var mCancel: LinearLayout
    private lateinit var mSure: LinearLayout
    private lateinit var mtitle: TextView
    private lateinit var mContent: TextView
    private lateinit var mBg: View

    private lateinit var mCancelBtn: TextView
    private lateinit var mSureBtn: TextView

    /**
     * Copied from mData.canCancel in onShow and checked by onClick and onBackPressed; it stays
     * true until onShow runs.
     */
    private var canCancel = true

    private var mListener: PopWindowResultListener? = null

    override fun onCreate() {
        super.onCreate()
        // Passing this as the root attaches the inflated layout to this view, which is why
        // initView can also call findViewById on this.
        val contentView = View.inflate(context, R.layout.center_popwindow_view, this)
        initView(contentView)
    }

    override fun onShow() {
        // TextUtils.isEmpty treats null and "" alike, so either value hides the title.
        if (!TextUtils.isEmpty(mData.title)) {
            mtitle.text = mData.title
            mtitle.visibility = View.VISIBLE
        } else {
            mtitle.visibility = View.GONE
        }
        val content = mData.content
        if (!TextUtils.isEmpty(content)) {
            // Uses the FROM_HTML_MODE_LEGACY overload on API 24 and above, and the single-argument
            // form below that.
            val htmlText =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                    content,
                    Html.FROM_HTML_MODE_LEGACY
                ) else Html.fromHtml(content)
            // Lets links inside the HTML content respond to taps.
            mContent.movementMethod = LinkMovementMethod.getInstance()
            mContent.text = htmlText
            mContent.visibility = View.VISIBLE
        } else {
            mContent.visibility = View.GONE
        }

        canCancel = mData.canCancel

        // An empty label leaves whatever text the layout already gives the button.
        if (!TextUtils.isEmpty(mData.cancelBtnLabel)) {
            mCancelBtn.text = mData.cancelBtnLabel
        }

        if (!TextUtils.isEmpty(mData.sureBtnLabel)) {
            mSureBtn.text = mData.sureBtnLabel
        }

        // Visibility is only ever set to GONE here and never back to VISIBLE, so a shown button
        // keeps the visibility the layout gives it.
        if(!mData.showCancelBtn) {
            mCancelBtn.visibility = View.GONE
        }

        if(!mData.showSureBtn) {
            mSureBtn.visibility = View.GONE
        }

        LogX.e("show")
    }

    private fun initView(contentView: View) {
        mMain = contentView.findViewById(R.id.ll_popWindow)
        mMain.setOnClickListener(this)
        mConainer = findViewById(R.id.alert_main)
        mtitle = contentView.findViewById(R.id.tv_alert_window_title)
        mContent = contentView.findViewById(R.id.tv_alert_window_content)
        mSure = contentView.findViewById(R.id.ll_pop_sure)
        mBg = findViewById(R.id.alert_bg)
        mSure.setOnClickListener(this)
        mCancel = contentView.findViewById(R.id.ll_pop_cancel)
        mCancel.setOnClickListener(this)

        mCancelBtn = findViewById(R.id.pop_cancel_btn)
        mSureBtn = findViewById(R.id.pop_sure_btn)

        // hidden until the first layout pass, then faded in
        mConainer.visibility = View.INVISIBLE
        // The listener removes itself after its first call, so animShow runs once; if it stayed,
        // every later layout pass would restart the fade.
        mConainer.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                animShow()
                mConainer.viewTreeObserver.removeOnGlobalLayoutListener(
                    this
                )
            }
        })
    }


    /**
     * Animates a value from 0 to 1. On each frame the container is made visible and the backdrop
     * alpha is set to 0.4 times the value, so at a value of 0.5 the alpha is 0.2. Both kinds of
     * listener are removed when the animation ends.
     */
    private fun animShow() {
        LogX.e("anim show")
        val anim = ValueAnimator.ofFloat(0.0f, 1.0f)
        val startH = mConainer.height.toFloat()
        val winH = mMain.height.toFloat()
        val startY = mConainer.y
        val endH = mConainer.height.toFloat()
        val winY = DensityUtil.dip2px(context, 10.0f).toFloat()
        anim.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator ->
            val value = animation.animatedValue as Float
            mConainer.visibility = View.VISIBLE
            mBg.alpha = 0.4f * value
        })
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                anim.removeAllUpdateListeners()
                anim.removeAllListeners()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        anim.start()
    }


    /**
     * Sure and cancel always act. A tap on mMain dismisses the dialog only when canCancel is true,
     * and any other view is ignored.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            if (v == mSure) {
                onClickSure()
            } else if (v == mCancel) {
                onClickCancel()
            } else if (v == mMain && canCancel) {
                animHide()
            }
        }
    }


    /**
     * Runs from 1 to 0, scaling the backdrop from its current alpha down to 0 while moving the
     * container from startY to winH. For example, with startY 300 and winH 1000, a value of 0.5
     * gives y = 300 + 700 × 0.5 = 650. close() runs only once the animation ends.
     */
    private fun animHide() {
        val anim = ValueAnimator.ofFloat(1.0f, 0.0f)
        val startAlpha = mBg.alpha
        val startH = mConainer.height.toFloat()
        val winH = mMain.height.toFloat()
        val startY = mConainer.y
        anim.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation: ValueAnimator ->
            val value = animation.animatedValue as Float
            mBg.alpha = startAlpha * value
            mConainer.y = startY + (winH - startY) * (1 - value)
        })
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                anim.removeAllUpdateListeners()
                anim.removeAllListeners()

                close()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        anim.start()
    }

    /**
     * Notifies the listener and then closes right away without animating, whatever canCancel is
     * set to.
     */
    private fun onClickSure() {
        mListener!!.onPopSure()
        close()
    }

    private fun onClickCancel() {
        mListener!!.onPopCancel()
        close()
    }

    /**
     * Returns true whether or not it hides the dialog. When canCancel is false, only the sure and
     * cancel buttons lead to close().
     */
    override fun onBackPressed(): Boolean {
        if (canCancel) {
            animHide()
        }
        return true
    }

    /**
     * Receives the button result; each button press calls exactly one of these two methods.
     */
    interface PopWindowResultListener {
        fun onPopSure()

        fun onPopCancel()
    }
}
