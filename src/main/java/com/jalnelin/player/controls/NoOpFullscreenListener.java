package com.jalnelin.player.controls;

import com.jalnelin.utils.VtnFullscreenListener;

class NoOpFullscreenListener implements VtnFullscreenListener {
    @Override public void toggleVtnFullscreen(boolean fullscreen) { }
    /**
     * Returns null, not false. Unboxing this result throws NullPointerException.
     */
    @Override public Boolean isVtnVideoInFullscreen() { return null; }
}
