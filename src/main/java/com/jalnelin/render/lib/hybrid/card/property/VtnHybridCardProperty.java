/*
 * Turns the option strings carried by a VtnHybridCardData into concrete Android rendering values.
 * These values are Gravity flag combinations for text and content placement, texts and separators
 * for two-part titles and sublines, icon string resources, and integer text and icon sizes. Every
 * public method is a static lookup that returns a fixed default when its card argument is null,
 * and otherwise maps one option string or list read from the card. Single-line alignment getters
 * first honour the line's own option and otherwise defer to a text gravity derived from the
 * card-wide content alignment through a private L1, L2 or L3 fallback. Nothing is cached, so each
 * call reads the card data again.
 */
package com.jalnelin.render.lib.hybrid.card.property;

import android.content.Context;
import android.view.Gravity;

import com.jalnelin.base.v2.model.data.hybrid.VtnHybridCardData;
import com.jalnelin.base.v2.model.node.hybrid.data.value.VtnNodeDataPropertyValue;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.render.lib.hybrid.R;

import java.util.List;

/**
 * All members are static and the class keeps no fields, so every result depends only on the
 * arguments passed in.
 */
public class VtnHybridCardProperty {

    /**
     * @param cardData
     * @return Gravity Constants
     */
    private static int fallback_getHybridCard_L1_TextAlignment(
        VtnHybridCardData cardData
    ) {
        // Null card data gives plain CENTER. Every caller in this class checks for null before
        // delegating here, so this branch is reached only by a new caller.
        if (cardData == null) {
            return Gravity.CENTER;
        }

        // Only the horizontal half of the card-wide position string decides the result, so the
        // top-, middle- and bottom- variants of one side give the same value. For example,
        // "bottom-left" and "top-left" both give CENTER_VERTICAL | LEFT, while any "-center" value
        // or an unknown string gives CENTER. The switch needs a non-null string, because switching
        // on a null String throws NullPointerException.
        switch (cardData.cardContentAlignment()) {
            case "top-left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "top-right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "top-center":
                return Gravity.CENTER;
            case "bottom-left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "bottom-right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "bottom-center":
                return Gravity.CENTER;
            case "middle-left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "middle-right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "middle-center":
                return Gravity.CENTER;
            default:
                return Gravity.CENTER;
        }
    }

    /**
     * @param cardData
     * @return Gravity Constants
     */
    private static int fallback_getHybridCard_L2_TextAlignment(
        VtnHybridCardData cardData
    ) {
        // Gives exactly the same result as the L1 fallback for every input, but editing one of
        // them does not change the line getters that use the other.
        if (cardData == null) {
            return Gravity.CENTER;
        }

        // For example, "middle-right" gives CENTER_VERTICAL | RIGHT and "bottom-center" gives
        // CENTER; an empty string matches no case and ends at the default.
        switch (cardData.cardContentAlignment()) {
            case "top-left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "top-right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "top-center":
                return Gravity.CENTER;
            case "bottom-left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "bottom-right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "bottom-center":
                return Gravity.CENTER;
            case "middle-left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "middle-right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "middle-center":
                return Gravity.CENTER;
            default:
                return Gravity.CENTER;
        }
    }

    /**
     * @param cardData
     * @return Gravity Constants
     */
    private static int fallback_getHybridCard_L3_TextAlignment(
        VtnHybridCardData cardData
    ) {
        // Called only by the L3 over-line, title and sub-line getters. Its table matches the L1
        // and L2 fallbacks entry for entry.
        if (cardData == null) {
            return Gravity.CENTER;
        }

        // Unrecognised positions, including an empty string, end at the default CENTER.
        switch (cardData.cardContentAlignment()) {
            case "top-left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "top-right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "top-center":
                return Gravity.CENTER;
            case "bottom-left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "bottom-right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "bottom-center":
                return Gravity.CENTER;
            case "middle-left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "middle-right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "middle-center":
                return Gravity.CENTER;
            default:
                return Gravity.CENTER;
        }
    }

