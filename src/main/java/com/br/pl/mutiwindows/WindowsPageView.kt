/*
 * Shows a full-screen tab switcher. When shown, it snapshots the current tab's page into an
 * ImageView, waits for layout, rebuilds the SnapView thumbnails from MultiWindowsManager.tabs and
 * shrinks the snapshot toward the thumbnail area. SnapViews report touch-down, close and resume
 * back through TabActionListener, and dispatchTouchEvent forwards move and up events to the
 * SnapView that reported a touch-down. The delete button runs a three-state flow held in
 * deletAllBtnStatus: a first tap slides it left and opens the delete-all label, a second tap or a
 * tap on the label removes every tab, and a finger-up while the label is open slides both back.
 * Each exit path calls close() and then shows a tab's web page window or goes home.
 */
package com.br.pl.mutiwindows

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.text.TextPaint
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.br.pl.R
import com.br.pl.base.DensityUtil
import com.br.pl.base.log.LogX
import com.br.pl.base.ui.statusbar.StatusBarHeightChangeListener
import com.br.pl.base.ui.statusbar.StatusBarManager
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager
import com.br.pl.home.HomePageManager
import com.br.pl.utils.AnimUtils
import com.br.pl.utils.ToastUtil
import com.br.pl.utils.ViewUtils
import com.base.sdkbaselib.thread.ThreadManager

import java.util.ArrayList

/**
 * show() builds this page with just a context, leaving args empty.
 */
