package com.br.pl.bottombar

/**
 * Menu type ids, one per bottom bar item, passed to onBottomMenuClick.
 */
const val MENU_HOME = 0
const val MENU_EXPLORE = 1
const val MENU_WINDOW = 2
const val MENU_MINE = 3
