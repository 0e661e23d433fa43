/*
 * Holds one view's current edges and the target edges SectionContainer animates it toward.
 */
package com.br.pl.ui.sectioncontainer

import android.view.View

data class SectionPendingAnimView(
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
