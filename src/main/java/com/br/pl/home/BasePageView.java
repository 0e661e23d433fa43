/*
 * Base FrameLayout for page views, giving subclasses empty show, pause and destroy hooks and a
 * back-press hook to override.
 */
package com.br.pl.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BasePageView extends FrameLayout {
    /**
     * Set to the creation time only by the one-argument constructor; the inflation constructors
     * leave it 0.
     */
    private long time;

    public BasePageView(@NonNull Context context) {
        super(context);
        time = System.currentTimeMillis();
    }

    public BasePageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns false by default; subclasses override it to take the back press themselves.
     */
    public boolean onBackPressed() {
        return false;
    }

    protected void onShow() {

    }

    protected void onPause() {

    }

    protected void onDestroy() {

    }
}
