/*
 * A list row that shows one saved favourite: its title, creation date and site icon, with the
 * first case-insensitive match of FavView.currentKeyword in the title tinted. The layout is
 * inflated in the constructor, so the child views exist before setData fills them. Taps and long
 * presses on the main layout go to the Listener, passing this row so the handler can call getData.
 */
package com.br.pl.mine

import android.content.Context
import android.net.Uri
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.br.pl.R
import com.br.pl.browser.UrlIconManager
import com.br.pl.data.historyfav.FavVo
import com.br.pl.utils.DateTimeUtils
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File

class FavItemView : RelativeLayout, View.OnClickListener, View.OnLongClickListener {

    private lateinit var mMain: LinearLayout
    private lateinit var mTitle: TextView
    private lateinit var mIcon: CircleImageView
    private lateinit var mDateTv: TextView
    /**
     * Set only by setData; calling getData first throws UninitializedPropertyAccessException.
     */
    private lateinit var mData: FavVo
    private  var mListener: Listener? = null



    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initCollectionItemView()
    }

    private fun initCollectionItemView() {
        inflate(context, R.layout.collection_item_view, this)
        mMain = findViewById(R.id.collection_item_main)
        mMain.setOnClickListener(this)
        mMain.setOnLongClickListener(this)
        mTitle = findViewById(R.id.collection_item_tv_title)
        mIcon = findViewById(R.id.collection_item_iv_image)
        mDateTv = findViewById(R.id.collection_item_tv_date)
    }

    fun setData(vo: FavVo) {
        val currentKeyword = FavView.currentKeyword
        mData = vo
        // getFav also matches the url, and LIKE ignores case: the title may hold the keyword in
        // another case, or not at all.
        val i = mData.title!!.indexOf(currentKeyword!!, ignoreCase = true)
        if (!TextUtils.isEmpty(currentKeyword) && i > -1)
         {
            // Highlight the first occurrence of the search keyword in the title
            val len = currentKeyword!!.length
            // The slices keep the title's own case: title "Kotlin Docs" and keyword "doc" give i =
            // 7 and len = 3, so html is "Kotlin <font color=#863C7E>Doc</font>s".
            var html = mData.title!!.substring(0, i) + "<font color="+"#863C7E"+">" + mData.title!!.substring(i, i + len) + "</font>" + mData.title!!.substring(
                i + len, mData.title!!.length)
            mTitle.text = Html.fromHtml(html);

        }
        else
        {
            mTitle.text = mData.title
        }


        mDateTv.text = DateTimeUtils.timeStamp2Date(mData.createTime, null)
        // If there is no icon file for the URL, the row shows the generic ic_web drawable.
        var file: File? = UrlIconManager.getUrlIconFile(vo.url)
        if (file != null) {
            mIcon.setImageURI(Uri.fromFile(file))
        } else {

            mIcon.setImageResource(R.drawable.ic_web)
        }
    }

    fun getData(): FavVo {
        return mData
    }






    fun setFavActionListener(listener: Listener?) {
        mListener = listener;
    }

    interface Listener {
        fun onFavItemClick(view: FavItemView)
        fun onFavItemLongClick(view: FavItemView)
    }


    /**
     * Both handlers use mListener!!, so setFavActionListener must be called before the row can be
     * tapped.
     */
    override fun onLongClick(v: View?): Boolean {
        mListener!!.onFavItemLongClick(this)
        // Returning true consumes the long press, so onClick does not also fire for the same
        // gesture.
        return true;
    }

    override fun onClick(v: View?) {
        mListener!!.onFavItemClick(this)
    }


}
