/*
 * Robolectric tests of offline video downloads against a stub backend that is started once for the
 * class. The first test runs the whole flow: start the download, run DownloadService, list the
 * video on the downloads page, play the local file, and delete it. The other tests check the
 * status labels and retry rules, the rewriting of HLS playlists, a failed copy after a system
 * download completes, and the download dialog closed early. Tests read the stub's shared request
 * log through StubBackend.start(). Offline records are looked up by video id, and each test uses
 * its own ids.
 */
package com.jalnelin.theme.app.venus.model.download;

import static tv.nordaren.android.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;

import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.base.v2.model.widget.data.video.VtnVideoMetaWidget;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.StubBackend;
import tv.nordaren.android.DownloadService;
import tv.nordaren.android.OfflineVideoPageActivity;
import tv.nordaren.android.OfflineVideoPlayerActivity;

/** Download, list on the downloads page, play offline, delete; and the status rules the detail pages read. */
@RunWith(RobolectricTestRunner.class)
public class VtnDownloadUtilsTest {

    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    @Rule
    public final TestRule requestsAnswered = tv.nordaren.android.Await.answered();

    @Test
    public void downloadIsStoredOfflineReportedAndDeleted() {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // What the detail page's download button does once a bitrate is picked.
        VtnDownloadUtils.triggerVideoDownload(activity, StubBackend.BASE + "/video/meta", "102", "720");
        // Triggering the download opens the downloads page; the test waits until the shadow
        // application records a started activity.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The intent is kept so the downloads page can be built from it later.
        Intent downloads = shadowOf(app).getNextStartedActivity();
        assertEquals(OfflineVideoPageActivity.class.getName(), downloads.getComponent().getClassName());
        // The backend must first receive a history update with status=started for video 102.
        await(() -> StubBackend.start().log().stream().anyMatch(l ->
                l.startsWith("/download/history/update") && l.contains("status=started") && l.contains("video_id=102")));

        // Other services (the player's cast service) may have been started before it.
        Intent started = shadowOf(app).getNextStartedService();
        // Recorded services come out in start order, so entries are skipped until the one whose
        // class name ends in ".DownloadService".
        while (started != null && !started.getComponent().getClassName().endsWith(".DownloadService")) {
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(app.getPackageName() + ".DownloadService", started.getComponent().getClassName());
        // Robolectric only records started services, so the test builds DownloadService from the
        // recorded intent and calls startCommand(flags 0, startId 1) to run the download.
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);

        // The download runs asynchronously, so the test polls until the offline record reports
        // COMPLETED.
        await(() -> "COMPLETED".equals(VtnDownloadUtils.getOfflineVideoNodeByVideoId(app, "102").getStatus()));
        VtnNodeOfflineVideo video = VtnDownloadUtils.getOfflineVideoNodeByVideoId(app, "102");
        // The stub logs the path and its query map; this line shows the picked bitrate 720 was
        // sent with the media request.
        assertTrue(StubBackend.start().log().contains("/media/102.mp4 {bitrate=720}"));
        assertEquals(100, video.getDownloadPercent());
        await(() -> StubBackend.start().log().stream().anyMatch(l ->
                l.startsWith("/download/history/update") && l.contains("status=completed") && l.contains("video_id=102")));

        // The downloads page lists it; a tap plays the local file offline.
        OfflineVideoPageActivity page = Robolectric.buildActivity(OfflineVideoPageActivity.class, downloads).setup().get();
        ListView list = page.findViewById(R.id.listview);
        assertEquals(1, list.getCount());
        // The page needs a layout pass before its height is measured; the list must then be taller
        // than 480.
        tv.nordaren.android.StartApp.layOut(page);
        assertTrue(list.getHeight() > 480);
        // The row is built from the adapter directly, and the same row object is used later for
        // the delete tap.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(0, null, list);
        row.performClick();
        // Tapping the row starts the player activity, with the video id passed as the "video_id"
        // extra.
        Intent play = shadowOf(page).getNextStartedActivity();
        assertEquals("102", play.getStringExtra("video_id"));
        org.robolectric.android.controller.ActivityController<OfflineVideoPlayerActivity> screen =
                Robolectric.buildActivity(OfflineVideoPlayerActivity.class, play).setup();
        OfflineVideoPlayerActivity player = screen.get();
        // The PlayerView is found by walking the decor view tree with findPlayerView.
        Player exo = findPlayerView(player.getWindow().getDecorView()).getPlayer();
        // The media item must point at the local file, not at a backend URL.
        assertEquals(Uri.fromFile(new File(video.getLocalVideoPath())), exo.getCurrentMediaItem().localConfiguration.uri);
        await(exo::isPlaying);

        // Delete, confirmed in the dialog: gone from the page and the disk, and from the backend's history.
        row.getChildAt(1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirmation before the list and the
        // disk are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getCount());
        assertNull(VtnDownloadUtils.getOfflineVideoNodeByVideoId(app, "102"));
        assertFalse(new File(video.getLocalVideoPath()).exists());
        await(() -> StubBackend.start().log().stream().anyMatch(l ->
                l.startsWith("/download/history/delete") && l.contains("video_id=102")));
        // Closed, as a user leaving it: left open, its player played on into the next test.
        screen.pause().stop().destroy();
    }

    @Test
    public void statusLabelsAndRetryOnlyTouchUnfinishedDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // DownloadManager status codes map to the labels the offline records store.
        assertEquals("COMPLETED", VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_SUCCESSFUL));
        assertEquals("FAILED", VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_FAILED));
        // Two records, 103 and 104, are added as mp4 VideoMeta widgets; only 103 is then marked
        // finished.
        for (String id : new String[]{"103", "104"}) {
            JSONObject data = new JSONObject().put("video_id", id).put("download_type", "mp4");
            VtnDownloadUtils.addOfflineVideo(app, new VtnVideoMetaWidget(new JSONObject().put("type", "VideoMeta").put("data", data)));
        }
        VtnDownloadUtils.updateDownloadStatus(app, "103", VtnDownloadUtils.getStatusLabel(DownloadManager.STATUS_SUCCESSFUL));
        // Marking a download finished keeps it in the list: both records remain.
        assertEquals(2, VtnDownloadUtils.getOfflineVideoList(app).size());

        // Only the unfinished download (104) is started again.
        VtnDownloadUtils.checkAndRetryVideoDownload(app, null);
        // Retry starts a service for each unfinished record, so exactly one intent for 104 is
        // expected and nothing after it.
        Intent retried = shadowOf(app).getNextStartedService();
        assertNotNull(retried);
        assertEquals("104", retried.getStringExtra("video_id"));
        assertNull(shadowOf(app).getNextStartedService());
        // After the retry, 104 holds no system download id, which shows as a value below zero.
        assertTrue(VtnDownloadUtils.getDownloadId(app, "104") < 0);
    }

    @Test
    public void hlsDownloadPointsItsPlaylistsAtTheLocalFiles() throws Exception {
        // The stub's stream: a master playlist listing two variant playlists of four segments each.
        Application app = RuntimeEnvironment.getApplication();
        JSONObject data = new JSONObject().put("video_id", "105").put("download_type", "hls")
                .put("src", StubBackend.BASE + "/player/media/hls/master.m3u8");
        VtnDownloadUtils.addOfflineVideo(app, new VtnVideoMetaWidget(new JSONObject().put("type", "VideoMeta").put("data", data)));
        VtnBaseDownloadService.download(app, "105", true);
        // The record's local path is the saved master playlist; every entry is resolved against
        // its directory.
        File index = new File(VtnDownloadUtils.getOfflineVideoNodeByVideoId(app, "105").getLocalVideoPath());
        // Every entry of the saved playlists, and of the variants they list, is a local file.
        List<File> playlists = new ArrayList<>(List.of(index));
        Set<String> segments = new HashSet<>();
        // The list grows while it is read: each variant playlist found is appended and scanned
        // later, so master and variants are all checked.
        for (int i = 0; i < playlists.size(); i++) {
            for (String line : Files.readAllLines(playlists.get(i).toPath())) {
                if (line.isEmpty() || line.startsWith("#")) continue;
                File entry = new File(index.getParentFile(), line);
                assertTrue(line, entry.isFile());
                if (line.endsWith(".m3u8")) playlists.add(entry); else segments.add(line);
            }
        }
        // Three playlists: the master plus its two variants.
        assertEquals(3, playlists.size());
        // Each segment is one file, however often its playlist lists it.
        assertEquals(8, segments.size());
        // The folder holds exactly 3 playlists plus 8 segments, so 11 files and nothing else.
        assertEquals(11, index.getParentFile().list().length);
    }

    @Test
    public void failedCopyOfAFinishedDownloadKeepsTheEarlierFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject data = new JSONObject().put("video_id", "106");
        VtnDownloadUtils.addOfflineVideo(app, new VtnVideoMetaWidget(new JSONObject().put("type", "VideoMeta").put("data", data)));
        // A 3-byte file stands for the copy from an earlier finished download.
        File earlier = File.createTempFile("earlier", ".mp4");
        Files.write(earlier.toPath(), new byte[]{1, 2, 3});
        VtnDownloadUtils.updateLocalVideoPath(app, "106", earlier.getAbsolutePath());
        // The system's download finished, but its file is gone when the receiver copies it.
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The destination file in the cache directory is never created, so the copy has nothing to
        // read.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(StubBackend.BASE + "/media/106.mp4"))
                .setDestinationUri(Uri.fromFile(new File(app.getCacheDir(), "gone.mp4")));
        long id = manager.enqueue(request);
        // The shadow marks the request successful although no file exists.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Linking the system download id to video 106 lets the receiver find the record.
        VtnDownloadUtils.updateDownloadId(app, "106", id);
        // The receiver is called directly with the completion broadcast for this id.
        new tv.nordaren.android.OnDownloadBroadcastReceiver().onReceive(app,
                new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // The receiver's work finishes asynchronously, so the test waits until the status leaves
        // PENDING.
        await(() -> !"PENDING".equals(VtnDownloadUtils.getOfflineVideoNodeByVideoId(app, "106").getStatus()));
        assertEquals("FAILED", VtnDownloadUtils.getOfflineVideoNodeByVideoId(app, "106").getStatus());
        assertEquals(earlier.getAbsolutePath(), VtnDownloadUtils.getOfflineVideoNodeByVideoId(app, "106").getLocalVideoPath());
        assertTrue(earlier.exists());
        // The video's download directory stays empty, so no partial copy is left behind.
        assertEquals(0, VtnDownloadUtils.createParentDirs(app, "106").list().length);
    }

    @Test
    public void downloadDialogClosedBeforeTheMetaArrivesStartsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VtnDownloadVideoFragment dialog = VtnDownloadVideoFragment.newInstance(StubBackend.BASE + "/video/meta", "103", "720");
        dialog.showNow(activity.getSupportFragmentManager(), "vtn_download_video");
        // The user closes the loader while the meta request is on its way.
        dialog.dismissNow();
        // The meta request still reaches the stub; the test waits for it, then lets its reply
        // arrive.
        await(() -> StubBackend.start().log().stream().anyMatch(l -> l.startsWith("/video/meta") && l.contains("video_id=103")));
        // Twenty rounds of 50 ms of looper time plus 20 ms of real sleep let a reply from another
        // thread be posted and handled.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // No downloads page was opened and no offline record was made for 103.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(VtnDownloadUtils.getOfflineVideoNodeByVideoId(app, "103"));
    }

    @Test
    public void downloadDialogClosedWhileOfflineStopsRetrying() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so that it can be restored.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // No active network makes the app see the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            VtnDownloadVideoFragment dialog = VtnDownloadVideoFragment.newInstance(StubBackend.BASE + "/video/meta", "104", "720");
            dialog.showNow(activity.getSupportFragmentManager(), "vtn_download_video");
            dialog.dismissNow();
            // The network returns after the dialog is gone, so a retry still pending would now
            // fire.
            shadowOf(connectivity).setActiveNetworkInfo(online);
            // Sixty rounds of 100 ms of looper time give any scheduled retry six seconds to run.
            for (int i = 0; i < 60; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // No meta request for 104 may reach the stub at all.
            assertFalse(StubBackend.start().log().stream().anyMatch(l -> l.startsWith("/video/meta") && l.contains("video_id=104")));
        } finally {
            // Restored again in finally, so a failed assertion doesn't leave later tests offline.
            shadowOf(connectivity).setActiveNetworkInfo(online);
        }
    }

    /**
     * Depth-first search of the view tree for the first PlayerView; returns null when there is
     * none.
     */
    private static PlayerView findPlayerView(View view) {
        if (view instanceof PlayerView) return (PlayerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            PlayerView found = findPlayerView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
