/*
 * A VtnTextView subclass whose only change is the font. getFontPath(Context) reads the path from
 * the string resource vt_font_primary_bold.
 */
package com.jalnelin.app.view;

import android.content.Context;
import android.util.AttributeSet;

import com.jalnelin.base.v1.R;

public class VtnBoldTextView extends VtnTextView {

    public VtnBoldTextView(Context context) {
        super(context);
    }

    public VtnBoldTextView(Context context,
                        AttributeSet attrs) {
        super(context, attrs);
    }

    public VtnBoldTextView(Context context,
                        AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
    }


    /**
     * Because the path comes from a resource, it can change per resource configuration without
     * code changes.
     */
    @Override
    protected String getFontPath(Context context) {
        return context.getString(R.string.vt_font_primary_bold);
    }
}
