package com.jalnelin.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A screen's own container for the player's ui views (laid out in the screen's XML). Passing
 * PLAYER_EMBEDDED to VtnVideoPlayer.buildPlayer selects the player's built-in one instead.
 */
public class VtnVideoUiView extends FrameLayout {

    public static final VtnVideoUiView PLAYER_EMBEDDED = null;

    public VtnVideoUiView(Context context) {
        super(context);
    }

    public VtnVideoUiView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VtnVideoUiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
