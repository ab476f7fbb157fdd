/*
 * Turns a carousel card's styling strings into Android layout values: Gravity flags for content,
 * text, button and badge placement, a drawable resource for the dark gradient overlay, and integer
 * text sizes. Every public getter is static and keeps no state. Each returns its own default when
 * the card is null, and otherwise switches on one string from the card. The per-element alignment
 * getters answer "centered", "right" and "left" directly. They hand "auto" or any unknown value to
 * a private fallback, which derives the answer from the card-wide content alignment. The gradient
 * getter does the same for "none", "auto" and unknown directions.
 */
package com.jalnelin.render.lib.hybrid.carousel.property;

import android.view.Gravity;

import com.jalnelin.base.v2.model.data.hybrid.VtnHybridCardData;
import com.jalnelin.render.lib.hybrid.R;

public class VtnHybridCarouselProperty {
    /* fallback */
    private static int fallback_getHybridCarousel_L2_TextAlignment(final VtnHybridCardData data) {
        // Keeps only the horizontal part of the content alignment and always centres vertically,
        // so "top-right" and "bottom-right" both give CENTER_VERTICAL|RIGHT.
        if(data==null)
            return Gravity.CENTER;

        // A Java switch on a String throws NullPointerException for a null value, so
        // cardContentAlignment() must return a non-null string; only a null card is guarded.
        switch (data.cardContentAlignment()) {
            case "top-right":
            case "middle-right":
            case "bottom-right":
                return Gravity.CENTER_VERTICAL|Gravity.RIGHT;

            case "top-left":
            case "middle-left":
            case "bottom-left":
                return Gravity.CENTER_VERTICAL|Gravity.LEFT;

            case "top-center":
            case "middle-center":
            case "bottom-center":
            // Centre positions and any unrecognised value both fall to Gravity.CENTER.
            default:
                return Gravity.CENTER;
        }
    }

    private static int fallback_getHybridCarousel_L2_ButtonAlignment(final VtnHybridCardData data) {
        // Used only by the primary button's auto path; it gives the same mapping as the text
        // fallback, but changing one does not change the other.
        if(data==null)
            return Gravity.CENTER;

        switch (data.cardContentAlignment()) {
            case "top-right":
            case "middle-right":
            case "bottom-right":
                return Gravity.CENTER_VERTICAL|Gravity.RIGHT;

            case "top-left":
            case "middle-left":
            case "bottom-left":
                return Gravity.CENTER_VERTICAL|Gravity.LEFT;

            case "top-center":
            case "middle-center":
            case "bottom-center":
            default:
                return Gravity.CENTER;
        }
    }

    /**
     * Unlike the fallbacks, keeps both axes, so the content block can sit in any of nine
     * positions: "top-left" gives TOP|LEFT and "bottom-center" gives BOTTOM|CENTER_HORIZONTAL.
     */
    public static int getHybridCarousel_L2_ContentAlignment(final VtnHybridCardData data) {
        if(data==null)
            return Gravity.CENTER;

        switch (data.cardContentAlignment()) {
            case "top-center":
                return Gravity.TOP|Gravity.CENTER_HORIZONTAL;

            case "top-right":
                return Gravity.TOP|Gravity.RIGHT;

            case "middle-center":
                // CENTER_VERTICAL|CENTER_HORIZONTAL is the same value as Gravity.CENTER, so this
                // case and the default give the same result.
                return Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL;

            case "middle-right":
                return Gravity.CENTER_VERTICAL|Gravity.RIGHT;

            case "middle-left":
                return Gravity.CENTER_VERTICAL|Gravity.LEFT;

            case "bottom-center":
                return Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;

            case "bottom-right":
                return Gravity.BOTTOM|Gravity.RIGHT;

            case "bottom-left":
                return Gravity.BOTTOM|Gravity.LEFT;

            case "top-left":
                return Gravity.TOP|Gravity.LEFT;

            default:
                return Gravity.CENTER;
        }
    }

    public static int getHybridCarousel_L2_TitleAlignment(final VtnHybridCardData data) {
        if(data==null)
            return Gravity.CENTER;

        // The title's own alignment wins; only "auto" or an unknown value consults the card-wide
        // alignment. For example, a title set to "auto" on a "bottom-left" card resolves through
        // the fallback to CENTER_VERTICAL|LEFT.
        switch (data.metaTitle().alignment()) {
            case "centered":
                return Gravity.CENTER;

            case "right":
                return Gravity.CENTER_VERTICAL|Gravity.RIGHT;

            case "left":
                return Gravity.CENTER_VERTICAL|Gravity.LEFT;

            case "auto":
            default:
                return fallback_getHybridCarousel_L2_TextAlignment(data);
        }
    }

    public static int getHybridCarousel_L2_OverLineAlignment(final VtnHybridCardData data) {
        if(data==null)
            return Gravity.CENTER;

        switch (data.metaOverLine().alignment()) {
            case "centered":
                return Gravity.CENTER;

            case "right":
                return Gravity.CENTER_VERTICAL|Gravity.RIGHT;

            case "left":
                return Gravity.CENTER_VERTICAL|Gravity.LEFT;

            case "auto":
            default:
                return fallback_getHybridCarousel_L2_TextAlignment(data);
        }
    }

    public static int getHybridCarousel_L2_SubLineAlignment(final VtnHybridCardData data) {
        if(data==null)
            return Gravity.CENTER;

        // Sub-line and description return bare RIGHT or LEFT without CENTER_VERTICAL, unlike title
        // and over-line. Their auto path still yields the vertically centred fallback value.
        switch (data.metaSubLine().alignment()) {
            case "centered":
                return Gravity.CENTER;

            case "right":
                return Gravity.RIGHT;

            case "left":
                return Gravity.LEFT;

            case "auto":
            default:
                return fallback_getHybridCarousel_L2_TextAlignment(data);
        }
    }

