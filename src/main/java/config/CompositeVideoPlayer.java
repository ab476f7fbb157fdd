/*
 * Plays one item at a time through one of three renderers chosen at load time: an HLS renderer, an
 * IMA ad renderer or a default renderer. All of them draw into the IMA video view and the shared
 * PlayerView, while the native VideoView is hidden and stopped. Listeners set before load are
 * stored and wired to whichever renderer load creates, and setAdEventListener also reaches
 * renderers that already exist. Queries and most controls check the IMA renderer first, then HLS,
 * then the default one, and use the first non-null renderer. A renderer that load creates is left
 * paused, so start must be called after load.
 */
package config;

import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.widget.VideoView;

import androidx.media3.ui.PlayerView;

import com.jalnelin.player.VtnPlayerListener;
import com.jalnelin.player.controls.AdEventListener;

import app.ima.ExoVideoPlayerWrapper;
import exoplayer.DefaultExoPlayer;
import logging.Logger;
import qoe.QoETracker;

public class CompositeVideoPlayer implements VideoPlayer {
  /**
   * This container and the native view below are made invisible and stopped by each load that
   * creates a renderer; pause falls back to the native view when no renderer exists.
   */
  private final View nativeContainer;

  private final VideoView nativeVideoView;

  /**
   * Shown on each load that creates a renderer; the IMA view gives the Context for the IMA and
   * default renderers and is the view handed to the HLS renderer.
   */
  private final View imaContainer;

  private final VideoView imaVideoView;

  /**
   * Handed to every renderer's constructor; it may be null, which load checks before configuring
   * it.
   */
  private PlayerView playerView;

  /**
   * Only stored, so the completion and error listeners reach renderers created by later loads, not
   * one that already exists.
   */
  private MediaPlayer.OnCompletionListener completionListener;

  private MediaPlayer.OnErrorListener errorListener;

  /**
   * Null until setOnPreparedListener is called, and from then on always the wrapper built there.
   */
  private MediaPlayer.OnPreparedListener preparedListener;

  /**
   * Non-null only after an IMA ad load; it answers queries ahead of the other two renderers.
   */
  private ExoVideoPlayerWrapper imaRenderer;

  private VtnPlayerListener vtnListener;

  private AdEventListener adEventListener;

  /**
   * Checked for an .m3u8 suffix, ignoring case, to choose the HLS path.
   */
  private String currentUrl;

  /**
   * Passed only to the HLS renderer's constructor; the other renderers do not receive it.
   */
  private int startPosition = 0;

  /**
   * True for a live item whose URL ends in .m3u8 or whose content type is HLS; while set, new
   * renderers get no error listener.
   */
  private boolean isHlsStream = false;

  private boolean isLiveStream = false;

  /**
   * True when the URL ends in .m3u8 or the content type is HLS, live or not; every live HLS item
   * also sets it, so it alone decides the HLS path.
   */
  private boolean useHlsPath = false;

  /**
   * isHlsActive reports whether this is non-null.
   */
  private ExoPlayerRenderer hlsRenderer;

  private DefaultExoPlayer exoRenderer;

  public CompositeVideoPlayer(View containerView, VideoView videoView, View imaRendererContainerView, VideoView imaRendererVideoView, PlayerView playerView) {
    this.nativeContainer = containerView;
    this.nativeVideoView = videoView;
    this.imaContainer = imaRendererContainerView;
    this.imaVideoView = imaRendererVideoView;
    this.playerView = playerView;
  }

  @Override
  public void setOnCompletionListener(MediaPlayer.OnCompletionListener callback) {
    this.completionListener = callback;
  }

  @Override
  public void setOnErrorListener(MediaPlayer.OnErrorListener callback) {
    this.errorListener = callback;
  }

