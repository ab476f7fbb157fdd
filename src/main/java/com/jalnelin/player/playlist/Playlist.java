/*
 * Exposes a parsed playlist read-only on top of TrackingBase, plus three ad trigger lookups that
 * scan adTriggers by id on first use and then return the cached result. The has* checks for
 * preroll, midroll and postroll go through those lookups, so calling them also fills the cache;
 * toString does the same for preroll. The tracking URL set is built lazily from this object, and
 * the remote command callbacks only log the title.
 */
package com.jalnelin.player.playlist;

import app.playlist.parse.TrackingBase;

import logging.Logger;

import java.util.List;

/**
 * Getters over fields inherited from TrackingBase, each named after the field it returns.
 */
public class Playlist extends TrackingBase {

  private PlaylistTrigger prerollTrigger;
  private PlaylistTrigger postrollTrigger;
  private PlaylistTrigger midrollTrigger;

  /**
   * Created on the first getTrackingUrlSet call and reused afterwards.
   */
  private PlaylistTrackingUrls trackingUrlSet;

  /**
   * Each flag makes its trigger lookup scan adTriggers once. A null result is cached too, so later
   * changes to adTriggers are not seen.
   */
  private boolean prerollChecked = false, postrollChecked = false, midrollChecked = false;

  public String getTitle() {
    return title;
  }

  public String getUserAgentString() {
    return userAgentString;
  }

  public long getId() {
    return id;
  }

  public String getKey() {
    return key;
  }

  public boolean hasPollSettings() {
    return pollSettings != null;
  }

  public boolean hasSlottedAds() {
    return slottedAds != null;
  }

  public boolean hasAdBreakSettings() {
    // Goes through getAdBreakSettings, so it tests the same adBreakSettings field.
    return getAdBreakSettings() != null;
  }

  public boolean hasStreamInfo() {
    return streamInfo != null;
  }

  public boolean hasMidroll() { return  getMidrollTrigger() != null; }
  public boolean hasPostroll() { return  getPostrollTrigger() != null; }
  /**
   * Each of these runs the matching lookup, so the first call scans adTriggers, and a null
   * adTriggers throws from here as well.
   */
  public boolean hasPreroll() { return getPrerollTrigger() != null; }

  public boolean hasSubtitles() {
    // Null-safe, unlike getDefaultItem, which throws when subtitles is null.
    return subtitles != null && subtitles.size() > 0;
  }

  public boolean isRadio() {
    return isRadio;
  }

  public boolean canUseLiveStreamOffset() {
    return canUseLiveStreamOffset;
  }

  public boolean canUseEmbeddedSubtitle() {
    return canUseEmbeddedSubtitleYn;
  }

  public boolean isCustomUserAgent() {
    return customUserAgentYn;
  }

  public PollConfig getPollSettings() {
    return pollSettings;
  }

  /**
   * Delegates to the inherited getTrackers with the same key.
   */
  public List<String> getTrackingUrls(String pIndex) {
    return getTrackers(pIndex);
  }

  public long getAdFallbackMaxTimeoutMs() {
    return adFallbackMaxTimeoutMs;
  }

  public AdSlotParser getSlottedAds() {
    return slottedAds;
  }

  public String getCategory() {
    return category;
  }

  public PlaylistItem getAdBreakSettings() {
    return adBreakSettings;
  }

  // The first item flagged as default, otherwise the first item.
  public SubtitleTrack getDefaultItem() {
    SubtitleTrack firstItem = null;
    // Throws NullPointerException when subtitles is null. An empty list returns null.
    for (final SubtitleTrack item : getSubtitles()) {
      // A default item is returned at once; otherwise only the first item is remembered. For [A,
      // B] with B default the result is B, and with neither default it is A.
      if (item.isDefault()) {
        return item;
      } else if (firstItem == null) {
        firstItem = item;
      }
    }
    return firstItem;
  }

  public String getDeliveryType() {
    return deliveryType;
  }

  public String getDescription() {
    return description;
  }

  public StreamInfo getStreamInfo() {
    return streamInfo;
  }

  public int getDuration() {
    return duration;
  }

