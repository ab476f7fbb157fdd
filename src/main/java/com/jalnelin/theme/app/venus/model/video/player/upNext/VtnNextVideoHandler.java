/*
 * Shows an up-next panel that fills a progress bar for about four seconds and then calls
 * playNextVideo(). The constructor finds the panel's views under the given root. setupUI() loads
 * the poster through Glide, sets the title from the subclass and wires the tap and close handlers.
 * execute() then shows the panel and starts the countdown. All timing runs on one Handler, and
 * each way the countdown ends (tap, close, cancel or completion) empties its queue so no tick
 * stays pending.
 */
package com.jalnelin.theme.app.venus.model.video.player.upNext;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

public abstract class VtnNextVideoHandler {

    private Activity mActivity;
    private View mView_play_next_video_hld;
    private ImageView mView_next_video_poster;
    private TextView mView_next_video_title;
    private View mView_next_video_loader_hld;
    private ProgressBar mView_next_video_loader;
    private View mView_next_video_close;
    private Handler mHandler;
    /**
     * Countdown progress on the loader's 0 to 100 scale, reset to 0 by each setupTicker() call.
     */
    private float mCurrentProgress;
    private float mStep;

    public VtnNextVideoHandler(Activity activity, View rootView){
        mHandler = new Handler();
        mCurrentProgress = 0;
        mActivity = activity;
        mView_play_next_video_hld = rootView.findViewById(R.id.play_next_video_hld);
        mView_next_video_poster = rootView.findViewById(R.id.next_video_poster);
        mView_next_video_title =  rootView.findViewById(R.id.next_video_title);
        mView_next_video_loader_hld = rootView.findViewById(R.id.next_video_loader_hld);
        mView_next_video_loader = rootView.findViewById(R.id.next_video_loader);
        mView_next_video_loader.setProgress(0);
        mView_next_video_close = rootView.findViewById(R.id.next_video_close);
    }

    /**
     * Returns this so execute() can be chained; calling it again resets the bar and replaces both
     * click listeners.
     */
    public VtnNextVideoHandler setupUI(){
        mView_next_video_loader.setProgress(0);
        Glide.with(mView_next_video_poster).load(getBackgroundImageUrl()).into(mView_next_video_poster);
        mView_next_video_title.setText(VtnUtils.formatHTML(getTitle()));

        mView_next_video_loader_hld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the countdown first so the ticker cannot also call playNextVideo().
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

    private void removeCallBacks(){
        mHandler.removeCallbacksAndMessages(null);
    }

    private void setupTicker(){
        mCurrentProgress = 0;
        // Evaluates to 100 / 40 = 2.5 per tick, so the bar reaches 100 after 40 ticks of 100 ms
        // each, about four seconds.
        mStep = 100 / Math.max(0.5f, Math.min(200, 40));
        VtnLog.trace("ticker started: " + mCurrentProgress + ", step: " + mStep);

        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 0.5 floor keeps progress moving even for a smaller step; with 2.5, tick n
                // leaves progress at 2.5 times n, and since 2.5 adds exactly in float, tick 40
                // lands on exactly 100.
                mCurrentProgress += Math.max(0.5f, mStep);
                VtnLog.logger("mCurrentProgress: " + mCurrentProgress);
                mView_next_video_loader.setProgress((int)mCurrentProgress);
                // Emptying the queue before reposting keeps a single tick pending, and on
                // completion it leaves none.
                mHandler.removeCallbacksAndMessages(null);
                if(mCurrentProgress >= 100){
                    VtnLog.trace("ticker completed: " + mCurrentProgress);
                    playNextVideo();
                    return;
                }
                mHandler.postDelayed(this, 100);
            }
        }, 100);
    }

    public void hide(){
        mView_play_next_video_hld.setVisibility(View.GONE);
    }

    public void cancel(){
        removeCallBacks();
        hide();
    }

    public void execute(){
        mView_play_next_video_hld.setVisibility(View.VISIBLE);
        setupTicker();
    }

    protected abstract String getTitle();
    protected abstract String getBackgroundImageUrl();
    protected abstract void onCloseClicked();
    protected abstract void playNextVideo();
}
