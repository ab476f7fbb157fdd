/*
 * Drives the auth screen opened on the AUTH_CALLOUT route and checks that each callout button
 * starts the page or route it names. Each check reads the LOAD_PAGE and source_url extras of the
 * started intent. The first test uses the screen as built and finds the layout_auth_callout_l1
 * layout. The other two use CalloutL2AuthActivity, whose resources report vtn_use_auth_callout_l2
 * as true, and expect the layout_auth_callout_l2 layout to be the one shown. After each tap the
 * test polls the activity's shadow for the next started intent, so intents are checked one per
 * tap, in the order they were started.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.launch;

import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.open;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.route;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.shows;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.tap;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.nordaren.android.StartApp.layOut;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.auth.authpage.BaseAuthActivityImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.nordaren.android.AuthActivity;

/** The launch callout's log-in, register and explore buttons open the pages they name. */
@RunWith(RobolectricTestRunner.class)
public class VtnAuthCalloutTest {

    /** The auth screen as a build whose resources set vtn_use_auth_callout_l2 true sees it. */
    public static class CalloutL2AuthActivity extends AuthActivity {
        /**
         * Built on the first getResources call and returned on every later call, so all lookups go
         * through the same overriding instance.
         */
        private Resources mResources;

        @Override
        public Resources getResources() {
            if (mResources == null) {
                Resources base = super.getResources();
                // Created with the base resources' class loader. For vtn_use_auth_callout_l2 the
                // override answers true without asking super; for any other id it falls through to
                // super.getBoolean, so only that one flag changes.
                mResources = new Resources(base.getClassLoader()) {
                    @Override
                    public boolean getBoolean(int id) {
                        return id == R.bool.vtn_use_auth_callout_l2 || super.getBoolean(id);
                    }
                };
                // The new instance shares the base implementation, so every lookup it does not
                // override reads the same values the activity would otherwise see.
                mResources.setImpl(base.getImpl());
            }
            return mResources;
        }
    }

    @Test
    public void loginAndRegisterButtonsOpenTheirPages() throws Exception {
        AuthActivity activity = open("AUTH_CALLOUT", "/auth/callout").get();
        waitFor(() -> activity.findViewById(R.id.layout_auth_callout_l1) != null
                && activity.findViewById(R.id.layout_auth_callout_l1).findViewById(R.id.btn_login) != null);
        View l1 = activity.findViewById(R.id.layout_auth_callout_l1);
        // Laying out the activity gives the views real sizes; before layout getHeight returns 0,
        // so the height bound below would pass without measuring anything.
        layOut(activity);
        assertEquals("Log in", ((android.widget.TextView) l1.findViewById(R.id.btn_login)).getText().toString());
        assertEquals("Create account", ((android.widget.TextView) l1.findViewById(R.id.btn_register)).getText().toString());
        assertTrue(shows(l1.findViewById(R.id.btn_login)) && shows(l1.findViewById(R.id.btn_register)) && shows(l1.findViewById(R.id.explore_hld)));
        // 960 / 4 is 240, so the login button must be less than 240 pixels tall.
        assertTrue(l1.findViewById(R.id.btn_login).getHeight() < 960 / 4);

        tap(l1.findViewById(R.id.btn_login));
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand back the intent it found.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so the
        // wait after the register tap cannot see the login intent again.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(BaseAuthActivityImpl.PAGE_TYPE.LOGIN, next[0].getSerializableExtra("LOAD_PAGE"));
        assertEquals("/auth/login", next[0].getStringExtra("source_url"));

        tap(l1.findViewById(R.id.btn_register));
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(BaseAuthActivityImpl.PAGE_TYPE.REGISTER, next[0].getSerializableExtra("LOAD_PAGE"));
        assertEquals("/auth/register/l3", next[0].getStringExtra("source_url"));
    }

    @Test
    public void l2CalloutButtonsOpenTheirPages() throws Exception {
        AuthActivity activity = Robolectric.buildActivity(CalloutL2AuthActivity.class,
                route("AUTH_CALLOUT", "/auth/callout/l2")).setup().get();
        waitFor(() -> activity.findViewById(R.id.layout_auth_callout_l2) != null);
        View l2 = activity.findViewById(R.id.layout_auth_callout_l2);
        assertEquals(View.VISIBLE, l2.getVisibility());
        // With the flag forced true the l1 layout still exists, but it must be GONE so that only
        // one callout is visible.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_auth_callout_l1).getVisibility());
        assertEquals("Log in", ((android.widget.Button) l2.findViewById(R.id.btn_login)).getText().toString());

        Intent[] next = new Intent[1];
        tap(l2.findViewById(R.id.btn_login));
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(BaseAuthActivityImpl.PAGE_TYPE.LOGIN, next[0].getSerializableExtra("LOAD_PAGE"));
        assertEquals("/auth/login", next[0].getStringExtra("source_url"));

        tap(l2.findViewById(R.id.btn_register));
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("/auth/register/l3", next[0].getStringExtra("source_url"));

        // Explore leads to /home rather than to an auth page, and the activity is expected to
        // finish after starting it.
        tap(l2.findViewById(R.id.explore_hld));
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("/home", next[0].getStringExtra("source_url"));
        waitFor(activity::isFinishing);
    }

    @Test
    public void l2CalloutButtonReleasedOffItOpensNothing() throws Exception {
        AuthActivity activity = Robolectric.buildActivity(CalloutL2AuthActivity.class,
                route("AUTH_CALLOUT", "/auth/callout/l2")).setup().get();
        waitFor(() -> activity.findViewById(R.id.layout_auth_callout_l2) != null);
        layOut(activity);
        View login = activity.findViewById(R.id.layout_auth_callout_l2).findViewById(R.id.btn_login);
        long now = SystemClock.uptimeMillis();
        // The press lands at (1, 1), just inside the button's top-left corner.
        login.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The release is 40 pixels below the bottom edge, for example at y = 160 for a 120-pixel
        // button, so the gesture ends off the view and must not count as a click. The layOut call
        // above is what makes getHeight nonzero here.
        login.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, login.getHeight() + 40, 0));
        // Runs the main looper three seconds ahead, so any delayed click handling has had its
        // chance to run before the null check.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
