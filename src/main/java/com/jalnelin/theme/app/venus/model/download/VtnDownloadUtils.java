/*
 * Keeps the offline table as one JSON array string in a private SharedPreferences file, one object
 * per video keyed by video_id; each read parses the whole string and each change rewrites it with
 * commit. The synchronized static methods lock on the class, so a read-modify-write from a
 * download thread cannot interleave with another. Around the table it holds dialogs, status
 * labels, storage and DownloadManager checks, the restart of unfinished downloads through
 * VtnBaseDownloadService, and the backend ping.
 */
package com.jalnelin.theme.app.venus.model.download;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.StatFs;

import androidx.fragment.app.FragmentActivity;

import com.jalnelin.base.v2.api.download.VtnApiUpdateDownloadHistory;
import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.base.v2.model.node.resolution.VtnNodeResolution;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoMetaWidget;
import com.jalnelin.lib.VtnLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The offline video table (kept as JSON in the app's preferences) and the download steps around it:
 * prompts, bitrate choice, status labels, DownloadManager / download service bookkeeping.
 */
public class VtnDownloadUtils {

    private static final String PREF_NAME = "vtn_offline_videos";
    private static final String KEY_LIST = "offline_video_list";

    /**
     * Callback of getBitrateDialog, handed the chosen resolution's value.
     */
    public interface VtnBitrateSelector {
        void onBitrateSelected(String bitrate);
    }

    /**
     * The DownloadManager status codes as the offline table stores them; the successful state
     * reads "COMPLETED", the text the detail renders compare with.
     */
    public static String getStatusLabel(int status) {
        // Any code not listed here gives UNKNOWN.
        switch (status) {
            case DownloadManager.STATUS_PENDING:
                return "PENDING";
            case DownloadManager.STATUS_RUNNING:
                return "RUNNING";
            case DownloadManager.STATUS_PAUSED:
                return "PAUSED";
            case DownloadManager.STATUS_SUCCESSFUL:
                return "COMPLETED";
            case DownloadManager.STATUS_FAILED:
                return "FAILED";
        }
        return "UNKNOWN";
    }

    /**
     * MP4 files are fetched by the app's download service (as HLS always is) rather than the
     * system DownloadManager.
     */
    public static boolean isMp4DwViaServiceEnabled() {
        // While this returns true, checkAndRetryVideoDownload restarts unfinished MP4 records
        // through the service too.
        return true;
    }

    // ---- the offline table ----

    private static SharedPreferences prefs(Context context) {
        // Uses the application context, so the same prefs file is opened whatever context is
        // passed.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static synchronized JSONArray readList(Context context) {
        try {
            // A missing key gives an empty array; a corrupt string is treated as empty too, so the
            // next write replaces the whole table.
            return new JSONArray(prefs(context).getString(KEY_LIST, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static synchronized void writeList(Context context, JSONArray list) {
        // commit writes synchronously, so the new table is stored before the method returns.
        prefs(context).edit().putString(KEY_LIST, list.toString()).commit();
    }

    /**
     * Linear scan; the first match wins. String.valueOf turns a null id into the text null,
     * matched only by a record holding that text.
     */
    private static int indexOf(JSONArray list, String videoId) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject obj = list.optJSONObject(i);
            if (obj != null && String.valueOf(videoId).equals(obj.optString("video_id"))) return i;
        }
        return -1;
    }

    /**
     * Does nothing when the id has no record, e.g. when deleteOfflineVideo has removed it while a
     * download thread still updates the percent.
     */
    private static synchronized void updateField(Context context, String videoId, String key, Object value) {
        JSONArray list = readList(context);
        int pos = indexOf(list, videoId);
        if (pos < 0) return;
        try {
            // Changes the parsed copy, then the whole array is written back.
            list.optJSONObject(pos).put(key, value);
        } catch (JSONException e) {
            return;
        }
        writeList(context, list);
    }

    public static List<VtnNodeOfflineVideo> getOfflineVideoList(Context context) {
        List<VtnNodeOfflineVideo> videos = new ArrayList<>();
        JSONArray list = readList(context);
        for (int i = 0; i < list.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, and that null is passed
            // to VtnNodeOfflineVideo.
            videos.add(new VtnNodeOfflineVideo(list.optJSONObject(i)));
        }
        return videos;
    }

    public static VtnNodeOfflineVideo getOfflineVideoNodeByVideoId(Context context, String videoId) {
        JSONArray list = readList(context);
        int pos = indexOf(list, videoId);
        return pos < 0 ? null : new VtnNodeOfflineVideo(list.optJSONObject(pos));
    }

    /**
     * Returns the first record with that id; searching for -1 matches the first record still
     * holding the initial -1.
     */
    public static VtnNodeOfflineVideo searchDownloadId(Context context, long downloadId) {
        for (VtnNodeOfflineVideo video : getOfflineVideoList(context)) {
            if (video.getDownloadId() == downloadId) return video;
        }
        return null;
    }

    /**
     * Adds (or replaces) the record of the widget's video, with status PENDING and no file yet.
     */
    public static synchronized void addOfflineVideo(Context context, VtnVideoMetaWidget widget) {
        JSONArray list = readList(context);
        JSONObject obj = new JSONObject();
        try {
            obj.put("video_id", widget.getVideoId());
            obj.put("status", getStatusLabel(DownloadManager.STATUS_PENDING));
            // -1 marks no DownloadManager request yet; percent starts at 0 and the path empty.
            obj.put("download_id", -1);
            obj.put("download_percent", 0);
            obj.put("local_video_path", "");
            obj.put("is_hls_media", widget.isHlsDownloadType());
            obj.put("video_meta", widget.getWidgetJSONObject());
            JSONArray subtitles = widget.getData().optJSONArray("subtitles");
            obj.put("subtitles", subtitles != null ? subtitles : new JSONArray());
        } catch (JSONException e) {
            return;
        }
        int pos = indexOf(list, widget.getVideoId());
        // Replacing in place keeps the list order and resets the record, so re-adding a finished
        // video sets it back to PENDING at 0 percent.
        if (pos >= 0) {
            try {
                list.put(pos, obj);
            } catch (JSONException e) {
                return;
            }
        } else {
            list.put(obj);
        }
        writeList(context, list);
    }

    /**
     * Removes the record, its files and any DownloadManager request for it.
     */
    public static synchronized void deleteOfflineVideo(Context context, String videoId) {
        JSONArray list = readList(context);
        int pos = indexOf(list, videoId);
        if (pos < 0) return;
        VtnNodeOfflineVideo video = new VtnNodeOfflineVideo(list.optJSONObject(pos));
        // The record is removed and saved before any file is deleted, so a running download's
        // later updates find no record and are dropped.
        list.remove(pos);
        writeList(context, list);
        // Only positive ids are DownloadManager requests; the initial -1 skips this.
        if (video.getDownloadId() > 0) {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            if (dm != null) dm.remove(video.getDownloadId());
        }
        // Removes the folder createParentDirs makes, then separately the recorded path, which may
        // lie outside that folder.
        deleteRecursive(new File(context.getFilesDir(), "offline/" + videoId));
        if (video.getLocalVideoPath().length() > 0) new File(video.getLocalVideoPath()).delete();
    }

    private static void deleteRecursive(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion;
        // children go first because File.delete fails on a non-empty directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursive(child);
        }
        file.delete();
    }

    public static long getDownloadId(Context context, String videoId) {
        VtnNodeOfflineVideo video = getOfflineVideoNodeByVideoId(context, videoId);
        // -1 both when there is no record and when no request was assigned.
        return video == null ? -1 : video.getDownloadId();
    }

    public static void updateDownloadId(Context context, String videoId, long downloadId) {
        updateField(context, videoId, "download_id", downloadId);
    }

    /**
     * fetch calls this at most once per whole percent, and each call re-reads and rewrites the
     * whole table.
     */
    public static void updateDownloadPercent(Context context, String videoId, int percent) {
        updateField(context, videoId, "download_percent", percent);
    }

    public static void updateDownloadStatus(Context context, String videoId, String status) {
        updateField(context, videoId, "status", status);
    }

    public static void updateLocalVideoPath(Context context, String videoId, String path) {
        updateField(context, videoId, "local_video_path", path);
    }

    /**
     * The app's own folder for the video's files (created if missing).
     */
    public static File createParentDirs(Context context, String videoId) {
        File dir = new File(context.getFilesDir(), "offline/" + videoId);
        // The mkdirs result is ignored; if the folder can't be made, the first file write in
        // download throws and the record becomes FAILED.
        dir.mkdirs();
        return dir;
    }

    public static String buildVideoSrcLocation(VtnVideoMetaWidget widget) {
        // An absent src gives no usable URL, so new URL in fetch throws MalformedURLException, an
        // IOException, and the download is marked FAILED.
        return widget.getData().optString("src", "");
    }

    /**
     * True while DownloadManager still works on the request (pending, running or paused).
     */
    public static boolean isActiveDownloadId(Context context, long downloadId) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Ids of 0 or below, including the -1 of a record without a request, never query
        // DownloadManager.
        if (dm == null || downloadId <= 0) return false;
        Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) return false;
        boolean active = false;
        // No row means DownloadManager no longer knows the request, e.g. after remove, which
        // counts as inactive.
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            active = status == DownloadManager.STATUS_PENDING
                    || status == DownloadManager.STATUS_RUNNING
                    || status == DownloadManager.STATUS_PAUSED;
        }
        cursor.close();
        return active;
    }

    /**
     * Free bytes where the downloads are stored.
     */
    public static long getAvailableStorageBytes(Context context) {
        File dir = context.getFilesDir();
        // Falls back to the data partition when getFilesDir gives null.
        if (dir == null) dir = Environment.getDataDirectory();
        StatFs stat = new StatFs(dir.getPath());
        // Counts only the bytes available to the app, not all free blocks.
        return stat.getAvailableBytes();
    }

    /**
     * Restarts, through the download service, the service downloads that neither completed nor
     * failed: of the given video, or of every video when videoId is null.
     */
    public static void checkAndRetryVideoDownload(Context context, String videoId) {
        for (VtnNodeOfflineVideo video : getOfflineVideoList(context)) {
            // A non-null id limits the pass to that one video; null passes every record.
            if (videoId != null && !videoId.equals(video.getVideoId())) continue;
            String status = video.getStatus();
            if (getStatusLabel(DownloadManager.STATUS_SUCCESSFUL).equals(status)
                    || getStatusLabel(DownloadManager.STATUS_FAILED).equals(status)) continue;
            // PENDING, RUNNING, PAUSED and UNKNOWN records restart; one left RUNNING by a killed
            // process starts over, since download fetches every file again.
            if (video.isHlsMedia()) {
                // If a worker for this id is still running in the service, its mRunning set drops
                // this repeated start.
                VtnBaseDownloadService.startDownloadForHls(context, video.getVideoId());
            } else if (isMp4DwViaServiceEnabled()) {
                VtnBaseDownloadService.startDownloadForMp4(context, video.getVideoId());
            }
        }
    }

    /**
     * Tells the backend (the VideoMeta widget's update URL) the download's status and percent.
     */
    public static void pingCanUpdateDownloadHistory(Context context, VtnNodeOfflineVideo video, String status, int percent) {
        // A null record sends nothing, e.g. when the video was deleted before completion.
        if (video == null) return;
        // Result and error are both ignored, so a failed ping changes nothing locally.
        new VtnApiUpdateDownloadHistory(context) {
            @Override
            protected void onResult(JSONObject response) {
            }

            @Override
            protected void onError() {
            }
        }.setVideoId(video.getVideoId())
                .setStatus(status)
                .setPercentageOfDownload(percent)
                .fetch(video.getVtnVideoMetaWidget().canUpdateDownloadHistory().getDataURL());
    }

    public static void promptDialog(Context context, String title, String message, Runnable onYes) {
        // The button captions default to OK and CANCEL.
        promptDialog(context, title, message, onYes, "OK", "CANCEL");
    }

    /**
     * context must be an activity context; an AlertDialog cannot be shown from the application
     * context.
     */
    public static void promptDialog(Context context, String title, String message, final Runnable onYes, String yes, String no) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only dismisses; a null onYes makes OK only close the dialog too.
                        if (onYes != null) onYes.run();
                    }
                })
                .setNegativeButton(no, null)
                .show();
    }

    /**
     * Lets the user pick one of the video's resolutions (its value is the bitrate handed on); with
     * no resolutions the download starts at the default ("").
     */
    public static void getBitrateDialog(Context context, List<VtnNodeResolution> resolutions,
                                        final VtnBitrateSelector selector, boolean showAutoDownloadCheckBox) {
        // Null entries are dropped so that the labels and the click index stay aligned with items.
        final List<VtnNodeResolution> items = new ArrayList<>();
        if (resolutions != null) {
            for (VtnNodeResolution resolution : resolutions) {
                if (resolution != null) items.add(resolution);
            }
        }
        // This happens within this call, so the selector fires before getBitrateDialog returns and
        // no dialog is shown.
        if (items.isEmpty()) {
            selector.onBitrateSelected("");
            return;
        }
        String[] labels = new String[items.size()];
        for (int i = 0; i < items.size(); i++) labels[i] = items.get(i).getLabel();
        new AlertDialog.Builder(context)
                .setTitle("Download quality")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's index into labels and so into items; tapping
                        // the second label hands on items.get(1).getValue().
                        selector.onBitrateSelected(items.get(which).getValue());
                    }
                })
                .setNegativeButton("CANCEL", null)
                .show();
    }

    /**
     * Opens the download dialog, which fetches the video meta and starts the download.
     */
    public static void triggerVideoDownload(Context context, String apiUrl, String videoId, String bitrate) {
        // Only a FragmentActivity can host the dialog fragment, so any other context is logged and
        // the request dropped.
        if (!(context instanceof FragmentActivity)) {
            VtnLog.trace("download needs an activity: " + context);
            return;
        }
        VtnDownloadVideoFragment.newInstance(apiUrl, videoId, bitrate)
                .show(((FragmentActivity) context).getSupportFragmentManager(), "vtn_download_video");
    }
}
