/*
 * Explore page of the home screen. It inflates its layout, connects a vertical RecyclerView to an
 * ExploreAdapter over a list the page owns, and reloads that list each time the page is shown. It
 * pads its top to follow status bar height changes, moves the list with the news wrapper's expand
 * progress, and switches the bottom bar's explore icon to a refresh icon while shown, restoring it
 * on pause.
 */
package com.br.pl.explore

import android.app.Activity
import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.br.pl.R
import com.br.pl.base.ui.statusbar.StatusBarHeightChangeListener
import com.br.pl.base.ui.statusbar.StatusBarManager
import com.br.pl.home.BasePageView
import com.br.pl.home.HomePageManager
import com.br.pl.utils.ViewUtils

class ExplorePageView : BasePageView, View.OnClickListener, StatusBarHeightChangeListener {

    override fun onStatusBarHeightChange(statusBarHeight: Int) {
        // Only the top is padded, so content starts below the status bar.
        mRootView.setPadding(0,statusBarHeight, 0,0)
    }

    override fun onBackPressed(): Boolean {
        /**
         * 返回主页
         */
        HomePageManager.gotoHome()
        // Returning true consumes the back press once the home page is opened.
        return  true
    }
    override fun onClick(v: View ?) {

    }
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet ?) : super(context, attrs) {
        init()
    }

    /**
     * Both constructors call this; every lateinit field below is set here.
     */
    fun init() {
        View.inflate(context, R.layout.explore_page, this)
        mRootView = findViewById(R.id.explore_main)
        mList = findViewById(R.id.explore_list)
        mNewsWrapper = findViewById(R.id.ex_news_wrapper)
        //默认的数据  RecyclerView 适配器

        mExploreData = ArrayList()
        // The adapter holds this same list, so refreshData refills it in place rather than
        // replacing it.
        mAdapter = ExploreAdapter(context, mExploreData)
        //线性布局
        mLayoutManager= LinearLayoutManager(context)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        mList.layoutManager = mLayoutManager

        mList.adapter = mAdapter
        StatusBarManager.registerStatusBarHeightChangeListener(this)
        initListListeners()
    }

    private lateinit var mRootView: ViewGroup
    private lateinit var mList: RecyclerView
    private lateinit var mNewsWrapper: NewsWrapper

    private lateinit var mAdapter: ExploreAdapter

    private lateinit var mExploreData: ArrayList<BaseExploreVo>

    private lateinit var mLayoutManager: LinearLayoutManager

    override fun onShow() {
        // The cast requires the view's context to be an Activity.
        ViewUtils.setStatusBarDarkMode(true, context as Activity)
        HomePageManager.getBottomBar()?.changeExploreBtnIcon(R.drawable.ic_refresh)
        refreshData()
    }

    private fun refreshData() {
        val arr = ExploreDataMapper.getExploreListFirstData(context)
        // Clearing and refilling keeps the adapter's list reference valid; notifyDataSetChanged
        // then redraws every row.
        mExploreData.clear()
        mExploreData.addAll(arr)
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Example: at progress 0.5 with a 1000px tall list, the list moves to y = -500, half off the
     * top.
     */
    private fun initListListeners() {
        // Scrolls the list up as the news wrapper expands
        mNewsWrapper.progressListener = { progress: Float ->
            mList.y = -mList.height * progress
        }
    }

    override  fun onPause() {
        super.onPause()
        // Restores the icon that onShow swapped for the refresh icon.
        HomePageManager.getBottomBar()?.changeExploreBtnIcon(R.drawable.icon_explore)
    }
}
