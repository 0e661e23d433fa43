package com.br.pl.base.ui.viewwindow;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A full-window view that ViewWindowManager stacks above an activity's content. onCreate runs once,
 * at the first show; onShow at every show; onViewResume / onViewPause as the window becomes or
 * stops being the resumed top; onClose once, while still attached.
 */
public class ViewWindow extends FrameLayout {

    private final Object[] args;
    boolean created = false;
    boolean closed = false;
    boolean resumed = false;

    private boolean dragEnable = false;
    private boolean dragging = false;
    private float downX;
    private float downY;

    public ViewWindow(Context context, Object... args) {
        super(context);
        this.args = args;
    }

    public Object[] getArgs() {
        return args;
    }

    public Activity getActivity() {
        return ViewWindowManager.findActivity(getContext());
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onClose() {
    }

    public void onViewResume() {
    }

    public void onViewPause() {
    }

    public void onActivityDestroy() {
    }

    /**
     * Back closes the window by default; true means the press is taken.
     */
    public boolean onBackPressed() {
        close();
        return true;
    }

    /**
     * Removes this window wherever it is in the stack; a second call does nothing.
     */
    public void close() {
        ViewWindowManager.removeViewWindow(this);
    }

    /**
     * With drag enabled, a swipe to the right that starts at the left edge pulls the window away and
     * closes it.
     */
    public void setDragEnable(boolean enable) {
        dragEnable = enable;
    }

    public boolean getDragEnable() {
        return dragEnable;
    }

    private float edge() {
        return 24 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragEnable) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getRawX();
                downY = ev.getRawY();
                dragging = false;
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && downX < edge()) {
                float dx = ev.getRawX() - downX;
                dragging = dx > edge() && dx > 2 * Math.abs(ev.getRawY() - downY);
            }
            if (dragging) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                return downX < edge() || super.onTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                if (!dragging && downX < edge() && ev.getRawX() - downX > edge()) {
                    dragging = true;
                }
                if (dragging) {
                    setTranslationX(Math.max(0, ev.getRawX() - downX));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (getTranslationX() > getWidth() / 3f) {
                        animate().translationX(getWidth()).setDuration(150).withEndAction(this::close);
                    } else {
                        animate().translationX(0).setDuration(150);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
