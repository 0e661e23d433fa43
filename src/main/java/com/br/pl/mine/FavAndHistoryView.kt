/*
 * Shows a full-screen window with two swipeable pages, favourites first and history second,
 * selected through two title tabs with an underline that follows the swipe. The init block
 * inflates the layout, builds both pages into the ViewPager and registers for status bar height
 * changes. The companion show() sets the starting page, and onShow applies it through
 * updatePagePosition. Title taps and pager selections both go through updatePagePosition, which
 * keeps currentIndex, the tab colours, the clear button and the underline in step. Continuous
 * swipes move the underline through renderCursorPosition, using cursorStartPos and cursorEndPos.
 */
package com.br.pl.mine

import android.content.Context
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.br.pl.R
import com.br.pl.adapter.MyPagerAdapter
import com.br.pl.base.ui.statusbar.StatusBarHeightChangeListener
import com.br.pl.base.ui.statusbar.StatusBarManager
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager
import com.br.pl.browser.view.WebPageViewStatusManager
import com.br.pl.ui.ConfirmDialogView
import com.br.pl.utils.AnimUtils
import com.br.pl.utils.ViewUtils

/**
 * Acts as its own click listener for the back, clear and title views, and as a status bar height
 * listener.
 */
class FavAndHistoryView(
    context: Context,
    vararg args: Any,
) : ViewWindow(context, *args), View.OnClickListener, StatusBarHeightChangeListener {
    // region 变量
    private var currentIndex = 0
    private lateinit var bookmarkBtn: TextView
    private lateinit var historyBtn: TextView
    private lateinit var cursor: View
    /**
     * The companion show() sets this before the window is shown, and onShow applies it each time
     * the window appears.
     */
    private var mInitPosition: Int = 0
    private var cursorStartPos = -1
    private var cursorEndPos = -1
    // 设置为可更新的view
    private lateinit var mCollectionView: FavView
    private lateinit var mHistoryRecordView: HistoryRecordView
    private lateinit var mMain: LinearLayout
    private lateinit var mBack: View
    private lateinit var mClear: LinearLayout
    /**
     * Page order here fixes the indexes: 0 is favourites and 1 is history, matching currentIndex
     * and the title tabs.
     */
    private var listViews: ArrayList<FrameLayout>? = null
    private var vPager: ViewPager? = null
    // endregion 变量

    // region init
    init {
        // 初始化书签页面
        initBookmarkView()
        // 初始化viewpager
        initPager()
        /**
         *  监听状态栏高度
         */
        StatusBarManager.registerStatusBarHeightChangeListener(this)
    }
    // endregion init

    // region 初始化
    private fun initBookmarkView() {
        // 添加视图
        val view = View.inflate(context, R.layout.fav_and_history_view, this)
        mMain = view.findViewById(R.id.bookmark_ll_main)
        mBack = view.findViewById(R.id.bookmark_ll_back)
        mBack.setOnClickListener(this)
        mClear = view.findViewById(R.id.bookmark_lv_clear)
        mClear.setOnClickListener(this)
        bookmarkBtn = view.findViewById(R.id.bookmark_tv_title)
        bookmarkBtn.setOnClickListener(this)
        // 历史记录
        historyBtn = view.findViewById(R.id.history_tv_title)
        historyBtn.setOnClickListener(this)
        // 下划线
        cursor = findViewById(R.id.bookmark_iv_cursor)
        // 布局完成后计算下划线的起止位置
        historyBtn.viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Runs once: the title and underline widths are only known after layout, and
                    // until then cursorStartPos and cursorEndPos stay at -1.
                    historyBtn.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // This centres the underline under a title. A title at x 100 with width 160
                    // and an underline 40 wide gives 100 + (160 - 40) * 0.5 = 160.
                    cursorStartPos = (bookmarkBtn.x + (bookmarkBtn.width - cursor.width) * 0.5).toInt()
                    cursorEndPos = (historyBtn.x + (historyBtn.width - cursor.width) * 0.5).toInt()
                    cursor.x = cursorStartPos.toFloat()
                }
            })
    }

    /**
     * 添加分页
     */
    private fun initPager() {
        // 添加视图 历史记录
        mHistoryRecordView = HistoryRecordView(context)
        // 收藏页面
        mCollectionView = FavView(context)
        vPager = findViewById(R.id.vPager)
        listViews = ArrayList()
        // Favourites is added first so it becomes page 0, and history becomes page 1.
        listViews!!.add(mCollectionView)
        listViews!!.add(mHistoryRecordView)
        val adapter = MyPagerAdapter(listViews)
        vPager!!.adapter = adapter
        // 设置监听
        val listener = MyOnPagerChangeListener()
        vPager!!.setOnPageChangeListener(listener)
    }

    // endregion 初始化

    // region view 操作
    override fun onCreate() {
        super.onCreate()
    }

    /**
     *  页面show出来时，调用
     */
    override fun onShow() {
        super.onShow()
        // The history page also gets preRender on every show, even when the window opens on
        // favourites.
        updatePagePosition(mInitPosition)
        mHistoryRecordView.preRender()
    }

    /**
     *  页面渲染完毕后，调用
     */
    override fun onViewResume() {
        super.onViewResume()
        // 状态栏深色模式
        ViewUtils.setStatusBarDarkMode(true, activity)
    }

    /**
     * 监听点击
     */
    override fun onClick(v: View?) {
        if (v != null) {
            if (v == mBack) {
                close()
            } else if (v == bookmarkBtn) {
                // A tap on the title of the page already showing does nothing.
                if (currentIndex == 1) {
                    updatePagePosition(0)
                }
            } else if (v == historyBtn) {
                if (currentIndex == 0) {
                    updatePagePosition(1)
                }
            } else if (v == mClear) {
                // 清除历史记录
                clearHistoryRecord()
            }
        }
    }

    private fun clearHistoryRecord() {
        val clearItem = context.getString(R.string.clear_history_item)
        // History is cleared only on confirm; cancelling leaves it as it is.
        ConfirmDialogView.show(
            context,
            "提示",
            clearItem,
            object : ConfirmDialogView.PopWindowResultListener {
                override fun onPopSure() {
                    mHistoryRecordView.clearHistoryRecord()
                }

                override fun onPopCancel() {}
            },
        )
    }

    /**
     * 更新页面状态
     */
    private fun updatePagePosition(position: Int) {
        // Any position other than 0 is treated as the history page.
        if (position == 0) {
            bookmarkBtn.setTextColor(
                bookmarkBtn.resources.getColor(R.color.unlock),
            )
            historyBtn.setTextColor(
                historyBtn.resources.getColor(R.color.bookmarkTitle),
            )
            vPager!!.setCurrentItem(0)
            // The clear button fades out and is then made INVISIBLE, which keeps its layout space
            // but takes it off screen on the favourites page.
            AnimUtils.animAlpha(
                mClear,
                1f,
                0f,
                object : AnimUtils.CompleteListener<View?> {
                    override fun onComplete(view: View?) {
                        mClear.visibility = INVISIBLE
                    }
                },
            )
            currentIndex = 0
            // On favourites the underline snaps back at once. On history it moves only after the
            // fade-in ends.
            renderCursorPosition(0f)
            mCollectionView.onPageShow(this)
        } else {
            bookmarkBtn.setTextColor(
                bookmarkBtn.resources.getColor(R.color.bookmarkTitle),
            )
            historyBtn.setTextColor(
                historyBtn.resources.getColor(R.color.unlock),
            )
            vPager!!.setCurrentItem(1)
            // The button is made visible at alpha 0 so the fade starts from fully transparent
            // instead of flashing at full opacity.
            mClear.visibility = VISIBLE
            mClear.alpha = 0f
            AnimUtils.animAlpha(
                mClear,
                0f,
                1f,
                object : AnimUtils.CompleteListener<View?> {
                    override fun onComplete(view: View?) {
                        renderCursorPosition(1f)
                    }
                },
            )
            currentIndex = 1
            // Each page is told it is showing only when it becomes the selected page here.
            mHistoryRecordView.onPageShow(this)
        }
    }

    /**
     * 监听状态栏高度
     */
    override fun onStatusBarHeightChange(statusBarHeight: Int) {
        // The status bar height becomes top padding, which keeps the content below the status bar.
        mMain.setPadding(0, statusBarHeight, 0, 0)
    }

    // endregion view 操作

    // region 返回
    /**
     * view窗口返回键响应方法
     */
    override fun onBackPressed(): Boolean {
        // 标记从书签页返回
        WebPageViewStatusManager.formBookmark = true
        close()
        return true
    }
    // endregion 返回

    //  region 更新滚动
    /**
     * 更新滚动位置
     * @param positionOffset
     */
    private fun renderCursorPosition(positionOffset: Float) {
        // This maps the offset onto the range between the two titles. With start 180, end 480 and
        // offset 0.5, the underline sits at 330; 0 puts it under the bookmark title.
        cursor.x = cursorStartPos + (cursorEndPos - cursorStartPos) * positionOffset
    }

    /**
     * viewpager 滚动监听
     */
    inner class MyOnPagerChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int,
        ) {
            // With two pages, position is 0 while scrolling between them and 1 at rest on the
            // history page, so position + offset runs from the bookmark title to the history title.
            renderCursorPosition(position + positionOffset)
        }

        /**
         * Selections from swipes and from setCurrentItem both end up here, so tab colours and the
         * clear button follow the pager either way.
         */
        override fun onPageSelected(position: Int) {
            updatePagePosition(position)
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }
    // endregion 更新滚动

    companion object {
        /**
         * With isHistory true the window opens on the history page; otherwise it opens on
         * favourites.
         */
        fun show(
            context: Context,
            isHistory: Boolean = false,
        ) {
            // An empty string is passed as the only extra argument to ViewWindow.
            val view = FavAndHistoryView(context, "")
            if (isHistory) {
                view.mInitPosition = 1
            }
            ViewWindowManager.showViewWindow(context, view)
        }
    }
}
