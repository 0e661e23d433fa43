package com.br.pl.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

import com.br.pl.base.CBaseActivity;

public class ViewUtils {

    /**
     * dark = true gives dark status bar icons, for light pages; false gives light icons. The
     * layout flags that CBaseActivity sets are kept.
     */
    public static void setStatusBarDarkMode(boolean dark, Activity activity) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
        if (activity instanceof CBaseActivity) {
            ((CBaseActivity) activity).currentIsDarkMode = dark;
        }
    }
}
