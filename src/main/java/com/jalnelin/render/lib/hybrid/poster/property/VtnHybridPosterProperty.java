/*
 * Translates the string style keywords of a VtnHybridCardData into Android Gravity flags, integer
 * text sizes and gradient drawable resource ids for poster layouts at levels L1, L2 and L3. Each
 * getter switches on one keyword. An element's own alignment ("left", "right", "centered") wins,
 * and for L2 and L3 any other value defers to a private fallback that reads the card-wide content
 * alignment instead. A null card returns a fixed default before any keyword is read. All methods
 * are static and the class holds no fields, so calls can be made in any order.
 */
package com.jalnelin.render.lib.hybrid.poster.property;

import android.view.Gravity;

import com.jalnelin.base.v2.model.data.hybrid.VtnHybridCardData;
import com.jalnelin.render.lib.hybrid.R;

public class VtnHybridPosterProperty {

    /**
     * Keeps only the horizontal part of the nine-position content alignment and always centers
     * vertically. For example "bottom-left" gives LEFT|CENTER_VERTICAL, while any "-center" value
     * or unknown keyword gives CENTER.
     */
    private static int fallback_getHybridPoster_L3_TextAlignment(VtnHybridCardData cardData) {
        if(cardData==null) {
            return Gravity.CENTER;
        }
        // A String switch needs a non-null value, so cardContentAlignment() must not return null
        // here.
        switch(cardData.cardContentAlignment()) {
            case "top-right":
            case "bottom-right":
            case "middle-right":
                return Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            case "top-left":
            case "bottom-left":
            case "middle-left":
                return Gravity.LEFT|Gravity.CENTER_VERTICAL;
            case "top-center":
            case "bottom-center":
            case "middle-center":
            default:
                return Gravity.CENTER;
        }
    }

    /**
     * Any value other than the three keywords, including an empty string, defers to the card
     * content alignment. For example, a title alignment of "" on a card with "top-right" yields
     * RIGHT|CENTER_VERTICAL.
     */
    public static int getHybridPoster_L3_TitleAlignment(VtnHybridCardData cardData) {
        if(cardData==null) {
            return Gravity.CENTER;
        }
        switch(cardData.metaTitle().alignment()) {
            case "left":
                return Gravity.LEFT|Gravity.CENTER_VERTICAL;
            case "right":
                return Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            case "centered":
                return Gravity.CENTER;
            default:
                return fallback_getHybridPoster_L3_TextAlignment(cardData);
        }

    }

    /**
     * Same rule as the title, read from the sub-line's own alignment.
     */
    public static int getHybridPoster_L3_SubLineAlignment(VtnHybridCardData cardData) {
        if(cardData==null) {
            return Gravity.CENTER;
        }
        switch(cardData.metaSubLine().alignment()) {
            case "left":
                return Gravity.LEFT|Gravity.CENTER_VERTICAL;
            case "right":
                return Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            case "centered":
                return Gravity.CENTER;
            default:
                return fallback_getHybridPoster_L3_TextAlignment(cardData);
        }
    }

    /**
     * Same rule as the title. Its fallback maps content alignment exactly as the L3 fallback does,
     * so the results match the other L3 getters.
     */
    public static int getHybridPoster_L3_DescriptionAlignment(VtnHybridCardData cardData) {
        if(cardData==null) {
            return Gravity.CENTER;
        }
        switch(cardData.metaDescription().alignment()) {
            case "left":
                return Gravity.LEFT|Gravity.CENTER_VERTICAL;
            case "right":
                return Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            case "centered":
                return Gravity.CENTER;
            default:
                return fallback_getHybridPoster_L2_TextAlignment(cardData);
        }
    }

    /**
     * Reads the primary action button's alignment and resolves it with the same rule as the title.
     */
    public static int getHybridPoster_L3_ButtonAlignment(VtnHybridCardData cardData) {
        if(cardData==null) {
            return Gravity.CENTER;
        }
        switch(cardData.metaActionButtonPrimary().alignment()) {
            case "left":
                return Gravity.LEFT|Gravity.CENTER_VERTICAL;
            case "right":
                return Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            case "centered":
                return Gravity.CENTER;
            default:
                return fallback_getHybridPoster_L3_TextAlignment(cardData);
        }
    }

    /**
     * Only "lg" and "sm" change the size; every other keyword returns the same middle value as a
     * null card. For example "lg" gives 22 and "xl" gives 20. The caller decides the unit of these
     * plain ints.
     */
    public static int getHybridPoster_L3_Title_TextSize(VtnHybridCardData cardData) {
        if(cardData==null) {
            return 20;
        }
        switch(cardData.metaTitle().textSize()) {
            case "lg":
                return 22;
            case "sm":
                return 14;
            default:
                return 20;
        }
    }

