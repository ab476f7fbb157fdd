/*
 * Callback for a request to seek playback to the start.
 */
package com.jalnelin.theme.app.venus.model.video.player.callback;

public interface VtnPlayerStartOverCallBack {
  void onVideoPlaybackSeekToStart();
}
