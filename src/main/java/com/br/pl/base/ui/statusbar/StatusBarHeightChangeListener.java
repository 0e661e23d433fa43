/*
 * Callback from StatusBarManager, given the new status bar height in pixels.
 */
package com.br.pl.base.ui.statusbar;

public interface StatusBarHeightChangeListener {

    void onStatusBarHeightChange(int statusBarHeight);
}
