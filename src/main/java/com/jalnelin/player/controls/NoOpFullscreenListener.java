/*
 * Fullscreen listener that ignores toggle requests and always reports the video as not in
 * fullscreen.
 */
package com.jalnelin.player.controls;

import com.jalnelin.utils.VtnFullscreenListener;

class NoOpFullscreenListener implements VtnFullscreenListener {
    @Override public void toggleVtnFullscreen(boolean fullscreen) { }
    @Override public Boolean isVtnVideoInFullscreen() { return false; }
}
