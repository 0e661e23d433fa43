package com.br.pl.home.nav

import android.content.Context
import android.util.AttributeSet
import com.br.pl.ui.navcontainer.NavBaseItem

class HistoryBotItem : NavBaseItem {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

}
