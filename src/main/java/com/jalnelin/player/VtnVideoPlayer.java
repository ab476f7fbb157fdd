/*
 * Public player view over BasePlayerLayout, where nearly every method forwards to the inherited
 * mVtnVideoPlayerController and the lifecycle and option overrides only call super. buildPlayer
 * builds the layout and then attaches the listener to the controller. setUpHost picks the host
 * name that PlaylistLoader.requestPlaylist compares against "vtn_debug_host" before posting.
 */
package com.jalnelin.player;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalnelin.player.view.BasePlayerLayout;
import com.jalnelin.utils.VtnCastMediaListener;
import com.jalnelin.utils.VtnFullscreenListener;
import com.jalnelin.utils.VtnMeta;
import com.jalnelin.utils.VtnUiController;

import ads.vast.Utils;
import app.config.HostConfig;

import java.util.List;

public final class VtnVideoPlayer extends BasePlayerLayout {

    public VtnVideoPlayer(@NonNull Context context) {
        super(context);
    }

    public VtnVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VtnVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The auth key and both views go to buildPlayerLayout, and the listener is attached only after
     * that call returns.
     */
    public void buildPlayer(final String pVideoAuthKey,
                            final VtnVideoUiView pVtnVideoUiView,
                            final VtnVideoInfoView pVtnVideoInfoView,
                            final VtnPlayerListener pVtnPlayerListener) {

        super.buildPlayerLayout(pVideoAuthKey, pVtnVideoUiView, pVtnVideoInfoView);
        mVtnVideoPlayerController.setPlayerListener(pVtnPlayerListener);
    }

    public void setVtnCastMediaListener(VtnCastMediaListener vtnCastMediaListener) {
        mVtnVideoPlayerController.setCastListener(vtnCastMediaListener);
    }

    public void addUserParams(VtnMeta meta) {
        mVtnVideoPlayerController.setMeta(meta);
    }

    public void setUiController(VtnUiController pUiController) {
         mVtnVideoPlayerController.setUiController(pUiController);
    }

    public void setFullscreenListener(VtnFullscreenListener pFullscreenListener) {
        mVtnVideoPlayerController.setFullscreenListener(pFullscreenListener);
    }

    /**
     * Hands the key to the controller's playVideoKey; no layout is rebuilt.
     */
    public void loadVideoByKey(final String pVideoAuthKey) {
        mVtnVideoPlayerController.playVideoKey(pVideoAuthKey);
    }

    public void requestForCastVideoByKey(final String pVideoAuthKey) {
        mVtnVideoPlayerController.playCast(pVideoAuthKey);
    }

    public void requestForCloseSettingsMenu() {
        mVtnVideoPlayerController.closeSettingsMenu();
    }

    /**
     * The position goes to the controller unchanged, while moveBackward and moveForward use moveBy
     * for relative steps.
     */
    public void seekTo(final int pPosition) {
        mVtnVideoPlayerController.seekTo(pPosition);
    }

    public int getCurrentPosition() {
        return mVtnVideoPlayerController.getCurrentPosition();
    }

    public int getCurrentContentWatchTime() {
        return mVtnVideoPlayerController.getContentWatchTime();
    }

    public int getDuration() {
        return mVtnVideoPlayerController.getDuration();
    }

    public void moveBackward() {
        // The step length is the vtn_player_moveduration_int resource clamped to 5..60: a value of
        // 10 stays 10, 90 becomes 60 and 2 becomes 5.
        int nSecMoveDurationInSec =
                Math.max(5,
                        Math.min(60,
                                getContext()
                                        .getResources()
                                        .getInteger(R.integer.vtn_player_moveduration_int)));
        // Negated so the same clamped step moves back; a step of 10 becomes moveBy(-10).
        mVtnVideoPlayerController.moveBy(-1 * nSecMoveDurationInSec);
    }

    public void moveForward() {
        int nSecMoveDurationInSec =
                Math.max(5,
                        Math.min(60,
                                getContext()
                                        .getResources()
                                        .getInteger(R.integer.vtn_player_moveduration_int)));
        // Uses the same clamp as moveBackward, passed unchanged to step forward.
        mVtnVideoPlayerController.moveBy(nSecMoveDurationInSec);
    }

    public void start() {
        // Only turns autoplay on in the controller; no separate play call is made here.
        mVtnVideoPlayerController.setAutoplay(true);
    }

    public void pause() {
        // Stops through stopPlayback(true) and does not reset the autoplay flag that start sets.
        mVtnVideoPlayerController.stopPlayback(true);
    }

    public boolean isPlaying() {
        // Reports the controller's isActive state as playing.
        return mVtnVideoPlayerController.isActive();
    }

    public boolean isLiveStreamContent() {
        return mVtnVideoPlayerController.isLiveStream();
    }

    @Override
    public void setUpVtnLog(final Context pAppContext, final boolean pIsDebugMode) {
        super.setUpVtnLog(pAppContext, pIsDebugMode);
    }

    /**
     * Only the exact, case-sensitive value "debug" selects "vtn_debug_host". Null, empty or any
     * other value, such as "Debug", keeps "vtn_live_host".
     */
    public void setUpHost(final String pEnv) {
        String vHost = "vtn_live_host";
        if(!Utils.isNullOrEmpty(pEnv) && pEnv.equals("debug")) {
            vHost = "vtn_debug_host";
        }
        HostConfig hostConfig = new HostConfig();
        // A new HostConfig is built only to call setHost, and PlaylistLoader reads the host back
        // through the static HostConfig.getHost().
        hostConfig.setHost(vHost);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void setUpPreviewPlayer(boolean enable){
        super.setUpPreviewPlayer(enable);
    }

    @Override
    public void toggleAdControlUiVisibility(boolean isVisible){
        super.toggleAdControlUiVisibility(isVisible);
    }

    @Override
    public void canBeMutePlayerOnStart(boolean isCanBeMute){
        super.canBeMutePlayerOnStart(isCanBeMute);
    }

    @Override
    public void canHideAdUiControllerForPiPPlayer(boolean isCanHide){
        super.canHideAdUiControllerForPiPPlayer(isCanHide);
    }

    @Override
    public void canShowPipButton(boolean isCanShow){
        super.canShowPipButton(isCanShow);
    }

    public List<String> getVideoSubtitleList() {
        return mVtnVideoPlayerController.getSubtitleNames();
    }
}
