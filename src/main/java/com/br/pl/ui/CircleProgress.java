/*
 * Draws a circular progress indicator from a main arc and a translucent secondary arc over an
 * optional grey full circle, as filled wedges or as stroked rings. The nested CircleAttribute owns
 * the paints, the bounding oval and the start angle. The constructors set defaults and read XML
 * attributes, onSizeChanged recomputes the oval, and onDraw turns each progress value into a sweep
 * angle relative to the maximum. The progress setters clamp into 0..max and invalidate to redraw.
 * A view background suppresses the grey circle and also sets the measured size.
 */
package com.br.pl.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.br.pl.R;
import com.br.pl.base.DensityUtil;

public class CircleProgress extends View {
    private static final boolean DEFAULT_FILL_MODE = true;

    private static final int DEFAULT_PAINT_WIDTH = 10;
    private static final int DEFAULT_PAINT_COLOR = 0xFF05B031;
    private static final int DEFAULT_BOTTOM_COLOR = 0xFFDDDDDD;

    private static final int DEFAULT_MAX_VALUE = 100;
    private static final int DEFAULT_INSIDE_VALUE = 0;
    private static final int DEFAULT_NIGHT_BOTTOM_COLOR = 0xff444444;
    private static final int DEFAULT_NIGHT_PAINT_COLOR = 0xff005825;
    private static final int DEFAULT_PIC_THEME_BOTTOM_COLOR = 0xffffffff;

    /**
     * Cached by onMeasure from getBackground(); onDraw reads it to decide whether to paint the
     * grey backing circle.
     */
    private Drawable mBackgroundPicture = null;
    /**
     * Denominator for both sweep angles; both progress values are clamped to it.
     */
    private int mMaxProgress;
    private int mMainCurProgress;
    private int mSubCurProgress;

    private CircleAttribute mCircleAttribute;
    private boolean isNight = false;

    class CircleAttribute {
        public RectF mRoundOval;//CircleProgress fill model, restrain circle
        //true: fill, false: only sides
        public boolean mBRoundPaintsFill;
        /**
         * Inset in pixels added to half the stroke width; any nonzero value switches autoFix from
         * padding-based to interval-based layout.
         */
        public int mSidePaintInterval;
        /**
         * Stays 0 unless setPaintWidth is called, which the XML constructor does only in stroke
         * mode.
         */
        public int mPaintWidth;
        public int mPaintColor;
        public Paint mMainPaints;
        public Paint mSubPaint;
        public Paint mBottomPaint;
        //start angle of the progress arcs, -90 is the top
        public int mDrawPos;

        public CircleAttribute() {
            mRoundOval = new RectF();
            mBRoundPaintsFill = DEFAULT_FILL_MODE;
            mSidePaintInterval = 0;
            mPaintWidth = 0;
            mPaintColor = DEFAULT_PAINT_COLOR;
            mDrawPos = -90;

            mMainPaints = new Paint();
            mMainPaints.setAntiAlias(true);
            mMainPaints.setStyle(Paint.Style.FILL);
            mMainPaints.setStrokeWidth(mPaintWidth);

            mSubPaint = new Paint();
            mSubPaint.setAntiAlias(true);
            mSubPaint.setStyle(Paint.Style.FILL);
            mSubPaint.setStrokeWidth(mPaintWidth);

            mBottomPaint = new Paint();
            mBottomPaint.setAntiAlias(true);
            mBottomPaint.setStyle(Paint.Style.FILL);
            mBottomPaint.setStrokeWidth(mPaintWidth);

            mMainPaints.setColor(mPaintColor);
            mSubPaint.setColor(mPaintColor);
            mBottomPaint.setColor(DEFAULT_BOTTOM_COLOR);
        }

        public void setPaintWidth(int width) {
            mPaintWidth = width;
            mMainPaints.setStrokeWidth(mPaintWidth);
            mSubPaint.setStrokeWidth(mPaintWidth);
            mBottomPaint.setStrokeWidth(mPaintWidth);
        }

        public void setPaintColor(int color) {
            mMainPaints.setColor(color);
            // Keeps the RGB of color but forces the alpha to 0x66 (about 40 percent), e.g.
            // 0xFF05B031 becomes 0x6605B031, so the secondary arc shows the same hue lighter; the
            // bottom paint keeps its own colour.
            mSubPaint.setColor(0x66 << 24 | (0x00ffffff & color));
        }

        /**
         * onDraw passes mBRoundPaintsFill as drawArc's useCenter, so fill mode joins the arc ends
         * to the centre as wedges while stroke mode draws open rings.
         */
        public void setFill(boolean isFill) {
            mBRoundPaintsFill = isFill;
            if (isFill) {
                mMainPaints.setStyle(Paint.Style.FILL);
                mSubPaint.setStyle(Paint.Style.FILL);
                mBottomPaint.setStyle(Paint.Style.FILL);
            } else {
                mMainPaints.setStyle(Paint.Style.STROKE);
                mSubPaint.setStyle(Paint.Style.STROKE);
                mBottomPaint.setStyle(Paint.Style.STROKE);
            }
        }

