/*
 * A FrameLayout cell that holds one SectionItemVo; update stores the data and returns this same
 * view so calls can chain, and subclasses may override it and the empty onClick.
 */
package com.br.pl.ui.sectioncontainer

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.br.pl.explore.SectionItemVo

open class SectionBaseItem : FrameLayout {
    var type = ""
    /**
     * Sort key SectionContainer uses for grid order; it is set when the item is added.
     */
    var pIndex = 0
    var mData: SectionItemVo = SectionItemVo()

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    open fun update(data: SectionItemVo): SectionBaseItem {
        mData = data
        return this
    }

    open fun onClick() {

    }
}
