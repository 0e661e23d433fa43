/*
 * Callback that receives a picked file's path, which may be null.
 */
package com.br.pl.secfile

interface OnPickResultListener {
    fun OnPick(filePath: String?)
}
