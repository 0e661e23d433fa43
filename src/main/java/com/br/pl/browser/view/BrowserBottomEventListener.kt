/*
 * Callbacks for bottom bar navigation, home, menu, tab switcher and refresh actions.
 */
package com.br.pl.browser.view

public interface BrowserBottomEventListener {
    public fun onNavBack()

    public fun onNavNext()

    public fun onHomeClick()

    public fun onMenuClick()

    public fun onMulWindowClick()

    public fun onRefreshClick()
}
