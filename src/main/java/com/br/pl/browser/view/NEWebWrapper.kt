package com.br.pl.browser.view

/**
 * String values for a bookmark's state: processing, marked, not marked or unknown.
 */
const val BOOKMARK_STATUS_PROCESSING = "processing"
const val BOOKMARK_STATUS_MARKED = "marked"
const val BOOKMARK_STATUS_NOT_MARKED = "not_marked"
const val BOOKMARK_STATUS_UNKNOWN = "unknown"
