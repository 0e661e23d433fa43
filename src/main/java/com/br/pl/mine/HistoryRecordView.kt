/*
 * A history panel with a search box. Typing runs doSearch, which loads up to 30 matching HistoryVo
 * entries on a worker thread through HistoryDataManager and applies them on the UI thread.
 * Scrolling to the end appends further pages, starting from the last loaded item's id.
 * mHistoryList is the working list that searches, paging and deletes change. notifyDataSetChanged
 * copies it into mOptimizedListData, which the adapter displays. A long press deletes an entry
 * after a confirm dialog, and a click opens its url in WebPageView. Because mFavAndHisView is
 * lateinit, onPageShow must run before any item is clicked.
 */
package com.br.pl.mine

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.base.sdkbaselib.thread.ThreadManager
import com.br.pl.R
import com.br.pl.adapter.HistoryRecordAdapter
import com.br.pl.base.log.LogX
import com.br.pl.browser.view.WebPageView
import com.br.pl.data.historyfav.HistoryDataManager
import com.br.pl.data.historyfav.HistoryVo
import com.br.pl.ui.ConfirmDialogView
import com.br.pl.utils.InputMethodManagerUtil

class HistoryRecordView : FrameLayout, View.OnClickListener {
    /**
     * Both constructors run the same steps in this order. initMSearch uses mSearch, so the views
     * must be found first. Both lists must also exist before initAdapter hands mOptimizedListData
     * to the adapter.
     */
    constructor(context: Context?) : super(context) {
        initHistoryRecordView()
        initMSearch()
        mHistoryList = ArrayList()
        mOptimizedListData = ArrayList()
        initAdapter()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initHistoryRecordView()
        initMSearch()
        mHistoryList = ArrayList()
        mOptimizedListData = ArrayList()
        initAdapter()
    }

