/*
 * Divider container that restyles itself on each update from an ExDividerVo: the color string sets
 * the background, an empty one makes it transparent, and the height in dp sets its size.
 */
package com.br.pl.explore.containers

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup

import com.br.pl.base.DensityUtil
import com.br.pl.base.log.LogX
import com.br.pl.explore.BaseExploreVo

/**
 * 分隔器Container
 */
class ExDividerContainer(context: Context?) : BaseExploreContainer(context) {

    override fun onInit() {

    }

    override fun onUpdate(vo: BaseExploreVo) {
        LogX.e(vo)
        if (vo is ExDividerVo) {
            // Color.parseColor accepts forms such as "#RRGGBB" or a color name and throws on any
            // other non-empty string.
            if (vo.color.isNotEmpty()) {
                setBackgroundColor(Color.parseColor(vo.color))
            } else {
                setBackgroundColor(Color.TRANSPARENT)
            }

            // A height of 0 gives a divider with no height.
            val height = DensityUtil.dip2px(context, vo.height.toFloat())
            layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        }
    }
}