    /**
     * Sub-line scale: "lg" 16, "sm" 12, otherwise 14.
     */
    public static int getHybridPoster_L3_SubLine_TextSize(VtnHybridCardData cardData) {
        if(cardData==null) {
            return 14;
        }
        switch(cardData.metaSubLine().textSize()) {
            case "lg":
                return 16;
            case "sm":
                return 12;
            default:
                return 14;
        }
    }

    /**
     * Uses the same 16/14/12 scale as the sub-line.
     */
    public static int getHybridPoster_L3_Description_TextSize(VtnHybridCardData cardData) {
        if(cardData==null) {
            return 14;
        }
        switch(cardData.metaDescription().textSize()) {
            case "lg":
                return 16;
            case "sm":
                return 12;
            default:
                return 14;
        }
    }


    /**
     * Maps content alignment to text gravity in the same way as the L3 fallback above.
     */
    private static int fallback_getHybridPoster_L2_TextAlignment(VtnHybridCardData cardData) {
        if(cardData==null) {
            return Gravity.CENTER;
        }
        switch(cardData.cardContentAlignment()) {
            case "top-right":
            case "bottom-right":
            case "middle-right":
                return Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            case "top-left":
            case "bottom-left":
            case "middle-left":
                return Gravity.LEFT|Gravity.CENTER_VERTICAL;
            case "top-center":
            case "bottom-center":
            case "middle-center":
            default:
                return Gravity.CENTER;
        }
    }

    /**
     * Chooses a background from the vertical row of the content alignment. Top rows give
     * bg_black_gradient_270deg, middle rows give bg_black_gradient, and bottom rows or unknown
     * keywords give bg_black_gradient_90deg. It is reached only when the gradient direction is not
     * one of the five keywords handled in getHybridPoster_L2_GradientRes.
     */
    private static int fallback_getHybridPoster_L2_GradientRes(VtnHybridCardData cardData) {
        if(cardData==null) {
            return R.drawable.bg_black_gradient_90deg;
        }
        switch(cardData.cardContentAlignment()) {
            case "top-right":
            case "top-left":
            case "top-center":
                return R.drawable.bg_black_gradient_270deg;
            case "middle-right":
            case "middle-left":
            case "middle-center":
                return R.drawable.bg_black_gradient;
            case "bottom-left":
                return R.drawable.bg_black_gradient_90deg;
            case "bottom-right":
            case "bottom-center":
            default:
                return R.drawable.bg_black_gradient_90deg;
        }
    }


    /**
     * L2 title alignment follows the same resolution as the L3 one: explicit keyword first, then
     * the card content alignment.
     */
    public static int getHybridPoster_L2_TitleAlignment(VtnHybridCardData cardData) {
        if(cardData==null) {
            return Gravity.CENTER;
        }
        switch(cardData.metaTitle().alignment()) {
            case "left":
                return Gravity.LEFT|Gravity.CENTER_VERTICAL;
            case "right":
                return Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            case "centered":
                return Gravity.CENTER;
            default:
                return fallback_getHybridPoster_L2_TextAlignment(cardData);
        }
    }

    public static int getHybridPoster_L2_SubLineAlignment(VtnHybridCardData cardData) {
        if(cardData==null) {
            return Gravity.CENTER;
        }
        switch(cardData.metaSubLine().alignment()) {
            case "left":
                return Gravity.LEFT|Gravity.CENTER_VERTICAL;
            case "right":
                return Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            case "centered":
                return Gravity.CENTER;
            default:
                return fallback_getHybridPoster_L2_TextAlignment(cardData);
        }
    }

    public static int getHybridPoster_L2_DescriptionAlignment(VtnHybridCardData cardData) {
        if(cardData==null) {
            return Gravity.CENTER;
        }
        switch(cardData.metaDescription().alignment()) {
            case "left":
                return Gravity.LEFT|Gravity.CENTER_VERTICAL;
            case "right":
                return Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            case "centered":
                return Gravity.CENTER;
            default:
                return fallback_getHybridPoster_L2_TextAlignment(cardData);
        }
    }

    public static int getHybridPoster_L2_ButtonAlignment(VtnHybridCardData cardData) {
        if(cardData==null) {
            return Gravity.CENTER;
        }
        switch(cardData.metaActionButtonPrimary().alignment()) {
            case "left":
                return Gravity.LEFT|Gravity.CENTER_VERTICAL;
            case "right":
                return Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            case "centered":
                return Gravity.CENTER;
            default:
                return fallback_getHybridPoster_L2_TextAlignment(cardData);
        }
    }

    /**
     * L2 text sizes use the same scales as L3: title 22/20/14, sub-line and description 16/14/12.
     */
    public static int getHybridPoster_L2_Title_TextSize(VtnHybridCardData cardData) {
        if(cardData==null) {
            return 20;
        }
        switch(cardData.metaTitle().textSize()) {
            case "lg":
                return 22;
            case "sm":
                return 14;
            default:
                return 20;
        }
    }

