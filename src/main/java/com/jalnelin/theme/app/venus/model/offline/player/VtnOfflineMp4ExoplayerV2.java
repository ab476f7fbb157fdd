/*
 * Wraps a Media3 ExoPlayer behind a MediaPlayer-style surface (start, pause, seekTo, position
 * getters and completion/error/prepared listeners) and plays one video URI in a PlayerView, with
 * an optional SubRip sidecar subtitle whose cue text goes to the subclass through OnSubtitleText
 * instead of the view's own subtitle layer. setVideoURI releases any old player and builds a new
 * one, then populatePlayer builds the media item, attaches a listener and prepares it. The
 * listener turns state changes into onPrepared and onCompletion calls, and turns errors into
 * either a single onError or a 5-second reconnect loop when no network is reported.
 * mLastPlayedPosition is written by getCurrentPosition and seekTo and read by the READY handler,
 * so a rebuilt player resumes where the old one stopped. Subtitle settings are read only when the
 * media item is built, so they must be set before setVideoURI or a rebuild, and mIsValidPlayer
 * (cleared by onDestroy) stops every setup path.
 */
package com.jalnelin.theme.app.venus.model.offline.player;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaItem.SubtitleConfiguration;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.google.common.collect.Lists;
import com.jalnelin.base.v2.model.node.download.hls.VtnNodeDownloadSubtitle;
import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.model.offline.player.util.VtnOfflineDialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class  VtnOfflineMp4ExoplayerV2 extends VtnAbsOfflineMediaPlayer {

  /**
   * Converts between player milliseconds and the int values this class exposes; getDuration and
   * getCurrentPosition divide by it and seekTo multiplies by it. At 1, 90000 ms passes through as
   * 90000 in both directions.
   */
  private static final int __DURATION_DIFF_FOR_SECS = Math.max(1, 1);

    private boolean playerNeedsPrepare = true;
    /**
     * Requested play state, kept separate from the player so it outlives releases; start and pause
     * set it, and rebuilt players and the keep-screen-on flag follow it.
     */
    private boolean playWhenReady = true;
    private Handler mPlayerHandler = new Handler();
    private Handler mReconnectHandler = new Handler();
    /**
     * Set just before prepare and cleared on the first READY, so onPrepared and the resume seek
     * run once per built player and not after later rebuffering.
     */
    private boolean mFireOnPreparingEvent = false;
    /**
     * Last known playback position in player milliseconds, used to resume after the player is
     * rebuilt; reset to 0 by setVideoURI.
     */
    private int mLastPlayedPosition  = 0 ;
    private VideoView mVideoView ;
    private PlayerView mVtnExoplayer ;
    private Player mPlayer ;
    private boolean mIsValidPlayer ;
    private Context mContext ;
    private String mUrl ;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private String userAgent ;
    private DefaultTrackSelector mTrackSelector;
    private String mSubtitleLangCode ;
    private String mSubtitleFileURL ;
    private boolean mCanShowSubtitle = true ;
    private VtnNodeOfflineVideo mVtnNodeOfflineVideo ;

    public VtnOfflineMp4ExoplayerV2(
                                            Context mContext,
                                            VideoView mVideoView,
                                            PlayerView mVtnExoplayer
        ) {
        this.mContext = mContext ;
        this.mVideoView = mVideoView ;
        this.mVtnExoplayer = mVtnExoplayer ;

        this.mIsValidPlayer = true ;
        this.mLastPlayedPosition = 0 ;
        setupVideoView() ;
    }

    private void setupVideoView() {
        // Sent as the User-Agent by the HTTP data source built in setupPlayer.
        userAgent = Util.getUserAgent(mContext, "EXAMPLEAPP_OFFLINE_PLAYER_V2");
    }

    public void setVideoURI(Uri mUri) {
        // A new URI must start from the beginning, so the resume position from the previous video
        // is dropped before the player is built.
        this.mLastPlayedPosition = 0 ;
        this.mUrl = mUri.toString() ;
        setupPlayer() ;
    }

  private void preparePlayer() {
    if(this.mIsValidPlayer == false) {
      return;
    }

    VtnLog.trace("OFFLINE_EXO2_MP4","preparePlayer: mp4");

    // After an error the player has been released and is null, so a full rebuild is needed here;
    // that rebuild clears playerNeedsPrepare, which skips the second branch.
    if (this.mPlayer == null) {
      setupPlayer();
    }

    if (this.playerNeedsPrepare) {
      initPlayer();
    }
  }

    private void setupPlayer() {
        if(this.mIsValidPlayer == false) {
            return;
        }
        // Only one ExoPlayer is kept; the old one is released first, which also sets
        // playerNeedsPrepare back to true.
        releasePlayer();

        VtnLog.trace("OFFLINE_EXO2_MP4","setupPlayer");

        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(userAgent)
                .setAllowCrossProtocolRedirects(true);

        // DefaultDataSource serves local file and content URIs itself and sends http(s) URIs to
        // the HTTP factory above, so local and remote sources both work.
        DefaultDataSource.Factory context = new DefaultDataSource.Factory(this.mContext, dataSourceFactory);

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this.mContext)
                        .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

        mTrackSelector = new DefaultTrackSelector(this.mContext);

        mPlayer = new ExoPlayer.Builder(this.mContext, renderersFactory)
                                .setTrackSelector(mTrackSelector)
                                .setMediaSourceFactory(
                                    new DefaultMediaSourceFactory(context)
                                ).build();

		mVtnExoplayer.setPlayer(mPlayer);
		mVtnExoplayer.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);

        initPlayer();
    }

    private void initPlayer() {
      if(this.mIsValidPlayer == false) {
          return;
      }

      VtnLog.trace("OFFLINE_EXO2_MP4","initPlayer");
      populatePlayer();
    }

    private void populatePlayer() {
        if(this.mIsValidPlayer == false) {
            return;
        }

        if(this.mPlayer == null) {
            return;
        }

        VtnLog.trace("OFFLINE_EXO2_MP4","populatePlayer: " + mUrl);
        // Builds a subtitle entry from the offline node when it lists the current language and the
        // file exists on disk; an empty list means no match.
        List<SubtitleConfiguration> mSubtitles = setupSubtitleRenderer() ;
        List<SubtitleConfiguration> mLangSubtitles = new ArrayList<SubtitleConfiguration>() ;
        // Subtitles are added only when a path came through setupSubtitlePath; if the node gives
        // no match, the entry is built straight from that path with the current language code.
        if(this.mSubtitleFileURL != null) {
            if(mSubtitles == null || mSubtitles.size() <= 0) {
                VtnLog.trace("OFFLINE_EXO2_MP4", "Exoplayer2: Subtitle: " + this.mSubtitleLangCode + " , "+ Uri.fromFile(new File(this.mSubtitleFileURL)));
                mSubtitles = Lists.newArrayList(new SubtitleConfiguration.Builder(Uri.fromFile(new File(this.mSubtitleFileURL)))
                                        .setMimeType(MimeTypes.APPLICATION_SUBRIP)
                                        .setLanguage(this.mSubtitleLangCode)
                                        .setSelectionFlags(C.SELECTION_FLAG_FORCED)
                                        .setRoleFlags(C.ROLE_FLAG_SUBTITLE)
                                        .setLabel(getSubtitleLanguageLabel(this.mSubtitleLangCode))
                                        .build());
            }

            // Sets the preferred text language so the forced SubRip track in that language is the
            // one selected.
            if(this.mTrackSelector != null && this.mSubtitleLangCode != null) {
                this.mTrackSelector.setParameters(this.mTrackSelector.buildUponParameters().setPreferredTextLanguage(this.mSubtitleLangCode)) ;
            }
            mLangSubtitles = mSubtitles ;
        }

        MediaItem.Builder mediaItemBuilder = new MediaItem.Builder().setUri(mUrl);
        // An empty list is left off the media item, so a video without subtitles gets no subtitle
        // configurations at all.
        if(mLangSubtitles.size() > 0) {
            mediaItemBuilder.setSubtitleConfigurations(mLangSubtitles);
        }

        MediaItem mediaItem = mediaItemBuilder.build();

        this.mPlayer.setMediaItem(mediaItem);
        // The view's own subtitle layer is hidden because cue text is sent to the subclass through
        // OnSubtitleText instead.
        if(this.mVtnExoplayer != null && this.mVtnExoplayer.getSubtitleView() != null) {
            this.mVtnExoplayer.getSubtitleView().setVisibility(View.GONE);
        }
        playerNeedsPrepare = false;
        updateVideoSurface();
        updateAudio();
        this.mPlayer.setPlayWhenReady(playWhenReady);
        // Set before prepare so that the first READY of this player is caught as the prepared
        // event.
        mFireOnPreparingEvent = true ;
        // Each populate is called on a freshly built player, so each player has one listener.
        this.mPlayer.addListener(getExoPlayer2Listener());
        this.mPlayer.prepare();
    }

    /**
     * Maps a language code to its display name by a case-insensitive match on the node's subtitle
     * list, e.g. "EN" matches an entry with code "en"; returns the input unchanged when there is
     * no node, no list or no match, and null for null.
     */
    private String getSubtitleLanguageLabel(String mSubtitleLangCode) {
        if(mSubtitleLangCode == null) {
            return mSubtitleLangCode ;
        }

        if(this.mVtnNodeOfflineVideo != null) {
            List<VtnNodeDownloadSubtitle> mSubtitleList = this.mVtnNodeOfflineVideo.getSubtitleList();
            if(mSubtitleList != null) {
                for (VtnNodeDownloadSubtitle subtitle : mSubtitleList) {
                    if(mSubtitleLangCode.equalsIgnoreCase(subtitle.getLanguageCode())) {
                        return subtitle.getLanguageName() ;
                    }
                }
            }
        }

        return mSubtitleLangCode ;
    }

    private Player.Listener getExoPlayer2Listener() {
    return new Player.Listener() {
      @Override
      public void onIsLoadingChanged(boolean isLoading) {
        Player.Listener.super.onIsLoadingChanged(isLoading);
        VtnLog.logger("OFFLINE_EXO2_MP4","onIsLoadingChanged: " + isLoading);
      }

      @Override
      public void onPlaybackStateChanged(@Player.State int playbackState) {
        Player.Listener.super.onPlaybackStateChanged(playbackState);
        onVtnExoplayer2_onPlayerStateChanged(playbackState);
      }

      @Override
      public void onIsPlayingChanged(boolean isPlaying) {
        VtnLog.trace("OFFLINE_EXO2_MP4","onIsPlayingChanged: " + isPlaying);
      }

      @Override
      public void onPlayerError(@NonNull PlaybackException error) {
        Player.Listener.super.onPlayerError(error);
        VtnLog.trace("OFFLINE_EXO2_MP4","onPlayerError: " + error.getLocalizedMessage());
        onVtnExoplayer_onPlayerError();
      }

      @Override
      public void onCues(@NonNull CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
        // Clears the previous text first, so an empty cue group clears the subtitle; each cue's
        // text is then sent in turn.
        fireOnSubtitleTextTrigger("") ;

        if(cueGroup != null) {
            for (Cue mCue : cueGroup.cues) {
                if (mCue != null) {
                    VtnLog.logger("OFFLINE_EXO2_MP4", "SUBTITLE: " + mCue.text);
                    fireOnSubtitleTextTrigger(String.valueOf(mCue.text)) ;
                }
            }
        }
      }

      @Override
      public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) { }

      @Override
      public void onRepeatModeChanged(int repeatMode) { }

      @Override
      public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) { }
    } ;
  }

  private void onVtnExoplayer2_onPlayerStateChanged(@Player.State int playbackState) {
    String stateString = "onPlayerStateChanged: " + playWhenReady + "," + playbackState + "=";
    switch (playbackState) {
      case Player.STATE_IDLE:
        stateString += "IDLE";
        break;
      case Player.STATE_BUFFERING:
        stateString += "BUFFERING";
        break;
      case Player.STATE_READY:
        stateString += "READY" ;

        // READY repeats after buffering, so only the first READY per populate fires onPrepared and
        // restores the saved position.
        if(mFireOnPreparingEvent == true) {
          mFireOnPreparingEvent = false ;
          if (this.mOnPreparedListener != null) {
            this.mOnPreparedListener.onPrepared(null);
          }

          // After a reconnect this resumes at the saved position; after setVideoURI the position
          // is 0 and no seek happens.
          if( this.mLastPlayedPosition > 0) {
              seekTo(this.mLastPlayedPosition) ;
          }
        }

        break;
      case Player.STATE_ENDED:
        stateString += "ENDED";

        // Completion is reported on every ENDED state, with a null MediaPlayer argument.
        if (this.mOnCompletionListener != null) {
          this.mOnCompletionListener.onCompletion(null);
        }

        break;
      default:
        stateString += "UNKNOWN";
        break;
    }

    VtnLog.trace("OFFLINE_EXO2_MP4",stateString);
  }

    private void onVtnExoplayer_onPlayerError() {
        // Set here as well because releasePlayer changes it only when a player still exists;
        // reconnectPlayer depends on it being true.
        playerNeedsPrepare = true ;
        releasePlayer();

        // With a network the error is reported to the listener; without one, playback retries
        // every 5 seconds.
        if(VtnUtils.isNetworkAvailable(this.mContext)) {
            VtnLog.trace("OFFLINE_EXO2_MP4", "VALID onError STATE") ;
            triggerVtnPlayerErrorState() ;
        } else {
            VtnLog.trace("OFFLINE_EXO2_MP4", "INVALID onError: Internet not available. Reconnecting player") ;
            reconnectPlayer() ;
        }
    }


    /**
     * The listener is cleared after firing, so an error reaches it at most once until
     * setOnErrorListener is called again; the what and extra codes are both 0.
     */
    private void triggerVtnPlayerErrorState() {
        if(this.mOnErrorListener != null) {
            this.mOnErrorListener.onError(null, 0, 0);
            this.mOnErrorListener = null ;
        }
    }

  public void setOnCompletionListener(MediaPlayer.OnCompletionListener mListener) {
    this.mOnCompletionListener = mListener;
  }
  public void setOnErrorListener(MediaPlayer.OnErrorListener mListener) {
    this.mOnErrorListener = mListener;
  }
  public void setOnPreparedListener(MediaPlayer.OnPreparedListener mListener) {
    this.mOnPreparedListener = mListener;
  }

  /**
   * Keeps the screen on while playback is requested and allows it to turn off when paused; only an
   * Activity context has a window for this.
   */
  private void onVtnPlaybackStateChanged() {
    if(playWhenReady){
      if( this.mContext != null && this.mContext instanceof Activity) {
        try {
          ((Activity) this.mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch (NullPointerException error) {}
      }
    } else {
      if( this.mContext != null && this.mContext instanceof Activity) {
        try {
          ((Activity) this.mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }catch (NullPointerException error) {}
      }
    }
  }

  public void start() {
    VtnLog.d("OFFLINE_EXO2_MP4","start");
    playWhenReady = true ;
    // Rebuilds the player if it was released, for example after an error, before asking it to
    // play.
    preparePlayer() ;
    if(this.mPlayer != null) {
        this.mPlayer.setPlayWhenReady(playWhenReady);
        updateVideoSurface() ;
    }
    onVtnPlaybackStateChanged() ;
  }

  public void pause() {
    VtnLog.d("OFFLINE_EXO2_MP4","pause");
    // The player is kept, not released, so a later start resumes at once without a rebuild.
    playWhenReady = false ;
    if(this.mPlayer != null) {
        this.mPlayer.setPlayWhenReady(false);
    }
    onVtnPlaybackStateChanged() ;
  }

  private void releasePlayer() {
    VtnLog.d("OFFLINE_EXO2_MP4","releasePlayer");
    if (this.mPlayer != null) {
      this.mPlayer.setPlayWhenReady(playWhenReady);
        this.mPlayer.release();
        this.mPlayer = null;
        this.playerNeedsPrepare = true;
    }
  }

  public int getDuration() {
    // The long millisecond duration is cast to int; 0 is returned when no player exists.
    return (this.mPlayer != null) ? (int)(this.mPlayer.getDuration() / __DURATION_DIFF_FOR_SECS) : 0;
  }

  public int getCurrentPosition() {
    int time = (this.mPlayer != null) ? (int)(this.mPlayer.getCurrentPosition() / __DURATION_DIFF_FOR_SECS) : 0;
    time = (this.mPlayer != null) ? time : 0 ;
    // Calls that return a positive position also save it as the resume point, so callers polling
    // this method keep the reconnect position current.
    if(time > 0) {
        this.mLastPlayedPosition = time ;
    }
    return time ;
  }

  public int getBufferPercentage() {
    return (this.mPlayer != null) ? this.mPlayer.getBufferedPercentage() : 0;
  }

  public void seekTo(int time) {
      VtnLog.trace("OFFLINE_EXO2_MP4", "LIVE SEEK req: " + time);
      // A seek goes through only for 0 <= time < duration with a live player; for example, with
      // duration 60000, 60000 is ignored and 59999 seeks.
      if(getDuration() > time && time >= 0 && this.mPlayer != null) {
          if(time > 0) {
              this.mLastPlayedPosition = (time * __DURATION_DIFF_FOR_SECS) ;
          }
          VtnLog.trace("OFFLINE_EXO2_MP4", "LIVE SEEK: " + time);
          this.mPlayer.seekTo((time * __DURATION_DIFF_FOR_SECS));
      }
  }

  public boolean isPlaying() {
    // Counts as playing when play is requested and the player is ready or buffering, so a stall
    // still reads as playing.
    return this.mPlayer != null && this.mPlayer.getPlayWhenReady() &&
                (this.mPlayer.getPlaybackState() == Player.STATE_READY ||
                this.mPlayer.getPlaybackState() == Player.STATE_BUFFERING);
  }

    private void reconnectPlayer() {
        if(this.mIsValidPlayer == false) {
            return;
        }

        // Retries only while the user wants playback and the player is still released; otherwise
        // the chain ends.
        if(playWhenReady && playerNeedsPrepare) {
            // Drops any pending retry so only one 5-second timer is queued at a time.
            mReconnectHandler.removeCallbacksAndMessages(null);
            mReconnectHandler.postDelayed(new Runnable() {
                public void run() {
                    VtnLog.trace("OFFLINE_EXO2_MP4","reconnectPlayer trigger");
                    if(playerNeedsPrepare) {
                        VtnLog.trace("OFFLINE_EXO2_MP4","reconnectPlayer ready");
                        // A successful rebuild clears playerNeedsPrepare, so the following
                        // reconnectPlayer call only logs and stops; a new offline error starts a
                        // new chain.
                        preparePlayer() ;
                        reconnectPlayer() ;
                    } else {
                        VtnLog.trace("OFFLINE_EXO2_MP4","reconnectPlayer trigger fails");
                    }
                }
            }, 5 * 1000);
        } else {
            VtnLog.trace("OFFLINE_EXO2_MP4","reconnectPlayer failed");
        }
    }


    /**
     * Once the player is marked invalid, setup, prepare, populate and reconnect all return early.
     * The ExoPlayer instance itself is released here.
     */
    public void onDestroy() {
        this.mIsValidPlayer = false ;
        // Drops a queued retry so it cannot run after teardown.
        mReconnectHandler.removeCallbacksAndMessages(null);
        mPlayerHandler.removeCallbacksAndMessages(null);
        releasePlayer();
    }

    public void setupSubtitlePath(String mSubtitleLang, String mSubtitleFileURL) {
        this.mSubtitleLangCode = mSubtitleLang ;
        this.mSubtitleFileURL = mSubtitleFileURL ;
        // A non-empty path turns subtitle display back on; a null or empty path leaves the flag as
        // it was.
        if(mSubtitleFileURL != null && mSubtitleFileURL.length() > 0) {
            this.mCanShowSubtitle = true;
        }
    }

    /**
     * The result holds at most one configuration: the entry matching the currently selected
     * language code, if its file exists.
     */
    private List<SubtitleConfiguration> setupSubtitleRenderer() {
        List<SubtitleConfiguration> mLangSubtitles = new ArrayList<SubtitleConfiguration>() ;
        if(this.mVtnNodeOfflineVideo == null) {
            return mLangSubtitles ;
        }

        List<VtnNodeDownloadSubtitle> mSubtitleList = this.mVtnNodeOfflineVideo.getSubtitleList() ;
        if(mSubtitleList != null) {
            for(int i = 0 ; i < mSubtitleList.size() ; i++) {

                // Each entry's code is compared with the current language code, while the file
                // path is looked up for the current language code, not for that entry.
                String mLangCode = mSubtitleList.get(i).getLanguageCode() ;
                String mLangName = mSubtitleList.get(i).getLanguageName() ;

                String mSubtitleFile = this.mVtnNodeOfflineVideo.getLocalSubtitlePath(this.mSubtitleLangCode) ;

                if(mLangCode != null && mLangCode.equalsIgnoreCase(this.mSubtitleLangCode)
                        && mSubtitleFile != null && new File(mSubtitleFile).exists()) {
                    VtnLog.trace("OFFLINE_EXO2_MP4", "Build: Subtitle: " + mLangCode + " , "+ Uri.fromFile(new File(mSubtitleFile)));
                    mLangSubtitles = Lists.newArrayList(
                            new SubtitleConfiguration.Builder(Uri.fromFile(new File(mSubtitleFile)))
                                    .setMimeType(MimeTypes.APPLICATION_SUBRIP)
                                    .setLanguage(mLangCode)
                                    .setSelectionFlags(C.SELECTION_FLAG_FORCED)
                                    .setRoleFlags(C.ROLE_FLAG_SUBTITLE)
                                    .setLabel(getSubtitleLanguageLabel(mLangName)).build());
                }
            }
        }

        return mLangSubtitles ;
    }

    private void fireOnSubtitleTextTrigger(String mSubtitle) {
      // Text reaches the subclass only when a subtitle path was given and display is on; otherwise
      // an empty string is sent, so turning subtitles off also clears shown text.
      if(this.mSubtitleFileURL != null && this.mCanShowSubtitle == true) {
          OnSubtitleText(mSubtitle) ;
      } else {
          OnSubtitleText("") ;
      }
    }

    /**
     * Called with the current cue text, or an empty string to clear it; callers run on the
     * player's listener thread.
     */
    public abstract void OnSubtitleText(String mSubtitle) ;

    public void setupVideoOfflineNodeObject(VtnNodeOfflineVideo mVtnNodeOfflineVideo) {
        this.mVtnNodeOfflineVideo = mVtnNodeOfflineVideo ;
    }

    @Override
    public void reqSubtitleToggle() {
        if(this.mVtnNodeOfflineVideo == null) {
            return ;
        }

        List<VtnNodeDownloadSubtitle> mSubtitleList = this.mVtnNodeOfflineVideo.getSubtitleList() ;
        if(mSubtitleList == null || mSubtitleList.size() <= 0 ) {
            return ;
        }

        // The dialog gets the node's list and the current code so it can mark the active choice; a
        // missing or empty list shows nothing.
        VtnOfflineDialogUtils.showSubtitleSelection(this.mContext, mSubtitleList,this.mSubtitleLangCode, new VtnOfflineDialogUtils.VtnSubtitleSelector() {
            @Override
            public void onSubtitleChanged(String mSubtitle) {
                mSubtitleLangCode = mSubtitle ;
                // "OFF" hides and clears the text but keeps the subtitle track in the media item,
                // so choosing a language again shows text without a rebuild.
                if("OFF".equals(mSubtitleLangCode)) {
                    mCanShowSubtitle = false ;
                    fireOnSubtitleTextTrigger("");
                } else if(mVtnNodeOfflineVideo != null) {
                    mCanShowSubtitle = true;
                    // Only the preferred text language changes here; the media item is not
                    // rebuilt, so the choice applies to subtitle tracks it already holds.
                    if(mTrackSelector != null && mSubtitleLangCode != null) {
                        mTrackSelector.setParameters(mTrackSelector.buildUponParameters().setPreferredTextLanguage(mSubtitleLangCode)) ;
                    }
                }
            }
        });
    }

  private void updateVideoSurface() {
  }

  private void updateAudio() {
  }
}
