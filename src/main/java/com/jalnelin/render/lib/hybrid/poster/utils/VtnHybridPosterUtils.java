/*
 * Picks which pre-sized thumbnail URL a hybrid card should load, for either a 3:4 or a 16:9 image,
 * from the card's size label. Both methods follow one rule: the labels "xs", "sm" and "md" get the
 * w450 getter's URL, and any other label gets the w640 one.
 */
package com.jalnelin.render.lib.hybrid.poster.utils;

import android.content.Context;

import com.jalnelin.base.v2.model.data.hybrid.VtnHybridCardData;

public class VtnHybridPosterUtils {
    public static String getThumbPathForCard_r3x4(final Context context,
                                                  final VtnHybridCardData poster) {
        if (poster == null) {
            return null;
        }

        final String size = poster.cardSize();

        // The match is exact and case-sensitive, so "lg", "XS" or an empty label all fall to
        // default and get the w640 URL.
        switch (size) {
            case "xs":
            case "sm":
            case "md":
                return poster.getThumb_r3x4_w450();
            default:
                return poster.getThumb_r3x4_w640();
        }
    }

    public static String getThumbPathForCard_r16x9(final Context context,
                                                   final VtnHybridCardData poster) {
        if (poster == null) {
            return null;
        }

        final String size = poster.cardSize();

        switch (size) {
            case "xs":
            case "sm":
            case "md":
                return poster.getThumb_r16x9_w450();
            default:
                return poster.getThumb_r16x9_w640();
        }
    }
}
