/*
 * A draggable window where the user either types a site name and address or taps a suggested site,
 * and the choice goes to a callback as title, url, icon and pkg. Construction inflates the layout,
 * wires the clicks and starts loading suggestions into mDataList, which GridAdapter renders as
 * AddUrlItemView cells. The top padding follows the status bar height through a registered
 * listener.
 */
package com.br.pl.home

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.br.pl.R
import com.br.pl.base.log.LogX
import com.br.pl.base.ui.statusbar.StatusBarHeightChangeListener
import com.br.pl.base.ui.statusbar.StatusBarManager
import com.br.pl.base.ui.viewwindow.ViewWindow
import com.br.pl.base.ui.viewwindow.ViewWindowManager
import com.br.pl.data.SecDataManager
import com.br.pl.ui.WrapContentGridView
import com.br.pl.utils.CheckUtils
import com.br.pl.utils.InputMethodManagerUtil
import com.br.pl.utils.ToastUtil
import com.br.pl.utils.ViewUtils
import org.json.JSONArray

class AddUrlView(context: Context, vararg args: Any) : ViewWindow(context, *args),
    View.OnClickListener, StatusBarHeightChangeListener {

    companion object {
        /**
         * The callback is stored before the window is shown, and both ways of picking read
         * listener at click time.
         */
        fun show(context: Context, inputWebsiteListener: (
            title: String,
            url: String,
            icon: String,
            pkg: String
        ) -> Unit) {
            val view = AddUrlView(context)
            view.listener = inputWebsiteListener
            ViewWindowManager.showViewWindow(context, view)
        }
    }

    /**
     * loadAddRecommend fills this list, and both the adapter and the grid click handler read it,
     * so a grid position is an index into it.
     */
    val mDataList = ArrayList<AddUrlItemView.UrlItemVo>()
    private val mMain: LinearLayout

    private val mBack: ImageView

    private val mInputWebsiteName: EditText

    private val mInputUrl: EditText

    private val mSure: TextView
    var listener: ((title: String, url: String, icon: String, pkg: String) -> Unit)? = null
    lateinit var mAdapter: GridAdapter


    init {
        val rootView = inflate(context, R.layout.input_url_view, this)
        mMain = rootView.findViewById(R.id.input_url_ll_main)
        mBack = rootView.findViewById(R.id.input_url_iv_back)
        mBack.setOnClickListener(this)

        mInputWebsiteName = rootView.findViewById(R.id.input_url_website_name)
        mInputWebsiteName.setOnClickListener(this)

        mInputUrl = rootView.findViewById(R.id.input_url_website_url)
        mInputUrl.setOnClickListener(this)

        mSure = rootView.findViewById(R.id.input_url_tv_sure)
        mSure.setOnClickListener(this)

        mAdapter = GridAdapter()
        val gridView = findViewById<WrapContentGridView>(R.id.addurl_gird)
        gridView.setAdapter(mAdapter)
        findViewById<WrapContentGridView>(R.id.addurl_gird).setNumColumns(5)
        // A tapped suggestion is reported only when a callback exists; with none set, the window
        // stays open.
        findViewById<WrapContentGridView>(R.id.addurl_gird).setOnItemClickListener { adapterView, view, i, l ->
            val vo = mDataList[i]
            if (listener != null) {
                listener?.invoke(vo.title, vo.url, vo.icon, vo.pkg)
                close()
            }
        }
        setDragEnable(true)
        StatusBarManager.registerStatusBarHeightChangeListener(this)
        loadAddRecommend()
    }

    /**
     * Each JSON object in the array from SecDataManager.getNav becomes one UrlItemVo, and any
     * missing key becomes an empty string through optString.
     */
    private fun loadAddRecommend() {
        SecDataManager.getNav { jsonArray:JSONArray->
            LogX.d(jsonArray)
            for (i in 0 until jsonArray.length()) {
                val item = jsonArray.getJSONObject(i)
                val icon = item.optString("icon")
                val title = item.optString("title")
                val url = item.optString("url")
                val pkg = item.optString("pkg")
                val vo = AddUrlItemView.UrlItemVo(icon, title, url, pkg)
                mDataList.add(vo)
                // post runs the refresh on the view's UI thread, and one refresh is queued for
                // each item added.
                post {
                    mAdapter.notifyDataSetChanged()
                }
            }
        }
    }


    override fun onShow() {
        ViewUtils.setStatusBarDarkMode(true, activity)
    }

    override fun onClick(v: View?) {
        v ?: return
        if (v == mBack) {
            onBackPressed()
        } else if (v == mSure) {
            onClickSure()
        }
    }

    private fun onClickSure() {
        InputMethodManagerUtil.hideSoftInput(context as Activity)
        val webName = mInputWebsiteName.text.toString()
        var webUrl = mInputUrl.text.toString()
        val url = webUrl.lowercase()
        if (url.startsWith("www.")) {
            webUrl = "http://$webUrl"
        }
        if (webName.isNotEmpty() && webUrl.isNotEmpty()) {
            if (CheckUtils.isURL(webUrl)) {
                listener?.invoke(webName, webUrl, "", "")
                close()
                ToastUtil.show(context, context.getString(R.string.add_success), true)
            } else {
                ToastUtil.show(context, context.getString(R.string.input_correct_url), true)
            }
        } else {
            ToastUtil.show(context, context.getString(R.string.input_url_error_tip), true)
        }

    }

    /**
     * Returns true so the back press is consumed after the keyboard is hidden and the window is
     * closed.
     */
    override fun onBackPressed(): Boolean {
        InputMethodManagerUtil.hideSoftInput(context as Activity)
        close()
        return true
    }

    override fun onStatusBarHeightChange(statusBarHeight: Int) {
        // Only the top padding is set; left, right and bottom are reset to zero.
        mMain.setPadding(0, statusBarHeight, 0, 0)
    }

    inner class GridAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return mDataList.size
        }

        override fun getItem(position: Int): Any {
            return mDataList.get(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * A recycled convertView is reused, and the type check makes sure setData is only called
         * on an AddUrlItemView.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            return (convertView ?: AddUrlItemView(context)).apply {
                if (this is AddUrlItemView) {
                    setData(mDataList[position])
                }
            }
        }
    }
}
