package com.br.pl.home.nav

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.br.pl.R
import com.br.pl.browser.UrlIconManager
import com.br.pl.data.historyfav.HistoryDataManager
import com.br.pl.ui.navcontainer.NavBaseItem
import com.bumptech.glide.Glide
import org.json.JSONObject

class HomeNavItem : NavBaseItem {
    constructor(context: Context) : super(context) {
        View.inflate(context, R.layout.nav_item, this)
        mTitleTv = findViewById(R.id.na_item_title)
        mIcon = findViewById(R.id.na_item_img)
        mDel = findViewById(R.id.na_item_del)
        mSmallLogo = findViewById(R.id.na_item_small_logo)
        mDel.setOnClickListener {
            delListener?.invoke(this)
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.nav_item, this)
        mTitleTv = findViewById(R.id.na_item_title)
        mIcon = findViewById(R.id.na_item_img)
        mDel = findViewById(R.id.na_item_del)
        mSmallLogo = findViewById(R.id.na_item_small_logo)
        mDel.setOnClickListener {
            delListener?.invoke(this)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.nav_item, this)
        mTitleTv = findViewById(R.id.na_item_title)
        mIcon = findViewById(R.id.na_item_img)
        mDel = findViewById(R.id.na_item_del)
        mSmallLogo = findViewById(R.id.na_item_small_logo)
        mDel.setOnClickListener {
            delListener?.invoke(this)
        }
    }

    var pkg: String = ""
    var url: String = ""
    var totalSize: Long = 0L
    var downSize: Long = 0L
    var delListener: ((HomeNavItem) -> Unit)? = null

    var label: String = ""
        set(value) {
            field = value
            mTitleTv.text = value
        }

    private val mTitleTv: TextView
    private val mIcon: ImageView
    private val mDel: ImageView
    private val mSmallLogo: ImageView

    override fun update(data: JSONObject): HomeNavItem {
        super.update(data)
        data.let {
            val title = it.optString("title")
            type = it.optString("type")
            label = title
            url = it.optString("url")
            pkg = it.optString("pkg")
            type = it.optString("type")
            val iconStr = it.optString("icon")
            if (TextUtils.isEmpty(iconStr)) {
                val f = UrlIconManager.getUrlIconFile(url)
                if (f != null) {
                    mIcon.setImageURI(Uri.fromFile(f))

                } else {
                    mIcon.setImageResource(R.drawable.ic_web)
                }
            } else {
                if (iconStr.startsWith("http")) {
                    Glide.with(context).load(iconStr).into(mIcon)
                } else {
                    val id = resources.getIdentifier(iconStr, "drawable", "com.br.pl")
                    if (id > 0) {
                        mIcon.setImageResource(id)
                    }
                }
            }
        }
        onShow()
        return this
    }

    fun onShow() {
        if (url == "sec://history") {
            val vo = HistoryDataManager.getLatestHistoryVo(context)
            if (vo == null) {
                mIcon.setImageResource(R.drawable.time)
                // no history (left): the site's own title, not the entry it last showed
                mTitleTv.text = label
                mSmallLogo.visibility = View.GONE
            } else {
                val f = UrlIconManager.getUrlIconFile(vo.url)
                if (f != null) {
                    mIcon.setImageURI(Uri.fromFile(f))
                } else {
                    mIcon.setImageResource(R.drawable.ic_web)
                }
                var title = vo.title
                // Masks the history title, keeping only its first character
                if (title.length > 1) {
                    title = title.substring(0, 1) + "***"
                }
                mTitleTv.text = title
                mSmallLogo.visibility = View.VISIBLE
                mSmallLogo.setImageResource(R.drawable.time)
            }
        } else {
            mSmallLogo.visibility = View.GONE
        }
    }

    fun enterEditMode() {
        mDel.visibility = View.VISIBLE
    }

    fun cancelEditMode() {
        mDel.visibility = View.INVISIBLE
    }
}
