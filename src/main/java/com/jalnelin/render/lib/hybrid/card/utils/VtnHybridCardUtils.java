/*
 * Maps a hybrid card's size and aspect ratio to a thumbnail path, and maps a widget's layout mode,
 * aspect ratio and card size to a layout resource id and a grid column count. Thumbnail lookups
 * read the card data directly and choose between two stored widths. Layout lookups work in two
 * steps: getHybridGridLayoutResource picks a per-layout, per-ratio method, and that method picks
 * the size-specific resource. The size and ratio come from VtnUtilWidget, so the tables here match
 * only while its size strings stay "xs" through "xxl". Two static fields keep the last non-empty
 * widget type and card ratio passed to their setters, and every caller in the process shares them.
 */
package com.jalnelin.render.lib.hybrid.card.utils;

import android.content.Context;

import com.jalnelin.base.v2.model.data.hybrid.VtnHybridCardData;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.util.VtnUtilWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.render.lib.hybrid.R;

/**
 * Every member is static and the class keeps no instance state, so its only shared state is the
 * two last-known fields.
 */
public class VtnHybridCardUtils {

   /**
    * Within this class it is written only by setLastKnownWidgetType, which skips empty values, so
    * it starts as null and then keeps the last non-empty type it was given.
    */
   public static String mLastKnownWidgetType;
   /**
    * Follows the same rule as the widget type: it starts as null, and setLastKnownCardRatio
    * replaces it only with a non-empty ratio string.
    */
   public static String mLastKnownCardRatio;

    // widget util //
    public static String getThumbPathForCard_r3x4(Context context, VtnHybridCardData cardData) {
        // A null card yields null instead of a path, so callers must handle a missing thumbnail.
        if(cardData == null) {
            return null;
        }
        String thumbPath = null;

        // cardSize must not return null, because a switch on a null String throws
        // NullPointerException before any case is tested.
        String cardSize = cardData.cardSize();

        // Small sizes share the 450-wide image and large ones the 640-wide image: "sm" returns
        // getThumb_r3x4_w450 and "xl" returns getThumb_r3x4_w640.
        switch (cardSize) {
            case "xs":
            case "sm":
            case "md":
                thumbPath = cardData.getThumb_r3x4_w450();
                break;
            case "lg":
            case "xl":
            case "xxl":
            default:
                // default is grouped with the large sizes, so any size string outside the six
                // listed gets the 640-wide image rather than null.
                thumbPath = cardData.getThumb_r3x4_w640();
                break;
        }

        // The result can still be null if the chosen getter returns null, since no fallback to the
        // other width is tried.
        return thumbPath;
    }

    /**
     * Uses the same size split as the 3:4 lookup but reads the 16:9 thumbnails: "md" gives the 450
     * width, while "lg" or anything unrecognized gives the 640 width.
     */
    public static String getThumbPathForCard_r16x9(Context context, VtnHybridCardData cardData) {
        if(cardData == null) {
            return null;
        }
        String thumbPath = null;

        // The same non-null precondition on cardSize applies here as in the 3:4 lookup.
        String cardSize = cardData.cardSize();

        switch (cardSize) {
            case "xs":
            case "sm":
            case "md":
                thumbPath = cardData.getThumb_r16x9_w450();
                break;
            case "lg":
            case "xl":
            case "xxl":
            default:
                thumbPath = cardData.getThumb_r16x9_w640();
                break;
        }

        return thumbPath;
    }

    /**
     * Square-thumbnail variant: xs, sm and md read getThumb_r1x1_w450, and all other sizes fall
     * through to getThumb_r1x1_w640.
     */
    public static String getThumbPathForCard_r1x1(Context context, VtnHybridCardData cardData) {
        if(cardData == null) {
            return null;
        }
        String thumbPath = null;

        String cardSize = cardData.cardSize();

        switch (cardSize) {
            case "xs":
            case "sm":
            case "md":
                thumbPath = cardData.getThumb_r1x1_w450();
                break;
            case "lg":
            case "xl":
            case "xxl":
            default:
                thumbPath = cardData.getThumb_r1x1_w640();
                break;
        }

        return thumbPath;
    }

    /**
     * 2:3 variant with the same split; each of the four thumbnail methods keeps its own copy of
     * the case list, so a new size string has to be added to all four.
     */
    public static String getThumbPathForCard_r2x3(Context context, VtnHybridCardData cardData) {
        if(cardData == null) {
            return null;
        }
        String thumbPath = null;

        String cardSize = cardData.cardSize();

        switch (cardSize) {
            case "xs":
            case "sm":
            case "md":
                thumbPath = cardData.getThumb_r2x3_w450();
                break;
            case "lg":
            case "xl":
            case "xxl":
            default:
                thumbPath = cardData.getThumb_r2x3_w640();
                break;
        }

        return thumbPath;
    }

