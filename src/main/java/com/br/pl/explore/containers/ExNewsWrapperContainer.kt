/*
 * Explore container for the news wrapper block. Both onInit and onUpdate are empty, and the
 * companion holds a shared, nullable reference to an instance.
 */
package com.br.pl.explore.containers

import android.content.Context
import com.br.pl.explore.BaseExploreVo

class ExNewsWrapperContainer : BaseExploreContainer {

    companion object{
        var newsWrapperRef: ExNewsWrapperContainer? = null
    }

    constructor(context: Context?) : super(context) {
    }

    override fun onInit() {

    }

    override fun onUpdate(vo: BaseExploreVo) {

    }

}
