/*
 * Icon view that draws its glyphs from the Font Awesome solid font asset. The constructors only
 * pass through to VtnAbsFontIcon, and getFontPath supplies the asset path.
 */
package com.jalnelin.app.view;

import android.content.Context;
import android.util.AttributeSet;

public class VtnFontIcon extends VtnAbsFontIcon {

    public VtnFontIcon(Context context) {
        super(context);
    }

    public VtnFontIcon(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
    }

    public VtnFontIcon(Context context,
                             AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Font Awesome solid glyphs, the same asset as VtnAbsFontIcon's SOLID type.
     */
    @Override
    protected String getFontPath() {
        return "fonts/fa-solid-900.ttf";
    }
}
