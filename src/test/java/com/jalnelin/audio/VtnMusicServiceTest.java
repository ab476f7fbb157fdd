/*
 * Robolectric test that drives VtnMusicService through a play intent, a becoming-noisy broadcast
 * and two media-button presses, checking the player's playWhenReady and the notification after
 * each step. Media buttons are injected by reflection: the helper reads the service's session
 * field and calls the framework MediaSession's dispatchMediaButton with a system RemoteUserInfo.
 */
package com.jalnelin.audio;

import static tv.nordaren.android.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.media.session.MediaSessionManager;

import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class VtnMusicServiceTest {

    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    /**
     * Reads the private field "session" by name, so renaming that field breaks this helper. Only
     * an ACTION_DOWN key event is sent. The RemoteUserInfo gives package "android" with pid and
     * uid 1000, Android's system uid, which is how the system's media-session service would appear
     * as the sender.
     */
    private static void mediaButton(VtnMusicService service, int keyCode) {
        MediaSessionCompat session = ReflectionHelpers.getField(service, "session");
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        ReflectionHelpers.callInstanceMethod(session.getMediaSession(), "dispatchMediaButton",
                ClassParameter.from(MediaSessionManager.RemoteUserInfo.class, new MediaSessionManager.RemoteUserInfo("android", 1000, 1000)),
                ClassParameter.from(Intent.class, button));
    }

    /** Started with its play intent, the service plays the audio URL and posts its media notification; unplugging headphones pauses it, media buttons play and pause it. */
    @Test
    public void playsAnAudioUrlWithItsNotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent play = new Intent(VtnMusicService.ACTION_PLAY, Uri.parse(StubBackend.BASE + "/player/media/clip.mp4"))
                .putExtra(VtnMusicService.EXTRA_TITLE, "Harbour Radio");
        // Runs onCreate, then onStartCommand with flags 0 and startId 1, delivering the play
        // intent.
        ServiceController<VtnMusicService> controller = Robolectric.buildService(VtnMusicService.class, play).create().startCommand(0, 1);
        VtnMusicService service = controller.get();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Checked right after startCommand with no wait, so the notification must already be
        // posted by the time onStartCommand returns.
        assertNotNull(shadowOf(notifications).getNotification(VtnMusicService.NOTIFICATION_ID));
        assertTrue(service.getPlayer().getPlayWhenReady());
        // Waits until the player has actually requested the clip from the backend.
        await(() -> StubBackend.start().count("/player/media/clip.mp4") > 0);

        // Headphones unplugged while playing: AudioFocusPlayback pauses.
        context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        await(() -> !service.getPlayer().getPlayWhenReady());
        // The notification stays posted while paused: there is still exactly one.
        assertEquals(1, shadowOf(notifications).size());

        // Media buttons (a headset's play, then pause) reach the service's active session as the
        // system's media-session service delivers them (Robolectric's sessions have no system binder).
        mediaButton(service, KeyEvent.KEYCODE_MEDIA_PLAY);
        await(() -> service.getPlayer().getPlayWhenReady());
        mediaButton(service, KeyEvent.KEYCODE_MEDIA_PAUSE);
        await(() -> !service.getPlayer().getPlayWhenReady());
        // Runs onDestroy so the service's player and session do not carry into later tests.
        controller.destroy();
    }
}
