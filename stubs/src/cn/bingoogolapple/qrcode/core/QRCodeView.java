// Stand-in for BGA QRCode's scanner view (the library isn't served here). The camera is a device and
// isn't rebuilt: its one frame is the image file that the system property "sec.scan.image" names
// (a run passes -Dsec.scan.image=/path/to/qr.png, a test calls System.setProperty). startCamera shows
// that frame as the preview; startSpotAndShowRect draws the scan frame, decodes the image off the
// main thread and hands the text to the delegate on the main thread.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class QRCodeView extends FrameLayout {

    public static final String IMAGE_PROPERTY = "sec.scan.image";

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final ImageView mPreview;
    private final Paint mRectPaint = new Paint();
    private Delegate mDelegate;
    private Bitmap mFrame;
    private volatile boolean mSpotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPreview = new ImageView(context);
        mPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mPreview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mRectPaint.setColor(Color.GREEN);
    }

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public void startCamera() {
        mFrame = null;
        String path = System.getProperty(IMAGE_PROPERTY);
        if (path != null) {
            try (InputStream in = new FileInputStream(path)) {
                mFrame = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // no such image: the camera does not open
            }
        }
        if (mFrame == null) {
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        mPreview.setImageBitmap(mFrame);
    }

    public void startSpotAndShowRect() {
        final Bitmap frame = mFrame;
        if (frame == null) {
            return;
        }
        mSpotting = true;
        invalidate();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = processBitmapData(frame);
                if (result == null) {
                    return;
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mSpotting && mDelegate != null) {
                            mSpotting = false;
                            invalidate();
                            mDelegate.onScanQRCodeSuccess(result);
                        }
                    }
                });
            }
        }).start();
    }

    /** Stops scanning and lets the frame go; may be called more than once. */
    public void onDestroy() {
        mSpotting = false;
        mFrame = null;
        mPreview.setImageDrawable(null);
    }

    /** The text the frame's code holds, or null if it holds none. */
    protected abstract String processBitmapData(Bitmap bitmap);

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mSpotting) {
            float side = Math.min(getWidth(), getHeight()) * 2 / 3f;
            float left = (getWidth() - side) / 2;
            float top = (getHeight() - side) / 2;
            canvas.drawRect(left, top, left + side, top + side, mRectPaint);
        }
    }
}
