/*
 * Draws a single-line icon glyph in the font loaded from IconType.getFontPath(). After each global
 * layout it sets its text size in pixels to the smaller of its width and height, so the glyph fits
 * a square inside the view. The listener is kept in a field so that attach and detach can remove
 * and re-add the same instance.
 */
package com.jalnelin.player.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import icons.IconType;
import logging.Logger;

public class VtnTextViewJalnelinFont extends TextView {

    /**
     * Always points to this view; the listener reads the size and tag through it.
     */
    private TextView textView;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public VtnTextViewJalnelinFont(Context context) {
        super(context);
        this.setupFont(context);

    }

    public VtnTextViewJalnelinFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupFont(context);
    }

    public VtnTextViewJalnelinFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setupFont(context);
    }

    private void setupFont(Context context) {

        VtnTextViewJalnelinFont _this = this;
        _this.textView = this;
        Typeface font = Typeface.createFromAsset(context.getAssets(), IconType.getFontPath());
        _this.setTypeface(font);
        _this.setSingleLine();
        final ViewTreeObserver observer = _this.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(layoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                      @Override
                      public void onGlobalLayout() {

                          int width = _this.textView.getWidth();
                          int height = _this.textView.getHeight();

                          // A 48x32 view gets a 32px text size; before the first layout both sides
                          // are 0, which gives size 0.
                          float size = Math.min(width,height) * 1.0f;

                          _this.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                          Logger.info("VtnTextViewJalnelinFont: "+_this.textView.getTag(),"WxH: "+width+"x"+height);

                      }
                }
        );

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // setupFont has already registered the listener, so removing it first keeps a single
        // registration when the view is attached again.
        getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered on detach; onAttachedToWindow registers it again.
        getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

}
