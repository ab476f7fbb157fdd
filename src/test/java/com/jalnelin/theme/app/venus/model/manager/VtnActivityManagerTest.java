package com.jalnelin.theme.app.venus.model.manager;

import static com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivityTest.await;
import static com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivityTest.routeTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.jalnelin.lib.preferences.VtnPreferences;

import java.time.Duration;

import backend.StubBackend;
import tv.nordaren.android.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class VtnActivityManagerTest {

    @Test
    public void homeRestartsItselfWhenTheUserChanges() throws Exception {
        StubBackend.start();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, routeTo("HOME", "/home")).setup();
        HomeActivity home = controller.get();
        assertTrue(await(() -> home.getPageData() != null, 20000));

        // Same user, within page_invalidation (600 s in the base config): a return to home keeps it.
        controller.pause().resume();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());

        // Signing in changes the user the page was built for.
        VtnPreferences.putInt(home, "vtn_auth", 1);
        controller.pause().resume();
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());
    }

    // Instrumented, the manager's System.currentTimeMillis reads Robolectric's clock, which idleFor
    // advances. This runs in a sandbox of its own, which starts no backend (a second one can't bind the port).
    @Test
    @Config(instrumentedPackages = "com.jalnelin.theme.app.venus.model.manager")
    public void homeRestartsItselfWhenPageInvalidationHasPassed() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, routeTo("HOME", "/home")).setup().get();

        // The manager checks every 15 s; page_invalidation is 600 s (the base config and the default).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(570));
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
