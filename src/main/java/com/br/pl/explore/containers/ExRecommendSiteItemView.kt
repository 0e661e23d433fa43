/*
 * Builds one grid cell that shows a recommended site's title and icon and opens the site when
 * tapped. update stores the item's URL and host in mUrl and mHost, and both the click listener and
 * the icon download callback read these fields later. The icon comes from the first source that
 * works: a file cached by UrlIconManager under the decoded URL, then a remote image loaded by
 * Glide, then a Base64 bitmap fetched from SecApi by host. Both constructors do the same setup.
 */
package com.br.pl.explore.containers

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Base64
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.base.sdkbaselib.network.Response
import com.base.sdkbaselib.network.http.Http
import com.base.sdkbaselib.network.http.ResponseListener
import com.base.sdkbaselib.thread.ThreadManager
import com.base.sdkbaselib.utils.BitmapUtils
import com.br.pl.R
import com.br.pl.base.log.LogX
import com.br.pl.browser.UrlIconManager
import com.br.pl.browser.view.WebPageView
import com.br.pl.data.network.SecApi
import com.br.pl.explore.ExploreActions
import com.bumptech.glide.Glide

class ExRecommendSiteItemView : FrameLayout {

    private lateinit var mTitle: TextView
    internal lateinit var mIconIv: ImageView
    internal var mUrl: String = ""
    internal var mHost: String = ""

    constructor(context: Context?) : super(context) {
        inflate(context, R.layout.ex_recommend_site_item, this)
        mTitle = findViewById(R.id.rs_item_title)
        mIconIv = findViewById(R.id.rs_item_icon)
        // Reads mUrl and mHost at click time, so a tap uses whatever the last update stored.
        // Before any update both fields are empty strings.
        setOnClickListener {
            ExploreActions.addClickedHotDomain(mHost)
            WebPageView.show(getContext(), mUrl)
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.ex_recommend_site_item, this)
        mTitle = findViewById(R.id.rs_item_title)
        mIconIv = findViewById(R.id.rs_item_icon)
        setOnClickListener {
            ExploreActions.addClickedHotDomain(mHost)
            WebPageView.show(getContext(), mUrl)
        }
    }

    fun update(vo: ExRecommendSiteVo.ItemVo) {
        mTitle.text = vo.title;
        mUrl = vo.url
        mHost = vo.host

        // A URL that does not start with "http" is taken as URL-safe Base64 and replaced by its
        // decoded text. That decoded form is what gets opened on click and used as the icon cache
        // key.
        if (mUrl.startsWith("http").not()) {
            mUrl = String(Base64.decode(mUrl, Base64.URL_SAFE))
        }
        LogX.e(mUrl)
        val icon = UrlIconManager.getUrlIconFile(mUrl)
        if (null != icon) {
            mIconIv.setImageURI(Uri.fromFile(icon))
        } else if (vo.icon.startsWith("http")) {
            Glide.with(context).load(vo.icon).run {
                into(mIconIv)
            }
        } else {
            // The response body is a Base64 bitmap. It is cached under the decoded URL of this bind,
            // so the next bind finds it on disk, and shown only while the cell still holds that URL.
            val url = mUrl
            // The host is sent as the h query parameter. A failed response, an empty body or a
            // thrown error leaves the icon as it already is.
            Http.get("${SecApi.getIconByHost()}&h=${vo.host}", null, object : ResponseListener {
                override fun onResponse(response: Response) {
                    if (response.isSuccess()) {
                        try {
                            val base64 = response.string()
                            if (TextUtils.isEmpty(base64).not()) {
                                val bitmap = BitmapUtils.base64ToBitmap(base64!!)
                                UrlIconManager.saveUrlIcon(url, bitmap)
                                // The view is changed only inside ThreadManager.postInUI, and the
                                // disk save happens before that call.
                                ThreadManager.postInUI(Runnable {
                                    if (mUrl == url) mIconIv.setImageBitmap(bitmap)
                                })
                            }
                        } catch (e: Throwable) {
                            // Errors from reading, decoding or saving the icon are printed and
                            // swallowed, so the cell keeps its current icon.
                            e.printStackTrace()
                        }


                    }
                }
            })
        }
    }

}
