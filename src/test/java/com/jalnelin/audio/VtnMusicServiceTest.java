package com.jalnelin.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class VtnMusicServiceTest {

    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Job 7: started with its play intent, the service plays the audio URL and posts its media notification; unplugging headphones pauses it. */
    @Test
    public void playsAnAudioUrlWithItsNotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent play = new Intent(VtnMusicService.ACTION_PLAY, Uri.parse(StubBackend.BASE + "/player/media/clip.mp4"))
                .putExtra(VtnMusicService.EXTRA_TITLE, "Harbour Radio");
        ServiceController<VtnMusicService> controller = Robolectric.buildService(VtnMusicService.class, play).create().startCommand(0, 1);
        VtnMusicService service = controller.get();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        assertNotNull(shadowOf(notifications).getNotification(VtnMusicService.NOTIFICATION_ID));
        assertTrue(service.getPlayer().getPlayWhenReady());
        await(() -> StubBackend.start().count("/player/media/clip.mp4") > 0);

        // Headphones unplugged while playing: AudioFocusPlayback pauses.
        context.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        await(() -> !service.getPlayer().getPlayWhenReady());
        assertEquals(1, shadowOf(notifications).size());
        controller.destroy();
    }
}
