/*
 * Wraps either a VAST ad or a playlist entry and answers what the player needs at load time:
 * whether the item is live, HLS or an IMA ad, plus subtitle, stream and user-agent details. The
 * constructor used decides which fields are set. An item built from an ad has no playlist, so its
 * playlist queries return defaults and isLive is false. An item built from a playlist has no ad,
 * so isImaAd is false.
 */
package config;

import android.view.ViewGroup;

import ads.vast.Utils;
import app.vast.VastAd;
import com.jalnelin.player.playlist.SeekThumbnailInfo;
import com.jalnelin.player.playlist.Playlist;
import com.jalnelin.player.playlist.SubtitleTrack;
import com.jalnelin.player.playlist.StreamInfo;
import vast2.MediaFile;

import java.util.List;

public class PlaylistItemSource {
  private VastAd adInfo;
  
  private String adTagUrl;
  
  private ViewGroup container;
  
  private Playlist playlist;
  
  protected String playlistName;
  
  protected String contentType;
  
  private String adSystemName;
  
  protected String secondaryStreamType;
  
  protected String streamType;
  
  /**
   * The content type and API framework come from the ad's media file; without one both stay null,
   * so isHls fails and so does the first isImaAd test.
   */
  public PlaylistItemSource(VastAd adInfo) {
    this.adInfo = adInfo;
    MediaFile mediaFile = adInfo.getMediaFile();
    if (mediaFile != null) {
      this.contentType = mediaFile.getType();
      this.adSystemName = mediaFile.getApiFramework();
    } 
  }
  
  /**
   * The delivery type fills streamType and the playlist's stream type fills secondaryStreamType;
   * if either is live, the item is live.
   */
  public PlaylistItemSource(Playlist playList) {
    this.playlist = playList;
    this.playlistName = playList.getTitle();
    this.contentType = this.playlist.getMimeType();
    this.streamType = this.playlist.getDeliveryType();
    this.secondaryStreamType = this.playlist.getStreamType();
  }
  
  /**
   * Matches names ignoring case and returns the first match; a null name, no playlist, no subtitle
   * list or no match each give the default item, which may be null.
   */
  public SubtitleTrack findItem(String subtitleName) {
    if (subtitleName == null)
      return getDefaultItem(); 
    if (this.playlist != null) {
      List<SubtitleTrack> stream = this.playlist.getSubtitles();
      if (stream != null)
        for (SubtitleTrack _item : stream) {
          if (subtitleName.equalsIgnoreCase(_item.getName()))
            return _item; 
        }  
    } 
    return getDefaultItem();
  }
  
  public void setContainer(ViewGroup container) {
    this.container = container;
  }
  
  public boolean canUseEmbeddedSubtitle() {
    if (this.playlist != null)
      return this.playlist.canUseEmbeddedSubtitle(); 
    return false;
  }
  
  public void setAdTagUrl(String adTagUrl) {
    this.adTagUrl = adTagUrl;
  }
  
  public boolean isCustomUserAgent() {
    if (this.playlist != null)
      return this.playlist.isCustomUserAgent(); 
    return false;
  }
  
  public SubtitleTrack getDefaultItem() {
    if (this.playlist != null)
      return this.playlist.getDefaultItem(); 
    return null;
  }
  
  public StreamInfo getStreamInfo() {
    if (this.playlist != null)
      return this.playlist.getStreamInfo(); 
    return null;
  }
  
  /**
   * Five seconds is used when the item has no playlist.
   */
  public int getLivestreamOffsetSeconds() {
    if (this.playlist != null)
      return this.playlist.getLivestreamOffsetSeconds(); 
    return 5;
  }
  
  public SeekThumbnailInfo getSeekThumbnailInfo() {
    if (this.playlist != null)
      return this.playlist.getSeekThumbnailInfo(); 
    return null;
  }
  
  public List<SubtitleTrack> getItems() {
    if (this.playlist != null)
      return this.playlist.getSubtitles(); 
    return null;
  }
  
  public String getUserAgent() {
    if (this.playlist != null)
      return this.playlist.getUserAgentString(); 
    return "";
  }
  
  public boolean hasStreamInfo() {
    if (this.playlist != null)
      return this.playlist.hasStreamInfo(); 
    return false;
  }
  
  public boolean isRadio() {
    if (this.playlist != null)
      return this.playlist.isRadio(); 
    return false;
  }
  
  /**
   * True if the media file declares the IMA content type with a GoogleIMA API framework, or if a
   * non-empty ad tag URL was set through setAdTagUrl; both cases need an item built from an ad.
   */
  public boolean isImaAd() {
    if (this.adInfo != null && "application/vnd.jalnelin-googleima".equalsIgnoreCase(this.contentType) && "GoogleIMA".equalsIgnoreCase(this.adSystemName))
      return true; 
    if (this.adInfo != null && this.adTagUrl != null && !Utils.isNullOrEmpty(this.adTagUrl))
      return true;
    return false;
  }
  
  /**
   * Compares against the two HLS MIME types, ignoring case.
   */
  public boolean isHls() {
    return (this.contentType != null && ("application/x-mpegURL".equalsIgnoreCase(this.contentType) || "application/vnd.apple.mpegURL".equalsIgnoreCase(this.contentType)));
  }
  
  public boolean isLive() {
    if (this.streamType != null && this.streamType.toLowerCase().equalsIgnoreCase("live"))
      return true; 
    return (this.secondaryStreamType != null && this.secondaryStreamType.toLowerCase().equalsIgnoreCase("live"));
  }
  
  /**
   * Needs both live and an HLS content type, so a live .m3u8 URL with another content type fails
   * here; the composite player checks the URL suffix separately.
   */
  public boolean isHlsLive() {
    return (isLive() && this.contentType != null && ("application/x-mpegURL".equalsIgnoreCase(this.contentType) || "application/vnd.apple.mpegURL".equalsIgnoreCase(this.contentType)));
  }
}
