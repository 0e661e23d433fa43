@file:JvmName("BrowserMenuDialogViewKt")

package com.br.pl.browser.menus

/**
 * Codes passed to BrowserMenuActionListener.onBrowserMenuAction; each value must stay distinct.
 */
const val BROWSER_MENU_ACTION_SHARE = 0
const val BROWSER_MENU_ACTION_DO_COLLECT = 1
const val BROWSER_MENU_ACTION_SHOW_DOWNLOAD = 2
const val BROWSER_MENU_ACTION_SHOW_BOOKMARK = 3
const val BROWSER_MENU_ACTION_SHOW_SETTING = 4
