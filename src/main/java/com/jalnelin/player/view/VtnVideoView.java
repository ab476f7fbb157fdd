/*
 * Sizes a VideoView to the largest box of the current width:height ratio, 16:9 unless changed,
 * that fits the limits passed to onMeasure. setRatio and its two presets change the ratio and
 * request a new layout, so the next onMeasure applies it. The global layout listener only logs; it
 * is kept in a field so that attach and detach can remove and re-add the same instance.
 */
package com.jalnelin.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.VideoView;

import logging.Logger;

public class VtnVideoView extends VideoView {

    /**
     * Both parts serve as divisors in onMeasure, so neither may be zero.
     */
    private double ratioWidth = 16.0;
    private double ratioHeight = 9.0;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public VtnVideoView(Context context) {
        super(context);
        this.setupLayoutListener();
    }

    public VtnVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupLayoutListener();
    }

    public VtnVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setupLayoutListener();
    }

    private void setupLayoutListener() {

        final VtnVideoView _this = this;

        final ViewTreeObserver observer = _this.getViewTreeObserver();
        layoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Logger.info("vtnUpdateLayout");
                    }
                };
        observer.addOnGlobalLayoutListener(layoutListener);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already added the listener, so removing it first keeps a single
        // registration after reattachment.
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    public double getRatioHeight() {
        return ratioHeight;
    }

    public double getRatioWidth() {
        return ratioWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // 100px is used for an UNSPECIFIED side. Under AT_MOST the parent's limit is used, and
        // the ratio step below shrinks the box to fit.
        int width = 100;
        int height = 100;

        // EXACTLY and AT_MOST are handled the same way, so even an exact size can be cut down by
        // the ratio step.
        if(widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        }else  if(widthMode == MeasureSpec.AT_MOST) {
            width = widthSize;
        }

        if(heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        }else  if(heightMode == MeasureSpec.AT_MOST) {
            height = heightSize;
        }

        // Each side is checked against the size the other side allows. With limits of 1600x600,
        // wrapperWidth = 600*16/9 = 1066 and wrapperHeight = 1600*9/16 = 900, so the result is
        // min(1066,1600) x min(900,600) = 1066x600. With both sides UNSPECIFIED, 100x100 gives
        // 177x56, so the view measures 100x56.
        int wrapperWidth = (int)(height*(this.ratioWidth)/(this.ratioHeight));
        int wrapperHeight = (int)(width*(this.ratioHeight)/(this.ratioWidth));

        Logger.info("WRP_DIMEN", "wrapper: "+width+"x"+height+", "+wrapperWidth+"x"+wrapperHeight);

        width = Math.min(wrapperWidth, width);
        height = Math.min(wrapperHeight, height);

        Logger.info("WRP_DIMEN", "wrapper set: "+width+"x"+height);
        setMeasuredDimension(width,height);

    }

    /**
     * requestLayout makes the next measure pass use the new values, and invalidate redraws the
     * view.
     */
    public void setRatio(double widthVal, double heightVal) {
        this.ratioWidth = widthVal;
        this.ratioHeight = heightVal;

        this.requestLayout();
        this.invalidate();
    }

    public void setRatio16x9() {
        this.setRatio(16.0,9.0);
    }

    /**
     * With this ratio, a 1000x1000 limit measures to 1000x750.
     */
    public void setRatio4x3() {
        this.setRatio(4.0,3.0);
    }

}
