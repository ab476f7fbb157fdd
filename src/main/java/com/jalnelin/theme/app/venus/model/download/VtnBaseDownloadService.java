/*
 * Runs video downloads in a started service: the static start methods send an intent with the
 * video id and HLS flag, onStartCommand spawns one worker thread per id not already running, and
 * download reads the offline record, fetches the MP4 or the playlists and segments into the
 * video's folder through fetch, then records path, 100 percent and success, or FAILED on an
 * IOException. The mRunning set is shared between the main thread and the workers, which is why it
 * is synchronized.
 */
package com.jalnelin.theme.app.venus.model.download;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.lib.VtnLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Downloads an offline video's file(s) into the app's own folder: an MP4 as &lt;videoId&gt;.mp4, an HLS
 * stream as its playlist (and the variant playlists it lists), each pointing at the local copies of
 * the segments it lists. Keeps the offline table's status and percent
 * current and tells the backend when the download completes.
 */
public class VtnBaseDownloadService extends Service {

    /**
     * Intent extra keys: start writes them and onStartCommand reads them, so both must use these
     * same constants.
     */
    private static final String EXTRA_VIDEO_ID = "video_id";
    private static final String EXTRA_IS_HLS = "is_hls";

    /**
     * Ids with a worker in progress; add returns false for an id already present, which drops a
     * duplicate start.
     */
    private final Set<String> mRunning = Collections.synchronizedSet(new HashSet<String>());

    public static void startDownloadForHls(Context context, String videoId) {
        start(context, videoId, true);
    }

    public static void startDownloadForMp4(Context context, String videoId) {
        start(context, videoId, false);
    }