    // hybrid card layout //
    public static int getHybridGridLayoutResource(VtnBaseWidget widget) {
        // A null widget skips all dispatch and gets the layout-1 16:9 medium grid resource
        // returned at the end.
        if(widget != null) {
            // getLayout selects the arrangement: 2 and 3 have their own cases, and any other
            // value, including 1, runs the default branch, because Java tries default only after
            // all cases fail, whatever its position in the switch.
            switch(widget.getLayout()) {
                default:
                    // 1 : grid, 3 : row, 2: col
                    // Grid
                    if (VtnUtilWidget.isCardRatio1x1(widget)) {
                        // The ratio checks run in order and the first match wins, so a widget
                        // passing more than one check gets the earliest branch's layout, and one
                        // passing none is treated as 16:9.
                        return getGrid_L1_r1x1_LayoutResource(widget);
                    } else if (VtnUtilWidget.isCardRatio2x3(widget)) {
                        return getGrid_L1_r2x3_LayoutResource(widget);
                    } else if (VtnUtilWidget.isCardRatio2x3(widget)) {
                        return getGrid_L1_r3x4_LayoutResource(widget);
                    } else if (VtnUtilWidget.isCardRatio3x4(widget)) {
                        return getGrid_L1_r3x4_LayoutResource(widget);
                    } else {
                        return getGrid_L1_r16x9_LayoutResource(widget);
                    }

                // The column layout checks the same three ratios as the grid layout, and each one
                // maps to its own L2 method.
                case 2:
                    // 1 : grid, 3 : row, 2: col
                    // Col
                    if (VtnUtilWidget.isCardRatio1x1(widget)) {
                        return getGrid_L2_r1x1_LayoutResource(widget);
                    } else if (VtnUtilWidget.isCardRatio2x3(widget)) {
                        return getGrid_L2_r2x3_LayoutResource(widget);
                    } else if (VtnUtilWidget.isCardRatio3x4(widget)) {
                        return getGrid_L2_r3x4_LayoutResource(widget);
                    } else {
                        return getGrid_L2_r16x9_LayoutResource(widget);
                    }

                // The row layout has no 2:3 branch, so a 2:3 widget that fails both the 1:1 and
                // 3:4 checks gets the 16:9 row layout.
                case 3:
                    // 1 : grid, 3 : row, 2: col
                    // Row //
                    if (VtnUtilWidget.isCardRatio1x1(widget)) {
                        return getGrid_L3_r1x1_LayoutResource(widget);
                    } else if (VtnUtilWidget.isCardRatio3x4(widget)) {
                        return getGrid_L3_r3x4_LayoutResource(widget);
                    } else {
                        return getGrid_L3_r16x9_LayoutResource(widget);
                    }
            }
        }

        // Only a null widget reaches this point, because every path through the switch above
        // returns.
        return R.layout.vtn_card_hybrid_l1_r16x9_gl_md;
    }

    /**
     * In the type switch, "HybridGridListing" shares the default body, so the widget type never
     * changes the result and only the card size chooses among the six layout-1 square resources.
     */
    public static int getGrid_L1_r1x1_LayoutResource(VtnBaseWidget widget) {
        if(widget != null) {

            switch(widget.getType()) {
                case "HybridGridListing":
                default:
                    // Each size string maps to its own suffixed resource, while "md" and any
                    // unrecognized size share the medium one; getCardSizeEnum must not return
                    // null, or the switch throws.
                    switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                        case "xs":
                            return R.layout.vtn_card_hybrid_l1_r1x1_gl_xs;
                        case "sm":
                            return R.layout.vtn_card_hybrid_l1_r1x1_gl_sm;
                        case "lg":
                            return R.layout.vtn_card_hybrid_l1_r1x1_gl_lg;
                        case "xl":
                            return R.layout.vtn_card_hybrid_l1_r1x1_gl_xl;
                        case "xxl":
                            return R.layout.vtn_card_hybrid_l1_r1x1_gl_xxl;
                        case "md":
                        default:
                            return R.layout.vtn_card_hybrid_l1_r1x1_gl_md;
                    }
            }
        }

