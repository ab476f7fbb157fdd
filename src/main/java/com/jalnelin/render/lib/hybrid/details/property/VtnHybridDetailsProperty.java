/*
 * Maps a detail widget's styling strings to Android Gravity flags, integer text sizes and a badge
 * separator string. Each static getter returns a fixed default for a null widget and otherwise
 * switches on one string from the widget; nothing is shared between calls. Title and over-line
 * alignments accept both "centered" and "center". They send an empty or unknown value to a private
 * fallback, which ignores the widget and always gives Gravity.CENTER.
 */
package com.jalnelin.render.lib.hybrid.details.property;

import android.view.Gravity;

import com.jalnelin.base.v2.model.widget.data.hybrid.detail.VtnHybridDetailWidget;

public class VtnHybridDetailsProperty {
    /* fallback */
    private static int fallback_getHybridDetails_L1_TextAlignment(final VtnHybridDetailWidget data) {
        // Returns CENTER whatever the widget holds, so unknown alignments here never depend on any
        // other setting of the widget.
        return Gravity.CENTER;
    }

    public static int getHybridDetails_L1_TitleAlignment(final VtnHybridDetailWidget data) {
        if(data==null)
            return Gravity.CENTER;

        // A null string from metaTitle().alignment() would make this String switch throw
        // NullPointerException rather than reach the default; only a null widget is guarded.
        switch (data.metaTitle().alignment()) {
            case "centered":
            case "center":
                return Gravity.CENTER;

            case "right":
                return Gravity.CENTER_VERTICAL|Gravity.RIGHT;

            case "left":
                return Gravity.CENTER_VERTICAL|Gravity.LEFT;

            case "":
            default:
                return fallback_getHybridDetails_L1_TextAlignment(data);
        }
    }

    public static int getHybridDetails_L1_OverLineAlignment(final VtnHybridDetailWidget data) {
        if(data==null)
            return Gravity.CENTER;

        switch (data.metaOverLine().alignment()) {
            case "centered":
            case "center":
                return Gravity.CENTER;

            case "right":
                return Gravity.CENTER_VERTICAL|Gravity.RIGHT;

            case "left":
                return Gravity.CENTER_VERTICAL|Gravity.LEFT;

            case "":
            default:
                return fallback_getHybridDetails_L1_TextAlignment(data);
        }
    }

    public static int getHybridDetails_L1_descriptionAlignment(final VtnHybridDetailWidget data) {
        if(data==null)
            return Gravity.CENTER;

        // The description resolves its alignment itself without the fallback. "right" gives bare
        // RIGHT, without the CENTER_VERTICAL that title and over-line add.
        switch (data.metaDescription().alignment()) {
            case "left":
                return Gravity.LEFT;

            case "right":
                return Gravity.RIGHT;

            case "center":
            case "":
            default:
                return Gravity.CENTER;
        }
    }

    /* details-L1 OverLineTextSize */
    public static int getHybridDetails_L1_OverLine_TextSize(final VtnHybridDetailWidget data) {
        if(data==null)
            return 14;

        // Only "sm" and "lg" are named, so "md" and any other value land on 14, the null default.
        switch (data.metaOverLine().textSize()) {
            case "sm":
                return 12;

            case "lg":
                return 16;

            default:
                return 14;
        }
    }

    public static  int getHybridDetails_L1_Title_TextSize(final VtnHybridDetailWidget data) {
        if(data==null)
            return 20;

        // The title scale is 14 / 20 / 22 for "sm" / default / "lg", so "md" falls to the default
        // of 20.
        switch (data.metaTitle().textSize()) {
            case "sm":
                return 14;

            case "lg":
                return 22;

            default:
                return 20;
        }
    }

    public static int getHybridDetails_L1_Badges_TextSize(final VtnHybridDetailWidget data) {
        if(data==null)
            return 14;

        // Badges share the over-line's 12/14/16 scale, with 14 for a null widget or any size other
        // than "sm" or "lg".
        switch (data.metaBadges().textSize()) {
            case "sm":
                return 12;

            case "lg":
                return 16;

            default:
                return 14;
        }
    }

    public static int getHybridDetails_L1_Description_TextSize(final VtnHybridDetailWidget data) {
        if(data==null)
            return 14;

        switch (data.metaDescription().textSize()) {
            case "sm":
                return 12;

            case "lg":
                return 16;

            default:
                return 14;
        }
    }

    public static int getHybridDetails_L1_BadgesAlignment(final VtnHybridDetailWidget data) {
        if(data==null)
            return Gravity.CENTER;

        // Any value besides "left" or "right", including "center" or "centered", gives CENTER.
        switch (data.metaBadges().alignment()) {
            case "left":
                return Gravity.CENTER_VERTICAL|Gravity.LEFT;

            case "right":
                return Gravity.CENTER_VERTICAL|Gravity.RIGHT;

            default:
                return Gravity.CENTER;
        }
    }

    public static String getHybridDetails_Badges_Separator(final VtnHybridDetailWidget data) {
        if(data==null)
            return "\u2022";

        // Only "hyphen" changes the separator. Every other value yields the same default character
        // as a null widget.
        switch (data.metaBadges().separator()) {
            case "hyphen":
                return "-";

            default:
                return "\u2022";
        }
    }

    public static int getHybridDetails_L1_ButtonGroupAlignment(final VtnHybridDetailWidget data) {
        if(data==null)
            return Gravity.CENTER;

        // Reads a single widget-level string rather than a nested meta object's alignment, as the
        // other getters do.
        switch (data.metaButtonGroupAlignment()) {
            case "left":
                return Gravity.CENTER_VERTICAL|Gravity.LEFT;

            case "right":
                return Gravity.CENTER_VERTICAL|Gravity.RIGHT;

            case "center":
            default:
                return Gravity.CENTER;
        }
    }
}
