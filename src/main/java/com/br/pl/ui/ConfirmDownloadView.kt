/*
 * Shows a bottom-sheet style confirm dialog for downloading a named file from a URL, and reports
 * the user's choice through PopWindowResultListener. The companion show hands a new instance to
 * ViewWindowManager, which drives onCreate (inflate and wire views) and onShow (fill texts, start
 * a background size lookup). Once the container is first laid out, animShow slides it up from the
 * bottom while the backdrop darkens. The size lookup sends a HEAD request on a ThreadManager
 * worker and posts the formatted Content-Length, or an unknown marker, back to the UI thread.
 */
package com.br.pl.ui

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView

import com.base.sdkbaselib.thread.ThreadManager
import com.br.pl.R
import com.br.pl.base.DensityUtil
import com.br.pl.base.log.LogX
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager
import com.br.pl.utils.FileUtils
import com.br.pl.utils.TrustMgr

import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager

class ConfirmDownloadView(context: Context, val fileName:String,val url:String, val mListener: PopWindowResultListener) : ViewWindow(context), View.OnClickListener {

    private lateinit var mMain:View
    private lateinit var mConainer:LinearLayout
    private lateinit var mtitle:TextView
    private lateinit var mContent:TextView
    private lateinit var mSure:LinearLayout
    private lateinit var mSureBtn:TextView

    private lateinit var mCancel:LinearLayout
    private lateinit var mCancelBtn:TextView

    private lateinit var mBg:View
    /**
     * Gates dismissal by tapping the backdrop or pressing back; it starts false, and while false
     * both are ignored.
     */
    private var canCancel =false

    class ConfirmVo{
        var title:String? = ""
        var content:String = ""
        var cancelBtnLabel:String = ""
        var sureBtnLabel:String = ""

        var showCancelBtn:Boolean = true
        var showSureBtn:Boolean = true

        var canCancel:Boolean = true

    }

