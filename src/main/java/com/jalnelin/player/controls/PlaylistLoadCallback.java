/*
 * Handles the playlist result for normal playback. On load it tears down any current view and
 * checks whether the controller was destroyed meanwhile. If not, it builds a new VideoDirector
 * from the controller's current settings and decides whether to start it. On error it shows a
 * retry bar whose RetryTouchListener calls loadPlayer again with the same key and meta.
 */
package com.jalnelin.player.controls;

import ads.vast.VtnError;
import com.jalnelin.player.R;
import com.jalnelin.player.playlist.Playlist;
import com.jalnelin.player.playlist.PlaylistListener;
import com.jalnelin.utils.VtnMeta;
import logging.Logger;

class PlaylistLoadCallback implements PlaylistListener {
    final PlayerController controller;
    final String key;
    final VtnMeta meta;

    PlaylistLoadCallback(PlayerController controller, String key, VtnMeta meta) {
        this.controller = controller;
        this.key = key;
        this.meta = meta;
    }

    @Override
    public void onPlaylistLoaded(Playlist playlist) {
        // A null playlist is only left unlogged. The old view is still destroyed, and a
        // VideoDirector is still built with the null.
        if (playlist != null) {
            String tempPlaylistLog = "";
            tempPlaylistLog += "";
            tempPlaylistLog += " | len: " + playlist.getDuration();
            tempPlaylistLog += " | mt: " + playlist.getMimeType();
            tempPlaylistLog += " | dt: " + playlist.getDeliveryType();
            tempPlaylistLog += " | st: " + playlist.getStreamType();
            tempPlaylistLog += " | cw: " + playlist.getPositionDuration();
            tempPlaylistLog += " | p: " + playlist.getPosterUrl();
            tempPlaylistLog += " | t: " + playlist.getTitle();
            Logger.info("PLAYLIST_LOG", tempPlaylistLog);
        }
        // The old view is released and destroyed before the destroyed check, so no view survives
        // either outcome.
        if (controller.playerView != null) {
            controller.playerView.pauseInternal(true, false);
            controller.playerView.destroy();
            controller.playerView = null;
        }
        if (controller.destroyed) {
            Logger.info("PLAYER VIEW ALREADY DESTROYED. THUS SKIPPING PLAYER LOADING.");
            // destroy runs again so handler tasks are cleared and the flags stay off.
            controller.destroy();
            return;
        }
        controller.playerView = new VideoDirector(controller.context,
                playlist,
                controller.mediaPlayer,
                controller.overlay,
                controller.getPlayerListener(),
                controller.getFullscreenListener(),
                controller.getUiController(),
                controller.getAdListener(),
                controller.appKey,
                controller.forceAds);
        // startPlaying gives playScene(true, false). Otherwise a playlist autoplay option with
        // playReady true gives playScene(true, true). Any other case makes no play call.
        if (controller.startPlaying) {
            controller.playerView.playScene(true, false);
        } else if (playlist != null && playlist.getOptions().isAutoplay()) {
            if (controller.playReady) {
                controller.playerView.playScene(true, true);
            }
        }
        // These settings are applied again here because earlier setter calls reached only the
        // previous view.
        controller.applySuppression();
        controller.applyResizeMode();
        controller.setPipIconVisible(controller.showPipButton);
    }

    @Override
    public void onPlaylistError(VtnError vtnError) {
        Logger.error(controller.tag, "onPlaylistError: " + vtnError);
        // The retry bar's listener holds this callback, which gives it access to the controller,
        // key and meta.
        controller.overlay.showErrorBar(controller.context.getString(R.string.vstr_something_went_wrong_action_to_retry), new RetryTouchListener(this));
    }
}
