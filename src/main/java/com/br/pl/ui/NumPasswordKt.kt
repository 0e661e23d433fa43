package com.br.pl.ui

/**
 * Mode flags passed to show; 0 is also mFlag's initial value.
 */
const val SETTING_PASSWORD = 1

const val CHANGE_PASSWORD = 0

const val NUM_UNLOCK = 2