    /**
     * Must run after inflation, since every lateinit view field is assigned here and the click
     * handlers compare against these exact instances.
     */
    private fun initView(contentView: View) {
        mMain =  contentView.findViewById(R.id.ll_popWindow)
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
        
        // Stays hidden until the first animation frame sets it visible, so it never flashes at its
        // laid-out position before sliding in.
        mConainer.visibility = INVISIBLE

        mConainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener { 
            override fun onGlobalLayout() {
                // sizes are known once laid out, so the show animation starts here
                animShow()
                // Removed after the first call so later layout passes do not restart the show
                // animation.
                mConainer.viewTreeObserver.removeOnGlobalLayoutListener(this)

            }
        })
    }

    /**
     * Slides the container from just below the window to 10dp above its bottom edge. Example:
     * window height 1920, container 600, 10dp = 30px gives tarY 1290; at progress 0.5 y is 1920 +
     * 0.5 × (1290 − 1920) = 1605 and backdrop alpha is 0.2.
     */
    private fun animShow() {
        LogX.e("anim show")
        var animator =ValueAnimator.ofFloat(0f,1f)
        val toHeight:Int = mMain.height
        val h = mConainer.height
        // Placed at the bottom edge before startY is read, so startY always equals the window
        // height.
        mConainer.setY(toHeight.toFloat())
        val startY:Float = mConainer.y
        val tarY:Int = toHeight - mConainer.height- DensityUtil.dip2px(context, 10f)
        animator.addUpdateListener(object :ValueAnimator.AnimatorUpdateListener{

            override fun onAnimationUpdate(valueAnimator: ValueAnimator?) {

                var progress = valueAnimator?.animatedValue as Float
                mConainer.visibility= VISIBLE
                mBg.alpha =0.4f * progress
                mConainer .y= startY+ progress*(tarY-startY)
            }
        })
        animator.addListener(object :Animator.AnimatorListener{

            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                // Listeners are dropped at the end so the animator holds no references to this
                // view.
                animator.removeAllUpdateListeners()
                animator.removeAllListeners()

            }

            override fun onAnimationCancel(animation: Animator?) {
                // do nothing
            }

            override fun onAnimationStart(animation: Animator?) {

            }
        })
        animator.start()

    }

    override fun onCreate() {
        super.onCreate()
        // Inflated with this as root, so the layout becomes this window's child.
        var view:View = View.inflate(context, R.layout.popdownload_view,this)
        initView(view)

    }
    companion object {
         fun show(context: Context, fileName: String,url:String, listener: PopWindowResultListener){
            ViewWindowManager.showViewWindow(context, ConfirmDownloadView(context,fileName,url, listener))

        }


        fun show(context:Context, confirmVo: ConfirmVo, listener:PopWindowResultListener){

        }
    }


    /**
     * Texts are set here rather than in onCreate; the size starts as a loading placeholder and is
     * replaced from the worker thread.
     */
    override fun onShow() {
        super.onShow()
        mtitle.text = "是否下载:"+fileName
        mContent.text = "文件大小：获取中..."

        // fetch the file size with a HEAD request off the UI thread
        ThreadManager.execute {
            try {

                val sc: SSLContext = SSLContext.getInstance("SSL")
                sc.init(null, arrayOf<TrustManager>(TrustMgr.MyX509TrustManager()), SecureRandom())
                val hv = HostnameVerifier { s, sslSession ->
                    println("WARNING: Hostname is not matched for cert.")
                    true
                }

                var url = URL(this.url);
                val conn = url.openConnection() as HttpURLConnection
                // set on this request alone, so the app's other connections keep their checks
                if (conn is HttpsURLConnection) {
                    conn.hostnameVerifier = hv
                    conn.sslSocketFactory = sc.socketFactory
                }
                conn.setRequestMethod("HEAD");
                // Reading the input stream sends the request and loads the response headers; the
                // body is empty for HEAD.
                conn.getInputStream().close();
                // by name, in any letter case, as HTTP names headers
                val contentLength = conn.getHeaderField("Content-Length")
                // A missing header gives null, so toLong throws, and the catch below shows the
                // unknown-size text instead.
                val fileSize = FileUtils.FormetFileSize(contentLength.toLong())
                // View updates must run on the UI thread, hence the post from the worker.
                ThreadManager.postInUI(object : Runnable {
                    override fun run() {
                        mContent.text ="文件大小："+fileSize
                    }
                })
            }catch (e:Throwable){
                e.printStackTrace()
                ThreadManager.postInUI(object : Runnable {
                    override fun run() {
                        mContent.text = "文件大小：未知"
                    }
                })

            }

        }
    }


    /**
     * Sure and cancel always close; a tap on the outer container only hides when canCancel is set.
     */
    override fun onClick(v: View?) {
        if(v != null){
            if(v == mSure){
                onClickSure()
            }else if(v == mCancel) {
                onClickCancel()
            }else if(v== mMain){
                if(canCancel){
                    animHide()
                }
            }
        }
    }

    /**
     * Reverses animShow from the container's current spot: progress runs 1 to 0, so with startY
     * 1290 and window height 1920, y moves 1290 → 1920 while alpha falls from its current value to
     * 0; close runs only after the animation ends.
     */
    private fun animHide() {
        val animator =ValueAnimator.ofFloat(1f,0f)
        val startAlpha = mBg.alpha
        var h = mConainer.height
        var winH = mMain.height
        var startY = mConainer.y
        animator.addUpdateListener(object :ValueAnimator.AnimatorUpdateListener{

            override fun onAnimationUpdate(valueAnimator: ValueAnimator?) {

                var progress = valueAnimator?.animatedValue as Float
                mBg.alpha=  startAlpha*(progress )
                mConainer.y = startY+(winH -startY)*(1-progress)
            }
        })
        animator.addListener(object :Animator.AnimatorListener{

            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                animator.removeAllUpdateListeners()
                animator.removeAllListeners()
                close()
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {

            }
        })
        animator.start()
    }

    /**
     * The listener is told before the window closes, so its callback still sees the view attached.
     */
    private fun onClickSure() {
        mListener.onPopSure()
        close()
    }
    private fun onClickCancel() {
        mListener.onPopCancel()
        close()
    }

    /**
     * Always returns true, so the back press is consumed even when canCancel is false and nothing
     * happens.
     */
    override fun onBackPressed(): Boolean {
        if(canCancel){
            animHide()
        }
        return true
    }

    /**
     * Exactly one of these is called per sure or cancel click; hiding by backdrop tap or back
     * press calls neither.
     */
    interface PopWindowResultListener{

        fun onPopCancel()
        fun onPopSure()
    }
}
