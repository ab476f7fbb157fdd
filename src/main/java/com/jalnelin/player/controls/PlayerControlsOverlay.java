/*
 * Keeps a video player's control overlay and ad overlay in step with playback state. The overlays
 * cover the seek bar, ad progress bar and timer, skip and click-through views, fullscreen, mute,
 * pip and settings buttons, the loader, the fallback poster and an error bar. Callers push state
 * in through the update and toggle methods, which look views up by id under contentView, adOverlay
 * or playerView and set their visibility or text. Touch listeners wired here call back into
 * ScenePlayer for seeking, skipping, fullscreen and click-through. Fields such as timerText,
 * seekBar, position and countdown are scratch slots that many methods overwrite, and errorShown
 * links the error bar to the loader and the hide-on-error holders. Two Handlers run delayed work:
 * a network recheck for the loader and a backoff chain while the error bar is up.
 */
package com.jalnelin.player.controls;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.jalnelin.player.R;
import com.jalnelin.utils.VtnFullscreenListener;
import com.jalnelin.player.playlist.Playlist;
import com.jalnelin.player.view.BasePlayerLayout;
import logging.Logger;
import app.serverconfig.ServerConfig;
import fetch.InternetFetcher;
import ads.vast.Utils;
import icons.IconType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Apart from seekThumb, which is cached after its first lookup, views are found by id on every
 * call, so renaming a layout id affects every method that searches for it.
 */
public class PlayerControlsOverlay {
    /**
     * Root of the content controls: seek bar, play/pause, fullscreen, mute, pip, settings and the
     * ad click-through view. Most methods use it without a null check.
     */
    private final ViewGroup contentView;
    /**
     * Root of the ad bar, the error bar and the subtitle holder. It also holds a second copy of
     * the fullscreen and mute buttons.
     */
    private final ViewGroup adOverlay;

    private final boolean adsEnabled;

    /**
     * Reassigned to the same ad progress view by each method that touches it, so its value never
     * outlives a call in any useful way.
     */
    private ProgressBar adProgressBar;
    /**
     * Shared scratch reference that different methods point at different TextViews: the ad timer,
     * the content timer, the error message, the play button and both mute buttons. Its value
     * depends on which method ran last. populateAdSkipButton and the content branch of
     * updateProgressView read its context, so it must already point at some view before they run.
     */
    private TextView timerText;

    /**
     * These four hold the most recent values read by updateProgressView or updateAdProgress. They
     * are clamped at 0 so that negative engine values never reach the bars or labels.
     */
    private int duration;
    private int position;
    private int bufferPercent;
    private int remainingSeconds;

    private SeekBar seekBar;

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds this object. That thread must have one. It carries only the delayed network rechecks.
     */
    private final Handler handler = new Handler();
    private String timeLabel;

    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    private final String tag = this.getClass().getSimpleName();

    private int startSeconds;
    private int endSeconds;

    /**
     * Scratch text reused for the ad timer label and the skip-button label.
     */
    private String overlayText;
    /**
     * Reused for two values: the seconds left before an ad can be skipped, and the ad progress
     * percentage in updateAdProgress.
     */
    private int countdown;
    private TextView skipText;

    /**
     * True from showErrorBar until clearError. While true it keeps the loader hidden, hides both
     * hide-on-error holders and lets the backoff chain keep running.
     */
    private boolean errorShown = false;
    /**
     * Kept apart from handler so that clearing the error backoff never cancels a pending network
     * recheck, and the reverse.
     */
    private Handler errorHandler = new Handler();

    private ImageView seekThumb;

    /**
     * Gate for the seek thumbnail holder. It becomes true once the playlist has thumbnail info,
     * and no method here sets it back to false.
     */
    private boolean seekPreviewReady = false;
    private boolean seekDragging;
    /**
     * Maps an image sprite URL to its decoded bitmap. loadSeekPreview fills it.
     */
    private HashMap<String, Bitmap> thumbCache = new HashMap<>();
    private final BasePlayerLayout playerView;
    /**
     * Last fullscreen state reported by the listener. updateControlBars reads it to keep the ad
     * bars hidden while fullscreen.
     */
    private boolean inFullscreen = false;

    private TextView loaderMessage;
    /**
     * Latched to true by toggleFallbackPoster when the engine reports a live stream. No method
     * here clears it, so from then on the branches that would show the poster hide it again.
     */
    private boolean fallbackPosterShown = false;
    /**
     * Result of the most recent ping fetch. It starts false, so the retry message stays off until
     * a fetch has failed.
     */
    private boolean networkUnavailable;

    /**
     * Reads the vtn_hardware_fire_tv_device boolean resource. A null context yields false.
     */
    private boolean isFireTvDevice(Context context) {
        if (null == context) {
            return false;
        }
        boolean isFireTvDevice =
                context
                        .getResources()
                        .getBoolean(R.bool.vtn_hardware_fire_tv_device);
        if (isFireTvDevice) {
            return true;
        }
        return false;
    }

    /**
     * Starts an asynchronous fetch of the ping URL from ServerConfig. The only effect is the
     * networkUnavailable flag, which toggleLoader reads on a later call. It returns early without
     * a view, without a context, or when Utils.isNullOrEmpty accepts the URL.
     */
    private void checkNetworkOnFireTv() {
        if (null == contentView) {
            return;
        }
        Context context = contentView.getContext();
        if (null == context) {
            return;
        }
        if (Utils.isNullOrEmpty(ServerConfig.getPingTxtUrl(context))) {
            return;
        }
        Logger.info("Checking For Internet Connection On Fire TV to show on loader");
        // The success callback clears the flag and the error callback sets it. The fetched body is
        // ignored.
        new InternetFetcher(context) {
            @Override
            protected void onFetchSuccess(String s) {
                Logger.info(tag, "NETWORK AVAILABLE in Amazon Fire Device");
                networkUnavailable = false;
            }
            @Override
            protected void onFetchError() {
                Logger.info(tag, "NETWORK NOT AVAILABLE In Amazon Fire Device");
                networkUnavailable = true;
            }
        }.fetch(ServerConfig.getPingTxtUrl(context));
    }

    /**
     * Posts a recheck 4000 ms later. The runnable first removes every callback on handler. So if
     * toggleLoader runs three times within four seconds, three runnables are queued, the first to
     * fire cancels the other two, and only one fetch starts.
     */
    private void scheduleRetryCheck() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacksAndMessages(null);

