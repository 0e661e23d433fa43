/*
 * Shows a tappable search entry whose text reflects the current keyword. onUpdate stores the
 * ExSearchVo in mVo and sets the label. A tap opens SearchView with mVo's keyword, and any URL
 * chosen there is opened in WebPageView. A tap only works after onUpdate has stored a vo, because
 * the listener dereferences mVo with !!.
 */
package com.br.pl.explore.containers

import android.content.Context
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.TextView

import com.br.pl.R
import com.br.pl.base.log.LogX
import com.br.pl.browser.search.SearchView
import com.br.pl.browser.view.WebPageView
import com.br.pl.explore.BaseExploreVo

class ExSearchContainer(context: Context?) : BaseExploreContainer(context) {

    private lateinit var mKwTv: TextView

    override fun onInit() {

        layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)

        inflate(context, R.layout.ex_container_search, this)

        mKwTv = findViewById(R.id.ex_search_input_tv)
        setOnClickListener {
            // If this is called before any ExSearchVo has been stored, mVo is null and the !!
            // throws.
            SearchView.show(context, mVo!!.kw, object : SearchView.SearchViewEventListener {
                override fun onSearchViewProcessOpenUrl(url: String, title: String?) {
                    LogX.e(url, title)
                    WebPageView.show(context, url)
                }
            })
        }

        LogX.e("on init")

    }

    internal var mVo: ExSearchVo? = null

    override fun onUpdate(vo: BaseExploreVo) {
        // Any other vo type is ignored, and the previous mVo and label stay in place.
        if (vo is ExSearchVo) {
            mVo = vo
            LogX.e("on update", vo.kw)

            // isEmpty is true for both null and "". A keyword of "news" shows the prefix string
            // followed by ":news", while an empty keyword shows the generic have_a_search text.
            if (TextUtils.isEmpty(vo.kw).not()) {

                mKwTv.text = context.getString(R.string.ex_search_prefix) + ":" + vo.kw

            } else {
                mKwTv.text = context.getString(R.string.have_a_search)
            }

        }
    }


}
