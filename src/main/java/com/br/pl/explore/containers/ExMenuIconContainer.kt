/*
 * Shows a menu-icons block on the explore page: an optional header with a title and an icon, above
 * a five-column grid of tappable items. onInit inflates the layout, sets up the grid and its click
 * routing, and caches the header views. onUpdate writes into those lateinit fields, so it relies
 * on onInit having run first. Each update rebuilds the grid from the view object's item list.
 */
package com.br.pl.explore.containers

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.br.pl.R
import com.br.pl.base.DensityUtil
import com.br.pl.base.log.LogX
import com.br.pl.browser.view.WebPageView
import com.br.pl.explore.BaseExploreVo
import com.br.pl.ui.navcontainer.NavContainer
import com.br.pl.utils.AppUtils
import com.bumptech.glide.Glide

class ExMenuIconContainer : BaseExploreContainer {

    constructor(context: Context?) : super(context) {
    }

    private lateinit var mNavContainer: NavContainer
    private lateinit var mHeadCon: ViewGroup
    private lateinit var mIconIv: ImageView
    private lateinit var mTitleTv: TextView

    override fun onInit() {
        // The width fills the parent and the height wraps the content, so the block grows as rows
        // are added to the grid.
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        inflate(context, R.layout.ex_container_menu_icons, this)
        mNavContainer = findViewById(R.id.ex_mi_nav_container)
        mNavContainer.columns = 5
        // Converts 70 dp to pixels for the current screen density, so row height looks the same on
        // every screen.
        mNavContainer.itemHeight = DensityUtil.dip2px(context, 70f)
        // Items with a package open (or download) the app, others open their url in the web view
        mNavContainer.onItemClickListener = { view ->
            if (view is ExMenuItemView) {
                val data = view.data
                // An empty pkg means the item has no app, and only its url is used.
                if (data.pkg != "") {
                    AppUtils.openOrDownload(
                        context,
                        data.title,
                        data.pkg,
                        data.url
                    )
                } else {
                    WebPageView.show(context, data.url)
                }
            }
        }
        mHeadCon = findViewById<LinearLayout>(R.id.ex_mi_nav_head)
        mTitleTv = findViewById(R.id.ex_rs_title)
        mIconIv = findViewById(R.id.ex_rs_icon)
        LogX.e("on init")
    }

    override fun onUpdate(vo: BaseExploreVo) {
        // Any other view object type is ignored, which leaves the previous content on screen.
        if (vo is ExMenuIconsVo) {
            LogX.e("on update", vo.list)
            // An empty title hides the whole header, and the header icon is then not loaded at
            // all.
            if (vo.title != "") {
                mHeadCon.visibility = View.VISIBLE
                mTitleTv.text = vo.title
                // An icon starting with "http" is fetched remotely. Any other value is taken as a
                // drawable resource name in the "com.br.pl" package.
                if (vo.icon.startsWith("http")) {
                    Glide.with(context).load(vo.icon).into(mIconIv)
                } else {
                    val identifier: Int =
                        resources.getIdentifier(
                            vo.icon,
                            "drawable",
                            "com.br.pl"
                        )
                    // getIdentifier returns 0 for an unknown name, so the image view keeps
                    // whatever it showed before.
                    if (identifier > 0) {
                        mIconIv.setImageResource(identifier)

                    }
                }
            } else {
                mHeadCon.visibility = View.GONE
            }

            // Clears the old cells first so that repeated updates do not stack duplicate items.
            mNavContainer.removeAllViews()
            for (item in vo.list) {
                val itemView = ExMenuItemView(context)
                itemView.updateData(item)
                mNavContainer.addView(itemView)
            }
        }

    }

}