        // Only a null widget gets here, and it receives the plain resource with no size suffix,
        // unlike getHybridGridLayoutResource, whose null fallback is a medium grid resource.
        return R.layout.vtn_card_hybrid_l1_r1x1;
    }

    /**
     * Layout-1 2:3 version of the same size table, where for example "lg" gives
     * vtn_card_hybrid_l1_r2x3_gl_lg.
     */
    public static int getGrid_L1_r2x3_LayoutResource(VtnBaseWidget widget) {
        if(widget != null) {
            switch(widget.getType()) {
                case "HybridGridListing":
                default:
                    switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                        case "xs":
                            return R.layout.vtn_card_hybrid_l1_r2x3_gl_xs;
                        case "sm":
                            return R.layout.vtn_card_hybrid_l1_r2x3_gl_sm;
                        case "lg":
                            return R.layout.vtn_card_hybrid_l1_r2x3_gl_lg;
                        case "xl":
                            return R.layout.vtn_card_hybrid_l1_r2x3_gl_xl;
                        case "xxl":
                            return R.layout.vtn_card_hybrid_l1_r2x3_gl_xxl;
                        case "md":
                        default:
                            return R.layout.vtn_card_hybrid_l1_r2x3_gl_md;
                    }
            }
        }

        return R.layout.vtn_card_hybrid_l1_r2x3;
    }

    /**
     * Layout-1 3:4 table; a null widget gets the unsuffixed 3:4 resource.
     */
    public static int getGrid_L1_r3x4_LayoutResource(VtnBaseWidget widget) {
        if(widget != null) {
            switch(widget.getType()) {
                case "HybridGridListing":
                default:
                    switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                        case "xs":
                            return R.layout.vtn_card_hybrid_l1_r3x4_gl_xs;
                        case "sm":
                            return R.layout.vtn_card_hybrid_l1_r3x4_gl_sm;
                        case "lg":
                            return R.layout.vtn_card_hybrid_l1_r3x4_gl_lg;
                        case "xl":
                            return R.layout.vtn_card_hybrid_l1_r3x4_gl_xl;
                        case "xxl":
                            return R.layout.vtn_card_hybrid_l1_r3x4_gl_xxl;
                        case "md":
                        default:
                            return R.layout.vtn_card_hybrid_l1_r3x4_gl_md;
                    }
            }
        }

        return R.layout.vtn_card_hybrid_l1_r3x4;
    }

    /**
     * Layout-1 16:9 table, which also serves as the grid layout's choice for widgets that match
     * none of the other ratio checks.
     */
    public static int getGrid_L1_r16x9_LayoutResource(VtnBaseWidget widget) {
        if(widget != null) {
            switch(widget.getType()) {
                case "HybridGridListing":
                default:
                    switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                        case "xs":
                            return R.layout.vtn_card_hybrid_l1_r16x9_gl_xs;
                        case "sm":
                            return R.layout.vtn_card_hybrid_l1_r16x9_gl_sm;
                        case "lg":
                            return R.layout.vtn_card_hybrid_l1_r16x9_gl_lg;
                        case "xl":
                            return R.layout.vtn_card_hybrid_l1_r16x9_gl_xl;
                        case "xxl":
                            return R.layout.vtn_card_hybrid_l1_r16x9_gl_xxl;
                        case "md":
                        default:
                            return R.layout.vtn_card_hybrid_l1_r16x9_gl_md;
                    }
            }
        }

        return R.layout.vtn_card_hybrid_l1_r16x9;
    }

    /**
     * Layout-2 square table, where the outer type switch again only forwards to the size switch.
     */
    public static int getGrid_L2_r1x1_LayoutResource(VtnBaseWidget widget) {
        if(widget != null) {
            switch(widget.getType()) {
                case "HybridGridListing":
                default:
                    switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                        case "xs":
                            return R.layout.vtn_card_hybrid_l2_r1x1_gl_xs;
                        case "sm":
                            return R.layout.vtn_card_hybrid_l2_r1x1_gl_sm;
                        case "lg":
                            return R.layout.vtn_card_hybrid_l2_r1x1_gl_lg;
                        case "xl":
                            return R.layout.vtn_card_hybrid_l2_r1x1_gl_xl;
                        case "xxl":
                            return R.layout.vtn_card_hybrid_l2_r1x1_gl_xxl;
                        case "md":
                        default:
                            return R.layout.vtn_card_hybrid_l2_r1x1_gl_md;
                    }
            }
        }

        return R.layout.vtn_card_hybrid_l2_r1x1;
    }

    /**
     * Layout-2 2:3 table: "xs" gives vtn_card_hybrid_l2_r2x3_gl_xs, while "md" or an unrecognized
     * size gives the _gl_md resource.
     */
    public static int getGrid_L2_r2x3_LayoutResource(VtnBaseWidget widget) {
        if(widget != null) {
            switch(widget.getType()) {
                case "HybridGridListing":
                default:
                    switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                        case "xs":
                            return R.layout.vtn_card_hybrid_l2_r2x3_gl_xs;
                        case "sm":
                            return R.layout.vtn_card_hybrid_l2_r2x3_gl_sm;
                        case "lg":
                            return R.layout.vtn_card_hybrid_l2_r2x3_gl_lg;
                        case "xl":
                            return R.layout.vtn_card_hybrid_l2_r2x3_gl_xl;
                        case "xxl":
                            return R.layout.vtn_card_hybrid_l2_r2x3_gl_xxl;
                        case "md":
                        default:
                            return R.layout.vtn_card_hybrid_l2_r2x3_gl_md;
                    }
            }
        }

        return R.layout.vtn_card_hybrid_l2_r2x3;
    }

    /**
     * Layout-2 3:4 table with the same six-way size mapping and an unsuffixed resource for null.
     */
    public static int getGrid_L2_r3x4_LayoutResource(VtnBaseWidget widget) {
        if(widget != null) {
            switch(widget.getType()) {
                case "HybridGridListing":
                default:
                    switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                        case "xs":
                            return R.layout.vtn_card_hybrid_l2_r3x4_gl_xs;
                        case "sm":
                            return R.layout.vtn_card_hybrid_l2_r3x4_gl_sm;
                        case "lg":
                            return R.layout.vtn_card_hybrid_l2_r3x4_gl_lg;
                        case "xl":
                            return R.layout.vtn_card_hybrid_l2_r3x4_gl_xl;
                        case "xxl":
                            return R.layout.vtn_card_hybrid_l2_r3x4_gl_xxl;
                        case "md":
                        default:
                            return R.layout.vtn_card_hybrid_l2_r3x4_gl_md;
                    }
            }
        }

        return R.layout.vtn_card_hybrid_l2_r3x4;
    }

    /**
     * Layout-2 16:9 table, which the column layout uses for any widget that fails the 1:1, 2:3 and
     * 3:4 checks.
     */
    public static int getGrid_L2_r16x9_LayoutResource(VtnBaseWidget widget) {
        if(widget != null) {
            switch(widget.getType()) {
                case "HybridGridListing":
                default:
                    switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                        case "xs":
                            return R.layout.vtn_card_hybrid_l2_r16x9_gl_xs;
                        case "sm":
                            return R.layout.vtn_card_hybrid_l2_r16x9_gl_sm;
                        case "lg":
                            return R.layout.vtn_card_hybrid_l2_r16x9_gl_lg;
                        case "xl":
                            return R.layout.vtn_card_hybrid_l2_r16x9_gl_xl;
                        case "xxl":
                            return R.layout.vtn_card_hybrid_l2_r16x9_gl_xxl;
                        case "md":
                        default:
                            return R.layout.vtn_card_hybrid_l2_r16x9_gl_md;
                    }
            }
        }

        return R.layout.vtn_card_hybrid_l2_r16x9;
    }

    /**
     * Layout-3 square table, reached when the row layout's first ratio check passes.
     */
    public static int getGrid_L3_r1x1_LayoutResource(VtnBaseWidget widget) {
        if(widget != null) {
            switch(widget.getType()) {
                case "HybridGridListing":
                default:
                    switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                        case "xs":
                            return R.layout.vtn_card_hybrid_l3_r1x1_gl_xs;
                        case "sm":
                            return R.layout.vtn_card_hybrid_l3_r1x1_gl_sm;
                        case "lg":
                            return R.layout.vtn_card_hybrid_l3_r1x1_gl_lg;
                        case "xl":
                            return R.layout.vtn_card_hybrid_l3_r1x1_gl_xl;
                        case "xxl":
                            return R.layout.vtn_card_hybrid_l3_r1x1_gl_xxl;
                        case "md":
                        default:
                            return R.layout.vtn_card_hybrid_l3_r1x1_gl_md;
                    }
            }
        }

        return R.layout.vtn_card_hybrid_l3_r1x1;
    }

    /**
     * Layout-3 3:4 table, the row layout's second ratio branch.
     */
    public static int getGrid_L3_r3x4_LayoutResource(VtnBaseWidget widget) {
        if(widget != null) {
            switch(widget.getType()) {
                case "HybridGridListing":
                default:
                    switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                        case "xs":
                            return R.layout.vtn_card_hybrid_l3_r3x4_gl_xs;
                        case "sm":
                            return R.layout.vtn_card_hybrid_l3_r3x4_gl_sm;
                        case "lg":
                            return R.layout.vtn_card_hybrid_l3_r3x4_gl_lg;
                        case "xl":
                            return R.layout.vtn_card_hybrid_l3_r3x4_gl_xl;
                        case "xxl":
                            return R.layout.vtn_card_hybrid_l3_r3x4_gl_xxl;
                        case "md":
                        default:
                            return R.layout.vtn_card_hybrid_l3_r3x4_gl_md;
                    }
            }
        }

        return R.layout.vtn_card_hybrid_l3_r3x4;
    }

    /**
     * Layout-3 16:9 table, which in the row layout covers every widget that fails both the 1:1 and
     * 3:4 checks.
     */
    public static int getGrid_L3_r16x9_LayoutResource(VtnBaseWidget widget) {
        if(widget != null) {
            switch(widget.getType()) {
                case "HybridGridListing":
                default:
                    switch (VtnUtilWidget.getCardSizeEnum(widget)) {
                        case "xs":
                            return R.layout.vtn_card_hybrid_l3_r16x9_gl_xs;
                        case "sm":
                            return R.layout.vtn_card_hybrid_l3_r16x9_gl_sm;
                        case "lg":
                            return R.layout.vtn_card_hybrid_l3_r16x9_gl_lg;
                        case "xl":
                            return R.layout.vtn_card_hybrid_l3_r16x9_gl_xl;
                        case "xxl":
                            return R.layout.vtn_card_hybrid_l3_r16x9_gl_xxl;
                        case "md":
                        default:
                            return R.layout.vtn_card_hybrid_l3_r16x9_gl_md;
                    }
            }
        }

        return R.layout.vtn_card_hybrid_l3_r16x9;
    }

    // grid columns //
    public static int getHybridGridNumColumns(VtnBaseWidget widget) {
        // A null widget gets two columns, the same count as the fallback at the end of the method.
        if(widget == null) return 2;

        // Tall ratios (3:4 and 2:3) keep three columns up to size md, while other ratios drop to
        // two at md, so "md" gives 3 for a 3:4 widget but 2 for a 16:9 one.
        if(VtnUtilWidget.isCardRatio3x4(widget) || VtnUtilWidget.isCardRatio2x3(widget)) {

            // getCardSizeEnum is called again for every comparison and must return non-null,
            // because calling equals on null throws NullPointerException.
            if(VtnUtilWidget.getCardSizeEnum(widget).equals("xs") ||
                    VtnUtilWidget.getCardSizeEnum(widget).equals("sm") ||
                    VtnUtilWidget.getCardSizeEnum(widget).equals("md")
            ) {
                // For the tall ratios, "lg" drops to 2 columns and "xl" or "xxl" to a single
                // column.
                return 3;
            } else if(VtnUtilWidget.getCardSizeEnum(widget).equals("lg")) {
                return 2;
            } else if(VtnUtilWidget.getCardSizeEnum(widget).equals("xl") ||
                    VtnUtilWidget.getCardSizeEnum(widget).equals("xxl")) {
                return 1;
            }

        } else {
            // For 1:1, 16:9 and any other ratio, xs and sm give 3 columns, md gives 2, and lg, xl
            // and xxl give one.
            if(VtnUtilWidget.getCardSizeEnum(widget).equals("xs") ||
                    VtnUtilWidget.getCardSizeEnum(widget).equals("sm")
            ) {
                return 3;
            } else if(VtnUtilWidget.getCardSizeEnum(widget).equals("md")) {
                return 2;
            } else if(VtnUtilWidget.getCardSizeEnum(widget).equals("lg") ||
                    VtnUtilWidget.getCardSizeEnum(widget).equals("xl") ||
                    VtnUtilWidget.getCardSizeEnum(widget).equals("xxl")) {
                return 1;
            }
        }
        // A size string outside the six listed falls through both branches and gets two columns.
        return 2;
    }

    // Last Known Widget Type
    public static void setLastKnownWidgetType(String widgetType) {
        // Input that VtnUtils.isEmptyStr reports as empty is ignored, so a call without a type
        // never overwrites the remembered one.
        if(VtnUtils.isEmptyStr(widgetType) == false) {
            VtnHybridCardUtils.mLastKnownWidgetType = widgetType;
        }
    }

    // Last Known Card Ratio
    public static void setLastKnownCardRatio(String cardRatio) {
        // The ratio uses the same guard: a string that VtnUtils.isEmptyStr reports as empty is
        // skipped and the previous ratio stays in place.
        if(VtnUtils.isEmptyStr(cardRatio) == false) {
            VtnHybridCardUtils.mLastKnownCardRatio = cardRatio;
        }
    }
}
