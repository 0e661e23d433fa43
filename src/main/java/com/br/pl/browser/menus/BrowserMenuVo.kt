package com.br.pl.browser.menus

/**
 * Data class, so equals and copy compare all three mutable fields.
 */
data class BrowserMenuVo(
    //名字
    var name: String,
    //标题
    var title: String,
    //图标
    var icon: Int
)
