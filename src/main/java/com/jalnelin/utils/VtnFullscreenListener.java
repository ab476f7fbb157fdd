package com.jalnelin.utils;

/**
 * Implemented by the screen that hosts the player: toggles and reports its fullscreen state.
 */
public interface VtnFullscreenListener {
    void toggleVtnFullscreen(boolean fullscreen);

    Boolean isVtnVideoInFullscreen();
}
