/*
 * Registers and unregisters picture-in-picture playback listeners; how they are stored and
 * notified is up to each implementation.
 */
package com.jalnelin.theme.app.venus.model.video.page.pip.callback;

public interface VtnPipModePlayBackProvider {

    public void addVtnPipModeListener(VtnPipModePlayBackListener playBackListener);
    public void removeVtnPipModeListener(VtnPipModePlayBackListener playBackListener);
}