                checkNetworkOnFireTv();
            }
        }, 4*1000L);
    }

    /**
     * No view is looked up here. Each method finds its views when it is called, so the layouts
     * only need to be populated before the first method call.
     */
    public PlayerControlsOverlay(
        ViewGroup contentView,
        BasePlayerLayout playerView,
        boolean adsEnabled,
        ViewGroup adOverlay
    ) {
        this.contentView = contentView;
        this.playerView = playerView;
        this.adsEnabled = adsEnabled;
        this.adOverlay = adOverlay;
    }

    /**
     * The holder is shown only when a preview is ready and the user is dragging. With
     * seekPreviewReady false, a call with true still gives GONE.
     */
    private void setSeekThumbVisible(boolean visible){
        this.seekDragging = visible;
        View holder = this.contentView.findViewById(R.id.hld_seek_thumb);

        int visibility =
            (!seekPreviewReady || !visible)? View.GONE : View.VISIBLE;

        holder.setVisibility(visibility);
    }

    /**
     * Loads the playlist's poster URL into the fallback poster view and leaves its visibility
     * alone, which toggleFallbackPoster decides. An IllegalArgumentException from Glide is logged
     * and swallowed, so a failed poster load does not break the caller.
     */
    public void showFallbackPoster(
        final Context context,
        final Playlist playlist
    ){
        String posterUrl = playlist.getPosterUrl();
        Logger.info(tag, "Fallback Video Poster: " + posterUrl);
        ImageView imageView = getPlayerView().findViewById(R.id.vtn_fallback_poster);
        try {
            Glide
                .with(context)
                .load(posterUrl)
                .into(imageView);
        } catch (IllegalArgumentException e) {
            Logger.info("SDK: GLIDE: " + e.getMessage());
        }
    }

    /**
     * Resolves and caches the thumbnail view on the first call that has thumbnail info. Later
     * calls reuse the cached view.
     */
    public void loadSeekPreview(final Playlist playlist) {

        if (null == playlist) {
            return;
        }

        if (null == playlist.getSeekThumbnailInfo()) {
            return;
        }
        // The flag is set as soon as seek thumbnail info exists, before the bitmap arrives and even when the
        // thumbnail view is missing.
        seekPreviewReady = true;
        if (null == seekThumb) {
            seekThumb = contentView.findViewById(R.id.seek_preview_thumb);
        }
        if (null == seekThumb) {
            return;
        }

        Logger.info("PREPARING FOR THUMB PREVIEW BITMAP");

        // Glide is tied to the thumbnail view's lifecycle. The sprite is decoded into a
        // CustomTarget rather than into the view, so the bitmap is kept in thumbCache and not
        // displayed here.
        Glide
            .with(seekThumb)
            .asBitmap()
            .load(playlist.getSeekThumbnailInfo().getImageSprite())
            .into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(
                    Bitmap resource,
                    Transition<? super Bitmap> transition
                ) {
                    if (resource != null) {
                        Logger.info("THUMB PREVIEW BITMAP READY");
                        // Bitmaps are keyed by the image sprite URL, so loading the same playlist
                        // again overwrites its entry. onLoadCleared leaves the cache as it is.
                        thumbCache.put(
                            playlist.getSeekThumbnailInfo().getImageSprite(),
                            resource
                        );
                    }
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {}
        });
    }

    /**
     * Prepares the ad overlay when an ad becomes current. Without an adResponse it hides the
     * click-through and empties the progress bar and timer. With a response it hides the skip
     * view, which populateAdSkipButton may show later, and attaches the skip listener when the
     * offset is positive.
     */
    protected void updateAdViews(
        final ScenePlayer scenePlayer,
        final VideoPlayer videoPlayer
    ) {
        VideoPlayer.ContentType type = videoPlayer.type;
        if (type == VideoPlayer.ContentType.AD) {
            if (!videoPlayer.skippable) {
                adOverlay
                    .findViewById(R.id.vtn_ad_skip_ad)
                    .setVisibility(View.GONE);
            }

            // Setting max and both progress values to 0 leaves the bar empty until
            // updateProgressView supplies a duration.
            if (videoPlayer.adResponse == null) {
                contentView
                    .findViewById(R.id.vtn_ad_click_through)
                    .setVisibility(View.GONE);
                adProgressBar =
                    adOverlay.findViewById(R.id.vtn_ad_progress_bar);
                adProgressBar.setProgress(0);
                adProgressBar.setMax(0);
                adProgressBar.setSecondaryProgress(0);
                timerText =  adOverlay.findViewById(R.id.vtn_ad_timer_text);
                timerText.setText("");
            }
        }

        if (
            videoPlayer.type == VideoPlayer.ContentType.AD &&
            videoPlayer.adResponse != null
        ) {
            Logger.debug("populateAdViews");
            adOverlay
                .findViewById(R.id.vtn_ad_skip_ad)
                .setVisibility(View.GONE);

            final int skipOffset =
                videoPlayer.adResponse.getSkipOffsetSeconds();

            // When the offset is zero or less, no listener is attached and the view's existing
            // touch listener is left as it was.
            if (skipOffset > 0) {
                View.OnTouchListener skipTouchListener =
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                Logger.verbose(
                                    tag,
                                    "mSkipOffset: " + skipOffset
                                );
                                // The skip fires only when videoPlayer.skippable is true at the
                                // moment of the tap, because the player is read at touch time, not
                                // when the listener is set. Returning false lets the view keep
                                // handling the event.
                                if (videoPlayer.skippable) {
                                    scenePlayer.skipAd();
                                }
                            }
                            return false;
                        }
                    };
                adOverlay
                    .findViewById(R.id.vtn_ad_skip_ad)
                    .setOnTouchListener(skipTouchListener);
            }
        }
    }

    /**
     * Wires the seek bar only for CONTENT players. When vtn_player_seek_bar_by_user_thumb_enabled
     * is false, the bar is made non-clickable and every change callback returns at once, so drags
     * never seek.
     */
    public void setContentUserInteractions(
        final ScenePlayer scenePlayer,
        final VideoPlayer videoPlayer,
        final Runnable callback
    ) {
        if (videoPlayer.type == VideoPlayer.ContentType.CONTENT) {
            Logger.debug("setContentUserInteractions");
            seekBar = contentView.findViewById(R.id.vtn_seek_bar);
            if (
                !contentView
                    .getContext()
                    .getResources()
                    .getBoolean(R.bool.vtn_player_seek_bar_by_user_thumb_enabled)
            ){
                seekBar.setClickable(false);
            }
            seekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(
                        SeekBar seekBar,
                        int progress,
                        boolean fromUser
                    ) {
                        // The resource is read again on each change rather than captured once.
                        if (
                            !contentView
                                .getContext()
                                .getResources()
                                .getBoolean(R.bool.vtn_player_seek_bar_by_user_thumb_enabled)
                        ){
                            return;
                        }
                        // The fromUser flag filters out the setProgress calls made by
                        // updateProgressView, so programmatic updates never feed back into seekTo.
                        if (fromUser && videoPlayer.type == VideoPlayer.ContentType.CONTENT) {
                            Logger.info("onProgressChanged: " + progress + " , m: " + PlayerControlsOverlay.this.seekBar.getMax() + " , p: " + PlayerControlsOverlay.this.seekBar.getProgress());
                            // The bar's max is the duration set in updateProgressView, so progress
                            // is a position in those same units. With a max of 600 and the thumb
                            // at the midpoint, seekTo receives 300.
                            scenePlayer.seekTo(progress);
                            if (null != callback) {
                                callback.run();
                            }
                        }
                    }

                    // The preview holder is shown only while a drag is in progress and hidden when
                    // the drag ends.
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        setSeekThumbVisible(true);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        setSeekThumbVisible(false);
                    }
                }
            );
        }
    }

    /**
     * Copies the listener's current fullscreen state into the buttons first. It then wires both
     * the content and the ad copies of each button, so either overlay can switch modes.
     */
    protected void setFullscreenButtons(
        final ScenePlayer scenePlayer,
        final VtnFullscreenListener fullscreenListener
    ) {
        setInFullscreen(fullscreenListener.isVtnVideoInFullscreen());

        List<View> exitFullscreenButtons = new ArrayList<>();

        exitFullscreenButtons.add(
            contentView.findViewById(R.id.vtn_btn_exit_fullscreen)
        );
        exitFullscreenButtons.add(
            adOverlay.findViewById(R.id.vtn_btn_exit_fullscreen)
        );
        for (View exitFullscreenButton : exitFullscreenButtons) {
            exitFullscreenButton.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Acts on ACTION_DOWN and returns false, so the button still gets the rest
                        // of the gesture.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Logger.verbose(tag, "vtn_btn_exit_fullscreen: " + v.getTag());
                            // Both the scene player and the listener are told first. The state is
                            // then read back from the listener, so button visibility follows what
                            // the listener reports rather than the requested value.
                            scenePlayer.toggleFullscreen(false);
                            fullscreenListener.toggleVtnFullscreen(false);
                            setInFullscreen(
                                fullscreenListener.isVtnVideoInFullscreen()
                            );
                        }
                        return false;
                    }
            });
        }

        List<View> goFullscreenButtons = new ArrayList<>();

        goFullscreenButtons.add(
            contentView.findViewById(R.id.vtn_btn_go_fullscreen)
        );
        goFullscreenButtons.add(
            adOverlay.findViewById(R.id.vtn_btn_go_fullscreen)
        );
        for (View goFullscreenButton : goFullscreenButtons) {
            goFullscreenButton.setOnTouchListener(
                new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                Logger.verbose(
                                    tag,
                                    "vtn_btn_go_fullscreen: " + v.getTag()
                                );
                                scenePlayer.toggleFullscreen(true);
                                fullscreenListener.toggleVtnFullscreen(true);
                                setInFullscreen(
                                    fullscreenListener.isVtnVideoInFullscreen()
                                );
                            }
                            return false;
                        }
            });
        }
    }

    /**
     * Reads duration, position and buffer from the engine, clamps each at 0 and renders them into
     * either the ad bar and timer or the seek bar and content timer. Nothing is drawn when the
     * type or the engine is null.
     */
    protected void updateProgressView(
        VideoPlayer.ContentType type,
        config.VideoPlayer videoPlayer,
        AdPodInfo adPodInfo
    ) {
        if (type == null || videoPlayer == null) {
            return;
        }
        duration = Math.max(0, videoPlayer.getDuration());
        position = Math.max(0, videoPlayer.getCurrentPosition());
        bufferPercent = Math.max(0, videoPlayer.getBufferPercentage());
        // Remaining time is duration minus position, but only once playback has moved. Example:
        // duration 120 and position 30 give 90. Position 0 gives 0, not 120.
        remainingSeconds = position > 0? Math.max(0, duration - position) : 0;
        timeLabel = "";

        if (type == VideoPlayer.ContentType.CONTENT) {
            // With vtn_player_timer_show_remaining_time false, the label shows elapsed time
            // instead: position 30 shows 30.
            if (!timerText
                    .getContext()
                    .getResources()
                    .getBoolean(R.bool.vtn_player_timer_show_remaining_time)
                ) {
                remainingSeconds = 
                    position > 0? Math.max(0, position) : 0;
            }
            // With both start and end enabled, the label is "start / end". Duration 120 and
            // position 30 format as 30 then 90. At position 0 the end is the full 120. A duration
            // of 0 leaves only the start.
            if (timerText
                .getContext()
                .getResources()
                .getBoolean(R.bool.vtn_player_timer_show_both_start_end)
            ) {
                startSeconds = 
                    position > 0? Math.max(0, position) : 0;
                timeLabel = Utils.formatTime(startSeconds);
                if (duration > 0) {
                    endSeconds = duration;
                    endSeconds = 
                        position > 0? Math.max(0, duration - position) : endSeconds;
                    if(null != timeLabel) {
                        timeLabel = timeLabel + " / ";
                    }
                    timeLabel += Utils.formatTime(endSeconds);
                }
            } else {
                timeLabel = Utils.formatTime(remainingSeconds);
            }
            
        }

        Logger.debug(
            "updateProgressView: " +
            duration +
            ", " +
            position +
            ", " +
            bufferPercent +
            ", " +
            remainingSeconds
        );

        // The ad bar uses the raw position as progress and the duration as max.
        if (type.equals(VideoPlayer.ContentType.AD)) {
            adProgressBar = adOverlay.findViewById(R.id.vtn_ad_progress_bar);
            adProgressBar.setProgress(position);
            adProgressBar.setMax(duration);
            // Multiplying as long keeps large values from overflowing int. A duration of
            // 30,000,000 times a buffer of 80 is 2.4e9, which is above int's 2,147,483,647. The
            // result is then divided by 100.
            adProgressBar.setSecondaryProgress((int) ((long) duration * bufferPercent / 100));

            overlayText = "";
            timerText = adOverlay.findViewById(R.id.vtn_ad_timer_text);
            Context context = timerText.getContext();
            // With the custom pod timer resource set, a pod of more than one ad with a known
            // position reads as the vstr_ad text, then "2 of 3", then the remaining count and unit
            // in parentheses. A null adPodInfo gives just the vstr_ad text. The singular unit is
            // used whenever remainingSeconds is 1 or less, including 0.
            if (
                context
                    .getResources()
                    .getBoolean(R.bool.vtn_can_use_customized_ad_pod_timer)
            ) {
                if (adPodInfo == null) {
                    overlayText = context.getString(R.string.vstr_ad);
                } else {
                    // This local shadows the position field for the rest of the block. The field
                    // keeps the engine position.
                    int position = adPodInfo.getAdPosition();
                    int total = adPodInfo.getTotalAds();
                    if (position > 0 && total > 1) {
                        overlayText =
                            context.getString(R.string.vstr_ad) + " " + position + " of " + total + " (" + remainingSeconds + " " + context.getString((remainingSeconds <= 1) ? R.string.vstr_sec : R.string.vstr_secs) + ")";
                    } else {
                        overlayText =
                            context.getString(R.string.vstr_ad) + ": (" + remainingSeconds + " " + context.getString((remainingSeconds <= 1) ? R.string.vstr_sec : R.string.vstr_secs) + ")";
                    }
                }
            } else {
                overlayText =
                    context.getString(R.string.vstr_ad) + ": (" + remainingSeconds + " " + context.getString((remainingSeconds <= 1) ? R.string.vstr_sec : R.string.vstr_secs) + ")";
            }

            timerText.setText(overlayText);
        } else if (type == VideoPlayer.ContentType.CONTENT) {
            // The thumb moves only while 0 ≤ position < duration. Any other value, including a
            // position equal to the duration, sets progress to 0. Duration 100 and position 40
            // give 40; position 100 gives 0.
            seekBar = contentView.findViewById(R.id.vtn_seek_bar);
            seekBar.setMax(duration);
            seekBar.setProgress((duration > 0 && position >= 0 && position < duration)? position : 0);
            seekBar.setSecondaryProgress((int) ((long) duration * bufferPercent / 100));
            // INVISIBLE keeps the bar's layout space for live streams, where it is hidden.
            seekBar.setVisibility(videoPlayer.isLive()? View.INVISIBLE : View.VISIBLE);

            // This context comes from whatever timerText held before the next line and is used
            // only to load the live string.
            Context context = timerText.getContext();
            timerText = contentView.findViewById(R.id.vtn_content_timer_text);
            timerText.setText(videoPlayer.isLive()? context.getString(R.string.vstr_caps_live) : timeLabel);
        }
    }

    /**
     * Shows the skip view when the ad has a positive skip offset and
     * vtn_can_show_skip_ad_player_ui allows it. It then sets the view's text to the skip prompt or
     * to a countdown.
     */
    protected synchronized void populateAdSkipButton(
        VideoPlayer videoPlayer,
        config.VideoPlayer videoEngine
    ) {
        Logger.debug("populateAdSkipButton");
        if (videoPlayer.type == VideoPlayer.ContentType.AD) {
            if (videoPlayer.adResponse != null) {
                int skipOffset = videoPlayer.adResponse.getSkipOffsetSeconds();
                Logger.debug("mSkipOffset: " + skipOffset);
                skipText = adOverlay.findViewById(R.id.vtn_ad_skip_ad);
                Context context = skipText.getContext();
                boolean canShowSkipAdPlayerUI = context
                    .getResources()
                    .getBoolean(R.bool.vtn_can_show_skip_ad_player_ui);
                skipText.setVisibility(
                    (skipOffset > 0 && canShowSkipAdPlayerUI)
                        ? View.VISIBLE
                        : View.GONE
                );
                // The text starts as the skip prompt only when videoPlayer.skippable is true.
                // Otherwise it stays empty unless a positive countdown replaces it below. Both
                // paths take their strings from timerText's context, so timerText must already be
                // set.
                overlayText =
                    videoPlayer.skippable
                        ? timerText
                            .getContext()
                            .getString(R.string.vstr_ad_skip_text)
                        : "";

                // A countdown is computed only while the ad has an offset, is not yet skippable
                // and shouldStart holds for the engine. In every other case the text chosen above
                // is kept.
                if (
                    skipOffset > 0 &&
                    !videoPlayer.skippable &&
                    videoPlayer.shouldStart(videoEngine)
                ) {
                    position = Math.max(0, videoEngine.getCurrentPosition());
                    countdown = 0;
                    // For a skippable response, a duration of 30 with an offset of 20 gives 6
                    // after truncation. At position 2 the countdown is 4. An offset of 100 or more
                    // leaves the countdown at 0.
                    if (videoPlayer.adResponse.isSkippable()) {
                        if (
                            videoEngine.getCurrentPosition() > 0 &&
                            videoEngine.getDuration() > 0
                        ) {
                            double currentPosition = videoEngine.getCurrentPosition();
                            double duration = videoEngine.getDuration();
                            if (duration > 0 && currentPosition < duration) {
                                try {
                                    // skip offset given as a percentage of the ad duration
                                    if (videoPlayer.adResponse.getSkipOffsetSeconds() > 0 && videoPlayer.adResponse.getSkipOffsetSeconds() < 100) {
                                        double div =
                                            (
                                                (duration *
                                                videoPlayer.adResponse.getSkipOffsetSeconds()) /
                                                100
                                            );
                                        countdown = (int) div;
                                        countdown = Math.max(0, countdown - position);
                                    }
                                } catch (ArithmeticException e) {}
                            }
                        }
                    } else {
                        // Otherwise the offset and the engine position are treated as the same
                        // unit. An offset of 5 at position 3 leaves 2.
                        countdown = Math.max(0, skipOffset - position);
                    }
                    // A zero countdown keeps the earlier text. The plural unit is used only above
                    // 1, so 1 reads as the vstr_sec text.
                    if (countdown > 0) {
                        context = timerText.getContext();
                        overlayText =
                            context.getString(R.string.vstr_skip_ad_in) +
                            " " +
                            countdown +
                            " " + context.getString((countdown > 1) ? R.string.vstr_secs : R.string.vstr_sec);
                    }
                }
                skipText.setText(overlayText);
            }
        }
    }

    /**
     * Converts the engine position into a whole-number percentage for quartile tracking. It does
     * nothing until shouldStart holds. It stores the value on the player and uses the countdown
     * field as scratch.
     */
    public void updateAdProgress(
        VideoPlayer videoPlayer,
        config.VideoPlayer videoEngine,
        ScenePlayer scenePlayer
    ) {
        if (!videoPlayer.shouldStart(videoEngine)) {
            return;
        }
        duration = Math.max(0, videoEngine.getDuration());
        position = Math.max(0, videoEngine.getCurrentPosition());
        // Requiring a positive duration and 0 < position ≤ duration keeps the percentage between 1
        // and 100 and the divisor non-zero.
        if (duration > 0 && position > 0 && position <= duration) {
            try {
                // Integer division truncates: position 45 of 60 gives 75, and 59 of 60 gives 98.
                countdown = ((position * 100) / duration);
                if (countdown <= 100) {
                    videoPlayer.progressPercent = countdown;
                    videoPlayer.errorReporter.trackQuartiles(
                        countdown,
                        videoPlayer,
                        scenePlayer
                    );
                    Logger.debug(
                        "sendProgressTriggers: " +
                        countdown +
                        ", " +
                        videoPlayer.adPosition +
                        ", " +
                        videoPlayer.adTotal +
                        ", " +
                        videoPlayer.adLoaded
                    );
                }
            } catch (ArithmeticException e) {}
        }
    }

    /**
     * Shows the error bar with the retry text. The interceptor decides, on each ACTION_UP, what a
     * tap does and whether the condition is still blocking.
     */
    protected synchronized void showRetryableError(
        TouchInterceptor touchInterceptor
    ) {
        showErrorBar(
            contentView
                .getContext()
                .getString(R.string.vstr_network_unavailable_action_retry),
            touchInterceptor
        );
    }

    /**
     * A null argument hides all four buttons. True shows only the exit buttons and false only the
     * go buttons, in both overlays.
     */
    protected void setFullscreenButtonVisibility(Boolean show) {
        boolean landscapeOrientation =
            (show != null && show);
        boolean data = (show != null);

        List<View> exitFullscreenButtons = new ArrayList<>();

        exitFullscreenButtons.add(
            contentView.findViewById(R.id.vtn_btn_exit_fullscreen)
        );
        exitFullscreenButtons.add(
            adOverlay.findViewById(R.id.vtn_btn_exit_fullscreen)
        );
        for (View exitFullscreenButton : exitFullscreenButtons) {
            exitFullscreenButton.setVisibility(
                data && landscapeOrientation ? View.VISIBLE : View.GONE
            );
        }

        List<View> goFullscreenButtons = new ArrayList<>();

        goFullscreenButtons.add(
            contentView.findViewById(R.id.vtn_btn_go_fullscreen)
        );
        goFullscreenButtons.add(
            adOverlay.findViewById(R.id.vtn_btn_go_fullscreen)
        );
        for (View goFullscreenButton : goFullscreenButtons) {
            goFullscreenButton.setVisibility(
                data && !landscapeOrientation ? View.VISIBLE : View.GONE
            );
        }
    }

    /**
     * Trims the subtitle and treats a blank one as null, which hides the holder. Newlines become
     * br tags before Utils.stripHtml runs on the text.
     */
    public void setSubtitle(String subtitle) {
        if (subtitle != null) {
            subtitle = subtitle.trim();
            subtitle = !"".equals(subtitle)? subtitle : null;
            if (subtitle != null) {
                subtitle = subtitle.replace("\n", "<br>");
            }
        }
        adOverlay
            .findViewById(R.id.vtn_subtitle_hld)
            .setVisibility(subtitle != null ? View.VISIBLE : View.GONE);
        View holder = adOverlay.findViewById(R.id.vtn_subtitle_hld);
        TextView textView = holder.findViewById(R.id.subtitle_text);
        textView.setText(Utils.stripHtml(subtitle));
    }

    /**
     * Sets errorShown before updateErrorState so that the hide-on-error holders go invisible and
     * the loader and logo are cleared.
     */
    protected synchronized void showErrorBar(
        String message,
        TouchInterceptor listener
    ) {
        errorShown = true;
        updateErrorState();
        adOverlay.findViewById(R.id.vtn_error_bar).setVisibility(View.VISIBLE);
        timerText = adOverlay.findViewById(R.id.vtn_error_message);
        timerText.setText(message);
        // Forwards only ACTION_UP to the interceptor. Other actions return false and are left to
        // the view.
        View.OnTouchListener errorTouchInterceptor = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }

                return listener.onTouch(view, motionEvent);
            }
        };
        timerText.setOnTouchListener(errorTouchInterceptor);
        // Clearing pending callbacks first means a second error replaces the earlier chain with a
        // new runnable whose retry count starts at 0.
        errorHandler.removeCallbacksAndMessages(null);
        // The first backoff check runs 5 s after the bar appears. Each later run bumps retries and
        // re-posts itself after min(10, retries) × 3 s, so the gaps are 3, 6, 9 … 30 s and then
        // stay at 30 s. The chain ends when isBlocking() is false, when retries reaches 20, when
        // the error bar view cannot be found, or once errorShown has been cleared.
        errorHandler.postDelayed(
            new Runnable() {
                // Each showErrorBar call creates its own runnable, so this count belongs to one
                // chain only.
                public int retries = 0;

                @Override
                public void run() {
                    if (!errorShown) {
                        return;
                    }
                    // Removing everything before reposting keeps at most one backoff runnable
                    // queued.
                    errorHandler.removeCallbacksAndMessages(null);
                    try {
                        if (
                            adOverlay == null ||
                            adOverlay.findViewById(
                                R.id.vtn_error_bar
                            ) ==
                            null
                        ) {
                            return;
                        }
                        retries++;
                        Logger.debug(
                            tag,
                            "onErrorBackoff(" +
                            retries +
                            ") fired for: " +
                            message
                        );
                        if (
                            !listener.isBlocking() ||
                            retries >= 20
                        ) {
                            return;
                        }
                        errorHandler.postDelayed(
                            this,
                            Math.max(1, Math.min(10, retries)) * 3L * 1000L
                        );
                    } catch (IllegalStateException e) {
                        return;
                    }
                }
            },
            5L * 1000L
        );
    }

    /**
     * Stores the flag for updateControlBars, then shows the matching buttons. A primitive is
     * passed, so setFullscreenButtonVisibility never sees null from here.
     */
    protected void setInFullscreen(boolean inFullscreen) {
        this.inFullscreen = inFullscreen;
        setFullscreenButtonVisibility(inFullscreen);
    }

    /**
     * Shows vtn_btn_play while not paused and vtn_btn_pause while paused. The play view's text is
     * set to the REPLAY icon name once a replay-enabled player has ended, and to CENTERPLAY
     * otherwise.
     */
    protected void updatePlayPauseButtons(
        boolean isPaused,
        VideoPlayer videoPlayer
    ) {
        contentView
            .findViewById(R.id.vtn_btn_play)
            .setVisibility(!isPaused ? View.VISIBLE : View.GONE);
        contentView
            .findViewById(R.id.vtn_btn_pause)
            .setVisibility(!isPaused ? View.GONE : View.VISIBLE);

        // The assignment casts, so vtn_btn_play must be a TextView.
        timerText = contentView.findViewById(R.id.vtn_btn_play);

        IconType iconType =
            (videoPlayer.replayEnabled && videoPlayer.ended)
                ? IconType.REPLAY
                : IconType.CENTERPLAY;

        timerText.setText(iconType.toString());
    }

    protected synchronized void updateControlBars(
        boolean isPaused,
        VideoPlayer videoPlayer,
        AdPodInfo adPodInfo
    ) {
        // The content bar is shown only when not paused and either playback is enabled or
        // playerState is above 0. A paused player always hides it.
        View contentControlBar =
            contentView.findViewById(R.id.vtn_content_control_bar);
        int visibility = View.GONE;
        if (
            !isPaused &&
            (videoPlayer.playbackEnabled || videoPlayer.playerState > 0)
        ) {
            visibility = View.VISIBLE;
        }
        contentControlBar.setVisibility(visibility);
        // These two conditions are not complements. A paused player matches neither when playback
        // is enabled with lastPosition ≤ 0, or when playback is disabled with lastPosition > 0. In
        // those cases the ad bars keep whatever visibility they had.
        if (
            !isPaused || (!videoPlayer.playbackEnabled && videoPlayer.lastPosition <= 0)
        ) {
            contentView
                .findViewById(R.id.vtn_ad_control_bar)
                .setVisibility(View.GONE);
            adOverlay
                .findViewById(R.id.vtn_ad_info_bar)
                .setVisibility(View.GONE);
        }

        // Only a paused player with playback enabled and a position past 0 shows the ad bars, and
        // even then only outside fullscreen.
        if (
            isPaused &&
            videoPlayer.playbackEnabled &&
            videoPlayer.lastPosition > 0
        ) {
            contentView
                .findViewById(R.id.vtn_ad_control_bar)
                .setVisibility(!inFullscreen ? View.VISIBLE : View.GONE);
            adOverlay
                .findViewById(R.id.vtn_ad_info_bar)
                .setVisibility(!inFullscreen ? View.VISIBLE : View.GONE);
            // An ad counts as IMA only after it has started and its ads manager says so. In that
            // case the custom skip, timer, progress and click-through views are made invisible.
            boolean isGoogleIMAAd =
                videoPlayer.adStarted &&
                (
                    videoPlayer.adsManager != null &&
                    videoPlayer.adsManager.isImaAd()
                );
            Logger.log("isGoogleIMAAd: " + isGoogleIMAAd);
            if (isGoogleIMAAd) {
                // INVISIBLE rather than GONE keeps the layout stable when these views come back.
                adOverlay
                    .findViewById(R.id.vtn_ad_skip_ad)
                    .setVisibility(View.INVISIBLE);
                adOverlay
                    .findViewById(R.id.vtn_ad_timer_text)
                    .setVisibility(View.INVISIBLE);
                adOverlay
                    .findViewById(R.id.vtn_ad_progress_bar)
                    .setVisibility(View.INVISIBLE);
                contentView
                    .findViewById(R.id.vtn_ad_click_through)
                    .setVisibility(View.INVISIBLE);
            } else {
                // Outside IMA, the skip and click-through views follow
                // vtn_can_show_skip_ad_player_ui, while the timer and progress bar are always
                // shown.
                boolean canShowSkipAdPlayerUI = adOverlay
                    .getContext()
                    .getResources()
                    .getBoolean(R.bool.vtn_can_show_skip_ad_player_ui);

                adOverlay
                    .findViewById(R.id.vtn_ad_skip_ad)
                    .setVisibility(
                        canShowSkipAdPlayerUI ? View.VISIBLE : View.INVISIBLE
                    );
                adOverlay
                    .findViewById(R.id.vtn_ad_timer_text)
                    .setVisibility(View.VISIBLE);
                adOverlay
                    .findViewById(R.id.vtn_ad_progress_bar)
                    .setVisibility(View.VISIBLE);
                contentView
                    .findViewById(R.id.vtn_ad_click_through)
                    .setVisibility(
                        !canShowSkipAdPlayerUI
                            ? View.INVISIBLE
                            : View.VISIBLE
                    );
            }
        }
    }

    /**
     * Shows the loader only when asked and no error is up. A ready engine overrides the request
     * and hides both the loader and the logo.
     */
    protected void toggleLoader(boolean show, String msg, config.VideoPlayer videoEngine) {
        if(show)
            Logger.error(msg, "LOADER: " + show);

        getPlayerView()
            .findViewById(R.id.vtn_player_loader_view)
            .setVisibility(show && !errorShown? View.VISIBLE : View.GONE);
        if(videoEngine != null && videoEngine.isReady()){
            getPlayerView()
                .findViewById(R.id.vtn_player_loader_view)
                .setVisibility(View.GONE);
            show = false;
        }

        setLogoVisible(show);

        // The message view is searched for inside the loader view, and the result is cast to
        // TextView.
        loaderMessage =
            (TextView) getPlayerView()
                .findViewById(R.id.vtn_player_loader_view)
                .findViewById(R.id.vtn_player_loader_message);

        // With no loader showing, or while an error is up, the message is cleared and hidden.
        if (!show || errorShown) {
            if (null == loaderMessage) {
                return;
            }
            loaderMessage.setText("");
            loaderMessage.setVisibility(View.GONE);

            return;
        }

        if (null == loaderMessage) {
            return;
        }

        // When the device reports no network, the retry message shows at once and the
        // flagged-device check is skipped.
        if (
            !Utils.isNetworkAvailable(
                loaderMessage.getContext()
            )
        ) {
            loaderMessage.setText(
                R.string.vstr_network_unavailable_retrying_dots
            );
            loaderMessage.setVisibility(View.VISIBLE);
            return;
        }

        // On devices where the hardware flag is false, the network check passes and the message is
        // simply cleared.
        if (!isFireTvDevice(loaderMessage.getContext())) {

            loaderMessage.setText("");
            loaderMessage.setVisibility(View.GONE);
            return;
        }

        // for: Amazon Fire device
        scheduleRetryCheck();

        if (networkUnavailable) {
            loaderMessage.setText(
                R.string.vstr_network_unavailable_retrying_dots
            );
            loaderMessage.setVisibility(View.VISIBLE);
            return;
        }
        loaderMessage.setText("");
        loaderMessage.setVisibility(View.GONE);
    }

    /**
     * Both bars appear only when show and autoHideOverlay are both true. Show true with
     * autoHideOverlay false hides both.
     */
    protected synchronized void setAdInfoBarVisible(
        boolean show,
        boolean autoHideOverlay
    ) {
        adOverlay
            .findViewById(R.id.vtn_ad_info_bar)
            .setVisibility(
                show && autoHideOverlay
                    ? View.VISIBLE
                    : View.GONE
            );
        contentView
            .findViewById(R.id.vtn_ad_control_bar)
            .setVisibility(
                !show || !autoHideOverlay
                    ? View.GONE
                    : View.VISIBLE
            );
    }

    /**
     * For an ad with a response, it shows the click-through per vtn_can_show_skip_ad_player_ui and
     * always attaches the listener. When the view is GONE, that listener gets no touches.
     */
    public void setAdClickThrough(
        final ScenePlayer scenePlayer,
        final VideoPlayer videoPlayer
    ) {
        if (videoPlayer.type == VideoPlayer.ContentType.AD) {
            if (videoPlayer.adResponse != null) {
                Context context = contentView.getContext();
                boolean canShowSkipAdPlayerUI = context
                    .getResources()
                    .getBoolean(R.bool.vtn_can_show_skip_ad_player_ui);
                contentView
                    .findViewById(R.id.vtn_ad_click_through)
                    .setVisibility(canShowSkipAdPlayerUI ? View.VISIBLE : View.GONE);
                View.OnTouchListener clickThroughListener =
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(
                            View view,
                            MotionEvent motionEvent
                        ) {
                            // Acts on ACTION_UP and returns false, leaving the event to the view
                            // as well.
                            if (
                                motionEvent.getAction() ==
                                MotionEvent.ACTION_UP
                            ) {
                                triggerAdClickThrough(
                                    scenePlayer,
                                    videoPlayer
                                );
                            }
                            return false;
                        }
                    };

                contentView
                    .findViewById(R.id.vtn_ad_click_through)
                    .setOnTouchListener(clickThroughListener);
            }
        }
    }

    /**
     * Decides the fallback poster's visibility from player and engine state. The branches are
     * checked in order and the first match wins. The local showFallbackPoster flag only feeds the
     * log line.
     */
    public void toggleFallbackPoster(
        final VideoPlayer videoPlayer,
        final config.VideoPlayer videoEngine
    ) {
        boolean showFallbackPoster = false;

        // A playlist that needs refreshing shows the poster regardless of playback state.
        if(videoPlayer.needsPlaylistRefresh()) {
            showFallbackPoster = true;
            getPlayerView()
                .findViewById(R.id.vtn_fallback_poster)
                .setVisibility(View.VISIBLE);
            
        } else if (
            videoPlayer.playbackEnabled &&
            videoPlayer.type == VideoPlayer.ContentType.CONTENT &&
            !videoPlayer.paused
            &&
            !videoEngine.isPlaying()
            &&
            (
                videoPlayer.matchesSlotEnd(videoEngine.getCurrentPosition()) ||
                (videoPlayer.isActive(false))
            )
            && videoEngine.getDuration() > 0 && videoEngine.getCurrentPosition() > 0
        ) {
            
            getPlayerView()
                .findViewById(R.id.vtn_fallback_poster)
                .setVisibility(View.VISIBLE);

            if (videoEngine.isLive()) {
                fallbackPosterShown = true;
            }

            if (!fallbackPosterShown) {
                showFallbackPoster = true;
            } else {
                getPlayerView()
                    .findViewById(R.id.vtn_fallback_poster)
                    .setVisibility(View.INVISIBLE);
            }
            
        } else if (
            videoPlayer.playbackEnabled &&
            videoPlayer.type == VideoPlayer.ContentType.AD &&
            (videoEngine.getDuration() > 0 || videoEngine.getCurrentPosition() > 0)
            
        ) {
            getPlayerView()
                .findViewById(R.id.vtn_fallback_poster)
                .setVisibility(View.INVISIBLE);

        } else if (
            videoPlayer.playbackEnabled &&
            videoPlayer.type == VideoPlayer.ContentType.CONTENT && 
            videoPlayer.paused && 
            videoEngine.getDuration() > 0 && videoEngine.getCurrentPosition() > 0
            
        ) {
            if (videoEngine.isLive()) {
                fallbackPosterShown = true;
            }
            getPlayerView()
                .findViewById(R.id.vtn_fallback_poster)
                .setVisibility(View.INVISIBLE);

        } else if (
            (
                videoPlayer.playbackEnabled &&
                videoPlayer.type == VideoPlayer.ContentType.CONTENT && 
                videoPlayer.paused && 
                videoPlayer.playRequested && 
                videoEngine.isLive() && 
                (videoEngine.getDuration() > 0 || videoEngine.getCurrentPosition() > 0)
            )
            || (
                !videoPlayer.playbackEnabled &&
                !videoPlayer.ended &&
                videoPlayer.playRequested &&
                videoEngine.getDuration() > 0 && videoEngine.getCurrentPosition() > 0
            )
        ) {
            getPlayerView()
                .findViewById(R.id.vtn_fallback_poster)
                .setVisibility(View.INVISIBLE);

        } else {
            // In every other case the poster shows, unless the live latch is already set.
            getPlayerView()
                .findViewById(R.id.vtn_fallback_poster)
                .setVisibility(View.VISIBLE);

            if (!fallbackPosterShown) {
                showFallbackPoster = true;
            } else {
                getPlayerView()
                    .findViewById(R.id.vtn_fallback_poster)
                    .setVisibility(View.INVISIBLE);
            }
        }

        // Built and logged at error level on every call, and it queries network availability each
        // time.
        String debugMessage = "toggleFallbackPoster: " +
            "v:" + showFallbackPoster +
            ", ps: " + videoPlayer.playbackEnabled +
            ", is: " + videoEngine.isPlaying() +
            ", t: " + videoEngine.getDuration() +
            ", cp: " + videoEngine.getCurrentPosition() +
            ", NET: " + Utils.isNetworkAvailable(getPlayerView().getContext()) +
            "";
        
        if (videoEngine.isLive()) {
            debugMessage = debugMessage + ", LIVE";
        }

        Logger.error(debugMessage);
    }

    /**
     * Drives both ad bars from a single flag, unlike setAdInfoBarVisible, which also needs
     * autoHideOverlay.
     */
    protected void setAdInfoBar(boolean show) {
        adOverlay
            .findViewById(R.id.vtn_ad_info_bar)
            .setVisibility(show ? View.VISIBLE : View.GONE);
        contentView
            .findViewById(R.id.vtn_ad_control_bar)
            .setVisibility(!show ? View.GONE : View.VISIBLE);
    }

    /**
     * Both mute icons are shown only when vtn_can_show_player_mute_option is set and show is true.
     * The MUTE or VOLUME icon name is written whatever the visibility, so the icon is right when
     * the button reappears.
     */
    protected void setMuteButtons(boolean show, boolean isMuted) {
        Context context = contentView.getContext();
        boolean canShowPlayerMuteOption = context
            .getResources()
            .getBoolean(R.bool.vtn_can_show_player_mute_option);
        show = canShowPlayerMuteOption && show;
        contentView
            .findViewById(R.id.vtn_btn_mute_icon)
            .setVisibility(show ? View.VISIBLE : View.GONE);
        
        // The cast requires vtn_btn_mute, and later vtn_ad_btn_mute, to be TextViews.
        timerText = contentView.findViewById(R.id.vtn_btn_mute);
        timerText.setText(
            (isMuted ? IconType.MUTE : IconType.VOLUME).toString()
        );

        if (adOverlay != null) {
            adOverlay
                .findViewById(R.id.vtn_ad_btn_mute_icon)
                .setVisibility(show ? View.VISIBLE : View.GONE);
            timerText = adOverlay.findViewById(R.id.vtn_ad_btn_mute);
            timerText.setText(
                (isMuted ? IconType.MUTE : IconType.VOLUME).toString()
            );
        }
    }

    /**
     * Undoes showErrorBar. errorShown is cleared first so updateErrorState makes the holders
     * visible again. The message, the touch listener and any pending backoff are removed. The bar
     * is made INVISIBLE, not GONE.
     */
    protected synchronized void clearError() {
        errorShown = false;
        updateErrorState();
        adOverlay
            .findViewById(R.id.vtn_error_bar)
            .setVisibility(View.INVISIBLE);
        timerText = adOverlay.findViewById(R.id.vtn_error_message);
        timerText.setText("");
        timerText.setOnTouchListener(null);
        errorHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Nothing happens when vtn_can_play_all_ads_on_google_ima is set, when the ad has not started,
     * when there is no response or when the click-through URL is empty.
     */
    protected void triggerAdClickThrough(
        ScenePlayer scenePlayer,
        VideoPlayer videoPlayer
    ) {
        Logger.log("DEBUG: triggerAdClickThrough");
        if (
            adOverlay
                .getContext()
                .getResources()
                .getBoolean(R.bool.vtn_can_play_all_ads_on_google_ima)
        ) {
            Logger.log("DEBUG: triggerAdClickThrough skipped");
            return;
        }
        if (
            videoPlayer.adStarted &&
            videoPlayer.adResponse != null
        ) {
            String uri = videoPlayer.adResponse.getClickThroughUrl();
            Logger.verbose(tag, "vtn_ad_click_through: " + uri);
            if (uri != null && !"".equals(uri)) {
                // Playback is paused, the click is tracked and the interacted event is dispatched
                // before the browser launch. All three happen even when no activity can handle the
                // URL.
                scenePlayer.pauseInternal(true, false);
                videoPlayer.errorReporter.trackClicks(videoPlayer, false);
                scenePlayer.dispatchEvent(
                    EventKeys.buildVideoKey(
                        EventKeys.SourceType.AD,
                        "interacted"
                    )
                );
                try {
                    // Opens the URL with ACTION_VIEW. A NullPointerException or
                    // ActivityNotFoundException is swallowed, so the player is left paused and
                    // nothing opens.
                    Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
                    scenePlayer.getContext().startActivity(browserIntent);
                } catch (NullPointerException | ActivityNotFoundException ignored) {}
            }
        }
    }

    public void setPipIconVisible(boolean visible) {
        // The only null check on contentView in this class. Other methods assume it is set.
        if (contentView != null) {
            contentView
                .findViewById(R.id.vtn_btn_pip_icon)
                .setVisibility(visible? View.VISIBLE : View.GONE);
        }
    }

    public View getAdMuteButton() {
        return adOverlay.findViewById(R.id.vtn_ad_btn_mute);
    }

    protected ViewGroup getAdOverlay() {
        return adOverlay;
    }

    /**
     * The settings icon shows only when vtn_show_player_settings is set and the caller asks for
     * it.
     */
    public void setSettingsIconVisible(boolean visible) {
        boolean showSettings =
            contentView
                .getContext()
                .getResources()
                .getBoolean(R.bool.vtn_show_player_settings) && visible;

        contentView
            .findViewById(R.id.settings_icon)
            .setVisibility(showSettings ? View.VISIBLE : View.GONE);
    }

    public View getMuteButton() {
        return contentView.findViewById(R.id.vtn_btn_mute);
    }

    /**
     * Called from toggleLoader and updateErrorState, so the logo follows the loader.
     */
    protected synchronized void setLogoVisible(boolean visible) {
        getPlayerView()
            .findViewById(R.id.vtn_logo_jalnelin)
            .setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public View getPipButton() {
        return contentView.findViewById(R.id.vtn_btn_pip_icon);
    }

    protected ViewGroup getContentView() {
        return contentView;
    }

    public View getSettingsButton() {
        return contentView.findViewById(R.id.settings_icon);
    }

    /**
     * The cast assumes the BasePlayerLayout passed in is a View at runtime.
     */
    public View getPlayerView() {
        return (View) playerView;
    }

    protected boolean isAdsEnabled() {
        return adsEnabled;
    }

    /**
     * Hides both play and pause and both ad bars. It resets the ad bar and the seek bar to a max
     * of 100 with no progress, so they stay empty until updateProgressView supplies a duration.
     */
    public void resetProgress() {
        contentView.findViewById(R.id.vtn_btn_play).setVisibility(View.GONE);
        contentView.findViewById(R.id.vtn_btn_pause).setVisibility(View.GONE);
        setAdInfoBarVisible(false, false);
        adProgressBar = adOverlay.findViewById(R.id.vtn_ad_progress_bar);
        adProgressBar.setProgress(0);
        adProgressBar.setMax(100);
        adProgressBar.setSecondaryProgress(0);
        seekBar = contentView.findViewById(R.id.vtn_seek_bar);
        seekBar.setMax(100);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
    }

    /**
     * Stops only the backoff chain. errorShown and the visible error bar are left as they are.
     */
    public void cancelErrorRetry() {
        errorHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Hides or shows the hide-on-error holders in both overlays from errorShown. It then runs
     * toggleLoader with show false and no engine, which hides the loader and the logo and clears
     * the loader message.
     */
    protected synchronized void updateErrorState() {
        contentView
            .findViewById(R.id.vtn_hide_on_error_holder)
            .setVisibility(errorShown ? View.INVISIBLE : View.VISIBLE);
        adOverlay
            .findViewById(R.id.vtn_hide_on_error_holder)
            .setVisibility(errorShown ? View.INVISIBLE : View.VISIBLE);
        toggleLoader(false, "error state", null);
        setLogoVisible(false);
    }
}
