/*
 * Opens the settings screen the way the app reaches it: a router built from route JSON yields a
 * start intent, and Robolectric builds whatever activity class that intent names. The test waits
 * for page data to label the primary button Clear, flips the notification switch and checks the
 * started intent's action. It then seeds one cached page entry and one plain setting before
 * tapping Clear, so it can show that only the cache entry goes. A second router opens the chat
 * route with the settings page as its context.
 */
package com.jalnelin.theme.app.venus.model.settings.fragment;

import static tv.nordaren.android.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.jalnelin.lib.preferences.VtnPreferences;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.StubBackend;

/** The settings page's notification switch opens the system's settings; clear cache drops the cached pages; the chat page opens. */
@RunWith(RobolectricTestRunner.class)
public class VtnSettingsFragmentTest {

    @Rule
    public final TestRule requestsAnswered = tv.nordaren.android.Await.answered();

    @Test
    public void notificationSwitchOpensSystemSettingsAndClearCacheDropsCachedData() throws Exception {
        StubBackend.start();
        // The route's intent name picks the screen, and api_url points its page request at the
        // stub's /page.
        VtnRouter router = new VtnRouter(new JSONObject().put("intent", "SETTINGS").put("api_url", StubBackend.BASE + "/page"));
        router.setRouteSourceUrl("/settings");
        Intent start = router.getIntentToLoad(RuntimeEnvironment.getApplication());
        // The class is loaded by name because the router, not the test, decides which activity
        // serves the route.
        Activity page = Robolectric.buildActivity(Class.forName(start.getComponent().getClassName())
                .asSubclass(Activity.class), start).setup().get();
        // The null check comes first because the button may not be inflated until the page answer
        // arrives.
        await(() -> page.findViewById(R.id.btn_action_primary) != null
                && "Clear".contentEquals(((TextView) page.findViewById(R.id.btn_action_primary)).getText()));

        Switch notifications = page.findViewById(R.id.notification_switch);
        assertEquals("Notifications", ((TextView) page.findViewById(R.id.label_notification)).getText().toString());
        // Flipping from the current state keeps the check valid whether the switch starts on or
        // off.
        notifications.setChecked(!notifications.isChecked());
        // getNextStartedActivity pops the recorded start, so each started intent is checked once.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(page).getNextStartedActivity().getAction());

        // A page answer the app cached, and a plain setting.
        VtnPreferences.putCacheString(page, "page_cache_/home", "{}");
        VtnPreferences.putString(page, "language", "nb");
        View clear = page.findViewById(R.id.btn_action_primary);
        // A down and then an up at the same point make one tap for the view's touch handling.
        clear.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        clear.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertNull(VtnPreferences.getString(page, "page_cache_/home", null));
        assertEquals("nb", VtnPreferences.getString(page, "language", null));
        // Advancing the main looper's clock by 2 s runs the delayed UI work that fills the alert
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Cache cleared successfully!", ((TextView) page.findViewById(R.id.form_alert_message)).getText().toString());

        // The chat page of the same menu opens too.
        router = new VtnRouter(new JSONObject().put("intent", "FRESH_CHAT_PAGE").put("api_url", StubBackend.BASE + "/page"));
        router.setRouteSourceUrl("/chat");
        start = router.getIntentToLoad(page);
        assertFalse(Robolectric.buildActivity(Class.forName(start.getComponent().getClassName())
                .asSubclass(Activity.class), start).setup().get().isFinishing());
    }
}
