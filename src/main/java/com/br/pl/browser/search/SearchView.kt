/*
 * A full-screen search window that takes a starting URL or keyword, lets the user edit it with
 * suggestions, typing hints, related-search shortcuts and saved history, then hands one final URL
 * to a listener. `onCreate` inflates the layout, wires every listener and builds the history chips
 * from storage. `onShow` reads the starting text and the listener by position from the
 * constructor's varargs, so `show` must pass them as (text, listener). Each text change drives
 * `startLoadSug` (network suggestions, button label, history visibility) and `checkHint` (hint row
 * or related searches). Every search path ends in `startSearch` or `onFastSearchClick`, which
 * close the window before calling `onSearchViewProcessOpenUrl`.
 */
package com.br.pl.browser.search

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.base.sdkbaselib.thread.ThreadManager
import com.br.pl.R
import com.br.pl.base.log.LogX
import com.br.pl.base.storage.StorageHelper
import com.br.pl.base.ui.statusbar.StatusBarHeightChangeListener
import com.br.pl.base.ui.statusbar.StatusBarManager
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager
import com.br.pl.data.DataResultListener
import com.br.pl.data.SecDataManager
import com.br.pl.ui.ClearButton
import com.br.pl.ui.FlowLayout
import com.br.pl.utils.InputMethodManagerUtil
import com.br.pl.utils.UrlUtil
import com.br.pl.utils.Utils
import com.br.pl.utils.ViewUtils
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

class SearchView : ViewWindow, StatusBarHeightChangeListener, View.OnClickListener, View.OnKeyListener, AdapterView.OnItemClickListener, OnFastSearchClickListener,ClearButton.OnClearListener {
    private var mSearchHistoryContainer: LinearLayout? = null
    private var mSearchAdContainer: FrameLayout? = null
    lateinit var mSearchEdit: EditText
    lateinit var mCancelBtn: TextView
    lateinit var mClearBtn: ImageView
    lateinit var mUrlHint: URLHint
    lateinit var mFastSearch: FastSearchView
    lateinit var inputManager: InputMethodManager
    lateinit var mClearSearchHistory:ClearButton
    /**
     * Filled only when stored history is non-empty at creation; it holds the parsed entries in
     * stored order until `createLoadedView` reverses it.
     */
    private var mSearchHistoryStrList:ArrayList<String>? = null
    private var mSearchHistoryFlowLayout:LinearLayout? = null
    private var mSearchHistoryStr:String?= null
    constructor(context: Context, vararg args: Any) : super(context, *args)

    lateinit var mSugListView: ListView
    lateinit var mSugAdapter: SearchSugAdapter
    lateinit var mSugDatas: ArrayList<SearchSugVo>
    lateinit var mRoot: View
    lateinit var mSearchViewEventListener: SearchViewEventListener
    private lateinit var mGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener

