/*
 * A full-screen scanner window that reads QR codes with the camera and opens the decoded text in a
 * web page view. The companion show adds a new window through ViewWindowManager, but ignores calls
 * made within 2000 ms of the last one. The window stays invisible until its first layout. It then
 * asks for camera permission: if granted, it starts scanning and slides in from the right, and if
 * denied, it closes. A successful scan, the close button and the back key all slide the window out
 * to the right and then close it. Closing releases the ZXingView.
 */
package com.br.pl.ui

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.br.pl.R
import com.br.pl.base.log.LogX
import com.br.pl.base.ui.statusbar.StatusBarHeightChangeListener
import com.br.pl.base.ui.statusbar.StatusBarManager
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager
import com.br.pl.browser.view.WebPageView
import com.br.pl.permission.OnPermissionResultListener
import com.br.pl.permission.SecPermissionActivity

class ScanPopView(context: Context) : ViewWindow(context), QRCodeView.Delegate {
    companion object {
        /**
         * Shared by every instance. It holds the time in milliseconds when the last window was
         * shown, and its starting value of 0 lets the first call through.
         */
        var lastShowTs = 0L
        fun show(root: Context) {
            val ts = System.currentTimeMillis()
            // For example, a second call 1500 ms after the first returns here, while a call at
            // 2100 ms opens a new window.
            if (ts - lastShowTs < 2000) {
                return
            }
            ViewWindowManager.showViewWindow(root, ScanPopView(root))
            // The time is taken after showViewWindow returns, so the 2000 ms window counts from
            // the end of showing.
            lastShowTs = System.currentTimeMillis()
        }
    }

    private lateinit var mZXingView: ZXingView
    override fun onCreate() {
        super.onCreate()

        // Inflating with this as the root attaches the layout to the window itself, which is why
        // the findViewById calls below find its views.
        val v = View.inflate(context, R.layout.scan_view, this)
        mZXingView = findViewById(R.id.zxingview)
        // Registers this window so that scan results reach onScanQRCodeSuccess.
        mZXingView.setDelegate(this)

        initView(v)

        StatusBarManager.registerStatusBarHeightChangeListener(object :
            StatusBarHeightChangeListener {
            override fun onStatusBarHeightChange(height: Int) {
                // Moves the header down by the status bar height, so its content sits below the
                // bar.
                val head = findViewById<LinearLayout>(R.id.scan_head)
                head.setPadding(0, height, 0, 0)
            }
        })

        val closeBtn = findViewById<ImageView>(R.id.scan_close_btn)
        // The button goes through animHide, so close runs only after the slide-out ends.
        closeBtn.setOnClickListener(object : OnClickListener {
            override fun onClick(view: View?) {
                animHide()
            }

        })
    }

    fun startScan() {
        mZXingView.startCamera() // 打开后置摄像头开始预览，但是并未开始识别
        mZXingView.startSpotAndShowRect() // 显示扫描框，并且开始识别
    }

    private fun initView(v: View) {
        // Kept hidden until animShow has moved the window off-screen, so it never shows in place
        // before sliding in.
        this@ScanPopView.visibility = INVISIBLE
        // Waits for the first layout so the width is known when animShow reads it.
        this.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                SecPermissionActivity.show(context, Manifest.permission.CAMERA, object : OnPermissionResultListener {
                    override fun onPermissionGranted(granted: Boolean) {
                        if (granted) {
                            // Posted so the camera start and the animation run on a later
                            // main-thread message instead of inside the permission callback.
                            postDelayed({
                                startScan()
                                animShow()
                            }, 1)
                        } else {
                            close()
                        }
                    }
                })
                // The listener removes itself after its first call, so the permission request is
                // made once even though global layout fires many times.
                this@ScanPopView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Slides in from the right with x = width * (1 - v). For a width of 1080, v = 0.25 gives x =
     * 810, and v = 1 gives 0.
     */
    fun animShow() {
        LogX.e("anim show", this.width)
        val anim = ValueAnimator.ofFloat(0f, 1f)
        val h = this.height
        val tarX = this.width
        this.x = tarX.toFloat()
        anim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val v = valueAnimator.animatedValue as Float
                x = tarX * (1 - v)
            }
        })
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                // Dropping the listeners after the end frees the animator's hold on this view.
                anim.removeAllUpdateListeners()
                anim.removeAllListeners()
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

        })
        anim.start()
        this.visibility = View.VISIBLE
    }

    /**
     * The reverse of animShow, with x = width * v, so for a width of 1080, v = 0.5 gives x = 540.
     * The window is closed only after it has fully left the screen.
     */
    private fun animHide() {
        LogX.e("anim hide")
        val anim = ValueAnimator.ofFloat(0f, 1f)
        val h = this.height
        val tarX = this.width
        anim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val v = valueAnimator.animatedValue as Float
                x = tarX * v
            }
        })
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                anim.removeAllUpdateListeners()
                anim.removeAllListeners()
                close()
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationRepeat(animation: Animator?) {

            }

        })
        anim.start()
        this.visibility = View.VISIBLE
    }

    override fun onShow() {
    }

    override fun onActivityDestroy() {
        // This also covers the host activity being destroyed while the window is still open.
        mZXingView.onDestroy() // 退出的时候要释放资源
    }

    override fun onClose() {
        mZXingView.onDestroy() // 退出的时候要释放资源
    }

    override fun onScanQRCodeSuccess(result: String?) {
        // Starts the slide-out. The web page opens 300 ms later with the decoded text.
        animHide()
        postDelayed({
            WebPageView.show(context, result!!)
        }, 300)
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    override fun onScanQRCodeOpenCameraError() {
    }

    override fun onBackPressed(): Boolean {
        // Returns true so the press counts as handled here, and the window closes through the
        // slide-out animation.
        animHide()
        return true
    }
}
