/*
 * Declares a single no-argument callback, named for seeking playback back to its start.
 */
package com.jalnelin.theme.app.venus.model.video.player.callback.startover;

public interface VtnStartOverPlayBackListener {
    void vtnVideoPlaybackSeekToStart();
}