    private static void start(Context context, String videoId, boolean isHls) {
        Intent intent = new Intent();
        // Addresses the service by a name built from the package, e.g. com.example gives
        // com.example.DownloadService, so the manifest must declare a service with exactly that
        // name.
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".DownloadService");
        intent.putExtra(EXTRA_VIDEO_ID, videoId);
        intent.putExtra(EXTRA_IS_HLS, isHls);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can be handed a null intent; that, or a missing id, returns before
        // any thread starts.
        final String videoId = intent != null ? intent.getStringExtra(EXTRA_VIDEO_ID) : null;
        final boolean isHls = intent != null && intent.getBooleanExtra(EXTRA_IS_HLS, false);
        if (videoId == null || !mRunning.add(videoId)) {
            return START_NOT_STICKY;
        }
        // The work is blocking network and file I/O, so it runs off the main thread; the thread
        // name carries the video id.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(getApplicationContext(), videoId, isHls);
                } finally {
                    // Removed in finally so a later start for this id can run even if download
                    // throws an unchecked exception.
                    mRunning.remove(videoId);
                }
            }
        }, "vtn-download-" + videoId).start();
        // Not sticky: a killed process is not restarted by the system; checkAndRetryVideoDownload
        // restarts records left unfinished.
        return START_NOT_STICKY;
    }

    /**
     * Runs one download to its end (on the calling thread).
     */
    static void download(Context context, String videoId, boolean isHls) {
        VtnNodeOfflineVideo video = VtnDownloadUtils.getOfflineVideoNodeByVideoId(context, videoId);
        // No record means the video was never queued or was deleted; nothing is written.
        if (video == null) return;
        String src = VtnDownloadUtils.buildVideoSrcLocation(video.getVtnVideoMetaWidget());
        File dir = VtnDownloadUtils.createParentDirs(context, videoId);
        VtnDownloadUtils.updateDownloadStatus(context, videoId, VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_RUNNING));
        try {
            File target;
            if (isHls) {
                target = new File(dir, "index.m3u8");
                // Each playlist is saved with its entries turned into the names of the local files
                // (numbered, so entries of one name from different folders stay apart; an entry
                // listed again is fetched once); a variant playlist it lists (after
                // #EXT-X-STREAM-INF) is saved the same way in its turn.
                List<String[]> playlists = new ArrayList<>();
                // The queue starts with the master playlist, saved as index.m3u8; variant
                // playlists are appended during the loop, so playlists.size() grows as it runs.
                playlists.add(new String[]{src, target.getName()});
                Map<String, String> names = new HashMap<>();
                for (int p = 0; p < playlists.size(); p++) {
                    String url = playlists.get(p)[0];
                    File saved = new File(dir, playlists.get(p)[1]);
                    // Only the master fetch reports percent; segment and variant fetches pass
                    // null. The text comes from fetch's returned bytes, which hold only about the
                    // first MiB of the body.
                    String playlist = new String(fetch(url, saved, p == 0 ? context : null, p == 0 ? videoId : null), "UTF-8");
                    StringBuilder local = new StringBuilder();
                    boolean variant = false;
                    for (String line : playlist.split("\n")) {
                        line = line.trim();
                        if (line.length() > 0 && !line.startsWith("#")) {
                            URL segment = new URL(new URL(url), line);
                            line = names.get(segment.toString());
                            if (line == null) {
                                // Prefixing the map's size keeps names apart: a first seg.ts
                                // becomes 0_seg.ts, and a later seg.ts from another folder becomes
                                // 1_seg.ts.
                                line = names.size() + "_" + new File(segment.getPath()).getName();
                                names.put(segment.toString(), line);
                                // A URI right after #EXT-X-STREAM-INF is a variant playlist,
                                // queued to be fetched and rewritten in its turn instead of being
                                // fetched as a segment.
                                if (variant) {
                                    playlists.add(new String[]{segment.toString(), line});
                                } else {
                                    fetch(segment.toString(), new File(dir, line), null, null);
                                }
                            }
                            // The flag covers only the next URI line.
                            variant = false;
                        } else if (line.startsWith("#EXT-X-STREAM-INF")) {
                            variant = true;
                        }
                        // Tags and blank lines are kept trimmed and URI lines become local names,
                        // so the saved playlist refers to files beside it.
                        local.append(line).append('\n');
                    }
                    // Overwrites the raw body fetch just wrote to the same file.
                    try (OutputStream out = new FileOutputStream(saved)) {
                        out.write(local.toString().getBytes("UTF-8"));
                    }
                }
            } else {
                target = new File(dir, videoId + ".mp4");
                fetch(src, target, context, videoId);
            }
            // Written only after every file is fetched; for HLS the recorded path is the master
            // index.m3u8.
            VtnDownloadUtils.updateLocalVideoPath(context, videoId, target.getAbsolutePath());
            VtnDownloadUtils.updateDownloadPercent(context, videoId, 100);
            VtnDownloadUtils.updateDownloadStatus(context, videoId, VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_SUCCESSFUL));
            // Only completion is reported to the backend; a failure is only stored locally as
            // FAILED.
            VtnDownloadUtils.pingCanUpdateDownloadHistory(context,
                    VtnDownloadUtils.getOfflineVideoNodeByVideoId(context, videoId), "completed", 100);
        } catch (IOException e) {
            VtnLog.trace("download failed: " + videoId + " " + e);
            VtnDownloadUtils.updateDownloadStatus(context, videoId, VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_FAILED));
        }
    }

    /**
     * Copies the URL's body into the file; with a video id, updates its percent as it goes.
     * Returns the bytes for small bodies (playlists), else an empty array.
     */
    private static byte[] fetch(String src, File target, Context context, String videoId) throws IOException {
        // 30 s connect and read timeouts turn a stalled server into an IOException that fails the
        // download.
        HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        // Any status but 200, such as 206 or a redirect left unfollowed, throws and fails the
        // whole download.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + connection.getResponseCode() + " for " + src);
        }
        // -1 when no length is sent; then no percent is written.
        long total = connection.getContentLengthLong();
        java.io.ByteArrayOutputStream small = new java.io.ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            int lastPercent = -1;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                // Copying stops after the buffer that reaches 1 MiB, so at most about 1 MiB plus
                // 64 KiB is kept.
                if (done < 1024 * 1024) small.write(buffer, 0, n);
                done += n;
                if (videoId != null && total > 0) {
                    // Capped at 99 so only download writes 100; e.g. 3,000,000 of 4,000,000 bytes
                    // gives 75.
                    int percent = (int) Math.min(99, done * 100 / total);
                    // Writes only when the whole percent changes, so at most about 100 table
                    // rewrites per file rather than one per buffer.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        VtnDownloadUtils.updateDownloadPercent(context, videoId, percent);
                    }
                }
            }
        } finally {
            connection.disconnect();
        }
        return small.toByteArray();
    }
}
