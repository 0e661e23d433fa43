@file:JvmName("SecFileItemVoKt")

package com.br.pl.data.model

/**
 * Values for SecFileItemVo.type: a divider row or a file row.
 */
const val SEC_ITEM_TYPE_DIVIDER = 0
const val SEC_ITEM_TYPE_FILE = 1
