/*
 * Icon view drawn with the OTT icon glyph font. Its constructors only pass through to
 * VtnAbsFontIcon, and getFontPath returns the path of the asset the glyphs come from.
 */
package com.jalnelin.app.view;

import android.content.Context;
import android.util.AttributeSet;

public class VtnJalnelinFontIconV2 extends VtnAbsFontIcon {

    public VtnJalnelinFontIconV2(Context context) {
        super(context);
    }

    public VtnJalnelinFontIconV2(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
    }

    public VtnJalnelinFontIconV2(Context context,
                             AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * OTT icon glyphs, the same asset as VtnAbsFontIcon's OTT_FONT type.
     */
    @Override
    protected String getFontPath() {
        return "fonts/jalnelin-ott-icons.ttf";
    }
}
