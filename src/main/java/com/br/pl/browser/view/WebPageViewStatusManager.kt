/*
 * Holds one process-wide mutable flag, formBookmark, initially false.
 */
package com.br.pl.browser.view

object WebPageViewStatusManager{

    var formBookmark = false
}
