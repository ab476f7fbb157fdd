/*
 * A TextView base class that draws icon glyphs from a font asset. Each constructor loads the
 * typeface from the subclass's getFontPath(), forces a single line, and registers a layout
 * listener. On every layout pass, that listener sets the text size in pixels to the smaller of the
 * view's width and height. setFontType later swaps the typeface for one chosen by the FONT enum,
 * with the solid asset as the fallback.
 */
package com.jalnelin.app.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.jalnelin.lib.VtnLog;

abstract public class VtnAbsFontIcon extends TextView {

    /**
     * Each constant maps to an asset path in getFontPathByType; SOLID has no case there and takes
     * the default path.
     */
    public enum FONT {
        SOLID,
        REGULAR,
        LEGACY,
        JALNELIN_PLAYER_SDK,
        OTT_FONT,
        JALNELIN_FONTS,
        OTT_FONT_EXTENDED
    }

    /**
     * Holds this view so the anonymous layout listener can read its size and set its text size.
     */
    private TextView tv = null;
    private FONT fontType = FONT.SOLID;

    public VtnAbsFontIcon(Context context) {
        super(context);
        vtnRenderIcon(context);
    }

    public VtnAbsFontIcon(Context context,
                             AttributeSet attrs) {
        super(context, attrs);
        vtnRenderIcon(context);
    }

    public VtnAbsFontIcon(Context context,
                             AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        vtnRenderIcon(context);
    }

    /**
     * Shared by all three constructors, so every instance starts with the subclass font and the
     * auto-sizing listener.
     */
    private void vtnRenderIcon(Context context) {
        tv = VtnAbsFontIcon.this;
        setTypeface(Typeface.createFromAsset(context.getAssets(), getFontPath()));
        setSingleLine();

        // Scale the icon glyph to fill the smaller side of the view once laid out
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int width = tv.getWidth() ;
                        int height = tv.getHeight() ;
                        // The listener is never removed, so this runs on each layout pass. For
                        // example, a 48x32 px view gets a 32 px glyph.
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (1.0 * Math.min(width, height)));

                        VtnLog.verbose("VtnTextViewAwesomeFont: " + tv.getTag(),
                                ("WxH: " + width + "x" + height));
                    }
                }
        );
    }

    /**
     * Asset path passed to Typeface.createFromAsset during construction.
     */
    protected abstract String getFontPath();

    /**
     * Needs a Context for its assets and returns this so calls can be chained. A null fontType
     * throws NullPointerException at the switch.
     */
    public VtnAbsFontIcon setFontType(Context context, FONT fontType) {
        this.fontType = fontType;
        setTypeface(Typeface.createFromAsset(context.getAssets(), getFontPathByType()));
        return VtnAbsFontIcon.this;
    }

    private String getFontPathByType() {
        switch(fontType) {
            case REGULAR:
                return "fonts/fa-regular-400.ttf";
            case LEGACY:
                return "fonts/fontawesome-webfont.ttf";
            case JALNELIN_PLAYER_SDK:
                return "fonts/jalnelin_mobile.ttf";
            case OTT_FONT:
                return "fonts/jalnelin-ott-icons.ttf";
            case JALNELIN_FONTS:
                return "fonts/jalnelin.ttf";
            case OTT_FONT_EXTENDED:
                return "fonts/jalnelin-ott-icons-extended.ttf";
        }
        return "fonts/fa-solid-900.ttf";
    }
}