        /**
         * With an interval, each edge is inset by half the stroke plus the interval and padding is
         * ignored, e.g. width 100, stroke 10 and interval 4 give left 9 and right 91; without one,
         * the inset is padding plus the full stroke width.
         */
        public void autoFix(int width, int height) {
            if (0 != mSidePaintInterval) {
                mRoundOval.set(mPaintWidth/2 + mSidePaintInterval, mPaintWidth/2 + mSidePaintInterval,
                        width - mPaintWidth/2 - mSidePaintInterval, height - mPaintWidth/2 - mSidePaintInterval);
            } else {
                int paddLeft = getPaddingLeft();
                int paddRight = getPaddingRight();
                int paddTop = getPaddingTop();
                int paddBottom = getPaddingBottom();
                mRoundOval.set(paddLeft + mPaintWidth, paddTop + mPaintWidth,
                        width - paddRight - mPaintWidth, height - paddBottom - mPaintWidth);
            }
        }
    }

    public CircleProgress(Context context) {
        super(context);
        defaultParam();
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultParam();
        // Attributes missing from the XML fall back to the class defaults, and the array is
        // recycled once all values are read.
        TypedArray typedArr = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);

        mMaxProgress = typedArr.getInteger(R.styleable.CircleProgressBar_max, DEFAULT_MAX_VALUE);

        boolean bIsFillModel = typedArr.getBoolean(R.styleable.CircleProgressBar_fill, DEFAULT_FILL_MODE);
        int nPaintWidth = typedArr.getInt(R.styleable.CircleProgressBar_Paint_Width, DEFAULT_PAINT_WIDTH);
        mCircleAttribute.setFill(bIsFillModel);
        // The width attribute is in dp and converted to pixels; it is applied only in stroke mode
        // because a FILL paint ignores stroke width.
        if (!bIsFillModel) {
            mCircleAttribute.setPaintWidth(DensityUtil.dip2px(context, nPaintWidth));
        }
        int nPaintColor = typedArr.getColor(R.styleable.CircleProgressBar_Paint_Color, DEFAULT_PAINT_COLOR);
        mCircleAttribute.setPaintColor(nPaintColor);
        mCircleAttribute.mSidePaintInterval = typedArr.getInt(R.styleable.CircleProgressBar_Inside_Interval, 0);

        typedArr.recycle();
    }

    public void setPaintColor(int color){
        mCircleAttribute.setPaintColor(color);
    }

    /**
     * Both constructors call this first, so the XML attributes read afterwards override these
     * defaults.
     */
    private void defaultParam() {
        mCircleAttribute = new CircleAttribute();
        mMaxProgress = DEFAULT_MAX_VALUE;
        mMainCurProgress = DEFAULT_INSIDE_VALUE;
        mSubCurProgress = DEFAULT_INSIDE_VALUE;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both axes use the same base size, the width spec's size or the background's minimum
        // width when one is set, so the view comes out square unless a spec forces otherwise.
        int defaultWidth = MeasureSpec.getSize(widthMeasureSpec);

        mBackgroundPicture = getBackground();
        if (mBackgroundPicture != null) {
            defaultWidth = mBackgroundPicture.getMinimumWidth();
        }
        setMeasuredDimension(resolveSize(defaultWidth, widthMeasureSpec),
                resolveSize(defaultWidth, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The oval depends on the final size and the padding, so it is rebuilt on every size
        // change and stays empty before the first layout.
        mCircleAttribute.autoFix(w, h);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null == mBackgroundPicture) {
            canvas.drawArc(mCircleAttribute.mRoundOval, 0, 360,
                    mCircleAttribute.mBRoundPaintsFill, mCircleAttribute.mBottomPaint);
        }

        // Sweep is the progress fraction of a full turn, e.g. 25 of max 100 gives 90 degrees
        // clockwise from mDrawPos; the sub arc is drawn first so the main arc covers it where they
        // overlap.
        float nSubFinishAngle = mSubCurProgress *1.0f / mMaxProgress * 360;
        canvas.drawArc(mCircleAttribute.mRoundOval, mCircleAttribute.mDrawPos,
                nSubFinishAngle, mCircleAttribute.mBRoundPaintsFill, mCircleAttribute.mSubPaint);

        float nMainFinishAngle = mMainCurProgress * 1.0f / mMaxProgress * 360;
        canvas.drawArc(mCircleAttribute.mRoundOval, mCircleAttribute.mDrawPos,
                nMainFinishAngle, mCircleAttribute.mBRoundPaintsFill, mCircleAttribute.mMainPaints);

    }

    /**
     * Clamps into 0..mMaxProgress, e.g. 150 with max 100 stores 100, and then invalidate schedules
     * a redraw.
     */
    public synchronized void setMainProgress(int progress) {
        mMainCurProgress = progress;
        if (mMainCurProgress < 0) {
            mMainCurProgress = 0;
        }
        if (mMainCurProgress > mMaxProgress) {
            mMainCurProgress = mMaxProgress;
        }
        invalidate();
    }

    /**
     * Same clamping as setMainProgress, for the translucent arc drawn under the main one.
     */
    public synchronized void setSubProgress(int progress) {
        mSubCurProgress = progress;
        if (mSubCurProgress < 0) {
            mSubCurProgress = 0;
        }
        if (mSubCurProgress > mMaxProgress) {
            mSubCurProgress = mMaxProgress;
        }
        invalidate();
    }
}
