/*
 * Shows the saved favourites in a scrolling list with a search box that filters them by keyword.
 * Each keyword change reloads the first page of 20 from FavDataManager into one list that the
 * adapter reads directly. Reaching the bottom fetches the next page on a worker thread, keyed by
 * the id of the last loaded item and the keyword kept in the companion object. Long-pressing an
 * item deletes it after confirmation, and a tap opens its url. The empty view and the no-results
 * notice are switched from the list size and the keyword.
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
import com.br.pl.adapter.CollectionAdapter
import com.br.pl.browser.view.WebPageView
import com.br.pl.data.historyfav.FavDataManager
import com.br.pl.data.historyfav.FavVo
import com.br.pl.ui.ConfirmDialogView
import com.br.pl.utils.InputMethodManagerUtil

/**
 * Registers itself as the click listener for the cancel button, the clear button and the search
 * field, and onClick tells them apart by identity.
 */
class FavView: FrameLayout, View.OnClickListener {

    private lateinit var mContent: LinearLayout
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mEmptyView: View
    private lateinit var mCancelSearchBtn: TextView
    private lateinit var mClearSearchBtn: ImageView
    private lateinit var mSearchTv: EditText
    private lateinit var mNoSearchContentNotice: TextView
    private var isClickEditText = false

    companion object {
        /**
         * Lives in the companion object, so every FavView instance shares it; loadMore reads it on
         * a worker thread to page within the current search.
         */
        var currentKeyword: String = ""
    }

    /**
     * The order matters: the views must be found before initAdapter uses mRecyclerView, and
     * mListData must exist before the adapter is built around it.
     */
    constructor(context: Context?) : super(context) {
        initCollectionView()
        mListData = ArrayList()
        mOptimizedListData = ArrayList()
        initAdapter()
        initSearch()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initCollectionView()
        mListData = ArrayList()
        mOptimizedListData = ArrayList()
        initAdapter()
        initSearch()
    }

    private fun initCollectionView() {
        val view = View.inflate(context, R.layout.collection_view, this)
        mEmptyView = view.findViewById(R.id.fav_empty_view)
        mContent = view.findViewById(R.id.collection_view_ll_content)
        mRecyclerView = view.findViewById(R.id.bookmark_rv_collection_item)
        mCancelSearchBtn = view.findViewById(R.id.collection_view_tv_cancel_search)
        mCancelSearchBtn.setOnClickListener(this)
        mClearSearchBtn = view.findViewById(R.id.collection_view_iv_clear)
        mClearSearchBtn.setOnClickListener(this)
        mSearchTv = view.findViewById(R.id.collection_view_search)
        mSearchTv.setOnClickListener(this)
        mNoSearchContentNotice = view.findViewById(R.id.collection_view_no_search_content)
    }

    /**
     * The adapter holds this same instance, so the code always changes it in place (clear, addAll,
     * remove) and never swaps it, then notifies the adapter.
     */
    private lateinit var mListData: ArrayList<FavVo>
    private lateinit var mOptimizedListData: ArrayList<FavVo>
    private lateinit var mAdapter: CollectionAdapter

