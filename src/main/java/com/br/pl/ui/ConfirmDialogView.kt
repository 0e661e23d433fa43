/*
 * Shows a confirmation popup as a ViewWindow whose content slides up from the bottom over a
 * dimming background. The companion show passes a ConfirmVo and a listener as constructor args.
 * onCreate inflates and binds the views and waits for the first layout before animating in. onShow
 * reads the args to set texts and visibility. The sure and cancel buttons notify the listener and
 * close at once, while a backdrop tap or back press slides the popup out only when canCancel is
 * set.
 */
package com.br.pl.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import com.br.pl.R
import com.br.pl.base.DensityUtil
import com.br.pl.base.log.LogX
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager

class ConfirmDialogView(context: Context, vararg args: Any?):ViewWindow(context,*args), View.OnClickListener {
	private var canCancel=true;
	
	override fun onCreate() {
		super.onCreate()
		val view=View.inflate(getContext(),R.layout.popwindow_view,this)
		initView(view)
	}

	/**
	 * View 显示
	 */
	override fun onShow() {
		super.onShow()
		// Args must be ordered as ConfirmVo then listener, as the companion show passes them; any
		// other order fails these casts.
		val vo = getArgs()[0] as ConfirmVo
		if (!TextUtils.isEmpty(vo.title)) {
			mtitle.setText(vo.title)
			mtitle.visibility = View.VISIBLE
		}else {
			mtitle.visibility = View.GONE
		}
		val content = vo.content
		if (!TextUtils.isEmpty(content)) {
			// Content is parsed as HTML, so tags in it are rendered as markup.
			mContent.setText(Html.fromHtml(content))
			mContent.visibility = View.VISIBLE
		}else {
			mContent.visibility = View.GONE
		}
		mListener = getArgs()[1] as PopWindowResultListener
		canCancel = vo.canCancel
		// An empty label leaves the button's text from the layout in place.
		if (!TextUtils.isEmpty(vo.cancelBtnLabel))
			mCancelBtn.setText(vo.cancelBtnLabel)
		if (!TextUtils.isEmpty(vo.sureBtnLabel))
			mSureBtn.setText(vo.sureBtnLabel)

		// These calls only hide buttons and never make them visible again.
		if (!vo.showCancelBtn)
			mCancelBtn.visibility = View.GONE
		if (!vo.showSureBtn)
			mSureBtn.visibility = View.GONE
		LogX.e("show")
	}
	private var mListener: PopWindowResultListener?=null
	private lateinit var mtitle:TextView
	private lateinit var mContent:TextView
	private lateinit var mSure:LinearLayout
	private lateinit var mCancel:LinearLayout
	private lateinit var mMain:View
	private lateinit var mConainer:LinearLayout
	private lateinit var mBg:View
	private lateinit var mCancelBtn:TextView
	private lateinit var mSureBtn:TextView
	private fun initView(view: View) {
		mMain = view.findViewById(R.id.ll_popWindow)
		mMain.setOnClickListener(this)
		mConainer = findViewById(R.id.alert_main)
		mtitle = view.findViewById(R.id.tv_alert_window_title)
		mContent = view.findViewById(R.id.tv_alert_window_content)
		mSure = view.findViewById(R.id.ll_pop_sure)
		mBg = findViewById(R.id.alert_bg)
		mSure.setOnClickListener(this)
		mCancel = view.findViewById(R.id.ll_pop_cancel)
		mCancel.setOnClickListener(this)
		mCancelBtn = findViewById(R.id.pop_cancel_btn)
		mSureBtn = findViewById(R.id.pop_sure_btn)
		// INVISIBLE rather than GONE keeps the container measured, so its height is known when
		// animShow runs.
		mConainer.visibility = View.INVISIBLE
		//等待主View布局完成之后显示动画
		mConainer.viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
			override fun onGlobalLayout() {
				animShow()
				// Removing the listener makes the slide-in run once rather than on every later
				// layout pass.
				mConainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
			}

		})
	}

	/**
	 * 开始动画
	 */
	private fun animShow() {
		LogX.e("anim show")
		// For example, with winH 1920, a height of 600 and 10dp equal to 30px, y moves from 1920
		// to 1290 and the background alpha goes from 0 to 0.4; halfway, y is 1605 and alpha is
		// 0.2.
		val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
		//一开始的平移距离  就是布局自己的高度
		val selfHeigth = mConainer.height
		//完全显示的距离
		val winH = mMain.height

		//一开始把y轴放在不显示的位置
		mConainer.y = winH.toFloat()

		//获取一开始y轴的值
		val startY = mConainer.y
		//完全显示时的y轴的值
		val tarY = winH.toFloat() - selfHeigth - DensityUtil.dip2px(getContext(), 10f)
		//动画刷新时获取到的值施加在父布局上
		animator.addUpdateListener { animation ->
			//临时对象
			val fraction = animation.animatedValue as Float
			//显示父布局
			mConainer.visibility = View.VISIBLE
			//背景刷新透明
			val aph = 0.4f * fraction
			mBg.alpha = aph
			//y轴渐变施加到父布局上
			mConainer.y = startY + (tarY - startY) * fraction
		}
		animator.addListener(object : Animator.AnimatorListener {
			override fun onAnimationRepeat(animation: Animator?) {}

			override fun onAnimationEnd(animation: Animator?) {
				// Both listener sets are cleared once the animation finishes.
				animator.removeAllUpdateListeners()
				animator.removeAllListeners()
			}

			override fun onAnimationCancel(animation: Animator?) {}

			override fun onAnimationStart(animation: Animator?) {}

		})
		animator.start()
	}

	override fun onClick(v: View?) {
		if (v != null) {
			when (v) {
				mSure -> {
					onClickSure()
				}
				mCancel -> {
					onClickCancel()
				}
				// A tap on the backdrop does nothing when canCancel is false.
				mMain -> if (canCancel) {
					animHide()
				}
			}
		}
	}

	/**
	 * Reverses from the current y and alpha, so the popup drops to winH and fades to 0 before
	 * close. For example, with startY 1290, winH 1920 and a starting alpha of 0.4, halfway gives y
	 * 1605 and alpha 0.2.
	 */
	private fun animHide() {
		//开启动画移除窗口
		val anim = ValueAnimator.ofFloat(1.0f, 0.0f)

		//mConainer下降到看不见离开屏幕
		val startAlpha = mBg.alpha

		//获取窗口本身的高度
		val selfHeight = mConainer.height

		//获取窗口整个屏幕的高度
		val winH = mMain.height
		//mConainer开始位置
		val startY = mConainer.y

		//动画刷新时获取到的值施加在父布局上
		anim.addUpdateListener { animation ->
			//获取临时值
			val fraction = animation.animatedValue as Float
			//刷新透明度
			mBg.alpha = startAlpha * fraction
			//刷新Y轴位置
			mConainer.y = startY + (winH - startY) * (1 - fraction)
		}
		anim.addListener(object : Animator.AnimatorListener {
			override fun onAnimationRepeat(animation: Animator?) {}

			override fun onAnimationEnd(animation: Animator?) {
				anim.removeAllUpdateListeners()
				anim.removeAllListeners()
				close()
			}

			override fun onAnimationCancel(animation: Animator?) {}

			override fun onAnimationStart(animation: Animator?) {}

		})
		anim.start()
	}

	/**
	 * 点击确认
	 */
	private fun onClickSure() {
		// mListener is only set in onShow, so this click relies on onShow having run first.
		mListener!!.onPopSure()
		close()
	}

	/**
	 * 点击返回
	 */
	private fun onClickCancel() {
		// Unlike a backdrop tap, this always closes, whatever canCancel is.
		mListener!!.onPopCancel()
		close()
	}

	override fun onBackPressed(): Boolean {
		if (canCancel) {
			animHide()
		}
		// The back press is always consumed, even when canCancel blocks closing.
		return true
	}

	/**
	 * An empty title or content hides that view, and empty labels keep the layout's text.
	 */
	class ConfirmVo{
		var title: String?=""
		var content:String=""
		var cancelBtnLabel:String=""
		var sureBtnLabel:String=""
		var showCancelBtn:Boolean=true
		var showSureBtn:Boolean=true

		//是否能够取消
		var canCancel = true
	}
	companion object {
		/**
		 * @param title     输入大标题
		 * @param promptContent   输入内容
		 * @param listener  回调接口
		 */
		fun show(context: Context, title: String?, promptContent: String, listener: PopWindowResultListener) {
			val vo= ConfirmVo()
			vo.title = title
			vo.content = promptContent
			// Other fields keep their defaults, so both buttons show and the popup can be
			// cancelled.
			show(context,vo,listener)
		}
		fun show(
			context: Context,
		confirmVo: ConfirmVo, listener: PopWindowResultListener) {
			ViewWindowManager.showViewWindow(context, ConfirmDialogView(context, confirmVo,listener))
		}
	}
	//点击确认或者返回时的接口回调
	interface PopWindowResultListener {
		fun onPopSure()

		fun onPopCancel()
	}
}
