/*
 * Shows a loading dialog while it fetches video metadata from an API, then registers each returned
 * video for offline use, starts its download and opens the offline video screen. onAttach starts
 * fetchVideoMetaDetails, which reads the arguments set by newInstance. While the network is down
 * or a fetch fails, it retries every 2000 ms through mHandler, and clears the handler before each
 * post so only one retry waits. A successful response is split into widgets, and each "VideoMeta"
 * widget goes through processVideoDownload. That method picks one of three download paths: the HLS
 * service, the MP4 service, or the system DownloadManager. The dialog is dismissed once the
 * response has been handled.
 */
package com.jalnelin.theme.app.venus.model.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.jalnelin.base.v2.api.download.VtnApiGetVideoMetaDetails;
import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoMetaWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnDownloadVideoFragment extends DialogFragment {
    /**
     * Set in onAttach before the first fetch, and used as the context for every API, database and
     * download call that follows.
     */
    private Context mContext;
    /**
     * Created with no Looper argument, so it is bound to the thread that builds the fragment; the
     * network retry and the error retry share it.
     */
    private Handler mHandler = new Handler();
    private View mRootView;

    /**
     * The three argument keys must match the ones fetchVideoMetaDetails reads back, so the
     * fragment must be created through this method.
     */
    public static VtnDownloadVideoFragment newInstance(String api_url, String video_id,String bitrate) {
        VtnDownloadVideoFragment f = new VtnDownloadVideoFragment();
        Bundle args = new Bundle();
        args.putString("apiUrl", api_url);
        args.putString("videoId", video_id);
        args.putString("bitrate",bitrate);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The fetch begins on attach, before onCreateDialog runs, so the request can already be in
        // flight when the loader view appears.
        fetchVideoMetaDetails();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A dialog cancelled or re-created drops its queued retry.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog supplies the container for the view.
        mRootView = getActivity().getLayoutInflater().inflate(R.layout.vtn_loader, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(mRootView);
        builder.setTitle("Downloading...");
        return builder.create();
    }

    private void fetchVideoMetaDetails() {
        String apiUrl = getArguments().getString("apiUrl");
        String videoId = getArguments().getString("videoId");
        String bitrate=getArguments().getString("bitrate");
        // While offline, no request is sent; the network is polled every 2000 ms until it is
        // available or onDetach clears the queue.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            // Clearing before posting keeps at most one pending retry, however often this method
            // is called.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchVideoMetaDetails();
                }
            }, 2000);
            return;
        }
        // Once online, any retry still queued is dropped so that it cannot start a second request
        // alongside this one.
        mHandler.removeCallbacksAndMessages(null);
        VtnApiGetVideoMetaDetails api=new VtnApiGetVideoMetaDetails(mContext) {
            @Override
            protected void onResult(JSONObject response) {
                // A dialog cancelled or re-created meanwhile is no longer added: nothing to start or close.
                if (!isAdded()) return;
                handleVideoMetaDetails(response);
                // Dismissing after handling closes the dialog even when the response held no
                // supported widget.
                dismiss();
            }

            @Override
            protected void onError() {
                // A failed fetch retries after 2000 ms with no limit on attempts, while the dialog
                // is still added.
                if (!isAdded()) return;
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchVideoMetaDetails();
                    }
                }, 2000);
            }
        };
        api.setVideoId(videoId).setBitrate(bitrate).fetch(apiUrl);
    }

    /**
     * Expects the page under a "response" key; each missing piece ends the method quietly, so a
     * malformed reply just closes the dialog. Every supported widget in the array is processed, so
     * two "VideoMeta" widgets start two downloads and two activity launches.
     */
    private void handleVideoMetaDetails(JSONObject result) {
        if (mContext == null) return;
        if (result == null) return;
        JSONObject jsonObject = result.optJSONObject("response");
        if (jsonObject == null) return;
        VtnPageData data = new VtnPageData(jsonObject);
        JSONArray widgets = data.getWidgets();
        if (widgets == null) return;
        for(int c=0; c<widgets.length(); c++) {
            JSONObject widgetJsonObject = widgets.optJSONObject(c);
            if(widgetJsonObject == null) continue;
            VtnWidget availWidget = new VtnWidget(widgetJsonObject);
            if(isWidgetSupported(availWidget) == false) continue;
            processVideoDownload(availWidget);
        }
    }

    /**
     * Only the type "VideoMeta" is accepted; any other type string returns false.
     */
    private boolean isWidgetSupported(VtnWidget widget) {
        if(widget == null) return false;
        String key = widget.getType();
        switch (key) {
            case "VideoMeta":
                return true;
        }
        return false;
    }

    private void processVideoDownload(VtnWidget widget) {
        VtnVideoMetaWidget mWidget = new VtnVideoMetaWidget(widget.getWidgetJSONObject());
        String videoId = mWidget.getVideoId();
        // An empty video id skips everything: no offline record, no download and no activity
        // launch.
        if("".equals(videoId)) return;
        // The record is added before the lookup so that getOfflineVideoNodeByVideoId can find it,
        // and the history ping reports "started" with 0.
        VtnDownloadUtils.addOfflineVideo(mContext, mWidget);
        VtnNodeOfflineVideo video = VtnDownloadUtils.getOfflineVideoNodeByVideoId(
                                            mContext, videoId
                                    );
        if(video != null) {
            VtnDownloadUtils.pingCanUpdateDownloadHistory(
                    mContext, video,
                    "started", 0
            );
        }
        // The widget decides HLS versus MP4; for MP4, a flag in VtnDownloadUtils chooses between
        // the service and DownloadManager.
        if(mWidget.isHlsDownloadType()) {
            downloadHls(mWidget);
        } else {
            try {
            if (VtnDownloadUtils.isMp4DwViaServiceEnabled()) {
                downloadMp4V2(mWidget);
            } else {
                downloadMp4(mWidget);
            }
            } catch(IllegalArgumentException e){

            }
        }
        // The offline video screen opens after every processed widget, whichever download path was
        // taken.
        Intent i= BaseOfflineVideoActivity.getVtnIntent(mContext);
        startActivity(i);
    }

    /**
     * Saves the file to the app's external files directory, in a folder named after the package
     * plus ".downloads"; for video id 42 the file is "ofx_42.data".
     */
    private void downloadMp4(VtnVideoMetaWidget mWidget) {
        // Create a download request
        String app_id = mContext.getPackageName();
        String dir_type = app_id +".downloads";
        String target_file_name="ofx_" + mWidget.getVideoId() + ".data";
        String videoLocation = VtnDownloadUtils.buildVideoSrcLocation(mWidget);

        VtnLog.trace("Download target: " + target_file_name);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(videoLocation))
                .setTitle(mWidget.getTitle())
                .setDescription("Downloading...")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                .setDestinationInExternalFilesDir(mContext, dir_type, target_file_name);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            request.setRequiresCharging(false);
        }

        request.setVisibleInDownloadsUi(false);
        request.setAllowedOverMetered(true).setAllowedOverRoaming(true);
        DownloadManager downloadManager= (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        long download_id = VtnDownloadUtils.getDownloadId(
                mContext, mWidget.getVideoId()
        );
        // A non-negative stored id means an earlier request exists for this video; it is removed
        // first so the same target is not fetched twice.
        if(download_id >= 0) {
            downloadManager.remove(download_id);
        }

        // The new DownloadManager id replaces the stored one, keyed by video id.
        download_id = downloadManager.enqueue(request);
        VtnDownloadUtils.updateDownloadId(
                mContext, mWidget.getVideoId(), download_id
        );

        // Progress is reset to 0 and the status is set to label 1, the same pair the two service
        // paths write.
        VtnDownloadUtils.updateDownloadPercent(
                mContext, mWidget.getVideoId(), 0
        );

        VtnDownloadUtils.updateDownloadStatus(
                mContext, mWidget.getVideoId(),
                VtnDownloadUtils.getStatusLabel(1)
        );
    }

    /**
     * Only the video id goes to the service; its offline record was added just before, in
     * processVideoDownload.
     */
    private void downloadHls(VtnVideoMetaWidget mWidget) {
        VtnBaseDownloadService.startDownloadForHls(mContext, mWidget.getVideoId());
        VtnDownloadUtils.updateDownloadPercent(
                mContext, mWidget.getVideoId(), 0
        );
        VtnDownloadUtils.updateDownloadStatus(
                mContext, mWidget.getVideoId(),
                VtnDownloadUtils.getStatusLabel(1)
        );
    }

    /**
     * Same as the HLS path but through the MP4 service; used when isMp4DwViaServiceEnabled returns
     * true.
     */
    private void downloadMp4V2(VtnVideoMetaWidget mWidget) {
        VtnBaseDownloadService.startDownloadForMp4(mContext, mWidget.getVideoId());
        VtnDownloadUtils.updateDownloadPercent(
                mContext, mWidget.getVideoId(), 0
        );
        VtnDownloadUtils.updateDownloadStatus(
                mContext, mWidget.getVideoId(),
                VtnDownloadUtils.getStatusLabel(1)
        );
    }

}
