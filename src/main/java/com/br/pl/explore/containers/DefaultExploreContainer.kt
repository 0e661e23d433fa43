/*
 * Container whose init and update hooks do nothing, so it shows no content for any view object.
 */
package com.br.pl.explore.containers

import android.content.Context

import com.br.pl.explore.BaseExploreVo

/**
 * 默认Container
 */
class DefaultExploreContainer(context: Context?) : BaseExploreContainer(context) {

    override fun onInit() {

    }

    override fun onUpdate(vo: BaseExploreVo) {

    }
}
