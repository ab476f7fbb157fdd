/*
 * Shows an up-next panel over an activity and counts down to playing the next video. The
 * constructor looks up the panel's views in the activity, setupUI fills the poster and title from
 * the subclass getters and wires the two buttons, and execute shows the panel and starts a ticker
 * that fills the progress bar. Tapping the loader, or the bar reaching 100, calls playNextVideo.
 * The close button and cancel both stop the ticker and hide the panel, and close also calls
 * onCloseClicked.
 */
package com.jalnelin.theme.app.venus.model.video.player.v1.lib;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.volley.VtnVolley;
import com.jalnelin.theme.app.venus.R;

public abstract class VtnNextVideoHandler {

    private Activity mActivity;
    private View mView_play_next_video_hld;
    private NetworkImageView mView_next_video_poster;
    private TextView mView_next_video_title;
    private View mView_next_video_loader_hld;
    private ProgressBar mView_next_video_loader;
    private View mView_next_video_close;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this object; every tick and every removal goes through this one Handler, so clearing
     * it cancels any pending tick.
     */
    private Handler mHandler = new Handler();
    private float mCurrentProgress = (float) 0;
    private float mStep;

    public VtnNextVideoHandler(Activity activity) {
        mActivity = activity;
        mView_play_next_video_hld = activity.findViewById(R.id.play_next_video_hld);
        mView_next_video_poster = (NetworkImageView) activity.findViewById(R.id.next_video_poster);
        mView_next_video_title  = (TextView)activity.findViewById(R.id.next_video_title);
        mView_next_video_loader_hld = activity.findViewById(R.id.next_video_loader_hld);
        mView_next_video_loader = (ProgressBar)activity.findViewById(R.id.next_video_loader);
        mView_next_video_loader.setProgress(0);
        mView_next_video_close = activity.findViewById(R.id.next_video_close);
    }

    /**
     * Resets the bar and loads the poster through the shared Volley image loader, then returns
     * this so it can be chained before execute. Both listeners clear pending ticks first, so a
     * queued tick cannot call playNextVideo again after the user has acted.
     */
    public VtnNextVideoHandler setupUI() {

        mView_next_video_loader.setProgress(0);
        VtnVolley vtnVolley = VtnVolley.getInstance(mActivity);
        ImageLoader imageLoader = vtnVolley.getImageLoader();

        mView_next_video_poster.setImageUrl(getBackgroundImageUrl(), imageLoader);
        mView_next_video_title.setText(VtnUtils.formatHTML(getTitle()));
        mView_next_video_loader_hld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeCallBacks();
                playNextVideo();
            }
        });
        mView_next_video_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeCallBacks();
                hide();
                onCloseClicked();
            }
        });
        return this;
    }

    private void removeCallBacks() {
        mHandler.removeCallbacksAndMessages(null);
    }

    private void setupTicker() {

        mCurrentProgress = (float) 0;
        // progress step per 100 ms tick, clamped between 0.5 and 200 ticks
        mStep = (((float)100)/Math.max((float) 0.5, Math.min((float)200, (float)40)));

        VtnLog.trace("ticker started: " + mCurrentProgress + ", step: " + mStep);
        // Dropping earlier posts lets execute be called again to restart the countdown from zero
        // without two tickers running at once.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 0.5 floor keeps the countdown moving even if the step were smaller.
                mCurrentProgress += Math.max((float) 0.5, mStep);
                VtnLog.logger("mCurrentProgress: " + mCurrentProgress);
                // The cast truncates, so with a step of 2.5 the bar shows 2, 5, 7, 10 and so on.
                mView_next_video_loader.setProgress((int) mCurrentProgress);
                // Clearing before reposting keeps at most one tick queued.
                mHandler.removeCallbacksAndMessages(null);
                // On completion the tick is not reposted, so the ticker stops; the panel is not
                // hidden here.
                if (mCurrentProgress >= (float)100) {
                    VtnLog.trace("ticker completed: " + mCurrentProgress);
                    playNextVideo();
                    return;
                }
                mHandler.postDelayed(this, 100);
            }
        }, 100);
    }

    public void hide() {
        mView_play_next_video_hld.setVisibility(View.GONE);
    }

    public void cancel() {
        removeCallBacks();
        hide();
    }

    /**
     * Shows the panel and restarts the countdown from zero; the poster, title and button listeners
     * come from setupUI, not from here.
     */
    public void execute() {
        mView_play_next_video_hld.setVisibility(View.VISIBLE);
        setupTicker();
    }

    /**
     * Subclasses supply the video to offer and react to the close button, and to the countdown
     * ending or the loader being tapped.
     */
    protected abstract void onCloseClicked();
    protected abstract void playNextVideo();
    protected abstract String getBackgroundImageUrl();
    protected abstract String getTitle();
}
