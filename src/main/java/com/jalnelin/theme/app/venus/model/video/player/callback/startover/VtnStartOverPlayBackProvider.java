/*
 * Declares a pair of methods for adding and removing start-over playback listeners on whatever
 * object implements it.
 */
package com.jalnelin.theme.app.venus.model.video.player.callback.startover;

public interface VtnStartOverPlayBackProvider {
    void addVtnStartOverPlayBackListener(VtnStartOverPlayBackListener vtnStartOverPlayBackListener);
    void removeVtnStartOverPlayBackListener(VtnStartOverPlayBackListener vtnStartOverPlayBackListener);
}