    public static int getHybridCarousel_L2_descriptionAlignment(final VtnHybridCardData data) {
        if(data==null)
            return Gravity.CENTER;

        switch (data.metaDescription().alignment()) {
            case "centered":
                return Gravity.CENTER;

            case "right":
                return Gravity.RIGHT;

            case "left":
                return Gravity.LEFT;

            case "auto":
            default:
                return fallback_getHybridCarousel_L2_TextAlignment(data);
        }
    }

    public static int getHybridCarousel_L2_ButtonAlignment(final VtnHybridCardData data) {
        if(data==null)
            return Gravity.CENTER;

        // Reads the primary button's alignment, and its auto case goes through the button fallback
        // rather than the text one.
        switch (data.metaActionButtonPrimary().alignment()) {
            case "centered":
                return Gravity.CENTER;

            case "right":
                return Gravity.RIGHT;

            case "left":
                return Gravity.LEFT;

            case "auto":
            default:
                return fallback_getHybridCarousel_L2_ButtonAlignment(data);
        }
    }

    public static int getHybridCarousel_L2_BadgesAlignment(final VtnHybridCardData data) {
        // Badges default to LEFT, not CENTER, for a null card as well as for "left" or any unknown
        // value. They never consult the card-wide alignment.
        if(data==null)
            return Gravity.LEFT;

        switch (data.metaBadges().alignment()) {
            case "centered":
                return Gravity.CENTER;

            case "right":
                return Gravity.RIGHT;

            case "left":
            default:
                return Gravity.LEFT;
        }
    }

    public static int getHybridCarousel_L2_GradientRes(final VtnHybridCardData data) {
        if(data==null)
            return R.drawable.bg_black_gradient_90deg;

        // Explicit directions map straight to one drawable each. "none" is treated the same as
        // "auto" and resolved by the fallback, so it still returns one of the gradient drawables.
        switch (data.metaGradient().direction()) {
            case "full-centered":
                return R.drawable.bg_black_gradient;
            case "top-bottom":
                return R.drawable.bg_black_gradient_270deg;
            case "bottom-top":
                return R.drawable.bg_black_gradient_90deg;
            case "right-left":
                return R.drawable.bg_black_gradient_180deg;
            case "left-right":
                return R.drawable.bg_black_gradient_0deg;
            case "none":
            case "auto":
            default:
                return fallback_getHybridCarousel_L2_GradientRes(data);
        }
    }

    /**
     * Auto: picks the gradient from the card content alignment.
     */
    private static int fallback_getHybridCarousel_L2_GradientRes(final VtnHybridCardData data) {
        if(data==null)
            return R.drawable.bg_black_gradient_90deg;

        // Only the vertical position decides. Middle positions get the full centred gradient and
        // top positions the 270deg one. Bottom positions and unknown values get the 90deg one,
        // which is also the null-card default.
        switch (data.cardContentAlignment()) {
            case "middle-right":
            case "middle-left":
            case "middle-center":
                return R.drawable.bg_black_gradient;

            case "top-right":
            case "top-left":
            case "top-center":
                return R.drawable.bg_black_gradient_270deg;

            case "bottom-right":
            case "bottom-left":
            case "bottom-center":
                return R.drawable.bg_black_gradient_90deg;

            default:
                return R.drawable.bg_black_gradient_90deg;
        }
    }

    /* carousel-L1 OverLineTextSize */
    public static int getHybridCard_L1_OverLine_TextSize(final VtnHybridCardData data) {
        if(data==null)
            return 14;

        // Maps "sm"/"md"/"lg" to 12/14/16. A null card and an unknown size both give 14, the same
        // as "md".
        switch (data.metaOverLine().textSize()) {
            case "sm":
                return 12;

            case "md":
                return 14;

            case "lg":
                return 16;

            default:
                return 14;
        }
    }

    /* carousel-L1 TitleTextSize */
    public static int getHybridCard_L1_Title_TextSize(final VtnHybridCardData data) {
        if(data==null)
            return 20;

        // A null card or unknown size gives 20, which sits between "sm" (16) and "md" (22) rather
        // than matching any named size.
        switch (data.metaTitle().textSize()) {
            case "sm":
                return 16;

            case "md":
                return 22;

            case "lg":
                return 24;

            default:
                return 20;
        }
    }

    /* carousel-L1 SubLineTextSize */
    public static int getHybridCard_L1_Subline_TextSize(final VtnHybridCardData data) {
        if(data==null)
            return 16;

        // Here "lg" and unknown sizes share 16, the null-card default, so a missing or
        // unrecognised size renders at the large value.
        switch (data.metaSubLine().textSize()) {
            case "sm":
                return 12;

            case "md":
                return 14;

            case "lg":
            default:
                return 16;
        }
    }

    /* carousel-L1 BadgesTextSize */
    public static int getHybridCard_L1_Badges_TextSize(final VtnHybridCardData data) {
        if(data==null)
            return 16;

        // Badges use the same 12/14/16 scale as the sub-line, with "lg" doubling as the default.
        switch (data.metaBadges().textSize()) {
            case "sm":
                return 12;

            case "md":
                return 14;

            case "lg":
            default:
                return 16;
        }
    }

    /* carousel-L1 DescriptionTextSize */
    public static int getHybridCard_L1_Description_TextSize(final VtnHybridCardData data) {
        if(data==null)
            return 16;

        // The description follows the same scale, so "md" gives 14 and anything unrecognised gives
        // 16.
        switch (data.metaDescription().textSize()) {
            case "sm":
                return 12;

            case "md":
                return 14;

            case "lg":
            default:
                return 16;
        }
    }
}
