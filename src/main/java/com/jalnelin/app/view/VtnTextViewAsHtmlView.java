package com.jalnelin.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalnelin.lib.VtnUtils;

public class VtnTextViewAsHtmlView extends VtnTextView {

    public VtnTextViewAsHtmlView(Context context) {
        super(context);
    }

    public VtnTextViewAsHtmlView(Context context,
                        AttributeSet attrs) {
        super(context, attrs);
    }

    public VtnTextViewAsHtmlView(Context context,
                        AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets the HTML as styled text on any TextView; anchors become URLSpans, which respond to taps
     * when the view has a LinkMovementMethod. A null html clears the text.
     */
    public static void setHtmlText(TextView textView, String html) {
        if (textView == null) {
            return;
        }
        textView.setText(VtnUtils.formatHTMLRaw(html));
    }
}
