/*
 * Maps a VtnMessageWidget's title and message style strings to Android values. Text sizes are "lg"
 * 16, "sm" 12, anything else 14. Alignments are "left" or "right" with vertical centering,
 * otherwise Gravity.CENTER. A null widget gives the default in every getter.
 */
package com.jalnelin.theme.app.venus.model.staticWebPage.property;

import android.view.Gravity;

import com.jalnelin.base.v2.model.widget.data.message.VtnMessageWidget;

public class VtnStaticPageProperty {

    public static int getStaticWebPage_L1_Title_TextSize(VtnMessageWidget vtnMessageWidget) {
        // Example: textSize "lg" returns 16; "md" falls through the switch to 14.
        int default_text_size = 14;

        if(vtnMessageWidget==null) {
            return default_text_size;
        }

        String textSize = vtnMessageWidget.metaTitle().textSize();
        switch (textSize) {
            case "lg":
                return (16);
            case "sm":
                return (12);
        }
        return default_text_size;
    }

    /**
     * Same mapping as the title size, but reads the message metadata; the footer renderer calls
     * this one.
     */
    public static int getStaticWebPage_L1_Message_TextSize(VtnMessageWidget vtnMessageWidget) {
        int default_text_size = 14;

        if(vtnMessageWidget==null) {
            return default_text_size;
        }

        String textSize = vtnMessageWidget.metaMessage().textSize();
        switch (textSize) {
            case "lg":
                return (16);
            case "sm":
                return (12);
        }
        return default_text_size;
    }


    /**
     * Example: "left" gives LEFT|CENTER_VERTICAL, so the text is left-aligned and vertically
     * centered; unknown strings give CENTER, the same as "center".
     */
    public static int getStaticWebPage_L1_TitleAlignment(VtnMessageWidget vtnMessageWidget) {
        int default_alignment_position_first = Gravity.CENTER;
        if(vtnMessageWidget==null) {
            return default_alignment_position_first;
        }

        String alignment = vtnMessageWidget.metaTitle().alignment();
        switch (alignment) {
            case "left":
                return (Gravity.LEFT|Gravity.CENTER_VERTICAL);
            case "right":
                return (Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            case "center":
                return (default_alignment_position_first);
        }
        return default_alignment_position_first;
    }

    /**
     * Mirrors the title alignment, reading the message metadata instead.
     */
    public static int getStaticWebPage_L1_MessageAlignment(VtnMessageWidget vtnMessageWidget) {
        int default_alignment_position_first = Gravity.CENTER;
        if(vtnMessageWidget==null) {
            return default_alignment_position_first;
        }

        String alignment = vtnMessageWidget.metaMessage().alignment();
        switch (alignment) {
            case "left":
                return (Gravity.LEFT|Gravity.CENTER_VERTICAL);
            case "right":
                return (Gravity.RIGHT|Gravity.CENTER_VERTICAL);
            case "center":
                return (default_alignment_position_first);
        }
        return default_alignment_position_first;
    }

}