  public String getKeywords() {
    return keywords;
  }

  public int getLivestreamOffsetSeconds() {
    return livestreamOffsetSeconds;
  }

  public String getMediaUrl() {
    return mediaUrl;
  }

  public PlaylistTrigger getMidrollTrigger() {
    if (!midrollChecked) {
      midrollChecked = true;
      // Case-insensitive match with no break, so when ids are duplicated the last match wins. A
      // null adTriggers throws here.
      for (final PlaylistTrigger adItem : adTriggers) {
        if ("midroll".equalsIgnoreCase(adItem.getId())) {
          midrollTrigger = adItem;
        }
      }
    }
    return midrollTrigger;
  }

  public String getMimeType() {
    return mimeType;
  }

  public PlaylistOptions getOptions() {
    return playerOptions;
  }

  public PlaylistTrackingUrls getTrackingUrlSet() {
    if (trackingUrlSet == null) {
      // Built once with this playlist as its TrackingBase; every later call returns the same
      // object.
      trackingUrlSet = new PlaylistTrackingUrls(this);
    }
    return trackingUrlSet;
  }

  public int getPositionDuration() {
    return positionDuration;
  }

  @Override
  public String toString() {
    // Calling getPrerollTrigger here sets prerollChecked, so printing a playlist before adTriggers
    // is filled caches the preroll result, and a null adTriggers makes toString throw.
    return "PLAYLIST: " +
            id + ", " +
            key + ", " +
            category + ", " +
            mimeType + ", " +
            mediaUrl + ", " +
            posterUrl + ",\n" +
        "PRE-ROLL: " + getPrerollTrigger();
  }

  public PlaylistTrigger getPostrollTrigger() {
    if (!postrollChecked) {
      postrollChecked = true;
      // Uses the same case-insensitive scan as the midroll lookup: "PostRoll" matches, and with
      // two postroll entries the later one is kept.
      for (final PlaylistTrigger adItem : adTriggers) {
        if ("postroll".equalsIgnoreCase(adItem.getId())) {
          postrollTrigger = adItem;
        }
      }
    }
    return postrollTrigger;
  }

  public String getPosterUrl() {
    return posterUrl;
  }

  public PlaylistTrigger getPrerollTrigger() {
    if (!prerollChecked) {
      prerollChecked = true;
      // Also reached through hasPreroll and toString; ids such as "PREROLL" match, and the last
      // matching entry wins.
      for (final PlaylistTrigger adItem : adTriggers) {
        if ("preroll".equalsIgnoreCase(adItem.getId())) {
          prerollTrigger = adItem;
        }
      }
    }
    return prerollTrigger;
  }

  public SeekThumbnailInfo getSeekThumbnailInfo() {
    return seekThumbnailInfo;
  }

  public String getStreamType() {
    return streamType;
  }

  public List<SubtitleTrack> getSubtitles() {
    return subtitles;
  }

  // ---- remote commands (socket sys_command) ----

  private final PlaylistData playlistData = new PlaylistData();

  /**
   * Returns the single PlaylistData created along with this playlist.
   */
  public PlaylistData getPlaylistData() {
    return playlistData;
  }

  /**
   * These remote command callbacks only log under "REMOTE_COMMAND" with the playlist title, and
   * none of them change state.
   */
  public void onLoadCallback() { Logger.info("REMOTE_COMMAND", "reload " + title); }

  public void onBackCallback() { Logger.info("REMOTE_COMMAND", "back " + title); }

  public void onBackPressedCallBack(int steps) { Logger.info("REMOTE_COMMAND", "back " + steps + " " + title); }

  public void onSearchCallback() { Logger.info("REMOTE_COMMAND", "search " + title); }

  public void onLoadCSSBuild() { Logger.info("REMOTE_COMMAND", "restyle " + title); }

  public void showLoadingProgress() { Logger.info("REMOTE_COMMAND", "loading " + title); }

  public void onSearchCompleteCallBack() { Logger.info("REMOTE_COMMAND", "search done " + title); }

  public void onDownloadsCallBack() { Logger.info("REMOTE_COMMAND", "downloads " + title); }
}
