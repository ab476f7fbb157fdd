/*
 * Looks up a downloaded video by the "video_id" extra and builds a black full-screen layout in
 * code, with the media3 PlayerView filling it and a white subtitle TextView pinned bottom-centre.
 * The stored file goes to an anonymous VtnOfflineMp4ExoplayerV2, whose OnSubtitleText override
 * writes each piece of text into that TextView. mPlayer lives from onCreate to onDestroy, and the
 * activity lifecycle drives pausing and release.
 */
package com.jalnelin.theme.app.venus.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.ui.PlayerView;

import com.jalnelin.base.v2.model.node.offline.VtnNodeOfflineVideo;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.download.VtnDownloadUtils;
import com.jalnelin.theme.app.venus.model.offline.player.VtnAbsOfflineMediaPlayer;
import com.jalnelin.theme.app.venus.model.offline.player.VtnOfflineMp4ExoplayerV2;

import java.io.File;

/**
 * Plays a downloaded video (extra "video_id") from its local file with VtnOfflineMp4ExoplayerV2,
 * subtitles shown under the picture; closes with a toast when the video is not stored.
 */
public class BaseOfflineVideoPlayerActivity extends AppCompatActivity {

    /**
     * The class name is the package name, a dot, and the vtn_offline_video_player_activity_name
     * string. The activity is launched without animation.
     */
    public static Intent getVtnIntent(final Context context) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.setClassName(context.getPackageName(),
                context.getPackageName() + "." +
                        context.getString(R.string.vtn_offline_video_player_activity_name));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        return intent;
    }

    /**
     * Assigned only after the video check passes.
     */
    private VtnAbsOfflineMediaPlayer mPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoId = getIntent().getStringExtra("video_id");
        VtnNodeOfflineVideo video = VtnDownloadUtils.getOfflineVideoNodeByVideoId(this, videoId);
        // A missing node and a node whose file no longer exists at its local path both end here,
        // so playback never starts on an absent path; finish() plus return leaves mPlayer null.
        if (video == null || !new File(video.getLocalVideoPath()).exists()) {
            Toast.makeText(this, "Not available", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The layout is built without XML: PlayerView is added first at full size, then the
        // subtitle, so the subtitle draws on top of the picture.
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        VideoView videoView = new VideoView(this);
        PlayerView playerView = new PlayerView(this);
        final TextView subtitle = new TextView(this);
        subtitle.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams bottom = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        root.addView(playerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(subtitle, bottom);
        setContentView(root);

        // The anonymous subclass captures the final subtitle view; the player delivers text
        // through OnSubtitleText.
        mPlayer = new VtnOfflineMp4ExoplayerV2(this, videoView, playerView) {
            @Override
            public void OnSubtitleText(String text) {
                subtitle.setText(text);
            }
        };
        // The node is set first, then the file URI built from the same local path checked above,
        // then playback starts.
        mPlayer.setupVideoOfflineNodeObject(video);
        mPlayer.setVideoURI(Uri.fromFile(new File(video.getLocalVideoPath())));
        mPlayer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mPlayer != null) mPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy(), and skipped when onCreate bailed out before creating
        // the player.
        if (mPlayer != null) mPlayer.onDestroy();
        super.onDestroy();
    }
}
