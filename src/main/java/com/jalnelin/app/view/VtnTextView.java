package com.jalnelin.app.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalnelin.base.v1.R;

/**
 * TextView drawn in a font asset. getFontPath(Context) names the asset and runs from the
 * constructor, before any subclass field is initialised, so overrides must not read instance
 * fields. An empty path keeps the default typeface.
 */
public class VtnTextView extends TextView {

    public VtnTextView(Context context) {
        super(context);
        vtnApplyFont(context);
    }

    public VtnTextView(Context context,
                        AttributeSet attrs) {
        super(context, attrs);
        vtnApplyFont(context);
    }

    public VtnTextView(Context context,
                        AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        vtnApplyFont(context);
    }

    private void vtnApplyFont(Context context) {
        String fontPath = getFontPath(context);
        if (fontPath != null && !fontPath.isEmpty()) {
            setTypeface(Typeface.createFromAsset(context.getAssets(), fontPath));
        }
    }

    /**
     * The regular text font, from the vt_font_primary string resource (e.g. "fonts/x.ttf").
     */
    protected String getFontPath(Context context) {
        return context.getString(R.string.vt_font_primary);
    }
}
