// Stand-in for PhotoView (the library isn't served here): a plain ImageView, without zooming, that
// reports a tap to its OnPhotoTapListener.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private OnPhotoTapListener mOnPhotoTapListener;
    private float mTouchX;
    private float mTouchY;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mOnPhotoTapListener = listener;
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTouchX = event.getX();
        mTouchY = event.getY();
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (mOnPhotoTapListener == null) {
            return handled;
        }
        // Fractions of the view's size, whereas PhotoView measures taps against the shown image's
        // bounds and reports only taps inside it.
        mOnPhotoTapListener.onPhotoTap(this, mTouchX / Math.max(1, getWidth()), mTouchY / Math.max(1, getHeight()));
        return true;
    }
}
