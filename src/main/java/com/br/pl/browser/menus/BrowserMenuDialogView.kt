/*
 * Shows a bottom-sheet browser menu with a five-item grid over a dimmed background, and turns item
 * taps into numbered actions for a listener. The static show passes the page view and listener as
 * window args, which onShow reads back by position before it fills the grid. A worker thread
 * checks whether the page URL is already a favourite and swaps the fav icon, while adapter
 * refreshes are posted to the UI thread. The slide-in animation starts after the first layout, and
 * every exit path runs the slide-out animation, which closes the window when it ends.
 */
package com.br.pl.browser.menus

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.GridView
import android.widget.LinearLayout
import com.base.sdkbaselib.thread.ThreadManager
import com.br.pl.R
import com.br.pl.base.DensityUtil
import com.br.pl.base.log.LogX
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager
import com.br.pl.browser.view.WebPageView
import com.br.pl.data.historyfav.FavDataManager
import com.br.pl.data.historyfav.FavVo

/**
 * Action codes passed as the first argument of onBrowserMenuAction; DO_COLLECT also carries a flag
 * and an id.
 */
const val BROWSER_MENU_ACTION_SHARE = 0
const val BROWSER_MENU_ACTION_DO_COLLECT = 1
const val BROWSER_MENU_ACTION_SHOW_DOWNLOAD = 2
const val BROWSER_MENU_ACTION_SHOW_BOOKMARK = 3
const val BROWSER_MENU_ACTION_SHOW_SETTING = 4

class BrowserMenuDialogView(context: Context, vararg args: Any) : ViewWindow(context,*args) , View.OnClickListener , AdapterView.OnItemClickListener {

    class ConfirmVo {
        var title: String? = ""
        var content : String = ""
        var cancelBtnLabel :String = ""
        var sureBtnLabel : String = ""

        var showCancelBtn = true
        var showSureBtn = true
        var canCancel = true
    }
    /**
     * Gates both the outside tap and the back key; nothing shown here sets it to false.
     */
    private var canCancel = true

    private lateinit var mBg: View
    private lateinit var mMain :View
    private lateinit var mConainer : LinearLayout
    lateinit var mGridView : GridView
    lateinit var mAdapter : BrowserMenusAdapter
    lateinit var mData : ArrayList<BrowserMenuVo>
    private lateinit var mPageView : WebPageView
    private var mFavData : FavVo? = null


    companion object {
        /**
         * The argument order here must match onShow, which reads index 0 as the WebPageView and
         * index 1 as the listener.
         */
        fun show(  context: Context ,pageView : WebPageView ,listener : BrowserMenuActionListener) {
            ViewWindowManager.showViewWindow(context,
                    BrowserMenuDialogView(context,pageView,listener)
            )
        }
    }


    override fun onCreate() {
        super.onCreate()
        inflate(context, R.layout.browser_menu_dialog_view,this)
        initView()
    }

    private var mListener : BrowserMenuActionListener? = null

    override fun onShow() {
        super.onShow()
        // The casts throw if the window was built with other args or in another order.
        mPageView = args[0] as WebPageView
        mListener = args[1] as BrowserMenuActionListener
        initDatas()
        LogX.e("show")
    }

