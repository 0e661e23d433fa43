// Stand-in for PhotoView's tap listener (the library isn't served here): x and y are the tap's place
// as fractions of the view's width and height.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    void onPhotoTap(ImageView view, float x, float y);
}