    public static int getHybridPoster_L2_SubLine_TextSize(VtnHybridCardData cardData) {
        if(cardData==null) {
            return 14;
        }
        switch(cardData.metaSubLine().textSize()) {
            case "lg":
                return 16;
            case "sm":
                return 12;
            default:
                return 14;
        }
    }

    public static int getHybridPoster_L2_Description_TextSize(VtnHybridCardData cardData) {
        if(cardData==null) {
            return 14;
        }
        switch(cardData.metaDescription().textSize()) {
            case "lg":
                return 16;
            case "sm":
                return 12;
            default:
                return 14;
        }
    }

    /**
     * L1 has no card-wide fallback, so anything but "left" or "right" centers. For example
     * "justify" gives CENTER even on a "top-left" card.
     */
    public static int getHybridPoster_L1_TitleAlignment(VtnHybridCardData cardData) {
        if(cardData==null) {
            return Gravity.CENTER;
        }
        switch(cardData.metaTitle().alignment()) {
            case "left":
                return Gravity.LEFT|Gravity.CENTER_VERTICAL;
            case "right":
                return Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            case "centered":
            default:
                return Gravity.CENTER;
        }
    }


    /**
     * Same as the L1 title: no fallback, and unknown values center.
     */
    public static int getHybridPoster_L1_DescriptionAlignment(VtnHybridCardData cardData) {
        if(cardData==null) {
            return Gravity.CENTER;
        }
        switch(cardData.metaDescription().alignment()) {
            case "left":
                return Gravity.LEFT|Gravity.CENTER_VERTICAL;
            case "right":
                return Gravity.RIGHT|Gravity.CENTER_VERTICAL;
            case "centered":
            default:
                return Gravity.CENTER;
        }
    }

    /**
     * Unlike the text fallbacks, this keeps both axes. For example "top-left" gives TOP|LEFT, the
     * middle row pairs with CENTER_VERTICAL, and unknown keywords go to BOTTOM|CENTER_HORIZONTAL.
     */
    public static int getHybridPoster_L2_ContentAlignment(VtnHybridCardData cardData) {

        if(cardData!=null) {
            switch(cardData.cardContentAlignment()) {
                case "top-left":
                    return (Gravity.TOP | Gravity.LEFT);

                case "top-right":
                    return (Gravity.TOP | Gravity.RIGHT);

                case "top-center":
                    return (Gravity.TOP | Gravity.CENTER_HORIZONTAL);

                case "middle-left":
                    return Gravity.LEFT|Gravity.CENTER_VERTICAL;

                case "middle-right":
                    return Gravity.RIGHT|Gravity.CENTER_VERTICAL;

                case "middle-center":
                    return Gravity.CENTER;

                case "bottom-left":
                    return (Gravity.BOTTOM | Gravity.LEFT);

                case "bottom-right":
                    return (Gravity.BOTTOM | Gravity.RIGHT);

                case "bottom-center":
                default:
                    return (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            }
        }
        // Reached only for a null card, which gets the same bottom-center result as an unknown
        // keyword.
        return (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * An explicit direction among the five keywords selects the drawable directly; otherwise the
     * card content alignment decides through the fallback. For example, a direction of "" with
     * content "top-center" yields bg_black_gradient_270deg. metaGradient() and its direction()
     * must be non-null for the switch.
     */
    public static int getHybridPoster_L2_GradientRes(VtnHybridCardData cardData) {

        if(cardData==null) {
            return R.drawable.bg_black_gradient_90deg;
        }

        switch(cardData.metaGradient().direction()) {
            case "full-centered":
                return R.drawable.bg_black_gradient;

            case "top-bottom":
                return R.drawable.bg_black_gradient_270deg;

            case "bottom-top":
                return R.drawable.bg_black_gradient_90deg;

            case "left-right":
                return R.drawable.bg_black_gradient_0deg;

            case "right-left":
                return R.drawable.bg_black_gradient_180deg;

            default:
                return fallback_getHybridPoster_L2_GradientRes(cardData);
        }
    }
    /**
     * L1 title size follows the 22/20/14 scale used by L2 and L3.
     */
    public static int getHybridPoster_L1_Title_TextSize(VtnHybridCardData cardData) {
        if(cardData==null) {
            return 20;
        }
        switch(cardData.metaTitle().textSize()) {
            case "lg":
                return 22;
            case "sm":
                return 14;
            default:
                return 20;
        }
    }

    /**
     * L1 description size follows the 16/14/12 scale.
     */
    public static int getHybridPoster_L1_Description_TextSize(VtnHybridCardData cardData) {
        if(cardData==null) {
            return 14;
        }
        switch(cardData.metaDescription().textSize()) {
            case "lg":
                return 16;
            case "sm":
                return 12;
            default:
                return 14;
        }
    }
}
