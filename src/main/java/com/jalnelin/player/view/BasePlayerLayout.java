/*
 * Hosts a video player inside a RelativeLayout. Each constructor creates the PlayerController,
 * inflates vtn_player_root into this layout and enables cookies. A subclass then calls
 * buildPlayerLayout, which gives the controller a CompositeVideoPlayer built from the inflated
 * player views and a PlayerControlsOverlay. The public setters only forward flags to the
 * controller, while onPause, onResume, destroy and window detachment drive its lifecycle.
 * buildPlayerLayout reads views that construction inflated, so it only works after a constructor
 * has run.
 */
package com.jalnelin.player.view;

import config.CompositeVideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.media3.ui.PlayerView;

import com.jalnelin.player.R;
import com.jalnelin.player.VtnPlayerListener;
import com.jalnelin.player.VtnVideoInfoView;
import com.jalnelin.player.VtnVideoUiView;
import com.jalnelin.player.controls.PlayerController;
import com.jalnelin.player.controls.PlayerControlsOverlay;

import ads.vast.Utils;
import logging.Logger;

public abstract class BasePlayerLayout extends RelativeLayout {

    /**
     * Created in setupPlayer by every constructor, so it is set from then on; the null checks in
     * the setters only matter if a subclass clears it.
     */
    protected PlayerController mVtnVideoPlayerController;
    /**
     * Set by buildPlayerLayout to the same key that is passed to the controller; null until then.
     */
    protected String JALNELIN_APP_KEY;

    public BasePlayerLayout(Context context) {

        super(context);
        this.setupPlayer(context);
    }

    public BasePlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupPlayer(context);
    }

    public BasePlayerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setupPlayer(context);
    }

    /**
     * Inflates with attachToRoot true, so the root layout's views become children of this layout
     * and buildPlayerLayout can reach them with findViewById.
     */
    private void setupPlayer(Context context) {

        mVtnVideoPlayerController = new PlayerController(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(
                R.layout.vtn_player_root, this, true);

        Utils.enableCookies(context.getApplicationContext());

    }

    public void canBeMutePlayerOnStart(boolean isMute) {
        if(this.mVtnVideoPlayerController != null) {
            this.mVtnVideoPlayerController.setSuppressed(isMute);
        }
    }

    public void canHideAdUiControllerForPiPPlayer(boolean isCanHide) {
        if(this.mVtnVideoPlayerController != null) {
            this.mVtnVideoPlayerController.setUiFullscreen(isCanHide);
        }
    }

    public void canShowPipButton(boolean isCanShow) {
        if(this.mVtnVideoPlayerController != null) {
            this.mVtnVideoPlayerController.setShowPipButton(isCanShow);
        }
    }

    private VtnPlayerListener getPlayerListener() {
        return null;
    }

    /**
     * Releases the controller; the same call also runs from onDetachedFromWindow.
     */
    public void destroy() {
        mVtnVideoPlayerController.destroy();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mVtnVideoPlayerController.destroy();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * Playback is stopped, passing true, before the controller is suspended.
     */
    public void onPause() {

        mVtnVideoPlayerController.stopPlayback(true);
        mVtnVideoPlayerController.suspend();

    }

    /**
     * Autoplay is switched off before resume is called, so the controller has autoplay disabled
     * when it resumes.
     */
    public void onResume() {

        mVtnVideoPlayerController.setAutoplay(false);
        mVtnVideoPlayerController.resume();

    }

    public void onStop() {

    }

    public void setUpPreviewPlayer(boolean isPreview) {
        if(mVtnVideoPlayerController != null) {
            mVtnVideoPlayerController.setForceAds(isPreview);
        }
    }

    /**
     * A null context is ignored, and the logging setting stays as it was.
     */
    public void setUpVtnLog(Context context, boolean value) {
        if(context != null) {
            Logger.enableLogging(context, value);
        }
    }

    public void toggleAdControlUiVisibility(boolean isVisible) {

        if(this.mVtnVideoPlayerController != null) {
            this.mVtnVideoPlayerController.setAdControlsVisible(isVisible);
        }
    }

    /**
     * Every lookup below reads views inflated from vtn_player_root; if a fallback container id is
     * missing, removeAllViews throws a NullPointerException.
     */
    protected void buildPlayerLayout(String appKey, VtnVideoUiView videoUiView, VtnVideoInfoView videoInfoView) {

        JALNELIN_APP_KEY = appKey;
        mVtnVideoPlayerController.setAppKey(appKey);

        View playerHolder = findViewById(R.id.vtn_player_hld);
        VideoView videoView = (VideoView) findViewById(R.id.vtn_player);

        View livePlayerHolder = findViewById(R.id.vtn_live_player_hld);
        VideoView livePlayer = (VideoView) findViewById(R.id.vtn_live_player);

        // The standard VideoView, the live VideoView and the media3 PlayerView, with their
        // holders, form one CompositeVideoPlayer that the controller uses as its media player.
        PlayerView exoPlayerView = findViewById(R.id.vtn_exoplayer);

        CompositeVideoPlayer compositeVideoPlayer = new CompositeVideoPlayer(
                playerHolder, videoView,
                livePlayerHolder, livePlayer,
                exoPlayerView);

        // The listener comes from getPlayerListener and is set before the media player.
        mVtnVideoPlayerController.setPlayerListener(getPlayerListener());
        mVtnVideoPlayerController.setMediaPlayer(compositeVideoPlayer);

        // Both fallback containers are emptied first, so a second call to buildPlayerLayout
        // replaces the default views inflated below instead of stacking a second copy.
        ViewGroup uiWrapper = (ViewGroup) findViewById(R.id.vtn_player_fallback_ui_container);
        uiWrapper.removeAllViews();

        ViewGroup infoWrapper = (ViewGroup) findViewById(R.id.vtn_player_fallback_info_container);
        infoWrapper.removeAllViews();

        // With no caller UI view, the default vtn_videoui_wrapper_view is inflated into the
        // fallback container and shown; otherwise the fallback is hidden and the caller's view is
        // used. The info view below follows the same rule.
        if(videoUiView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(
                    R.layout.vtn_videoui_wrapper_view, uiWrapper, true);
            uiWrapper.setVisibility(View.VISIBLE);
        }else {
            uiWrapper.setVisibility(View.GONE);
        }

        if(videoInfoView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(
                    R.layout.vtn_videoinfo_wrapper_view, infoWrapper, true);
            infoWrapper.setVisibility(View.VISIBLE);
        }else {
            infoWrapper.setVisibility(View.GONE);
        }

        // isDefaultUI is true only when the fallback container is used: a null videoUiView gives
        // uiViewWrapper = uiWrapper and isDefaultUI = true.
        boolean isDefaultUI = (videoUiView == null)?true:false;
        ViewGroup uiViewWrapper = (videoUiView == null)?uiWrapper:videoUiView;
        ViewGroup infoViewWrapper = (videoInfoView == null)?infoWrapper:videoInfoView;

        // The overlay receives the chosen UI and info containers plus this layout, and it is
        // handed to the controller after the media player.
        PlayerControlsOverlay controlsOverlay = new PlayerControlsOverlay(
                uiViewWrapper, this,
                isDefaultUI, infoViewWrapper);
        mVtnVideoPlayerController.setOverlay(controlsOverlay);

    }

}
