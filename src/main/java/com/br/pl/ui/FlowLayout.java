/*
 * Lays children out in lines that wrap. onMeasure measures each visible child, groups the children
 * into lines that fit the available width and stores those lines. onLayout places the children
 * from the stored lines, so it relies on a measure having run first. With fill on, each line's
 * spare width is shared out by measuring its children again at exact widths.
 */
package com.br.pl.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right and starts a new line when the next child would not fit.
 * Children added without layout params wrap their content.
 */
public class FlowLayout extends ViewGroup {

    private boolean mFillLine;
    private int mHorizontalSpacing;
    private int mVerticalSpacing;
    /** The children of each line, as found by the last measure. */
    private final List<List<View>> mLines = new ArrayList<>();

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True shares each line's spare width among its children; false keeps their own widths.
     */
    public void setFillLine(boolean fillLine) {
        mFillLine = fillLine;
        requestLayout();
    }

    public void setHorizontalSpacing(int spacing) {
        mHorizontalSpacing = spacing;
        requestLayout();
    }

    public void setVerticalSpacing(int spacing) {
        mVerticalSpacing = spacing;
        requestLayout();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // This is the width left inside the padding. Under UNSPECIFIED it is not used for
        // wrapping, so every child goes on one line.
        int available = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean unbounded = widthMode == MeasureSpec.UNSPECIFIED;
        // The lines are rebuilt on every measure. Since onLayout reads only them, a child's change
        // of visibility takes effect at the next measure.
        mLines.clear();
        List<View> line = null;
        int lineWidth = 0;
        int widest = 0;
        int height = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild takes the padding off the parent spec, but not the spacing or the width
            // the line already holds.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // A new line starts for the first child, or when one spacing plus the child no longer
            // fits. With 300 available, spacing 10, a line at 200 and a 100-wide child, 310 > 300
            // wraps. A child wider than the space still gets a line of its own.
            if (line == null || (!unbounded && lineWidth + mHorizontalSpacing + w > available)) {
                if (line != null) {
                    // Vertical spacing goes only between lines, so the last line's height is added
                    // after the loop without it.
                    height += lineHeight + mVerticalSpacing;
                }
                line = new ArrayList<>();
                mLines.add(line);
                lineWidth = w;
                lineHeight = 0;
            } else {
                lineWidth += mHorizontalSpacing + w;
            }
            line.add(child);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            // The widest line gives the width for wrapped content.
            widest = Math.max(widest, lineWidth);
        }
        // With no visible children, lineHeight is 0 and the height is just the padding.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        if (mFillLine && !unbounded) {
            for (List<View> views : mLines) {
                // Every stored line holds at least one child, so size - 1 is never negative and
                // the division below never divides by zero.
                int used = mHorizontalSpacing * (views.size() - 1);
                for (View v : views) {
                    used += v.getMeasuredWidth();
                }
                // Integer division: 100 spare pixels over 3 children gives 33 each and leaves 1
                // pixel at the end. For a lone child wider than the line, extra is negative and
                // the child shrinks to the available width.
                int extra = (available - used) / views.size();
                for (View v : views) {
                    // Heights stay pinned to the first measure, and only the widths change.
                    v.measure(MeasureSpec.makeMeasureSpec(v.getMeasuredWidth() + extra, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(v.getMeasuredHeight(), MeasureSpec.EXACTLY));
                }
            }
        }
        // When filling, the layout takes the whole offered width, since its lines are stretched to
        // it. Otherwise it wraps to the widest line plus the padding.
        int width = widthMode == MeasureSpec.EXACTLY || (mFillLine && !unbounded)
                ? MeasureSpec.getSize(widthMeasureSpec)
                : widest + getPaddingLeft() + getPaddingRight();
        // AT_MOST caps the wrapped width, while under UNSPECIFIED the single line's width is
        // reported as it is.
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children keep their measured sizes. Each line is as tall as its tallest child, and
        // shorter children sit at the line's top.
        int top = getPaddingTop();
        for (List<View> line : mLines) {
            int left = getPaddingLeft();
            int lineHeight = 0;
            for (View child : line) {
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                child.layout(left, top, left + w, top + h);
                left += w + mHorizontalSpacing;
                lineHeight = Math.max(lineHeight, h);
            }
            top += lineHeight + mVerticalSpacing;
        }
    }
}
