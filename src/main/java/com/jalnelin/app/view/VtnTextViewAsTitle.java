/*
 * A VtnTextView subclass used for titles. Its only change is getFontPath(Context), which reads the
 * path from the string resource vt_font_primary_bold.
 */
package com.jalnelin.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelin.base.v1.R;

public class VtnTextViewAsTitle extends VtnTextView {

    public VtnTextViewAsTitle(Context context) {
        super(context);
    }

    public VtnTextViewAsTitle(Context context,
                        AttributeSet attrs) {
        super(context, attrs);
    }

    public VtnTextViewAsTitle(Context context,
                        AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Uses the same resource as VtnBoldTextView, so both views render with one font.
     */
    @Override
    protected String getFontPath(Context context) {
        return context.getString(R.string.vt_font_primary_bold);
    }
}
