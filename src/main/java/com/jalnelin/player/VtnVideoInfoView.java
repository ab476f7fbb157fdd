package com.jalnelin.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A screen's own container for the player's info views (laid out in the screen's XML). Passing
 * PLAYER_EMBEDDED to VtnVideoPlayer.buildPlayer selects the player's built-in one instead.
 */
public class VtnVideoInfoView extends FrameLayout {

    public static final VtnVideoInfoView PLAYER_EMBEDDED = null;

    public VtnVideoInfoView(Context context) {
        super(context);
    }

    public VtnVideoInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VtnVideoInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
