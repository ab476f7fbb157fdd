package com.jalnelin.theme.app.venus.model.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.cast.MediaInfo;
import com.jalnelin.theme.app.venus.activity.BaseCastExpandedControlsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.nordaren.android.CastExpandedControlsActivity;

/**
 * The Google Cast path as far as it runs here: the Cast framework is a stand-in with no device and
 * no session, so a session start asks for the media, and the load stops at "not connected".
 */
@RunWith(RobolectricTestRunner.class)
public class VtnCastHandlerTest {

    @Test
    public void sessionStartAsksForMediaWhichIsNotLoadedWithoutASession() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] requested = {0};
        VtnCastHandler handler = new VtnCastHandler(activity) {
            @Override
            protected void requestVtnCastMediaForPlayback() {
                requested[0]++;
                MediaInfo media = new MediaInfo.Builder("http://localhost:8089/media/video-1.mp4")
                        .setContentType("video/mp4").setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).build();
                assertFalse(onVtnCastMediaReady(media, 30));
            }
        };
        handler.onCreate();
        handler.onResume();
        handler.onVtnCastSessionStarted();
        assertEquals(1, requested[0]);
        assertFalse(handler.isConnected());
        // no session, so the expanded controls were not opened
        assertNull(shadowOf(activity).getNextStartedActivity());
        handler.onPause();

        // where a loaded session goes: the app's expanded controls activity
        Intent controls = BaseCastExpandedControlsActivity.getVtnIntent(activity);
        assertEquals(CastExpandedControlsActivity.class.getName(), controls.getComponent().getClassName());
        Robolectric.buildActivity(CastExpandedControlsActivity.class, controls).setup();
    }
}