    private fun initAdapter() {
        mAdapter = CollectionAdapter(mListData)
        val linearLayoutManager = LinearLayoutManager(context)
        mRecyclerView.layoutManager = linearLayoutManager
        mRecyclerView.adapter = mAdapter
        // When the list is empty, itemCount - 1 is -1 and no item is completely visible, which
        // also gives -1, so loadMore is still called; its size check then makes it do nothing.
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                val lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                // Load the next page once the last item is fully visible
                if (lastVisibleItemPosition == layoutManager!!.itemCount - 1) {
                    loadMore()
                }
            }
        })
        mAdapter.setCollectionActionListener(object : FavItemView.Listener {
            override fun onFavItemLongClick(view: FavItemView) {
                val data = view.getData()
                ConfirmDialogView.show(context, "提示", context.getString(R.string.cancel_fav_tipp, data.title), object : ConfirmDialogView.PopWindowResultListener {
                    override fun onPopSure() {
                        // The row is removed from memory and the adapter refreshed before the
                        // stored record is deleted by id, and refreshVisibles then swaps in the
                        // empty view once the last item goes.
                        mListData.remove(data)
                        mAdapter.notifyDataSetChanged()
                        FavDataManager.deleteFav(context, data.id)
                        refreshVisibles()
                    }

                    override fun onPopCancel() {

                    }

                })
            }

            override fun onFavItemClick(view: FavItemView) {
                hideKeyboard(context)
                val data = view.getData()
                WebPageView.show(context, data.url)
            }

        })
    }

    /**
     * Ignores its argument and always reloads the full, unfiltered first page.
     */
    public fun onPageShow(favAndHistoryView: FavAndHistoryView) {
        doSearch("")
    }

    fun doSearch(kw: String) {
        currentKeyword = kw
        // loadMore passes the last loaded item's id in this slot, so Int.MAX_VALUE asks for the
        // first page from the top, with the same page size of 20.
        val fav = FavDataManager.getFav(context, kw, Int.MAX_VALUE, 20)
        mListData.clear()
        mListData.addAll(fav)
        if (fav.size > 0) {
            mEmptyView.setVisibility(View.GONE)
            mContent.setVisibility(View.VISIBLE)
            mNoSearchContentNotice.setVisibility(View.GONE)
        } else {
            // An empty keyword with no results shows the empty view. A keyword with no results
            // shows only the notice, and the content container keeps whatever visibility it had.
            if (kw == "") {
                mEmptyView.setVisibility(View.VISIBLE)
                mContent.setVisibility(View.GONE)
            } else {
                mNoSearchContentNotice.setVisibility(View.VISIBLE)
            }
        }
        notifyDataSetChanged()
    }

    private fun notifyDataSetChanged() {
        // The adapter refresh is posted to the UI thread and runs after doSearch returns, not
        // inside it.
        ThreadManager.postInUI(object : Runnable {
            override fun run() {
                mAdapter.notifyDataSetChanged()
            }

        })
    }

    /**
     * Decides only from mListData's size and leaves the no-search-results notice as it is.
     */
    fun refreshVisibles() {
        if (mListData.size == 0) {
            mContent.setVisibility(View.GONE)
            mEmptyView.setVisibility(View.VISIBLE)
        } else {
            mContent.setVisibility(View.VISIBLE)
            mEmptyView.setVisibility(View.GONE)
        }
    }

    private fun loadMore() {
        if (mListData.size > 0) {
            // The current last item is the paging cursor: its id picks where the next page starts,
            // and the same object is compared on return to tell whether the list changed
            // meanwhile.
            val vo = mListData.get(mListData.size - 1)
            ThreadManager.execute(object : Runnable {
                override fun run() {
                    val fav = FavDataManager.getFav(context, currentKeyword, vo.id, 20)
                    // The page joins the list on the UI thread, and only the list it was asked
                    // for: a scroll while it loads asks again from the same item.
                    ThreadManager.postInUI(Runnable {
                        if (mListData.lastOrNull() === vo) {
                            mListData.addAll(fav)
                            mAdapter.notifyDataSetChanged()
                        }
                    })
                }

            })
        }
    }

    private fun initSearch() {
        // Gaining focus shows the cancel button. Losing focus does not hide it; only a click on
        // cancel does.
        mSearchTv.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    mCancelSearchBtn.visibility = View.VISIBLE
                    isClickEditText = true
                }
            }
        }
        mSearchTv.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val kw = s.toString()
                if (kw.length > 0) {
                    mClearSearchBtn.visibility = View.VISIBLE
                } else {
                    mClearSearchBtn.visibility = View.GONE
                }

                // Every text change runs a fresh search, including setText("") from the cancel and
                // clear buttons, so clearing the box reloads the unfiltered list.
                doSearch(kw)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * The context argument is not used; the keyboard is hidden through this view.
     */
    fun hideKeyboard(context: Context) {
        InputMethodManagerUtil.hideKeyboard(this)
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        if (v == mCancelSearchBtn) {
            // Clearing the text sets off the text watcher, which hides the clear button and runs
            // doSearch("") before the keyboard is hidden.
            mCancelSearchBtn.visibility = View.GONE
            mSearchTv.setText("")
            hideKeyboard(context)
        } else if (v == mSearchTv) {
            // Covers clicks that arrive while the field already has focus, since the focus
            // listener then does not fire again.
            if (mCancelSearchBtn.visibility != View.VISIBLE)
                mCancelSearchBtn.visibility = View.VISIBLE
        } else if (v == mClearSearchBtn) {
            mSearchTv.setText("")
            mClearSearchBtn.visibility = View.GONE
        }
    }

}
