package com.jalnelin.theme.app.venus.model.auth.authpage;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import backend.StubBackend;
import tv.nordaren.android.AuthActivity;
import tv.nordaren.android.HomeActivity;

/**
 * Test support for the sign-in screens: opens the auth screen the way the router does for a
 * route the backend answers, waits for the backend's answers and taps views as a finger does.
 */
public final class AuthScreens {

    private AuthScreens() {
    }

    /** The auth screen for route INTENT whose page is URL on the stub backend, created and resumed. */
    public static ActivityController<AuthActivity> open(String intent, String url) throws Exception {
        return Robolectric.buildActivity(AuthActivity.class, route(intent, url)).setup();
    }

    /** The intent the router builds for route INTENT whose page is URL on the stub backend. */
    public static Intent route(String intent, String url) throws Exception {
        StubBackend.start();
        JSONObject route = new JSONObject()
                .put("intent", intent).put("api_url", StubBackend.BASE + "/page");
        VtnRouter router = new VtnRouter(route);
        router.setRouteSourceUrl(url);
        return router.getIntentToLoad(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper (and its delayed posts) until CONDITION holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            Thread.sleep(50);
        }
        fail("condition not met in 10 s");
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** A finger's tap on VIEW: the screens act on the touch-up. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** VIEW is shown at a size that can be read and tapped. */
    public static boolean shows(View view) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    /** The row of Home's side bar whose texts contain TEXT, bound as the list binds it (waits for it). */
    public static View drawerRow(HomeActivity home, String text) throws Exception {
        View[] row = new View[1];
        waitFor(() -> {
            androidx.fragment.app.Fragment nav = home.getSupportFragmentManager().findFragmentByTag("VtnAppNavBarFragment");
            ListView list = nav == null || nav.getView() == null ? null : nav.getView().findViewById(com.jalnelin.theme.app.venus.R.id.listview);
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View candidate = list.getAdapter().getView(i, null, list);
                if (texts(candidate).contains(text)) row[0] = candidate;
            }
            return row[0] != null;
        });
        return row[0];
    }

    private static String texts(View view) {
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
