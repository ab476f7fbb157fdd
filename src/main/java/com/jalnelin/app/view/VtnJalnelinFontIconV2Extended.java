/*
 * A VtnJalnelinFontIconV2 subclass that changes only which font asset is used, through its
 * getFontPath() override.
 */
package com.jalnelin.app.view;

import android.content.Context;
import android.util.AttributeSet;

public class VtnJalnelinFontIconV2Extended extends VtnJalnelinFontIconV2 {

    public VtnJalnelinFontIconV2Extended(Context context) {
        super(context);
    }

    public VtnJalnelinFontIconV2Extended(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
    }

    public VtnJalnelinFontIconV2Extended(Context context,
                             AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the same asset path that VtnAbsFontIcon maps FONT.OTT_FONT_EXTENDED to, so both
     * routes select the same glyph set.
     */
    @Override
    protected String getFontPath() {
        return "fonts/jalnelin-ott-icons-extended.ttf";
    }
}
