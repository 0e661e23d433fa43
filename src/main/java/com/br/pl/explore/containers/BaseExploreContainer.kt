/*
 * Abstract frame-layout base for explore containers: callers construct a subclass, call init once
 * so it builds its views, then pass view objects to onUpdate.
 */
package com.br.pl.explore.containers

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.br.pl.explore.BaseExploreVo

abstract class BaseExploreContainer : FrameLayout {

    constructor(context: Context?) : super(context)

    constructor(context: Context?,
                attrs: AttributeSet?) : super(context, attrs)

    fun init() {
        onInit()
    }

    abstract fun onInit()
    abstract fun onUpdate(vo: BaseExploreVo)
}