  @Override
  public void setOnPreparedListener(final MediaPlayer.OnPreparedListener onPreparedListener) {
    // The wrapper checks for a null argument, so once this is called renderers always receive a
    // non-null listener; it is handed to them at the next load.
    this.preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
          if (onPreparedListener != null)
            onPreparedListener.onPrepared(mp);
        }
      };
  }

  @Override
  public void setPlayerListener(VtnPlayerListener listener) {
    this.vtnListener = listener;
  }

  @Override
  public void setAdEventListener(AdEventListener listener) {
    this.adEventListener = listener;
    // Stored for renderers created later and pushed to any that exist now; the HLS renderer takes
    // it through setEventListener.
    if (this.imaRenderer != null)
      this.imaRenderer.setAdListener(this.adEventListener);
    if (this.hlsRenderer != null)
      this.hlsRenderer.setEventListener(this.adEventListener);
    if (this.exoRenderer != null)
      this.exoRenderer.setAdListener(listener);
  }

  @Override
  public void setResizeMode(String resizeMode) {
    // Not stored: a renderer created by a later load does not get this mode.
    if (this.imaRenderer != null)
      this.imaRenderer.setResizeMode(resizeMode);
    if (this.hlsRenderer != null)
      this.hlsRenderer.setResizeMode(resizeMode);
    if (this.exoRenderer != null)
      this.exoRenderer.setResizeMode(resizeMode);
  }

  @Override
  public void load(String url, PlaylistItemSource optionalParams, int startPosition) {
    this.currentUrl = url;
    this.startPosition = startPosition;
    // Stamps the request time on the shared QoE tracker before any renderer work.
    QoETracker.mPlaybackRequestedTime = System.currentTimeMillis();
    // Reset so flags from the previous item never carry over; with a null item all three stay
    // false and the default path is taken.
    this.useHlsPath = false;
    this.isHlsStream = false;
    this.isLiveStream = false;
    // Detaching first keeps a renderer that is released below from calling the caller's
    // completion, error or prepared listener for the old item.
    if (this.imaRenderer != null) {
      this.imaRenderer.setOnCompletionListener(null);
      this.imaRenderer.setOnErrorListener(null);
      this.imaRenderer.setOnPreparedListener(null);
    }
    if (this.hlsRenderer != null) {
      this.hlsRenderer.setOnCompletionListener(null);
      this.hlsRenderer.setOnErrorListener(null);
      this.hlsRenderer.setOnPreparedListener(null);
    }
    if (this.exoRenderer != null) {
      this.exoRenderer.setOnCompletionListener(null);
      this.exoRenderer.setOnErrorListener(null);
      this.exoRenderer.setOnPreparedListener(null);
    }
    if (optionalParams != null) {
      if (optionalParams.isLive())
        this.isLiveStream = true;
      // Example: a live item with URL "show.M3U8" sets both this flag and useHlsPath; the same URL
      // when not live sets only useHlsPath, as does a non-live .mp4 URL whose content type is
      // application/x-mpegURL.
      if ((this.currentUrl != null && this.currentUrl.toLowerCase().endsWith(".m3u8") && optionalParams.isLive()) ||
          optionalParams.isLive() && optionalParams.isHlsLive())
        this.isHlsStream = true;
      if ((this.currentUrl != null && this.currentUrl.toLowerCase().endsWith(".m3u8")) || optionalParams.isHls())
        this.useHlsPath = true;
    }
    // Live items keep their last frame when the player resets.
    if (this.playerView != null)
      this.playerView.setKeepContentOnPlayerReset(isLive());
    // Runs for every HLS-path load on Jelly Bean or later; below that level the load returns after
    // this block without building a renderer.
    if ((this.isHlsStream || this.useHlsPath) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      // Hidden views keep their layout space. Both
      // paths render into imaVideoView and playerView.
      this.nativeContainer.setVisibility(View.INVISIBLE);
      this.nativeVideoView.setVisibility(View.INVISIBLE);
      this.imaContainer.setVisibility(View.VISIBLE);
      this.imaVideoView.setVisibility(View.VISIBLE);
      // The native view is always paused, but stopped and suspended only if it reports that it can
      // pause.
      this.nativeVideoView.pause();
      if (this.nativeVideoView.canPause()) {
        this.nativeVideoView.stopPlayback();
        this.nativeVideoView.suspend();
      }
      // Nulling the default and IMA renderers makes the new HLS renderer the first non-null one
      // that queries reach.
      if (this.exoRenderer != null) {
        this.exoRenderer.pause();
        this.exoRenderer.release();
        this.exoRenderer = null;
      }
      if (this.imaRenderer != null) {
        this.imaRenderer.pause();
        this.imaRenderer.release();
        this.imaRenderer = null;
      }
      if (this.hlsRenderer != null) {
        this.hlsRenderer.pause();
        this.hlsRenderer.release();
      }
      this.hlsRenderer = new ExoPlayerRenderer(this.imaVideoView, url, optionalParams, this.playerView, this.startPosition);
      if (this.adEventListener != null)
        this.hlsRenderer.setEventListener(this.adEventListener);
      // A renderer that is not initialized stays assigned but gets no listeners and no pause; one
      // that is initialized is paused after wiring, so playback waits for start.
      if (this.hlsRenderer.isInitialized()) {
        this.hlsRenderer.setPlayerListener(this.vtnListener);
        this.hlsRenderer.setOnCompletionListener(this.completionListener);
        // Live HLS streams get no error listener, so their errors do not reach the caller's
        // listener.
        this.hlsRenderer.setOnErrorListener(this.isHlsStream ? null : this.errorListener);
        this.hlsRenderer.setOnPreparedListener(this.preparedListener);
        this.hlsRenderer.setMuted(false);
        this.hlsRenderer.pause();
      } 
    } 
    // Every HLS-path load ends here, whether or not the block above ran.
    if (this.useHlsPath)
      return;
    // From here the item is either an IMA ad or plain content; both cases hide the native view and
    // drop any HLS renderer.
    this.nativeContainer.setVisibility(View.INVISIBLE);
    this.nativeVideoView.setVisibility(View.INVISIBLE);
    this.imaContainer.setVisibility(View.VISIBLE);
    this.imaVideoView.setVisibility(View.VISIBLE);
    if (this.hlsRenderer != null) {
      this.hlsRenderer.pause();
      this.hlsRenderer.setMuted(false);
      this.hlsRenderer.release();
    } 
    this.hlsRenderer = null;
    this.nativeVideoView.pause();
    if (this.nativeVideoView.canPause()) {
      this.nativeVideoView.stopPlayback();
      this.nativeVideoView.suspend();
    } 
    // Taken only for items built from an ad, because a playlist-built item always reports false.
    if (optionalParams != null && optionalParams.isImaAd()) {
      Logger.logMessage("Load google Ima Ad: " + url);
      VideoView lImaVideoView = this.imaVideoView;
      if (lImaVideoView != null) {
        lImaVideoView.setOnCompletionListener(null);
        lImaVideoView.setOnErrorListener(null);
        lImaVideoView.setOnPreparedListener(null);
      }
      // The default renderer only loses its callbacks here and stays assigned; queries still go to
      // the IMA renderer because it is checked first.
      if (this.exoRenderer != null) {
        this.exoRenderer.setOnCompletionListener(null);
        this.exoRenderer.setOnErrorListener(null);
        this.exoRenderer.setOnPreparedListener(null);
      }
      if (this.imaRenderer != null) {
        this.imaRenderer.pause();
        this.imaRenderer.release();
      }
      // Built from the IMA view's Context, without the start position.
      this.imaRenderer = new ExoVideoPlayerWrapper(this.imaVideoView.getContext(), url, optionalParams, this.playerView);
      if (this.adEventListener != null)
        this.imaRenderer.setAdListener(this.adEventListener);
      // Unlike the other two renderers, the IMA renderer gets no player listener.
      if (this.imaRenderer.isAvailable()) {
        this.imaRenderer.setOnCompletionListener(this.completionListener);
        this.imaRenderer.setOnErrorListener(this.isHlsStream ? null : this.errorListener);
        this.imaRenderer.setOnPreparedListener(this.preparedListener);
        this.imaRenderer.setMuted(false);
        this.imaRenderer.pause();
      }
      // Returning keeps the default-renderer setup below from running for an ad.
      return;
    }
    // The old default renderer is released and replaced, and any IMA renderer is released and
    // nulled so the new one answers queries.
    if (this.exoRenderer != null) {
      this.exoRenderer.pause();
      this.exoRenderer.release();
    }
    if (this.imaRenderer != null) {
      this.imaRenderer.pause();
      this.imaRenderer.release();
      this.imaRenderer = null;
    }
    this.exoRenderer = new DefaultExoPlayer(this.imaVideoView.getContext(), url, optionalParams, this.playerView);
    if (this.adEventListener != null)
      this.exoRenderer.setAdListener(this.adEventListener);
    if (this.exoRenderer.isAvailable()) {
      this.exoRenderer.setPlayerListener(vtnListener);
      this.exoRenderer.setOnCompletionListener(this.completionListener);
      this.exoRenderer.setOnErrorListener(this.isHlsStream ? null : this.errorListener);
      this.exoRenderer.setOnPreparedListener(this.preparedListener);
      this.exoRenderer.setMuted(false);
      this.exoRenderer.pause();
    }
  }

  @Override
  public void setMuted(boolean muted) {
    if (this.imaRenderer != null)
      this.imaRenderer.setMuted(muted);
    if (this.hlsRenderer != null)
      this.hlsRenderer.setMuted(muted);
    if (this.exoRenderer != null)
      this.exoRenderer.setMuted(muted);
  }

  @Override
  public boolean isHlsActive() {
    // True whenever an HLS renderer exists, even one that did not initialize.
    return (this.hlsRenderer != null);
  }

  @Override
  public void openSettingsMenu() {
    // The IMA renderer is not asked; the HLS and default renderers are each asked if present.
    if (this.hlsRenderer != null)
      this.hlsRenderer.openSettingsMenu();
    if (this.exoRenderer != null)
      this.exoRenderer.openSettingsMenu();
  }

  @Override
  public boolean isReady() {
    // Every renderer reports readiness as isPlaying().
    if (this.imaRenderer != null) {
      return this.imaRenderer.isPlaying();
    }
    if (this.hlsRenderer != null)
      return this.hlsRenderer.isPlaying();
    if (this.exoRenderer != null)
      return this.exoRenderer.isPlaying();
    return false;
  }

  @Override
  public boolean isPaused() {
    // With no renderer this reports paused, since isPlaying is then false.
    return !isPlaying();
  }

  @Override
  public boolean isLive() {
    // Set only by load from the item, so it is false before the first load or after a load with a
    // null item.
    return (this.isHlsStream || this.isLiveStream);
  }

  @Override
  public void destroy() {
    if (this.imaRenderer != null) {
      this.imaRenderer.setOnCompletionListener(null);
      this.imaRenderer.setOnErrorListener(null);
      this.imaRenderer.setOnPreparedListener(null);
    }
    if (this.hlsRenderer != null) {
      this.hlsRenderer.setOnCompletionListener(null);
      this.hlsRenderer.setOnErrorListener(null);
      this.hlsRenderer.setOnPreparedListener(null);
    }
    if (this.exoRenderer != null) {
      this.exoRenderer.setOnCompletionListener(null);
      this.exoRenderer.setOnErrorListener(null);
      this.exoRenderer.setOnPreparedListener(null);
    }
    VideoView videoView = this.nativeVideoView;
    if (videoView != null) {
      videoView.setOnCompletionListener(this.completionListener);
      videoView.setOnErrorListener(this.errorListener);
      videoView.setOnPreparedListener(this.preparedListener);
    }
    if (this.imaRenderer != null) {
      this.imaRenderer.release();
      this.imaRenderer = null;
    }
    if (this.hlsRenderer != null) {
      this.hlsRenderer.release();
      this.hlsRenderer = null;
    }
    if (this.exoRenderer != null) {
      this.exoRenderer.release();
      this.exoRenderer = null;
    }
  }

  @Override
  public void notifyPipMode() {
    if (this.hlsRenderer != null)
      this.hlsRenderer.notifyPipMode();
    if (this.exoRenderer != null)
      this.exoRenderer.notifyPipMode();
  }

  @Override
  public int getBufferPercentage() {
    // The IMA renderer reports a percentage itself, which is returned as is.
    if (this.imaRenderer != null)
      return this.imaRenderer.getBufferedPercent();
    // The HLS and default renderers give seconds; the percentage is of the duration.
    if (this.hlsRenderer != null)
      return (this.hlsRenderer.getDuration() > 0) ? this.hlsRenderer.getBufferedPosition() * 100 / this.hlsRenderer.getDuration() : 0;
    if (this.exoRenderer != null)
      return (this.exoRenderer.getDuration() > 0) ? this.exoRenderer.getBufferedPosition() * 100 / this.exoRenderer.getDuration() : 0;
    return 0;
  }

  /**
   * Position and duration come from the first non-null renderer in IMA, HLS, default order, or 0
   * with none.
   */
  @Override
  public int getCurrentPosition() {
    if (this.imaRenderer != null)
      return this.imaRenderer.getPosition();
    if (this.hlsRenderer != null)
      return this.hlsRenderer.getCurrentPosition();
    if (this.exoRenderer != null)
      return this.exoRenderer.getCurrentPosition();
    return 0;
  }

  @Override
  public int getDuration() {
    if (this.imaRenderer != null)
      return this.imaRenderer.getDuration();
    if (this.hlsRenderer != null)
      return this.hlsRenderer.getDuration();
    if (this.exoRenderer != null)
      return this.exoRenderer.getDuration();
    return 0;
  }

  @Override
  public boolean isPlaying() {
    if (this.imaRenderer != null)
      return this.imaRenderer.isPlaying();
    if (this.hlsRenderer != null)
      return this.hlsRenderer.isPlaying();
    if (this.exoRenderer != null)
      return this.exoRenderer.isPlaying();
    return false;
  }

  /**
   * Only the first non-null renderer is paused; with none, the native view is paused instead.
   */
  @Override
  public void pause() {
    if (this.imaRenderer != null) {
      this.imaRenderer.pause();
    } else if (this.hlsRenderer != null) {
      this.hlsRenderer.pause();
    } else if (this.exoRenderer != null) {
      this.exoRenderer.pause();
    } else {
      this.nativeVideoView.pause();
    }
  }

  @Override
  public void requestForCloseSettingsMenu() {
    if (this.hlsRenderer != null)
      this.hlsRenderer.closeSettingsMenu();
    if (this.exoRenderer != null)
      this.exoRenderer.closeSettingsMenu();
  }

  /**
   * The seek is logged first; with no renderer it is dropped.
   */
  @Override
  public void seekTo(int position) {
    Logger.logWithTag("LOCAL_RENDERER", "seekTo: " + position);
    if (this.imaRenderer != null) {
      this.imaRenderer.seekTo(position);
    } else if (this.hlsRenderer != null) {
      this.hlsRenderer.seekTo(position);
    } else if (this.exoRenderer != null) {
      this.exoRenderer.seekTo(position);
    }
  }

  /**
   * Plays or resumes the first non-null renderer and then unmutes it, so each start undoes an
   * earlier setMuted(true).
   */
  @Override
  public void start() {
    if (this.imaRenderer != null) {
      this.imaRenderer.play();
      this.imaRenderer.setMuted(false);
    } else if (this.hlsRenderer != null) {
      this.hlsRenderer.resume();
      this.hlsRenderer.setMuted(false);
    } else if (this.exoRenderer != null) {
      this.exoRenderer.resume();
      this.exoRenderer.setMuted(false);
    }
  }

  /**
   * Unlike pause, every non-null renderer is stopped.
   */
  @Override
  public void stop() {
    if (this.imaRenderer != null)
      this.imaRenderer.stop();
    if (this.hlsRenderer != null)
      this.hlsRenderer.stop();
    if (this.exoRenderer != null)
      this.exoRenderer.stop();
  }
}
