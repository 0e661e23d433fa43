/*
 * Pairs a drawable resource id with a search URL template.
 */
package com.br.pl.browser.search

data class FastSearch(val icon: Int, val url: String)
