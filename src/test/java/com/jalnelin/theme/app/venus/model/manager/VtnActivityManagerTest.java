package com.jalnelin.theme.app.venus.model.manager;

import static com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivityTest.await;
import static com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivityTest.routeTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.jalnelin.lib.preferences.VtnPreferences;

import backend.StubBackend;
import tv.nordaren.android.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class VtnActivityManagerTest {

    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    @Test
    public void homeRestartsItselfWhenTheUserChanges() throws Exception {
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
}