    /**
     * @param cardData
     * @return Gravity Constants
     */
    public static int getHybridCard_L2_ContentAlignment(
        VtnHybridCardData cardData
    ) {
        // Null card data and unknown position strings both give BOTTOM | CENTER_HORIZONTAL. This
        // is the only public method here that reads cardContentAlignment directly rather than
        // through a fallback.
        if (cardData == null) {
            return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }

        // Unlike the text fallbacks, this keeps both the vertical and the horizontal part of the
        // position string. For example, "top-right" gives TOP | RIGHT here, whereas the L2 text
        // fallback maps the same string to CENTER_VERTICAL | RIGHT.
        switch (cardData.cardContentAlignment()) {
            case "top-left":
                return Gravity.TOP | Gravity.LEFT;
            case "top-right":
                return Gravity.TOP | Gravity.RIGHT;
            case "top-center":
                return Gravity.TOP | Gravity.CENTER;
            case "bottom-left":
                return Gravity.BOTTOM | Gravity.LEFT;
            case "bottom-right":
                return Gravity.BOTTOM | Gravity.RIGHT;
            case "bottom-center":
                return Gravity.BOTTOM | Gravity.CENTER;
            case "middle-left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "middle-right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "middle-center":
                return Gravity.CENTER;
            default:
                return Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
    }

    /**
     * @param cardData
     * @return Gravity Constants
     */
    public static int getHybridCard_L1_OverLineAlignment(
        VtnHybridCardData cardData
    ) {
        // Null card data gives CENTER_VERTICAL | LEFT, the same value an explicit "left" produces;
        // the L2 and L3 line getters use CENTER for null instead.
        if (cardData == null) {
            return Gravity.CENTER_VERTICAL | Gravity.LEFT;
        }

        // The line's own option wins only when it is exactly "left", "right" or "centered"
        // (case-sensitive). Any other value, such as "" or "center", defers to the card-wide
        // content alignment. Example: an over-line alignment of "" with content alignment
        // "bottom-right" goes to the fallback and gives CENTER_VERTICAL | RIGHT. The chained call
        // needs metaOverLine() and its alignment() to be non-null.
        switch (cardData.metaOverLine().alignment()) {
            case "left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "centered":
                return Gravity.CENTER;
            default:
                // The whole card is passed on so that the fallback can read cardContentAlignment.
                return fallback_getHybridCard_L1_TextAlignment(cardData);
        }
    }

    /**
     * @param cardData
     * @return Gravity Constants
     */
    public static int getHybridCard_L1_TitleAlignment(
        VtnHybridCardData cardData
    ) {
        // Null card data gives the same left-aligned default as the other L1 line getters.
        if (cardData == null) {
            return Gravity.CENTER_VERTICAL | Gravity.LEFT;
        }

        // Follows the same rules as the L1 over-line getter but reads metaTitle(), so a title and
        // an over-line with equal options get equal gravity.
        switch (cardData.metaTitle().alignment()) {
            case "left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "centered":
                return Gravity.CENTER;
            default:
                return fallback_getHybridCard_L1_TextAlignment(cardData);
        }
    }

    /**
     * @param cardData
     * @return Gravity Constants
     */
    public static int getHybridCard_L1_SubLineAlignment(
        VtnHybridCardData cardData
    ) {
        // Null card data gives CENTER_VERTICAL | LEFT.
        if (cardData == null) {
            return Gravity.CENTER_VERTICAL | Gravity.LEFT;
        }

        // Same decision chain applied to metaSubLine(). The lookup needs metaSubLine() and its
        // alignment() to be non-null, and an unknown option falls back to the L1 text gravity.
        switch (cardData.metaSubLine().alignment()) {
            case "left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "centered":
                return Gravity.CENTER;
            default:
                return fallback_getHybridCard_L1_TextAlignment(cardData);
        }
    }

    /**
     * @param cardData
     * @return Gravity Constants
     */
    public static int getHybridCard_L2_OverLineAlignment(
        VtnHybridCardData cardData
    ) {
        // For L2 lines a null card centres the text, unlike the left-aligned null default of the
        // L1 getters.
        if (cardData == null) {
            return Gravity.CENTER;
        }

        // Explicit "left", "right" and "centered" map as in L1. Other values use the L2 fallback,
        // which yields the same gravity as the L1 fallback for any content alignment.
        switch (cardData.metaOverLine().alignment()) {
            case "left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "centered":
                return Gravity.CENTER;
            default:
                return fallback_getHybridCard_L2_TextAlignment(cardData);
        }
    }

    /**
     * @param cardData
     * @return Gravity Constants
     */
    public static int getHybridCard_L2_TitleAlignment(
        VtnHybridCardData cardData
    ) {
        // Null card data gives CENTER, matching the other L2 getters.
        if (cardData == null) {
            return Gravity.CENTER;
        }

        // Reads metaTitle(). Example: "centered" gives CENTER regardless of the content alignment,
        // while "center" is not recognised and defers to the fallback.
        switch (cardData.metaTitle().alignment()) {
            case "left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "centered":
                return Gravity.CENTER;
            default:
                return fallback_getHybridCard_L2_TextAlignment(cardData);
        }
    }

    /**
     * @param cardData
     * @return Gravity Constants
     */
    public static int getHybridCard_L2_SubLineAlignment(
        VtnHybridCardData cardData
    ) {
        // Null card data gives CENTER.
        if (cardData == null) {
            return Gravity.CENTER;
        }

        // Reads metaSubLine(). Unknown options go to the L2 fallback, so "top-left" content
        // alignment gives CENTER_VERTICAL | LEFT.
        switch (cardData.metaSubLine().alignment()) {
            case "left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "centered":
                return Gravity.CENTER;
            default:
                return fallback_getHybridCard_L2_TextAlignment(cardData);
        }
    }

    /**
     * @param cardData
     * @return Gravity Constants
     */
    public static int getHybridCard_L3_OverLineAlignment(
        VtnHybridCardData cardData
    ) {
        // L3 getters share the L2 null default of CENTER.
        if (cardData == null) {
            return Gravity.CENTER;
        }

        // Explicit options map as in the L1 and L2 getters; only the fallback method differs, and
        // it is the L3 one.
        switch (cardData.metaOverLine().alignment()) {
            case "left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "centered":
                return Gravity.CENTER;
            default:
                return fallback_getHybridCard_L3_TextAlignment(cardData);
        }
    }

    /**
     * @param cardData
     * @return Gravity Constants
     */
    public static int getHybridCard_L3_TitleAlignment(
        VtnHybridCardData cardData
    ) {
        // Null card data gives CENTER.
        if (cardData == null) {
            return Gravity.CENTER;
        }

        // Reads metaTitle(). Any option other than the three recognised words is resolved from
        // cardContentAlignment by the L3 fallback.
        switch (cardData.metaTitle().alignment()) {
            case "left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "centered":
                return Gravity.CENTER;
            default:
                return fallback_getHybridCard_L3_TextAlignment(cardData);
        }
    }

    /**
     * @param cardData
     * @return Gravity Constants
     */
    public static int getHybridCard_L3_SubLineAlignment(
        VtnHybridCardData cardData
    ) {
        // Null card data gives CENTER.
        if (cardData == null) {
            return Gravity.CENTER;
        }

        // Reads metaSubLine(). Example: the option "right" gives CENTER_VERTICAL | RIGHT even when
        // the content alignment is "bottom-left".
        switch (cardData.metaSubLine().alignment()) {
            case "left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "centered":
                return Gravity.CENTER;
            default:
                return fallback_getHybridCard_L3_TextAlignment(cardData);
        }
    }

    /**
     * @param cardData
     * @return Multi-Titles Primary Text
     */
    public static String getHybridCard_MultiTitle_PrimaryText(
        VtnHybridCardData cardData
    ) {
        // Returns the formatted text of the first multi-title entry, or "" when the card is null
        // or the list is null or empty. The guards run in this order so that get(0) is reached
        // only with a non-null, non-empty list.
        if (cardData == null) {
            return "";
        }

        if (cardData.getMultiTitle() == null) {
            return "";
        }

        if (cardData.getMultiTitle().size() <= 0) {
            return "";
        }

        List<VtnNodeDataPropertyValue> nodeDataPropList = cardData.getMultiTitle();

        // The first entry's text is fetched twice, once for the emptiness test and once to return
        // it. When VtnUtils.isEmptyStr reports it empty, "" is returned instead. Example: entries
        // ["Drama", "Comedy"] give "Drama".
        return !VtnUtils.isEmptyStr(nodeDataPropList.get(0).getFormattedText()) ? nodeDataPropList
            .get(0)
            .getFormattedText() : "";
    }

    /**
     * @param cardData
     * @return Multi-Titles Secondary Text
     */
    public static String getHybridCard_MultiTitle_SecondaryText(
        VtnHybridCardData cardData
    ) {
        // Null card data gives an empty string, as in every multi-title text getter.
        if (cardData == null) {
            return "";
        }

        if (cardData.getMultiTitle() == null) {
            return "";
        }

        if (cardData.getMultiTitle().size() <= 0) {
            return "";
        }

        // Index 1 exists only when the list holds two or more entries. A one-entry list therefore
        // gives "" here, while the primary text still returns that entry.
        if (cardData.getMultiTitle().size() == 1) {
            return "";
        }

        if (cardData.getMultiTitle().size() < 2) {
            return "";
        }

        List<VtnNodeDataPropertyValue> nodeDataPropList = cardData.getMultiTitle();

        // Only entries 0 and 1 are read by the multi-title methods; any later entries are ignored.
        // Example: ["Drama", "Comedy", "Crime"] gives "Comedy".
        return !VtnUtils.isEmptyStr(nodeDataPropList.get(1).getFormattedText()) ? nodeDataPropList
            .get(1)
            .getFormattedText() : "";
    }

    /**
     * @param cardData
     * @return Multi-Titles Separator
     */
    public static String getHybridCard_MultiTitle_Separator(
        VtnHybridCardData cardData
    ) {
        // A separator is returned only when there are at least two entries to separate. A null
        // card, a null list, an empty list or a one-entry list all give "".
        if (cardData == null) {
            return "";
        }

        if (cardData.getMultiTitle() == null) {
            return "";
        }

        if (cardData.getMultiTitle().size() <= 0) {
            return "";
        }

        if (cardData.getMultiTitle().size() == 1) {
            return "";
        }

        if (cardData.getMultiTitle().size() < 2) {
            return "";
        }

        // "hyphen" gives "-" and "middledot" gives the bullet U+2022. Anything else, including an
        // empty option, gives no separator. Example: two entries with "middledot" produce the
        // bullet, while one entry with "middledot" produces "".
        switch (cardData.metaMultiTitle().separator()) {
            case "hyphen":
                return "-";
            case "middledot":
                return "\u2022";
            default:
                return "";
        }
    }

    /**
     * @param cardData
     * @return Gravity Constants
     */
    public static int getHybridCard_MultiTitle_PrimaryTextAlignment(
        VtnHybridCardData cardData
    ) {
        // Null card data gives CENTER_VERTICAL | LEFT.
        if (cardData == null) {
            return Gravity.CENTER_VERTICAL | Gravity.LEFT;
        }

        // Both "center" and "centered" give CENTER here, whereas the single-line getters recognise
        // only "centered". For "sticktoend" the primary text gets LEFT, while the secondary getter
        // gives its text RIGHT, so the two texts get opposite horizontal gravities.
        switch (cardData.metaMultiTitle().alignment()) {
            case "center":
            case "centered":
                return Gravity.CENTER;
            case "left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "sticktoend":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            default:
                return fallback_getHybridCard_L1_TextAlignment(cardData);
        }
    }

    /**
     * @param cardData
     * @return Gravity Constants
     */
    public static int getHybridCard_MultiTitle_SecondaryTextAlignment(
        VtnHybridCardData cardData
    ) {
        // Null card data gives CENTER_VERTICAL | LEFT.
        if (cardData == null) {
            return Gravity.CENTER_VERTICAL | Gravity.LEFT;
        }

        // Differs from the primary-text getter only for "sticktoend", which gives CENTER_VERTICAL
        // | RIGHT here.
        switch (cardData.metaMultiTitle().alignment()) {
            case "center":
            case "centered":
                return Gravity.CENTER;
            case "left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "sticktoend":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            default:
                return fallback_getHybridCard_L1_TextAlignment(cardData);
        }
    }

    /**
     * @param cardData
     * @return Gravity Constants
     */
    public static int getHybridCard_MultiTitle_SeparatorAlignment(
        VtnHybridCardData cardData
    ) {
        // Null card data gives CENTER_VERTICAL | LEFT.
        if (cardData == null) {
            return Gravity.CENTER_VERTICAL | Gravity.LEFT;
        }

        // For "sticktoend" the separator is centred while the primary and secondary texts take
        // LEFT and RIGHT. Unknown values defer to the L1 text fallback.
        switch (cardData.metaMultiTitle().alignment()) {
            case "center":
            case "sticktoend":
            case "centered":
                return Gravity.CENTER;
            case "left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            default:
                return fallback_getHybridCard_L1_TextAlignment(cardData);
        }
    }

    /**
     * @param cardData
     * @return Gravity Constants
     */
    public static int getHybridCard_MultiTitle_Alignment(
        VtnHybridCardData cardData
    ) {
        // Null card data gives CENTER_VERTICAL | LEFT.
        if (cardData == null) {
            return Gravity.CENTER_VERTICAL | Gravity.LEFT;
        }

        // Returns the same gravity as the multi-title separator alignment for every input.
        // Example: "sticktoend" gives CENTER and "middle-right" content alignment with an unknown
        // option gives CENTER_VERTICAL | RIGHT.
        switch (cardData.metaMultiTitle().alignment()) {
            case "center":
            case "sticktoend":
            case "centered":
                return Gravity.CENTER;
            case "left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            default:
                return fallback_getHybridCard_L1_TextAlignment(cardData);
        }
    }

    /**
     * Uses an exact, case-sensitive comparison, so "StickToEnd" returns false, and null card data
     * returns false as well. The alignment string must be non-null because equals is called on it.
     */
    public static boolean isMultiTitleAlignmentStickToEnd(
        VtnHybridCardData cardData
    ) {
        if (cardData == null) {
            return false;
        }

        return cardData.metaMultiTitle().alignment().equals("sticktoend");
    }

    /**
     * @param cardData
     * @return Multi-SubLine Primary Text
     */
    public static String getHybridCard_MultiSubLine_PrimaryText(
        VtnHybridCardData cardData
    ) {
        // Mirrors the multi-title primary text but reads getMultiSubLine(). It returns the first
        // entry's formatted text, or "" for a null card, a null list or an empty list.
        if (cardData == null) {
            return "";
        }

        if (cardData.getMultiSubLine() == null) {
            return "";
        }

        if (cardData.getMultiSubLine().size() <= 0) {
            return "";
        }

        List<VtnNodeDataPropertyValue> nodeDataPropList = cardData.getMultiSubLine();

        // Returns "" when VtnUtils.isEmptyStr reports the first entry's text empty.
        return !VtnUtils.isEmptyStr(nodeDataPropList.get(0).getFormattedText()) ? nodeDataPropList
            .get(0)
            .getFormattedText() : "";
    }

    /**
     * @param cardData
     * @return Multi-SubLine Secondary Text
     */
    public static String getHybridCard_MultiSubLine_SecondaryText(
        VtnHybridCardData cardData
    ) {
        // Null card data gives "".
        if (cardData == null) {
            return "";
        }

        if (cardData.getMultiSubLine() == null) {
            return "";
        }

        if (cardData.getMultiSubLine().size() <= 0) {
            return "";
        }

        // A one-entry list gives "" here even though the primary subline text is present; index 1
        // is read only from lists of two or more.
        if (cardData.getMultiSubLine().size() == 1) {
            return "";
        }

        if (cardData.getMultiSubLine().size() < 2) {
            return "";
        }

        List<VtnNodeDataPropertyValue> nodeDataPropList = cardData.getMultiSubLine();

        // Example: ["4 seasons", "HD"] gives "HD"; any later entries are not read.
        return !VtnUtils.isEmptyStr(nodeDataPropList.get(1).getFormattedText()) ? nodeDataPropList
            .get(1)
            .getFormattedText() : "";
    }

    /**
     * @param cardData
     * @return Multi-SubLine Separator
     */
    public static String getHybridCard_MultiSubLine_Separator(
        VtnHybridCardData cardData
    ) {
        // Unlike the multi-title separator, every early exit here returns the bullet U+2022 rather
        // than an empty string, so this method always returns a non-empty separator.
        if (cardData == null) {
            return "\u2022";
        }

        if (cardData.getMultiSubLine() == null) {
            return "\u2022";
        }

        if (cardData.getMultiSubLine().size() <= 0) {
            return "\u2022";
        }

        if (cardData.getMultiSubLine().size() == 1) {
            return "\u2022";
        }

        if (cardData.getMultiSubLine().size() < 2) {
            return "\u2022";
        }

        switch (cardData.metaMultiSubLine().separator()) {
            case "hyphen":
                return "-";
            default:
                return "\u2022";
        }
    }

    /**
     * @param cardData
     * @return Gravity Constants
     */
    public static int getHybridCard_MultiSubLine_PrimaryTextAlignment(
        VtnHybridCardData cardData
    ) {
        // Null card data gives CENTER_VERTICAL | LEFT.
        if (cardData == null) {
            return Gravity.CENTER_VERTICAL | Gravity.LEFT;
        }

        // Same table as the multi-title primary alignment but read from metaMultiSubLine().
        // "sticktoend" pins this text LEFT.
        switch (cardData.metaMultiSubLine().alignment()) {
            case "center":
            case "centered":
                return Gravity.CENTER;
            case "left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "sticktoend":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            default:
                return fallback_getHybridCard_L1_TextAlignment(cardData);
        }
    }

    /**
     * @param cardData
     * @return Gravity Constants
     */
    public static int getHybridCard_MultiSubLine_SecondaryTextAlignment(
        VtnHybridCardData cardData
    ) {
        // Null card data gives CENTER_VERTICAL | LEFT.
        if (cardData == null) {
            return Gravity.CENTER_VERTICAL | Gravity.LEFT;
        }

        // "sticktoend" gives RIGHT here, the opposite of the primary subline text; the other
        // options match the primary getter.
        switch (cardData.metaMultiSubLine().alignment()) {
            case "center":
            case "centered":
                return Gravity.CENTER;
            case "left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            case "sticktoend":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            default:
                return fallback_getHybridCard_L1_TextAlignment(cardData);
        }
    }

    /**
     * @param cardData
     * @return Gravity Constants
     */
    public static int getHybridCard_MultiSubLine_SeparatorAlignment(
        VtnHybridCardData cardData
    ) {
        // Null card data gives CENTER_VERTICAL | LEFT.
        if (cardData == null) {
            return Gravity.CENTER_VERTICAL | Gravity.LEFT;
        }

        // "center", "sticktoend" and "centered" all centre the separator. Unknown values defer to
        // the card-wide content alignment through the L1 fallback.
        switch (cardData.metaMultiSubLine().alignment()) {
            case "center":
            case "sticktoend":
            case "centered":
                return Gravity.CENTER;
            case "left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            default:
                return fallback_getHybridCard_L1_TextAlignment(cardData);
        }
    }

    /**
     * @param cardData
     * @return Gravity Constants
     */
    public static int getHybridCard_MultiSubLine_Alignment(
        VtnHybridCardData cardData
    ) {
        // Null card data gives CENTER_VERTICAL | LEFT.
        if (cardData == null) {
            return Gravity.CENTER_VERTICAL | Gravity.LEFT;
        }

        // Gives the same result as the subline separator alignment for every input.
        switch (cardData.metaMultiSubLine().alignment()) {
            case "center":
            case "sticktoend":
            case "centered":
                return Gravity.CENTER;
            case "left":
                return Gravity.CENTER_VERTICAL | Gravity.LEFT;
            case "right":
                return Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            default:
                return fallback_getHybridCard_L1_TextAlignment(cardData);
        }
    }

    /**
     * Exact, case-sensitive check of the subline option, returning false for null card data. The
     * alignment string must be non-null because equals is called on it.
     */
    public static boolean isMultiSubLineAlignmentStickToEnd(
        VtnHybridCardData cardData
    ) {
        if (cardData == null) {
            return false;
        }

        return cardData.metaMultiSubLine().alignment().equals("sticktoend");
    }

    //==============================================================================================
    public static int getHybridCard_Icon_Size(
        VtnHybridCardData cardData
    ) {
        // Null card data gives 30, the same as "sm".
        if (cardData == null) {
            return 30;
        }

        // Maps the card-wide size code as follows: xs 20, sm 30, md 40, lg 50, xl 60 and xxl 70.
        // Unknown codes go to fallback_getHybridCard_Icon_Size, whose table is identical and whose
        // default is 30, so "xxxl" for example ends as 30. The switch needs a non-null cardSize().
        switch (cardData.cardSize()) {
            case "lg":
                return 50;
            case "md":
                return 40;
            case "xs":
                return 20;
            case "sm":
                return 30;
            case "xl":
                return 60;
            case "xxl":
                return 70;
            default:
                return fallback_getHybridCard_Icon_Size(cardData);
        }
    }

    /**
     * Public, so it can also be called directly. Apart from its own null check, it differs from
     * getHybridCard_Icon_Size only in that its default returns 30 instead of delegating.
     */
    public static int fallback_getHybridCard_Icon_Size(
        VtnHybridCardData cardData
    ) {
        if (cardData == null) {
            return 30;
        }

        switch (cardData.cardSize()) {
            case "lg":
                return 50;
            case "md":
                return 40;
            case "xs":
                return 20;
            case "sm":
                return 30;
            case "xl":
                return 60;
            case "xxl":
                return 70;
            default:
                return 30;
        }
    }

    //==============================================================================================
    public static String getTagPrimaryIcon(
        Context context,
        VtnHybridCardData cardData
    ) {
        // Both the Context and the card data are required; either one being null returns "" rather
        // than a resource string.
        if (context == null) {
            return "";
        }
        if (cardData == null) {
            return "";
        }
        // Starts from the vf2_rating_star_filled string. That value is kept for any icon name
        // matching none of the branches below and is also what "registered" selects explicitly.
        String tagPrimaryIcon = context.getResources().getString(R.string.vf2_rating_star_filled);
        // Names are compared ignoring case, so "Premium" and "PREMIUM" both pick vf2_premium_v1.
        // The chain needs tagPrimary(), icon() and getIconName() to be non-null, and each branch
        // reads the name again.
        if (cardData.tagPrimary().icon().getIconName().equalsIgnoreCase("premium")) {
            tagPrimaryIcon = context.getResources().getString(R.string.vf2_premium_v1);
        } else if (cardData.tagPrimary().icon().getIconName().equalsIgnoreCase("registered")) {
            tagPrimaryIcon = context.getResources().getString(R.string.vf2_rating_star_filled);
        } else if (cardData.tagPrimary().icon().getIconName().equalsIgnoreCase("newEpisode")) {
            tagPrimaryIcon = context.getResources().getString(R.string.vf2_new_tag);
        }
        return tagPrimaryIcon;
    }

    /**
     * Same mapping as the primary tag icon, applied to tagSecondary().
     */
    public static String getTagSecondaryIcon(
        Context context,
        VtnHybridCardData cardData
    ) {
        // A null Context or a null card gives "".
        if (context == null) {
            return "";
        }
        if (cardData == null) {
            return "";
        }
        String tagSecondaryIcon = context.getResources().getString(R.string.vf2_rating_star_filled);
        // Example: icon name "NEWEPISODE" matches "newEpisode" ignoring case and gives
        // vf2_new_tag, while "NewIcon" matches nothing here and keeps the star string.
        if (cardData.tagSecondary().icon().getIconName().equalsIgnoreCase("premium")) {
            tagSecondaryIcon = context.getResources().getString(R.string.vf2_premium_v1);
        } else if (cardData.tagSecondary().icon().getIconName().equalsIgnoreCase("registered")) {
            tagSecondaryIcon = context.getResources().getString(R.string.vf2_rating_star_filled);
        } else if (cardData.tagSecondary().icon().getIconName().equalsIgnoreCase("newEpisode")) {
            tagSecondaryIcon = context.getResources().getString(R.string.vf2_new_tag);
        }
        return tagSecondaryIcon;
    }

    /**
     * Applies the same resource choice to calloutPrimary(). It recognises "premium", "registered"
     * and "newEpisode", and any other name gets the star string.
     */
    public static String getCalloutPrimaryIcon(
        Context context,
        VtnHybridCardData cardData
    ) {
        if (context == null) {
            return "";
        }
        if (cardData == null) {
            return "";
        }
        String calloutPrimaryIcon = context.getResources().getString(R.string.vf2_rating_star_filled);
        // Needs calloutPrimary(), icon() and getIconName() to be non-null before comparing.
        if (cardData.calloutPrimary().icon().getIconName().equalsIgnoreCase("premium")) {
            calloutPrimaryIcon = context.getResources().getString(R.string.vf2_premium_v1);
        } else if (cardData.calloutPrimary().icon().getIconName().equalsIgnoreCase("registered")) {
            calloutPrimaryIcon = context.getResources().getString(R.string.vf2_rating_star_filled);
        } else if (cardData.calloutPrimary().icon().getIconName().equalsIgnoreCase("newEpisode")) {
            calloutPrimaryIcon = context.getResources().getString(R.string.vf2_new_tag);
        }
        return calloutPrimaryIcon;
    }

    /**
     * Same mapping applied to calloutSecondary(), with the same null guards for Context and card.
     */
    public static String getCalloutSecondaryIcon(
        Context context,
        VtnHybridCardData cardData
    ) {
        if (context == null) {
            return "";
        }
        if (cardData == null) {
            return "";
        }
        String calloutSecondaryIcon = context.getResources().getString(R.string.vf2_rating_star_filled);
        // An empty icon name matches no branch and keeps the star string.
        if (cardData.calloutSecondary().icon().getIconName().equalsIgnoreCase("premium")) {
            calloutSecondaryIcon = context.getResources().getString(R.string.vf2_premium_v1);
        } else if (cardData.calloutSecondary().icon().getIconName().equalsIgnoreCase("registered")) {
            calloutSecondaryIcon = context.getResources().getString(R.string.vf2_rating_star_filled);
        } else if (cardData.calloutSecondary().icon().getIconName().equalsIgnoreCase("newEpisode")) {
            calloutSecondaryIcon = context.getResources().getString(R.string.vf2_new_tag);
        }
        return calloutSecondaryIcon;
    }
    //==============================================================================================
    //==============================================================================================

    public static String getTagPrimaryIconExtended(
        Context context,
        VtnHybridCardData cardData
    ) {
        // In this variant, the default and "registered" still give vf2_rating_star_filled, but
        // "premium" maps to vfx_premium. The extra names recognised are "NewIcon" and "RedDot"
        // instead of "newEpisode".
        if (context == null) {
            return "";
        }
        if (cardData == null) {
            return "";
        }
        String tagPrimaryIcon = context.getResources().getString(R.string.vf2_rating_star_filled);
        if (cardData.tagPrimary().icon().getIconName().equalsIgnoreCase("premium")) {
            tagPrimaryIcon = context.getResources().getString(R.string.vfx_premium);
        } else if (cardData.tagPrimary().icon().getIconName().equalsIgnoreCase("registered")) {
            tagPrimaryIcon = context.getResources().getString(R.string.vf2_rating_star_filled);
        } else if (cardData.tagPrimary().icon().getIconName().equalsIgnoreCase("NewIcon")) {
            tagPrimaryIcon = context.getResources().getString(R.string.vfx_new_tag);
        } else if (cardData.tagPrimary().icon().getIconName().equalsIgnoreCase("RedDot")) {
            tagPrimaryIcon = context.getResources().getString(R.string.vfx_live_indicator);
        }
        return tagPrimaryIcon;
    }

    /**
     * Same extended mapping applied to tagSecondary().
     */
    public static String getTagSecondaryIconExtended(
        Context context,
        VtnHybridCardData cardData
    ) {
        if (context == null) {
            return "";
        }

        if (cardData == null) {
            return "";
        }

        String tagSecondaryIcon = context.getResources().getString(R.string.vf2_rating_star_filled);
        // Needs tagSecondary(), icon() and getIconName() to be non-null.
        if (cardData.tagSecondary().icon().getIconName().equalsIgnoreCase("premium")) {
            tagSecondaryIcon = context.getResources().getString(R.string.vfx_premium);
        } else if (cardData.tagSecondary().icon().getIconName().equalsIgnoreCase("registered")) {
            tagSecondaryIcon = context.getResources().getString(R.string.vf2_rating_star_filled);
        } else if (cardData.tagSecondary().icon().getIconName().equalsIgnoreCase("NewIcon")) {
            tagSecondaryIcon = context.getResources().getString(R.string.vfx_new_tag);
        } else if (cardData.tagSecondary().icon().getIconName().equalsIgnoreCase("RedDot")) {
            tagSecondaryIcon = context.getResources().getString(R.string.vfx_live_indicator);
        }
        return tagSecondaryIcon;
    }

    /**
     * Same extended mapping applied to calloutPrimary().
     */
    public static String getCalloutPrimaryIconExtended(
        Context context,
        VtnHybridCardData cardData
    ) {
        if (context == null) {
            return "";
        }

        if (cardData == null) {
            return "";
        }

        String calloutPrimaryIcon = context.getResources().getString(R.string.vf2_rating_star_filled);
        // Example: "premium" gives vfx_premium here but vf2_premium_v1 from getCalloutPrimaryIcon.
        if (cardData.calloutPrimary().icon().getIconName().equalsIgnoreCase("premium")) {
            calloutPrimaryIcon = context.getResources().getString(R.string.vfx_premium);
        } else if (cardData.calloutPrimary().icon().getIconName().equalsIgnoreCase("registered")) {
            calloutPrimaryIcon = context.getResources().getString(R.string.vf2_rating_star_filled);
        } else if (cardData.calloutPrimary().icon().getIconName().equalsIgnoreCase("NewIcon")) {
            calloutPrimaryIcon = context.getResources().getString(R.string.vfx_new_tag);
        } else if (cardData.calloutPrimary().icon().getIconName().equalsIgnoreCase("RedDot")) {
            calloutPrimaryIcon = context.getResources().getString(R.string.vfx_live_indicator);
        }
        return calloutPrimaryIcon;
    }

    /**
     * Same extended mapping applied to calloutSecondary().
     */
    public static String getCalloutSecondaryIconExtended(
        Context context,
        VtnHybridCardData cardData
    ) {
        if (context == null) {
            return "";
        }

        if (cardData == null) {
            return "";
        }

        String calloutSecondaryIcon = context.getResources().getString(R.string.vf2_rating_star_filled);
        // Any name other than the four recognised ones keeps vf2_rating_star_filled.
        if (cardData.calloutSecondary().icon().getIconName().equalsIgnoreCase("premium")) {
            calloutSecondaryIcon = context.getResources().getString(R.string.vfx_premium);
        } else if (cardData.calloutSecondary().icon().getIconName().equalsIgnoreCase("registered")) {
            calloutSecondaryIcon = context.getResources().getString(R.string.vf2_rating_star_filled);
        } else if (cardData.calloutSecondary().icon().getIconName().equalsIgnoreCase("NewIcon")) {
            calloutSecondaryIcon = context.getResources().getString(R.string.vfx_new_tag);
        } else if (cardData.calloutSecondary().icon().getIconName().equalsIgnoreCase("RedDot")) {
            calloutSecondaryIcon = context.getResources().getString(R.string.vfx_live_indicator);
        }
        return calloutSecondaryIcon;
    }

    //==============================================================================================
    //==============================================================================================
    public static int getTagPrimaryTextSize(
        VtnHybridCardData cardData
    ) {
        // Text sizes for tags and callouts start from 12, and null card data returns that default
        // at once.
        if (cardData == null) {
            return 12;
        }

        int defaultTextSize = 12;
        String textSize = cardData.metaTextTagPrimary().textSize();

        // Only "sm" (8) and "md" (10) shrink the size. Every other code, including "lg", keeps 12,
        // so this method never returns more than 12. The switch needs a non-null textSize.
        switch (textSize) {
            case "sm":
                defaultTextSize = 8;
                break;
            case "md":
                defaultTextSize = 10;
                break;
            default:
                break;
        }

        return defaultTextSize;
    }

    public static int getTagSecondaryTextSize(
        VtnHybridCardData cardData
    ) {
        // Null card data gives 12.
        if (cardData == null) {
            return 12;
        }

        int defaultTextSize = 12;
        String textSize = cardData.metaTextTagSecondary().textSize();

        // Reads metaTextTagSecondary(): "sm" gives 8, "md" gives 10 and any other code keeps 12.
        switch (textSize) {
            case "sm":
                defaultTextSize = 8;
                break;
            case "md":
                defaultTextSize = 10;
                break;
            default:
                break;
        }

        return defaultTextSize;
    }

    public static int getCalloutPrimaryTextSize(
        VtnHybridCardData cardData
    ) {
        // Null card data gives 12.
        if (cardData == null) {
            return 12;
        }

        int defaultTextSize = 12;
        String textSize = cardData.metaTextCalloutPrimary().textSize();

        // Same scale applied to metaTextCalloutPrimary(). Example: "md" gives 10.
        switch (textSize) {
            case "sm":
                defaultTextSize = 8;
                break;
            case "md":
                defaultTextSize = 10;
                break;
            default:
                break;
        }

        return defaultTextSize;
    }

    public static int getCalloutSecondaryTextSize(
        VtnHybridCardData cardData
    ) {
        // Null card data gives 12.
        if (cardData == null) {
            return 12;
        }

        int defaultTextSize = 12;
        String textSize = cardData.metaTextCalloutSecondary().textSize();

        // Same scale applied to metaTextCalloutSecondary(); an empty code keeps 12.
        switch (textSize) {
            case "sm":
                defaultTextSize = 8;
                break;
            case "md":
                defaultTextSize = 10;
                break;
            default:
                break;
        }

        return defaultTextSize;
    }

    //==============================================================================================
    //==============================================================================================
    public static int getHybridCard_L1_OverLine_TextSize(
        VtnHybridCardData cardData
    ) {
        // Line text sizes use a larger scale than tags and callouts: the default is 14, "sm" gives
        // 10 and "md" gives 12.
        if (cardData == null) {
            return 14;
        }

        int defaultTextSize = 14;
        String textSize = cardData.metaOverLine().textSize();

        // Codes other than "sm" and "md", such as "lg", keep 14. The switch needs a non-null
        // textSize from metaOverLine().
        switch (textSize) {
            case "sm":
                defaultTextSize = 10;
                break;
            case "md":
                defaultTextSize = 12;
                break;
            default:
                break;
        }

        return defaultTextSize;
    }

    public static int getHybridCard_L1_Title_TextSize(
        VtnHybridCardData cardData
    ) {
        // Null card data gives 14.
        if (cardData == null) {
            return 14;
        }

        int defaultTextSize = 14;
        String textSize = cardData.metaTitle().textSize();

        // Reads metaTitle(). Example: "sm" gives 10.
        switch (textSize) {
            case "sm":
                defaultTextSize = 10;
                break;
            case "md":
                defaultTextSize = 12;
                break;
            default:
                break;
        }

        return defaultTextSize;
    }

    public static int getHybridCard_L1_MultiTitle_TextSize(
        VtnHybridCardData cardData
    ) {
        // Null card data gives 14.
        if (cardData == null) {
            return 14;
        }

        int defaultTextSize = 14;
        String textSize = cardData.metaMultiTitle().textSize();

        // Size for the two-part title, read from metaMultiTitle(), on the same 14/10/12 scale.
        switch (textSize) {
            case "sm":
                defaultTextSize = 10;
                break;
            case "md":
                defaultTextSize = 12;
                break;
            default:
                break;
        }

        return defaultTextSize;
    }

    public static int getHybridCard_L1_Subline_TextSize(
        VtnHybridCardData cardData
    ) {
        // Null card data gives 14.
        if (cardData == null) {
            return 14;
        }

        int defaultTextSize = 14;
        String textSize = cardData.metaSubLine().textSize();

        // Reads metaSubLine(). Example: "md" gives 12.
        switch (textSize) {
            case "sm":
                defaultTextSize = 10;
                break;
            case "md":
                defaultTextSize = 12;
                break;
            default:
                break;
        }

        return defaultTextSize;
    }

    public static int getHybridCard_L1_MultiSubline_TextSize(
        VtnHybridCardData cardData
    ) {
        // Null card data gives 14.
        if (cardData == null) {
            return 14;
        }

        int defaultTextSize = 14;
        String textSize = cardData.metaMultiSubLine().textSize();

        // Size for the two-part subline, read from metaMultiSubLine(). Unknown codes keep 14.
        switch (textSize) {
            case "sm":
                defaultTextSize = 10;
                break;
            case "md":
                defaultTextSize = 12;
                break;
            default:
                break;
        }

        return defaultTextSize;
    }
}
