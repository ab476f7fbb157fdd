/*
 * A FrameLayout that stores the Context given to each constructor. Its one method, setUpVtnLog,
 * forwards the logging setup to Logger.setUpLog.
 */
package com.jalnelin.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import logging.Logger;

public final class VtnAudioPlayer extends FrameLayout {
    /**
     * Set by every constructor; setUpVtnLog uses its own argument rather than this field.
     */
    private Context context;

    public VtnAudioPlayer(Context context) {
        super(context);
        this.context = context;
    }

    public VtnAudioPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public VtnAudioPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Sets up Vtn logging.
     *
     * @param context
     * @param isEnableLog
     */
    public void setUpVtnLog(Context context, boolean isEnableLog) {
        // A null context makes the call a no-op, so logging stays as it was.
        if (context != null) {
            Logger.setUpLog(context, isEnableLog);
        }
    }
}
