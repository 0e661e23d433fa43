/*
 * Shows toasts from any thread. Every overload ends in show(Context, String, boolean), which drops
 * empty text and makes sure Toast.makeText runs on the main thread.
 */
package com.br.pl.utils;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.base.sdkbaselib.thread.ThreadManager;

/**
 * Toasts with the application context; callable from any thread.
 */
public class ToastUtil {

    public static void show(Context context, int resId) {
        // Short length unless told otherwise.
        show(context, resId, true);
    }

    public static void show(Context context, int resId, boolean isShort) {
        show(context, context.getString(resId), isShort);
    }

    public static void show(Context context, String text) {
        show(context, text, true);
    }

    /**
     * @param isShort true for Toast.LENGTH_SHORT, false for Toast.LENGTH_LONG
     */
    public static void show(Context context, final String text, final boolean isShort) {
        // Null or empty text shows nothing, including a resource that resolves to "".
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The application context keeps the toast from holding on to an activity.
        final Context app = context.getApplicationContext();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, text, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
            }
        };
        // On the main thread the toast is shown at once. From any other thread it is posted to the
        // UI thread through ThreadManager.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            ThreadManager.INSTANCE.postInUI(r);
        }
    }
}
