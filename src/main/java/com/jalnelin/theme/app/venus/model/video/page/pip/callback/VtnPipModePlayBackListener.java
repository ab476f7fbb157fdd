/*
 * Declares the picture-in-picture callbacks: a mode-state change, play, pause and stop notices, a
 * playing query, and a request to close the setting menu.
 */
package com.jalnelin.theme.app.venus.model.video.page.pip.callback;

public interface VtnPipModePlayBackListener {
    public void vtnSetPIPModeState(boolean mode);
    public void vtnPIPModeVideOnPlay();
    public void vtnPIPModeVideOnPause();
    public boolean isVideoPlaying();
    public void vtnPIPModeRequestToCloseSettingMenu();
    public void vtnPIPModeVideOnStop();
}
