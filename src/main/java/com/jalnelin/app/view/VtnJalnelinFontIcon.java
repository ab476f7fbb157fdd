/*
 * Icon view drawn with the Jalnelin glyph font. Its constructors only pass through to
 * VtnAbsFontIcon, and getFontPath names the asset that supplies the glyphs.
 */
package com.jalnelin.app.view;

import android.content.Context;
import android.util.AttributeSet;

public class VtnJalnelinFontIcon extends VtnAbsFontIcon {

    public VtnJalnelinFontIcon(Context context) {
        super(context);
    }

    public VtnJalnelinFontIcon(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
    }

    public VtnJalnelinFontIcon(Context context,
                             AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Jalnelin glyphs, the same asset as VtnAbsFontIcon's JALNELIN_FONTS type.
     */
    @Override
    protected String getFontPath() {
        return "fonts/jalnelin.ttf";
    }
}