    /**
     * Shown only when history is empty and no keyword is set; mContent, which holds the list, is
     * hidden at the same time.
     */
    internal lateinit var mEmptyView: View
    private lateinit var mHistoryRecyclerView: RecyclerView
    internal lateinit var mContent: LinearLayout
    private var isFirstShow = true
    /**
     * Shown when a non-empty keyword matches nothing.
     */
    internal lateinit var mNoSearchContent: TextView
    private var mCancelSearchIsShow = false
    private lateinit var mSearchClear: ImageView
    private lateinit var mCancelSearch: TextView
    private lateinit var mSearch: EditText
    private var isClickEditText = false
    internal lateinit var mFavAndHisView: FavAndHistoryView
    /**
     * Searches, paging and deletes write to this list; the adapter only sees the copy in
     * mOptimizedListData.
     */
    internal lateinit var mHistoryList: ArrayList<HistoryVo>
    private lateinit var historyAdapter: HistoryRecordAdapter
    private lateinit var mOptimizedListData: ArrayList<HistoryVo>
    private fun initHistoryRecordView() {
        val historyRecordView = View.inflate(context, R.layout.history_record_item_view, this)
        mEmptyView = historyRecordView.findViewById(R.id.his_empty_view)
        mHistoryRecyclerView = historyRecordView.findViewById(R.id.history_record_view_recycle_view)
        mContent = historyRecordView.findViewById(R.id.ll_history_record_view_content)
        mNoSearchContent = historyRecordView.findViewById(R.id.history_record_view_no_search_content)
        mCancelSearch = historyRecordView.findViewById(R.id.history_record_view_tv_cancel_search)
        mCancelSearch.setOnClickListener(this)
        mSearchClear = historyRecordView.findViewById(R.id.history_record_view_iv_clear)
        mSearchClear.setOnClickListener(this)
        mSearch = historyRecordView.findViewById(R.id.history_record_search)
        mSearch.setOnClickListener(this)
        mHistoryRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast relies on initAdapter having installed a LinearLayoutManager.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition()
                val lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition()
                // Fetch the next page once the last item is fully visible
                if (lastVisibleItem == layoutManager.itemCount - 1) {
                    loadMore()
                }
            }
        })
    }

    private fun initAdapter() {
        historyAdapter = HistoryRecordAdapter(mOptimizedListData)
        val layoutManager = LinearLayoutManager(context)
        mHistoryRecyclerView.layoutManager = layoutManager
        mHistoryRecyclerView.adapter = historyAdapter
        // Item clicks and long presses from each row come back through this listener.
        historyAdapter.setActionListener(object : HistoryItemView.HistoryListener {
            override fun onHistoryLongClick(v: HistoryItemView) {
                val historyToDelete = v.data
                // The `!!` throws if the row has no data bound.
                val title = context.getString(R.string.delete_item,historyToDelete!!.title)
                ConfirmDialogView.show(context, "提示", title, object : ConfirmDialogView.PopWindowResultListener{
                    override fun onPopCancel() {
                    }

                    // The entry leaves the working list first and storage second, by id.
                    // refreshVisibles then reads the already shortened list to pick the empty view
                    // or the content view.
                    override fun onPopSure() {
                        mHistoryList.remove(historyToDelete)
                        notifyDataSetChanged()
                        HistoryDataManager.deleteHistory(context, historyToDelete.id)
                        refreshVisibles()
                    }
                })
            }

            override fun onHistoryClick(v: HistoryItemView) {
                hideKeyboard(context)
                val history = v.data!!
                // If onPageShow has not run yet, this throws UninitializedPropertyAccessException.
                mFavAndHisView.close()
                WebPageView.show(context, history.url)
            }
        })
    }

    companion object {
        /**
         * All instances share this keyword. It is set only when a search result is applied, so
         * loadMore keeps paging with the same filter.
         */
        var currentKeyword: String = ""
    }

    private fun initMSearch() {
        mSearch.setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Only gaining focus acts here; losing focus leaves the cancel button showing.
                if (hasFocus) {
                    mCancelSearch.visibility = View.VISIBLE
                    mCancelSearchIsShow = true
                    isClickEditText = true
                }
            }
        })
        mSearch.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                val length = mSearch.editableText.length
                // Clearing the text takes the else branch. doSearch("") then reloads the
                // unfiltered history, and the list is shown again.
                if (length > 0) {
                    mSearchClear.visibility = View.VISIBLE
                    val keyword = s.toString()

                    doSearch(keyword)
                } else {
                    doSearch("")
                    mHistoryRecyclerView.visibility = View.VISIBLE
                    mNoSearchContent.visibility = View.GONE
                    mSearchClear.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Loads the first unfiltered page, for example before the panel is first shown.
     */
    fun preRender() {
        doSearch("")
    }

    fun onPageShow(favAndHistoryView: FavAndHistoryView) {
        mFavAndHisView = favAndHistoryView
    }

    fun doSearch(kw: String) {
        ThreadManager.execute(Runnable {
            // loadMore passes the last item's id in this same argument. Here Int.MAX_VALUE, the
            // largest Int, asks for the first page of 30.
            val page = HistoryDataManager.getHistory(context, kw, Int.MAX_VALUE, 30)
            ThreadManager.postInUI(Runnable {
                // Searches run side by side, so one for a keyword typed over since may land after
                // the newer one; it is dropped.
                if (kw != mSearch.text.toString()) {
                    return@Runnable
                }
                mHistoryList.clear()
                mHistoryList.addAll(page)
                // There are three outcomes. Results show the list. No results with an empty
                // keyword show the empty view. No results for a keyword show the no-match text and
                // leave mContent as it is.
                if (!mHistoryList.isEmpty()){
                    mEmptyView.visibility = View.GONE
                    mNoSearchContent.visibility = View.GONE
                    mContent.visibility = View.VISIBLE
                }else{
                    if (kw == ""){
                        mEmptyView.visibility = View.VISIBLE
                        mContent.visibility = View.GONE
                    }else{
                        mNoSearchContent.visibility = View.VISIBLE
                    }
                }
                currentKeyword = kw
                notifyDataSetChanged()
            })
        })
    }

    /**
     * The copy is always posted, even when called on the UI thread, so the adapter's list updates
     * one message later. The whole list is copied each time.
     */
    internal fun notifyDataSetChanged() {
        ThreadManager.postInUI(object : Runnable {
            override fun run() {
                mOptimizedListData.clear()
                mOptimizedListData.addAll(mHistoryList)
                historyAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * This only toggles visibility and does not touch the adapter's data.
     */
    fun refreshVisibles() {
        if (mHistoryList.size == 0) {
            mContent.visibility = View.GONE
            mEmptyView.visibility = View.VISIBLE
        } else {
            mContent.visibility = View.VISIBLE
            mEmptyView.visibility = View.GONE
        }
    }

    /**
     * Clears memory and storage. Since the list is now empty, refreshVisibles always shows the
     * empty view here.
     */
    fun clearHistoryRecord() {
        mHistoryList.clear()
        HistoryDataManager.deleteAllHistory(context)
        notifyDataSetChanged()
        refreshVisibles()
    }

    /**
     * Nothing happens on an empty list. If the last loaded item has id 57, the next page of up to
     * 30 is requested after 57 with currentKeyword.
     */
    private fun loadMore() {
        if (mHistoryList.size > 0) {
            val lastItem = mHistoryList[mHistoryList.size - 1]
            ThreadManager.execute(object : Runnable {
                override fun run() {
                    val page = HistoryDataManager.getHistory(context, currentKeyword, lastItem.id, 30)
                    // This appends to the list, unlike doSearch, which replaces it: on the UI
                    // thread, and only to the list it was asked for, as a scroll while it loads
                    // asks again from the same item.
                    ThreadManager.postInUI(Runnable {
                        // The identity check drops a page if the list changed while it loaded. A
                        // second request from the same last item also fails this check once the
                        // first has appended.
                        if (mHistoryList.lastOrNull() === lastItem) {
                            mHistoryList.addAll(page)
                            notifyDataSetChanged()
                        }
                    })

                }
            })
        }

    }

    /**
     * Cancel hides itself and empties the box. Clear empties the box but keeps cancel visible. A
     * click on the box only makes cancel visible.
     */
    override fun onClick(v: View?) {
        if (v == mCancelSearch) {
            mCancelSearch.visibility = View.GONE
            mCancelSearchIsShow = false
            val length = mSearch.editableText.length
            if (length > 0) {
                LogX.e(5)
                // Setting null text fires afterTextChanged with length 0, which reloads the full
                // history.
                mSearch.setText(null)
            }
            hideKeyboard(context)
            closeSearchList()
        } else if (v == mSearch) {
            onClickSearch()
        } else if (v == mSearchClear) {
            mSearch.setText(null)
            mSearchClear.visibility = View.GONE
            closeSearchList()
        }
    }

    private fun closeSearchList() {

    }

    /**
     * The focus listener can already have shown the cancel button; the flag stops this from
     * repeating it.
     */
    private fun onClickSearch() {
        if (!mCancelSearchIsShow) {
            mCancelSearch.visibility = View.VISIBLE
            mCancelSearchIsShow = true
        }
    }

    /**
     * The context argument is not used; the keyboard is hidden through this view.
     */
    internal fun hideKeyboard(context: Context?) {
        InputMethodManagerUtil.hideKeyboard(this)
    }
}