    private fun initView() {
        mMain = findViewById(R.id.bm_ll_popWindow)
        mMain.setOnClickListener(this)
        mConainer = findViewById(R.id.bm_alert_main)
        mBg = findViewById(R.id.bm_alert_bg)

        mGridView = findViewById(R.id.menu_items_grid)
        mGridView.setOnItemClickListener(this)
        mData = arrayListOf<BrowserMenuVo>()


        mAdapter = BrowserMenusAdapter(context,mData)
        mGridView.adapter = mAdapter

        // Start the show animation once the container has been laid out
        mConainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
            override fun onGlobalLayout() {
                animShow()
                // The listener is removed after the first run so later layout passes do not
                // restart the slide-in.
                mConainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

    }



    /**
     * The "fav" entry must stay second, because setFavStatus edits mData[1] directly.
     */
    private fun initDatas() {
        mData.add(BrowserMenuVo("bookmark",context.getString(R.string.bookmark),R.drawable.ic_bm_bookmark))
        mData.add(BrowserMenuVo("fav",context.getString(R.string.collect),R.drawable.ic_bm_fav))
        mData.add(BrowserMenuVo("download",context.getString(R.string.download),R.drawable.ic_bm_down))
        mData.add(BrowserMenuVo("setting",context.getString(R.string.setting),R.drawable.ic_bm_setting))
        mData.add(BrowserMenuVo("share",context.getString(R.string.share),R.drawable.ic_bm_share))

        val url = mPageView.mWebWrapper.webView.url
        // With no URL there is no lookup and the fav icon stays unchecked.
        if(url != null) {
            ThreadManager.execute(object : Runnable{
                override fun run() {
                    // This runs off the UI thread and writes mFavData, which onItemClick later
                    // reads on the UI thread.
                    mFavData = FavDataManager.getIFInFav(context,url)
                    if(mFavData != null) {
                        setFavStatus(true)
                    }
                }
            })
        }

    }

    /**
     * Callers may be on any thread, because the icon change only touches the list and the refresh
     * is posted to the UI thread.
     */
    private fun setFavStatus(isChecked: Boolean) {
        if(isChecked) {
            mData[1].icon = R.drawable.ic_bm_fav_checked
        }else {
            mData[1].icon = R.drawable.ic_bm_fav
        }
        notiifyChange()
    }

    private fun notiifyChange() {
        ThreadManager.postInUI(object : Runnable{
            override fun run() {
                mAdapter.notifyDataSetChanged()
            }
        })
    }



    private fun animShow() {
        LogX.e("anim show")
        var aniShow = ValueAnimator.ofFloat(0f,1f)
        aniShow.duration = 210
        // Heights are read here, after layout, which is why this runs from the global layout
        // listener.
        var winH = mMain.height
        var conH = mConainer.height
        // Placing the container's top at the window height starts it just below the visible area.
        mConainer.y = winH.toFloat()

        var startY = mConainer.y
        // The target leaves a 10dp gap under the panel. For example, with winH 2000 px, a 600 px
        // container and 10dp = 30 px, tarY is 1370, so y slides from 2000 to 1370.
        var tarY = winH - mConainer.height - DensityUtil.dip2px(context,10f)

        aniShow.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val v: Float = valueAnimator.animatedValue as Float
                mConainer.visibility = View.VISIBLE
                // The background dims from fully transparent to 0.4 alpha in step with the slide.
                mBg.alpha = 0.4f * v
                mConainer.y = startY + ((tarY - startY) * v)

            }

        })
        aniShow.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                aniShow.removeAllUpdateListeners()
                aniShow.removeAllListeners()
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }

        })
        aniShow.start()
    }


    override fun onClick(v: View?) {
        when(v) {
            mMain -> {
                if(canCancel) {
                    animHide()
                }
            }
        }
    }

    private fun animHide() {

        // v runs from 1 to 0, so (1 - v) runs from 0 to 1, moving y from its current value down to
        // winH as the alpha fades from wherever it started.
        var anim = ValueAnimator.ofFloat(1f,0f)
        var startAlpha = mBg.alpha
        var conH = mConainer.height
        var winH = mMain.height


        var startY = mConainer.y

        anim.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
            override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                val v: Float = valueAnimator.animatedValue as Float
                mBg.alpha = startAlpha * v
                mConainer.y = startY + (( winH - startY) * ( 1 - v))

            }

        })
        anim.addListener(object : Animator.AnimatorListener{
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                anim.removeAllUpdateListeners()
                anim.removeAllListeners()
                // The window closes only once the slide-out finishes, so every dismissal path ends
                // here.
                this@BrowserMenuDialogView.close()
            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {

            }

        })
        anim.start()

    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        var item = mData[position]
        when(item.name){
            "fav" -> {
                var favData = mFavData
                // When the page is already a favourite, the stored id is sent with false to remove
                // it and the cached record is dropped. Otherwise, true and 0 are sent to add it,
                // and the icon turns checked right away without waiting for the listener.
                if(mFavData != null) {
                    mListener?.onBrowserMenuAction(BROWSER_MENU_ACTION_DO_COLLECT,false,favData!!.id!!)
                    setFavStatus(false)
                    mFavData = null
                }else {
                    mListener?.onBrowserMenuAction(BROWSER_MENU_ACTION_DO_COLLECT,true,0)
                    setFavStatus(true)
                }
            }
            "share" -> {
                mListener?.onBrowserMenuAction(BROWSER_MENU_ACTION_SHARE)
            }
            "download" -> {
                mListener?.onBrowserMenuAction(BROWSER_MENU_ACTION_SHOW_DOWNLOAD)
            }
            "setting" -> {
                mListener?.onBrowserMenuAction(BROWSER_MENU_ACTION_SHOW_SETTING)
            }
            "bookmark" -> {
                mListener?.onBrowserMenuAction(BROWSER_MENU_ACTION_SHOW_BOOKMARK)
            }
        }
        // Every item tap dismisses the menu, whether or not the name matched a branch.
        animHide()
    }

    override fun onBackPressed(): Boolean {
        if(canCancel) {
            animHide()
        }
        // This returns true even when canCancel is false.
        return true
    }

    interface BrowserMenuActionListener {
        /**
         * The extra args vary by action. Only DO_COLLECT passes any, namely a Boolean add/remove
         * flag followed by the favourite id, or 0 when adding.
         */
        fun onBrowserMenuAction(action : Int, vararg args : Any)
    }


    
}
