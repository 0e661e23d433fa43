/*
 * Callback receiving the FastSearch entry behind a tapped icon.
 */
package com.br.pl.browser.search

interface OnFastSearchClickListener {
    fun onFastSearchClick(fs: FastSearch)
}
