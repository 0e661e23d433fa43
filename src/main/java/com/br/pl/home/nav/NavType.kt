/*
 * String values of an entry's "type" field in the nav JSON.
 */
package com.br.pl.home.nav

const val NAV_TYPE_HISTORYBOT = "historybot"

const val NAV_TYPE_ADD = "add"
