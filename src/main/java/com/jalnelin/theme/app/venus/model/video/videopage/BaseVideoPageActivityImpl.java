/*
 * Runs a video details page on the home activity base, with its own header, no navigation bar and
 * a back action that finishes with the app transition. Once the base class has set up the view, it
 * finds the first widget of type VideoDetails and, if that video can play and can auto-play,
 * launches the player activity at once with the widget's up-next data. A static flag on the player
 * activity carries the pending auto-play and is cleared when this page launches playback. The page
 * request also tells the server whether the page was opened from auto-play.
 */
package com.jalnelin.theme.app.venus.model.video.videopage;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.data.misc.VtnUpNextData;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoDetailsWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;
import com.jalnelin.theme.app.venus.model.home.BaseHomeActivityImpl;
import com.jalnelin.theme.app.venus.model.video.player.v1.BaseVideoPlayerActivityImpl;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class
        BaseVideoPageActivityImpl
        extends BaseHomeActivityImpl {

    private VtnVideoDetailsWidget mVtnVideoDetailsWidget;

    public BaseVideoPageActivityImpl() {
        super();
    }

    @Override
    protected View getVtnHeaderView(ViewGroup parent) {
        return getLayoutInflater().inflate(R.layout.vtn_app_header_type2, parent, false);
    }

    @Override
    protected View getVtnNavigationBarView(ViewGroup parent) {
        return null;
    }

    @Override
    public void onVtnNavigationButtonClicked(Fragment view) {
        // overridePendingTransition applies to the finish just requested, so it has to follow it.
        finish();
        VtnAppAnimation.overridePendingTransition(BaseVideoPageActivityImpl.this);
    }

    @Override
    protected void setupVtnView() {
        super.setupVtnView();
        // Auto-play is checked only after the base setup has run.
        checkForAutoPlayVideo();
    }

    public void checkForAutoPlayVideo() {
        getVideoDetailsWidget();
        loadAutoPlayVideo();
    }

    /**
     * Keeps only the first VideoDetails widget, and entries that are not JSON objects are skipped.
     * If none matches, the field keeps whatever it held before, which is null on a fresh page.
     */
    private void getVideoDetailsWidget() {

        JSONArray widgets = getWidgets();
        if (widgets == null) {
            return;
        }
        for(int i=0; i<widgets.length(); i++) {
            VtnWidget vtnWidget = null;
            JSONObject widget = widgets.optJSONObject(i);
            if (widget != null) {
                vtnWidget = new VtnWidget(widget);
                if ("VideoDetails".equals(vtnWidget.getType())) {
                    mVtnVideoDetailsWidget = new VtnVideoDetailsWidget(widget);
                    break;
                }
            }
        }
    }

    @Override
    protected HashMap<String, String> getPageExtraParams() {

        // Builds on the base parameters, making a new map when the base returns none.
        HashMap<String, String> pageExtraParams = super.getPageExtraParams();
        if (pageExtraParams == null) {
            pageExtraParams = new HashMap<String, String>();
        }
        // Defaults to false when the intent has no such extra, so a normal open sends
        // req_video_autoplay=false.
        boolean isAutoPlayMode = getIntent().getBooleanExtra("vtn_from_auto_play", false);
        pageExtraParams.put("req_video_autoplay", (isAutoPlayMode)?"true":"false");
        return pageExtraParams;
    }

    private void loadAutoPlayVideo() {

        // The first block only raises the flag, the second returns when no flag is set (whether
        // raised here or earlier), and the third launches playback and clears the flag. With a
        // playable, auto-playable video the flag goes true, then false, and the player starts;
        // otherwise a flag that was already true stays true.
        if (mVtnVideoDetailsWidget != null) {

            VtnVideoData vtnVideoData = mVtnVideoDetailsWidget.getVtnVideoDataObj();
            if (vtnVideoData.canPlayVideoYN() &&
                    vtnVideoData.canVideoAutoPlayYN()) {
                BaseVideoPlayerActivityImpl.VTN_VIDEO_PLAYER_WAITING_FOR_AUTO_PLAY = true;
            }
        }

        if (BaseVideoPlayerActivityImpl.VTN_VIDEO_PLAYER_WAITING_FOR_AUTO_PLAY == false) {
            return;
        }

        if (mVtnVideoDetailsWidget != null) {

            VtnVideoData vtnVideoData = mVtnVideoDetailsWidget.getVtnVideoDataObj();
            if (vtnVideoData.canPlayVideoYN() &&
                    vtnVideoData.canVideoAutoPlayYN()) {

                BaseVideoPlayerActivityImpl.VTN_VIDEO_PLAYER_WAITING_FOR_AUTO_PLAY = false;
                VtnLog.trace("AUTO PLAYING UP NEXT VIDEO: " + vtnVideoData.getTitle());
                playVideo(vtnVideoData, mVtnVideoDetailsWidget);
            }
        }
    }

    /**
     * Returns silently if the inherited context or activity, or either argument, is null;
     * otherwise it passes the video and the widget's up-next data to the player's intent builder
     * and starts the player from this activity.
     */
    private void playVideo(VtnVideoData vtnVideoData, VtnVideoDetailsWidget vtnVideoDetailsWidget) {

        if (mContext == null) {
            return;
        }
        if (mActivity == null) {
            return;
        }
        if (vtnVideoData == null) {
            return;
        }
        if (vtnVideoDetailsWidget == null) {
            return;
        }
        VtnUpNextData vtnUpNextData = vtnVideoDetailsWidget.getVtnUpNextData();
        Intent intent = BaseVideoPlayerActivityImpl.buildIntentForVideoPlayer(mActivity, vtnVideoData, vtnUpNextData, false);
        mActivity.startActivity(intent);
    }
}
