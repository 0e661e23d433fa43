/*
 * Holds a view's start and target bounds so one animator can interpolate between them.
 */
package com.br.pl.ui.navcontainer

import android.view.View

data class PendingAnimView(
    val view: View,
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,
    val targetLeft: Int,
    val targetTop: Int,
    val targetRight: Int,
    val targetBottom: Int
)
