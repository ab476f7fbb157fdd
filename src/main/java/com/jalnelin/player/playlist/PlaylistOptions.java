package com.jalnelin.player.playlist;

import app.playlist.parse.PlaybackSettings;

import java.util.List;

/**
 * Getters over fields inherited from PlaybackSettings; each returns exactly the field in its body.
 */
public class PlaylistOptions extends PlaybackSettings {

  public String getSubtitleSource() {
    return exoPlayerResizeMode;
  }

  public int getMaxRedirectCount() {
    return maxWrapperRedirects;
  }

  public int getAdTimeout() {
    return timeOut;
  }

  public List<String> getPlaybackConfig() {
    return userTrackingUrls;
  }

  public boolean isAutoplay() {
    return autoPlay;
  }

  public boolean isHidden() {
    return muted;
  }

  public boolean isReplayAds() {
    return replayAds;
  }

  public boolean isAvailable() {
    return playContent;
  }
}
