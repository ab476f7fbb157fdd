/*
 * Binds a widget into a grid of downloaded-video cards. A view holder is cached in the root view's
 * tag, and the drawing is handed to an anonymous card renderer. Its callbacks hide cards whose
 * video is no longer stored offline, open the offline player, and report an empty download list
 * through the abstract fireOnVtnDownloadListIsEmpty. Before playing, trigger_offline_video_player
 * checks the local path, that the file exists, and the expiry time in seconds; an expired video is
 * deleted instead of played.
 */
package com.jalnelin.theme.app.venus.model.download.v2;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.Toast;

import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.l1.r16x9.VtnDownloadHistoryHybridCardL1r16x9Render;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoPlayerActivity;
import com.jalnelin.theme.app.venus.model.download.VtnDownloadUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public abstract class VtnDownloadHybridCardL1TupleRender
        extends VtnBaseTupleRender {
    public VtnDownloadHybridCardL1TupleRender(Context context) {
        super(context);
    }

    /**
     * Objects that are not widgets are ignored. The holder is built once per root view and kept in
     * its tag, so later binds skip findViewById.
     */
    public void renderCardView(View root_view, Object widgetO) {
        if(widgetO instanceof VtnBaseWidget == false) return;
        VtnBaseWidget widget = (VtnBaseWidget) widgetO;
        VtnDownloadHybridCardL1TupleVH tuple = null;
        if(root_view.getTag() instanceof VtnDownloadHybridCardL1TupleVH) {
            tuple = (VtnDownloadHybridCardL1TupleVH) root_view.getTag();
        }
        if(tuple == null) {
            tuple = new VtnDownloadHybridCardL1TupleVH();
            tuple.grid_layout = (GridLayout) root_view.findViewById(R.id.grid_layout);
            root_view.setTag(tuple);
        }

        // A new renderer is built on every bind, and its callbacks use this render's mContext.
        VtnDownloadHistoryHybridCardL1r16x9Render cardRender = new VtnDownloadHistoryHybridCardL1r16x9Render(mContext) {


            @Override
            public void checkIsVideoExpired(View videoContainer, long videoId) {

                List<VtnNodeOfflineVideo> videoList = VtnDownloadUtils.getOfflineVideoList(mContext);
                if (videoList.size()>0) {
                    boolean isvideoIdPresent = false;
                    for (int i = 0; i < videoList.size(); i++) {
                        if (Long.parseLong(videoList.get(i).getVideoId()) == videoId) {
                            isvideoIdPresent = true;
                        }
                    }

                    videoContainer.setVisibility(isvideoIdPresent ? View.VISIBLE : View.GONE);

                }
                else if (videoList.size()==0) {
                    VtnDownloadHybridCardL1TupleRender.this.fireOnVtnDownloadListIsEmpty(true);
                    videoContainer.setVisibility(View.GONE);
                }


            }

            protected void fireOnVtnCardClicked(View view, Object metaDataObjO, Map extras) {
                throw new AbstractMethodError();
            }

            @Override
            protected void fireOnOfflineVideoPlayer(View view, long videoId) {
                VtnNodeOfflineVideo video = VtnDownloadUtils.getOfflineVideoNodeByVideoId(
                        mContext, String.valueOf(videoId)
                );
                trigger_offline_video_player(video);
            }

            @Override
            protected void fireOnVtnDownloadVideoIsExpired(View view, long videoId) {
                VtnLog.trace("Trigger delete video");
                VtnNodeOfflineVideo video = VtnDownloadUtils.getOfflineVideoNodeByVideoId(
                        mContext, String.valueOf(videoId)
                );
                trigger_offline_video_player(video);
                if (VtnDownloadUtils.getOfflineVideoList(mContext).size() <= 0) {
                    view.setVisibility(View.GONE);
                }
                else {
                    view.setVisibility(View.VISIBLE);
                }
            }
            @Override
            protected void fireOnWatchListCardChanged(View view, long videoId) {
            }
            @Override
            protected void fireOnWatchListCardRemoved(View view, long videoId) {
            }
        };


       cardRender.renderWidgetCards(tuple.grid_layout, widget);

    }

    /**
     * The checks run in order, and the first one that fails shows a toast and stops.
     */
    public void trigger_offline_video_player(VtnNodeOfflineVideo video) {
        if(video == null) return;
        String localVideoPath = video.getLocalVideoPath();
        if(localVideoPath == null || localVideoPath.length() <= 0) {
            Toast.makeText(mContext,"Not ready",Toast.LENGTH_SHORT).show();
            return;
        }
        if(new File(localVideoPath).exists() == false) {
            Toast.makeText(mContext,"Not available",Toast.LENGTH_SHORT).show();
            return;
        }
        long expiryTime = video.getVtnVideoMetaWidget().getVideoExpireDate();
        // Expiry is in seconds, so milliseconds are divided by 1000; with expiry 1000 and now
        // 1000, the video counts as expired because of the >= test.
        long nowTime =(System.currentTimeMillis()/1000l);
        if(nowTime >= expiryTime) {
            Toast.makeText(mContext,"Video expired", Toast.LENGTH_SHORT).show();
            VtnDownloadUtils.deleteOfflineVideo(mContext, video.getVideoId());
            return;
        }
        Intent intent = BaseOfflineVideoPlayerActivity.getVtnIntent(mContext);
        intent.putExtra("video_id", video.getVideoId());
        // If the player is already in the task, the activities above it are cleared and that
        // instance receives the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    /**
     * Called from the renderer only with true, when the offline list is found empty.
     */
    protected abstract void fireOnVtnDownloadListIsEmpty(boolean isEmpty);

}
