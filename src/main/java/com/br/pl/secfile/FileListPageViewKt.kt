package com.br.pl.secfile

/**
 * Values passed as listType to show(); submitFiles filters on each.
 */
const val TYPE_PICTURE = "picture"

const val TYPE_VIDEO = "video"

const val TYPE_OTHER = "other"

const val TYPE_DOWNLOAD = "download"