class WindowsPageView(context: Context, vararg args: Any) : ViewWindow(context, *args),
    View.OnClickListener, StatusBarHeightChangeListener, SnapView.TabActionListener {

    private lateinit var mPageRoot: RelativeLayout
    private lateinit var mContainer: FrameLayout
    private lateinit var mAddBtn: ImageView
    private lateinit var mBackBtn: ImageView
    private lateinit var mDeleteBtn: ImageView
    private lateinit var mDeleteAllBtn: TextView
    /**
     * Set by a SnapView through onDownSelected; while non-null it receives this page's ACTION_MOVE
     * and ACTION_UP events from dispatchTouchEvent.
     */
    private var mCurrentTouchDownSnapView: SnapView? = null
    private var deletAllBtnStatus = "none"//none ready  anim
    /**
     * Start and target horizontal bounds of both delete buttons, captured on the first delete tap;
     * the expand animation goes from start to target, and the collapse in dispatchTouchEvent
     * reuses the same values in reverse.
     */
    private var deleteBtnTargetLeft: Int = 0
    private var deleteBtnStartLeft: Int = 0
    private var deleteBtnStartRight: Int = 0
    private var deleteBtnTargetRight: Int = 0
    private var deleteAllBtnTargetLeft: Int = 0
    private var deleteAllBtnStartLeft: Int = 0
    private var deleteAllBtnTargetRight: Int = 0
    private var deleteAllBtnStartRight: Int = 0

    override fun onCreate() {
        // Kept invisible until onShow has put the snapshot in place, so the page does not appear
        // before the shrink starts.
        visibility = View.INVISIBLE
        View.inflate(context, R.layout.windows_page_view, this)
        mPageRoot = findViewById(R.id.page_windows_root)
        mContainer = findViewById(R.id.windows_page_con)
        mAddBtn = findViewById(R.id.windows_add_btn)
        mBackBtn = findViewById(R.id.windows_back_btn)
        mDeleteBtn = findViewById(R.id.windows_del_btn)
        mDeleteAllBtn = findViewById(R.id.windows_delete_all_tv)
        mAddBtn.setOnClickListener(this)
        mDeleteBtn.setOnClickListener(this)
        mBackBtn.setOnClickListener(this)
        mDeleteAllBtn.setOnClickListener(this)
        mContainer.setOnClickListener(this)
        // Status bar height changes are applied as the top padding of mPageRoot.
        StatusBarManager.registerStatusBarHeightChangeListener(this)
    }

    override fun onStatusBarHeightChange(statusBarHeight: Int) {
        mPageRoot.setPadding(0, statusBarHeight, 0, 0)
    }

    /**
     * Back is always consumed by closing this page.
     */
    override fun onBackPressed(): Boolean {
        close()
        return true
    }

    override fun onShow() {
        super.onShow()
        val currentTab = MultiWindowsManager.mCurrentTab
        val webPageFit = currentTab.getFitOrignView()
        // Enabling the drawing cache lets drawingCache return a bitmap of the tab's view; the
        // cache is disabled again only inside the callback, after rebuildBitmap has been given the
        // bitmap.
        webPageFit.isDrawingCacheEnabled = true
        val bitmap = webPageFit.drawingCache
        currentTab.rebuildBitmap(bitmap) {
            // Posted to the UI thread because the callback adds a view and changes visibility.
            ThreadManager.postInUI {
                webPageFit.isDrawingCacheEnabled = false
                val snapshotView = ImageView(context)
                snapshotView.setImageBitmap(currentTab.getBmp())
                snapshotView.scaleType = ImageView.ScaleType.CENTER_CROP
                addView(snapshotView, FrameLayout.LayoutParams(width, height))
                visibility = View.VISIBLE
                // The sizes of mContainer and the snapshot are known only after layout, so
                // refreshPages and the shrink wait for the first global layout; the listener
                // removes itself so this runs once per show.
                snapshotView.viewTreeObserver.addOnGlobalLayoutListener(object :
                    ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        snapshotView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        refreshPages()
                        animateToFirstPosition(snapshotView)
                    }
                })
            }
        }
    }

    /**
     * Shrinks the full-size snapshot over 230 ms, placing it with layout() on each frame. Example
     * with page width 1080, container height 1600, density 3 and a zero status bar: targetWidth =
     * 540 - 108 = 432, targetHeight = 800 - 90 - 90 = 620, targetX = 45, targetY = 800 + 90 + 30 =
     * 920.
     */
    internal fun animateToFirstPosition(v: ImageView) {
        val statusBardiff = DensityUtil.dip2px(context, 30f).toDouble()
        val targetHeight = mContainer.height * 0.5 - statusBardiff - DensityUtil.dip2px(context, 30f).toDouble()
        val targetWidth = width * 0.5 - DensityUtil.dip2px(context, 36f).toDouble()
        val widthDelta = v.width.toDouble() - targetWidth
        val heightDelta = v.height.toDouble() - targetHeight
        val targetX = DensityUtil.dip2px(context, 15f)
        val targetY = mContainer.height * 0.5 + statusBardiff + DensityUtil.dip2px(context, 10f).toDouble() + StatusBarManager.statusBarHeight
        val yDelta = -targetY
        val animator = ValueAnimator.ofFloat(1f, 0f)
        val lp = v.layoutParams
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = 230L
        var x = 0
        var y = 0
        var w = 0
        var h = 0
        var ratio = 0f
        animator.addUpdateListener { animation ->
            ratio = animation.animatedValue as Float
            // The animator runs from 1 to 0. At ratio 1, x and y are 0 and w and h equal the
            // snapshot's own size; at ratio 0 they reach the target values.
            w = (targetWidth + ratio * widthDelta).toInt()
            h = (targetHeight + ratio * heightDelta).toInt()
            y = (targetY + ratio * yDelta).toInt()
            x = (targetX * (1 - ratio)).toInt()
            v.layout(x, y, x + w, y + h)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            // The snapshot is removed once it sits over the thumbnail area; the cast requires the
            // context to be an Activity.
            override fun onAnimationEnd(animation: Animator?) {
                removeView(v)
                ViewUtils.setStatusBarDarkMode(false, context as Activity)
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        })
        animator.start()
    }

    /**
     * Sees every event before the children do: a finger-up while the delete-all label is open
     * starts the collapse, and move and up events go to the SnapView that reported a touch-down.
     * Events are still dispatched normally afterwards.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP) {
            if (deletAllBtnStatus == "ready") {
                val deleteBtnTop = mDeleteBtn.top
                val deleteBtnBottom = mDeleteBtn.bottom
                val deleteAllBtnTop = mDeleteAllBtn.top
                val deleteAllBtnBottom = mDeleteAllBtn.bottom
                // Collapse: the formulas run from target to start, so ratio 0 leaves the buttons
                // expanded and ratio 1 puts them back at the bounds captured before expanding.
                // Tops and bottoms are read once, so only the horizontal bounds move.
                AnimUtils.ValueAnim(300, object : AnimUtils.ValueListener {
                    override fun onUpdate(ratio: Float) {
                        val deleteSingleRealTimeLeft =
                            deleteBtnTargetLeft + (deleteBtnStartLeft - deleteBtnTargetLeft) * ratio
                        val deleteSingleRealTimeRight = deleteBtnTargetRight + (deleteBtnStartRight - deleteBtnTargetRight) * ratio
                        val deleteAllRealTimeLeft =
                            deleteAllBtnTargetLeft + (deleteAllBtnStartLeft - deleteAllBtnTargetLeft) * ratio
                        val deleteAllRealTimeRight = deleteAllBtnTargetRight + (deleteAllBtnStartRight - deleteAllBtnTargetRight) * ratio
                        LogX.e(
                            ratio,
                            deleteSingleRealTimeLeft,
                            deleteSingleRealTimeRight,
                            deleteBtnTop,
                            deleteBtnBottom
                        )
                        mDeleteBtn.layout(
                            deleteSingleRealTimeLeft.toInt(),
                            deleteBtnTop,
                            deleteSingleRealTimeRight.toInt(),
                            deleteBtnBottom
                        )
                        mDeleteAllBtn.layout(
                            deleteAllRealTimeLeft.toInt(),
                            deleteAllBtnTop,
                            deleteAllRealTimeRight.toInt(),
                            deleteAllBtnBottom
                        )
                    }

                    override fun onComplete() {
                        // The state returns to none only after the collapse finishes; until then a
                        // tap on the delete button still acts as delete-all.
                        deletAllBtnStatus = "none"
                    }
                })
            }
            if (mCurrentTouchDownSnapView != null) {
                mCurrentTouchDownSnapView!!.onParentUp(ev)
            }
        } else if (ev.action == MotionEvent.ACTION_MOVE) {
            if (mCurrentTouchDownSnapView != null) {
                mCurrentTouchDownSnapView!!.onParentMove(ev)
            }
        }
        return super.dispatchTouchEvent(ev)

    }

    /**
     * Rebuilds all thumbnails, each sized to half the page width by half the container height. The
     * first leftCount non-null tabs go to left, which is placed at y = h, and the rest go to
     * right, placed at y = 0; in both lists leftMargin is set to the item's index times w.
     */
    internal fun refreshPages() {
        mContainer.removeAllViews()

        val left = ArrayList<Tab>()
        val right = ArrayList<Tab>()
        val w = width * 0.5
        val h = mContainer.height * 0.5
        // Example: 5 tabs give ceil(2.5) = 3 in left and 2 in right, and 3 tabs give 2 and 1. A
        // single tab gives 1, which is raised to 2, so the tab lands in left and right stays
        // empty.
        var leftCount =
            Math.ceil(MultiWindowsManager.tabs.size * 0.5).toInt()//总数的一般圆上去才是左边或有边的数量
        if (leftCount < 2) {
            leftCount = 2
        }
        var i = 0
        for (tab in MultiWindowsManager.tabs) {
            // Null entries are skipped without advancing i, so the split counts only real tabs.
            if (tab != null) {
                if (++i <= leftCount) {
                    left.add(tab)
                } else {
                    right.add(tab)
                }
            }
        }
        val lp = LinearLayout.LayoutParams(w.toInt(), h.toInt())
        var diffx = 0

        for (item in right) {
            val v = SnapView.create(context, item)
            v.setTabActionListener(this@WindowsPageView)
            lp.leftMargin = (diffx++ * w).toInt()
            v.y = 0f
            mContainer.addView(v, lp)
        }
        diffx = 0
        for (item in left) {
            val v = SnapView.create(context, item)
            v.setTabActionListener(this@WindowsPageView)
            lp.leftMargin = (diffx++ * w).toInt()
            v.y = h.toFloat()
            mContainer.addView(v, lp)
        }
    }

    /**
     * The size is checked before removal: closing the last tab leaves none, so the page goes home
     * instead of redrawing the thumbnails.
     */
    override fun onCloseTab(tab: Tab) {
        if (MultiWindowsManager.tabs.size == 1) {
            MultiWindowsManager.removeTab(tab)
            startHomeTabPageDirectly()
        } else {
            MultiWindowsManager.removeTab(tab)
            refreshPages()
        }

    }

    /**
     * Makes the tab current first, because openActiveTab finds it through
     * MultiWindowsManager.mCurrentTab.
     */
    override fun onResumeTab(tab: Tab) {
        MultiWindowsManager.activeTab(tab)
        openActiveTab()

    }

    override fun onDownSelected(v: SnapView?) {
        mCurrentTouchDownSnapView = v
    }

    /**
     * Restores the first thumbnail whose tab equals the current tab; the cast holds because
     * refreshPages adds only SnapViews to mContainer. If no thumbnail matches, nothing happens and
     * the page stays open.
     */
    fun openActiveTab() {
        val currentTab = MultiWindowsManager.mCurrentTab
        val size = mContainer.childCount
        run breaking@{
            for (i in 0 until size) {
                val v = mContainer.getChildAt(i) as SnapView
                if (v.getData() == currentTab) {
                    animateToRestore(v)
                    return@breaking
                }
            }
        }
    }

    /**
     * Closes this page and shows the tab's existing web page window with that view's own context,
     * or goes home when the tab has no web page view.
     */
    private fun animateToRestore(v: SnapView) {
        val tab = v.getData()
        var haveNotWebPage = true
        if (tab.webPageView != null) {
            haveNotWebPage = false
            close()
            ViewWindowManager.showViewWindow(tab.webPageView!!.context, tab.webPageView)
        }
        if (haveNotWebPage) {
            close()
            HomePageManager.gotoHome()
        }
    }


    fun startHomeTabPageDirectly() {
        close()
        HomePageManager.gotoHome()
    }

    override fun onClick(v: View) {
        if (v == mBackBtn) {
            close()
        } else if (v == mAddBtn) {

            // Tabs are capped at 20; at the cap the tap only shows a toast.
            if (MultiWindowsManager.tabs.size < 20) {
                MultiWindowsManager.createAndActivateNewTab()
                startHomeTabPageDirectly()
            } else {
                ToastUtil.show(context, R.string.tabs_limit_tip)
            }
        } else if (v == mDeleteBtn) {
            //处于动画状态
            if (deletAllBtnStatus == "anim") {
                return
            }
            // A second tap while the label is open deletes all tabs.
            if (deletAllBtnStatus == "ready") {
                deleteAll()
                return
            }
            // Setting the state to anim first makes further taps return early until onComplete
            // sets it to ready.
            deletAllBtnStatus = "anim"
            val deleteBtnLeft = mDeleteBtn.left
            val deleteBtnTop = mDeleteBtn.top
            val deleteBtnRight = mDeleteBtn.right
            val deleteBtnBottom = mDeleteBtn.bottom
            val deleteAllBtnTop = mDeleteAllBtn.top
            val deleteAllBtnBottom = mDeleteAllBtn.bottom
            val paint: TextPaint = mDeleteAllBtn.paint
            val textWidth: Float = paint.measureText(mDeleteAllBtn.text.toString())
            // Worked example: mDeleteBtn spans 900..960, the text is 150px wide, and 6dp is 18px, so
            // d = 132. mDeleteBtn ends at 768..828. mDeleteAllBtn grows from zero width at 960 to
            // 828..1092.
            val deletAllWith = textWidth - DensityUtil.dip2px(context, 6f)
            // The delete button moves left by d at both edges, while the label's right edge moves
            // from the delete button's right edge to d past it.
            deleteBtnTargetLeft = (deleteBtnLeft - deletAllWith).toInt()
            deleteBtnStartLeft = deleteBtnLeft
            deleteBtnStartRight = deleteBtnRight
            deleteBtnTargetRight = (deleteBtnRight - deletAllWith).toInt()
            deleteAllBtnTargetLeft = (deleteBtnRight - deletAllWith).toInt()
            deleteAllBtnStartLeft = deleteBtnRight
            deleteAllBtnTargetRight = (deleteBtnRight + deletAllWith).toInt()
            deleteAllBtnStartRight = deleteBtnRight
            // Expand animation, the mirror of the collapse in dispatchTouchEvent: ratio 0 gives
            // the start bounds and ratio 1 the targets.
            AnimUtils.ValueAnim(300, object : AnimUtils.ValueListener {
                override fun onUpdate(ratio: Float) {
                    val deleteSingleRealTimeLeft =
                        deleteBtnStartLeft + (deleteBtnTargetLeft - deleteBtnStartLeft) * ratio
                    val deleteSingleRealTimeRight = deleteBtnStartRight + (deleteBtnTargetRight - deleteBtnStartRight) * ratio
                    val deleteAllRealTimeLeft = deleteAllBtnStartLeft + (deleteAllBtnTargetLeft - deleteAllBtnStartLeft) * ratio
                    val deleteAllRealTimeRight = deleteAllBtnStartRight + (deleteAllBtnTargetRight - deleteAllBtnStartRight) * ratio
                    LogX.e(
                        ratio,
                        deleteSingleRealTimeLeft,
                        deleteSingleRealTimeRight,
                        deleteBtnTop,
                        deleteBtnBottom
                    )
                    mDeleteBtn.layout(
                        deleteSingleRealTimeLeft.toInt(),
                        deleteBtnTop,
                        deleteSingleRealTimeRight.toInt(),
                        deleteBtnBottom
                    )
                    mDeleteAllBtn.layout(
                        deleteAllRealTimeLeft.toInt(), deleteAllBtnTop, deleteAllRealTimeRight.toInt(), deleteAllBtnBottom
                    )
                }

                override fun onComplete() {
                    deletAllBtnStatus = "ready"
                }
            })
        } else if (v == mDeleteAllBtn) {
            deleteAll()
        }
    }

    /**
     * Removes every tab from MultiWindowsManager, then closes this page and goes home.
     */
    fun deleteAll() {
        MultiWindowsManager.removeAll()
        startHomeTabPageDirectly()
    }

    private fun updateUserInfo() {
    }

    companion object {

        /**
         * Builds a page with only a context and shows it through ViewWindowManager.
         */
        fun show(context: Context) {
            ViewWindowManager.showViewWindow(context, WindowsPageView(context))
        }
    }
}