    public override fun onCreate() {
        super.onCreate()
        android.view.View.inflate(context, R.layout.browser_search_view, this)
        mRoot = findViewById<View>(R.id.search_root)
        mSearchEdit = findViewById(R.id.search_edittext)
        mSearchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH)
        mCancelBtn = findViewById(R.id.operation)
        mSugListView = findViewById(R.id.suggestion_list)
        mClearBtn = findViewById(R.id.search_clear_input_btn)
        mSearchAdContainer = findViewById(R.id.search_ad_container)
        mUrlHint = findViewById(R.id.url_bar_hints)
        mUrlHint.setHints(findViewById(R.id.url_hints_0), findViewById(R.id.url_hints_1), findViewById(R.id.url_hints_2), findViewById(R.id.url_hints_3), findViewById(R.id.url_hints_4))
        mFastSearch = findViewById(R.id.search_relate_container)
        mSearchHistoryContainer = findViewById(R.id.ll_search_history_contain)
        mSearchHistoryContainer!!.setOnClickListener(this)
        mSearchHistoryFlowLayout =  findViewById(R.id.ll_search_history_flow)
        mClearSearchHistory = findViewById(R.id.clear_search_history_btn)
        mClearSearchHistory.setClearClickListener(this)
        mUrlHint.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val tv = v as TextView
                val hintStr = tv.text
                val str = mSearchEdit.text.toString()
                var startIndex = mSearchEdit.selectionStart
                val endIndex = mSearchEdit.selectionEnd
                val temp: String
                if (endIndex - startIndex > 0) {
                    temp = str.substring(0, startIndex) + str.substring(endIndex)
                } else {
                    temp = str
                }
                val sb = StringBuffer(temp)
                sb.insert(startIndex, hintStr)
                mSearchEdit.setText(sb.toString())
                startIndex += hintStr.length
                mSearchEdit.setSelection(startIndex)
            }
        })
        // Resets the scratch field used by `saveSearchHistory` to record a duplicate entry.
        matchedHistory = ""
        mSearchHistoryStr = getSearchHistory()
        if (!TextUtils.isEmpty(mSearchHistoryStr)){
            try{

                // History is stored as a JSON array string. A parse failure is logged and leaves
                // the history container visible but without chips.
                val array = JSONArray(mSearchHistoryStr)
                mSearchHistoryStrList = ArrayList()
                for (i in 0..(array.length()-1)){
                    mSearchHistoryStrList!!.add(array.get(i).toString())
                }
                mSearchHistoryFlowLayout!!.addView(createLoadedView(mSearchHistoryStrList!!))

            }catch (e:Exception){
                e.printStackTrace()
                LogX.e(e)
            }
        }else{
            mSearchHistoryContainer!!.setVisibility(View.GONE)
        }
        mCancelBtn.setOnClickListener(this)
        mClearBtn.setOnClickListener(this)
        mSearchEdit.setOnKeyListener(this)
        mSugListView.setOnItemClickListener(this)
        mFastSearch.setOnFastSearchClickListener(this)
        // Only `afterTextChanged` reacts, so every edit, including `setText` from `onShow` or a
        // hint tap, reloads suggestions and rechecks the hint mode.
        mSearchEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    val sug = s.toString()
                    startLoadSug(sug)
                    checkHint(sug)
                }
            }
        })
        StatusBarManager.registerStatusBarHeightChangeListener(this);
        // The adapter holds this same list, so `loadSug` mutates it in place and then notifies the
        // adapter.
        mSugDatas = ArrayList()
        mSugAdapter = SearchSugAdapter(context, mSugDatas)
        mSugListView.setAdapter(mSugAdapter)
        // Registered last, and removed again in `onClose`.
        initSoftKeyChangeListener()
    }

    private fun initSoftKeyChangeListener() {
        // The last applied height is captured by the listener closure, so the root is resized only
        // when the visible height actually changes.
        var currentH = 0
        mGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            getWindowVisibleDisplayFrame(r)
            // The visible frame excludes the status bar, so its height is added back. For example,
            // top 72, bottom 1200 and a status bar of 72 give 1200.
            val h = r.bottom - r.top + StatusBarManager.statusBarHeight
            if (h != currentH) {
                currentH = h
                onContainerSizeChanged(h)
            }
        }
        viewTreeObserver.addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    private fun onContainerSizeChanged(h: Int) {
        val lp = mRoot.getLayoutParams()
        lp.height = h
        mRoot.setLayoutParams(lp)
    }

    /**
     * Builds one clickable chip per history entry inside a new flow layout; tapping a chip runs a
     * search for that entry.
     */
    private fun createLoadedView(historyList:ArrayList<String>): View {
        val flowLayout = FlowLayout(getContext())
        flowLayout.setFillLine(false)
        val flowPadding = dip2px(10)
        flowLayout.setPadding(flowPadding,dip2px(1),flowPadding,dip2px(1))
        flowLayout.setHorizontalSpacing(flowPadding)
        flowLayout.setVerticalSpacing(flowPadding)
        val searchTextPadding = dip2px(14)
        val searchTextPaddingV = dip2px(8)
        // Reverses the passed list in place, so chips appear in the opposite order to the stored
        // array.
        historyList.reverse()
        for (i in 0..(historyList.size -1)){
            val textView = TextView(this.getContext())
            val searchKey = historyList[i]
            textView.text = searchKey
            textView.setTextColor(0xff2d2d2d.toInt())
            textView.setBackground(resources.getDrawable(R.drawable.history_item_bg))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F)
            textView.gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
            textView.setPadding(searchTextPadding,searchTextPaddingV,searchTextPadding,searchTextPaddingV)
            textView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    startSearch(searchKey)
                }
            })
            flowLayout.addView(textView)
        }
        return flowLayout
    }

    /**
     * Rounds to the nearest pixel. For example, 10dp at density 3.0 gives 30.5, which becomes 30,
     * and at density 1.5 gives 15.5, which becomes 15.
     */
    private fun dip2px(dpValue: Int) : Int{
        val scale = resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }


    /**
     * Chooses between the hint row and the related-search row. For example, "hello world" shows
     * related searches, "a.b c" shows hints, and empty text shows hints.
     */
    private fun checkHint(sug:String){
        if(TextUtils.isEmpty(sug)){
            tryShowURLHint()
        }else if(Utils.isContainChinese(sug)||(sug.contains(" ")&&!sug.contains("."))){
            // 含有中文或空格并且不含点，则展示推荐搜索
            tryShowRelateSearch()
        }else{
            tryShowURLHint()
        }
    }

    /**
     * Also sets the action button label: "cancel" for empty text, "search" for plain text, and "go
     * to" when `isUrlOrDomain` accepts it. Empty text shows the history again only if storage
     * still holds some.
     */
    private fun startLoadSug(sug:String){
        //如果不是url才请求api
        if(!sug.startsWith("http")){
            loadSug(sug)
        }
        if(sug.length>0){
            mSearchHistoryContainer!!.visibility = View.GONE
            mClearBtn.visibility = View.VISIBLE
            mCancelBtn.setText(R.string.search)
            if(isUrlOrDomain(sug)){
                mCancelBtn.setText(R.string.go_to)
            }
        }else{
            mCancelBtn.setText(R.string.cancel)
            mSearchHistoryContainer!!.visibility = if (TextUtils.isEmpty(getSearchHistory())) View.GONE else View.VISIBLE
        }
    }

    /**
     * Clears the visible suggestions at once, then, for non-empty text, requests new ones and
     * keeps at most the first 5 titles from the reply's "s" array.
     */
    private fun loadSug(sug:String) {
        mSugDatas.clear()
        mSugAdapter.notifyDataSetChanged()
        val list = ArrayList<SearchSugVo>()
        if (!TextUtils.isEmpty(sug)) {
            SecDataManager.getSearchSug(sug, object : DataResultListener<JSONObject> {
                override fun onResult(errorCode: Int, message: String, data: JSONObject?) {
                    if (errorCode == 0) {
                        val sJsonArray = data!!.optJSONArray("s")
                        if (sJsonArray != null && sJsonArray.length() > 0) {
                            val count = sJsonArray.length()
                            for (i in 0 until count) {
                                if (list.size < 5) {
                                    val title = sJsonArray.getString(i)
                                    val vo = SearchSugVo(title)
                                    list.add(vo)
                                } else {
                                    break
                                }
                            }
                        }
                    } else {
                        LogX.e(message)
                    }
                    // The list is filled on the UI thread. An error result still posts an empty
                    // list, which leaves the suggestions cleared. A reply for text since changed
                    // is dropped.
                    ThreadManager.postInUI (Runnable{
                        if (sug != mSearchEdit.text.toString()) return@Runnable
                        mSugDatas.clear()
                        mSugDatas.addAll(list)
                        mSugAdapter.notifyDataSetChanged()
                    })
                }
            })
        }
    }

    /**
     * Only switches when related searches are hidden, so repeated calls while typing cost nothing.
     */
    private fun tryShowRelateSearch() {
        if (mFastSearch.visibility != View.VISIBLE) {
            mFastSearch.visibility = View.VISIBLE
            mUrlHint.visibility = View.GONE
        }
    }

    private fun tryShowURLHint() {
        // setHintType(HINT_TYPE_DOMAIN) runs only when switching from related searches to hints.
        if (mUrlHint.visibility != View.VISIBLE) {
            mUrlHint.visibility = View.VISIBLE
            mUrlHint.setHintType(URLHint.HINT_TYPE_DOMAIN)
            mFastSearch.visibility = View.GONE
        }
    }


    override fun onShow() {
        super.onShow()
        // Argument order matches `show`: index 0 is the starting text, index 1 the listener.
        val defalutkw = args[0] as String
        ViewUtils.setStatusBarDarkMode(true,activity)
        mSearchViewEventListener = args[1] as SearchViewEventListener
        val kw = checkKeywords(defalutkw)
        // When a search keyword can be pulled out of the URL, only the keyword is shown. Otherwise
        // the whole text is shown and selected, so typing replaces it.
        if (kw != null) {
            mSearchEdit.setText(kw)
        } else {
            mSearchEdit.setText(defalutkw)
            mSearchEdit.selectAll()
        }
        mSearchEdit.requestFocus()
        mSearchEdit.requestFocusFromTouch()
        inputManager = mSearchEdit.context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(mSearchEdit, 0);
        tryShowURLHint()
    }

    /**
     * Returns the "wd" parameter, or else "word", when the text parses as a URL whose host
     * contains the fixed domain string. Any parse error, including non-URL text, ends up returning
     * null.
     */
    private fun checkKeywords(defalutkw: String): String? {
        try {
            val url = URL(defalutkw)
            val host = url.host
            if (host.contains("baidu.com")) {
                val params = UrlUtil.getUrlParams(defalutkw)
                if (params != null) {
                    var word = params["wd"]
                    if (word == null) {
                        word = params["word"]
                    }
                    return word
                }
            }
        } catch (e: Throwable) {

        }
        return null
    }


    override fun onStatusBarHeightChange(statusBarHeight: Int) {
        // Keeps the content below the status bar whenever its height changes.
        mRoot.setPadding(0,statusBarHeight,0,0)
    }

    override fun onClick(v: View?) {
        when (v) {
            // The same button cancels on empty text and searches otherwise, which matches the
            // label set in `startLoadSug`.
            mCancelBtn -> if (TextUtils.isEmpty(mSearchEdit.text)) {
                close()
            } else {
                startSearch(mSearchEdit.text.toString())
            }
            mClearBtn -> {
                // Clearing the text triggers the watcher, which restores the cancel label and the
                // history row.
                mSearchEdit.setText("")
                mClearBtn.setVisibility(View.GONE)
            }
            mClearSearchHistory ->{
            }
        }
    }

    /**
     * Stores an empty string rather than removing the key, which `getSearchHistory` and the empty
     * checks treat as no history.
     */
    override fun onClearClick(v: View) {
        StorageHelper.putString(SEARCH_HISTORY_FILE_NAME, SEARCH_HISTORY_KEY, "")
        mSearchHistoryContainer!!.visibility = View.GONE
    }

    override fun onFastSearchClick(fs: FastSearch) {
        // The related-search URL template holds the placeholder "@%s@", which is replaced by the
        // URL-encoded query text.
        val text = URLEncoder.encode(mSearchEdit.text.toString())
        val url = fs.url
        startOpenUrl(url.replace("@%s@",text))
    }

    /**
     * Text with an http or https scheme is always accepted. Otherwise the part before the first
     * "/" must contain a dot and end in a label of at least 2 characters. For example,
     * "example.com/x" is true, "a.b" is false and "hello" is false.
     */
    private fun isUrlOrDomain(str:String):Boolean{
        if (!str.startsWith("http://") && !str.startsWith("https://")){
            val domain = str.split("/")[0]
            if (domain.contains(".")){
                val domainParts = domain.split(".")
                if (domainParts.size > 1 && domainParts[domainParts.size - 1].length >= 2) {
                    return true
                }
            }
            return false
        } else {
            return true
        }
    }
    /**
     * Scratch holder for an existing entry equal to the new keyword; it is cleared after each use.
     */
    private var matchedHistory:String = ""
    /**
     * Keeps at most 10 entries, newest first, and skips anything `isUrlOrDomain` accepts. For
     * example, with 10 stored and a new keyword, index 9 is dropped and the keyword is put first;
     * with 10 stored including the keyword, the match is removed first, leaving 9, and the keyword
     * is put first.
     */
    private fun saveSearchHistory(str: String) {
        if (isUrlOrDomain(str))return
        val lastSHistoryStr = getSearchHistory()
        if (!TextUtils.isEmpty(lastSHistoryStr)) {
            val searchHistoryArray = ArrayList<String>()
            val array = JSONArray(lastSHistoryStr)
            for (i in 0..(array.length() - 1)) {
                searchHistoryArray.add(array.get(i).toString())
            }
            for (s in searchHistoryArray) {
                if (s == str) {
                    matchedHistory = s
                }
            }
            if (!TextUtils.isEmpty(matchedHistory)) {
                searchHistoryArray.remove(matchedHistory)
                matchedHistory = ""
                if (searchHistoryArray.size > 9) {
                    val removeListForSave = java.util.ArrayList<String>()
                    // Drops every entry from index 9 on, so that after inserting at the front the
                    // total is 10.
                    for (i in 9..(searchHistoryArray.size - 1)) {
                        removeListForSave.add(searchHistoryArray.get(i))
                    }
                    searchHistoryArray.removeAll(removeListForSave)
                }
                searchHistoryArray.add(0, str)
            } else {
                if (searchHistoryArray.size > 9) {
                    val removeListForSave = java.util.ArrayList<String>()
                    for (i in 9..(searchHistoryArray.size - 1)) {
                        removeListForSave.add(searchHistoryArray.get(i))
                    }
                    searchHistoryArray.removeAll(removeListForSave)
                }
                searchHistoryArray.add(0, str)
            }
            val savedSHistoryArray = JSONArray()
            for (s in searchHistoryArray) {
                savedSHistoryArray.put(s)
            }
            StorageHelper.putString(SEARCH_HISTORY_FILE_NAME, SEARCH_HISTORY_KEY, savedSHistoryArray.toString())
        } else {
            // First entry ever: the array is written with just this keyword.
            val sHistoryArray = JSONArray()
            sHistoryArray.put(str)
            StorageHelper.putString(SEARCH_HISTORY_FILE_NAME, SEARCH_HISTORY_KEY, sHistoryArray.toString())
        }
    }

    private fun getSearchHistory():String{
        return StorageHelper.getString(SEARCH_HISTORY_FILE_NAME, SEARCH_HISTORY_KEY)
    }

    /**
     * Only suggestions of type SEARCH_SUG_TYPE_KW start a search.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The position indexes `mSugDatas` directly, which is the list the adapter displays.
        val vo = mSugDatas[position]
        if (vo.type == SEARCH_SUG_TYPE_KW) {
            startSearch(vo.title)
        }
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Enter starts a search with the raw field text. Returning true keeps the key from
        // reaching the EditText.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            startSearch(mSearchEdit.text.toString())
            return true
        }
        return false
    }

    override fun onBackPressed(): Boolean {
        close()
        return true
    }

    fun startSearch(keyword: String) {
        if (!TextUtils.isEmpty(keyword)) {
            saveSearchHistory(keyword)
        }
        val str = keyword.replace("。", ".")
        if (str.startsWith("http://") || str.startsWith("https://")) {
            startOpenUrl(str)
        } else {
            val uri = "http://m.baidu.com/s?word=" + URLEncoder.encode(str)
            startOpenUrl(if(isUrlOrDomain(str))"http://" + str else uri)
        }
    }

    /**
     * The window is closed and the keyboard hidden before the listener gets the URL. The title is
     * always passed as null.
     */
    private fun startOpenUrl(url:String){
        close()
        mSearchViewEventListener.onSearchViewProcessOpenUrl(url,null)
    }

    /**
     * Hides the keyboard before the base class closes the window.
     */
    override fun close() {
        hideKeyboard()
        super.close()
    }

    override fun onClose(){
        // Undoes the registration made in `initSoftKeyChangeListener`.
        viewTreeObserver.removeOnGlobalLayoutListener(mGlobalLayoutListener)
        hideKeyboard()
    }

    private fun hideKeyboard() {
        InputMethodManagerUtil.hideSoftInput(activity);
    }

    companion object {

        /**
         * Builds the window with (url, listener) as varargs, which `onShow` reads back by
         * position, and then shows it.
         */
        fun show(context: Context, url: String, searchViewEventListener: SearchViewEventListener) {
            val searchView = SearchView(context, url, searchViewEventListener)
            ViewWindowManager.showViewWindow(context, searchView)
        }
        /**
         * The storage file and key under which history is saved as one JSON array string.
         */
        const val SEARCH_HISTORY_FILE_NAME:String = "search_history_file_name"
        const val SEARCH_HISTORY_KEY:String = "search_history_key"
    }

    interface SearchViewEventListener {
        /**
         * 需要处理[SearchView]结果回调
         */
        fun onSearchViewProcessOpenUrl(url: String, title: String?)
    }
}
