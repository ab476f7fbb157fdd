package com.jalnelin.player.playlist;

import app.playlist.parse.PlaybackSettings;

import java.util.List;

/**
 * Getters over fields inherited from PlaybackSettings; each returns exactly the field in its body.
 */
public class PlaylistOptions extends PlaybackSettings {

  public String getKey() {
    return codec;
  }

  public int getFlags() {
    return retries;
  }

  public int getLimit() {
    return timeoutSeconds;
  }

  public List<String> getTags() {
    return allowedFormats;
  }

  public boolean isEnabled() {
    return autoplay;
  }

  public boolean isHidden() {
    return muted;
  }

  public boolean isLocked() {
    return loop;
  }

  public boolean isVisible() {
    return mute;
  }
}
