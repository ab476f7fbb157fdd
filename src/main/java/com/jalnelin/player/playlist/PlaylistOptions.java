/*
 * Read-only getters over PlaybackSettings fields. getMaxRedirectCount returns maxWrapperRedirects
 * and getAdTimeout returns timeOut; these are the two whose names differ from their fields.
 */
package com.jalnelin.player.playlist;

import app.playlist.parse.PlaybackSettings;

import java.util.List;

public class PlaylistOptions extends PlaybackSettings {

  public String getExoPlayerResizeMode() {
    return exoPlayerResizeMode;
  }

  public int getMaxRedirectCount() {
    return maxWrapperRedirects;
  }

  public int getAdTimeout() {
    return timeOut;
  }

  public List<String> getUserTrackingUrls() {
    return userTrackingUrls;
  }

  public boolean isAutoplay() {
    return autoPlay;
  }

  public boolean isMuted() {
    return muted;
  }

  public boolean isReplayAds() {
    return replayAds;
  }

  public boolean isPlayContent() {
    return playContent;
  }
}
