package com.jalnelin.theme.app.venus.model.payment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.StubBackend;

/**
 * Test support for the plan, payment and gift card screens: opens a screen the way the router does
 * for a route of the stub backend's payment pages, waits, taps as a finger does.
 */
public final class PaymentScreens {

    private PaymentScreens() {
    }

    public static StubBackend backend() {
        return StubBackend.start();
    }

    /** Signs the stub's viewer (user 1) in, or everyone out. */
    public static void signIn(boolean signedIn) {
        if (signedIn) {
            signIn("1");
        } else {
            new VtnUserProfile(RuntimeEnvironment.getApplication()).logout();
        }
    }

    /** Signs USER_ID in as a login leaves it: the user id and the token pair the backend issued. */
    public static void signIn(String userId) {
        VtnUserProfile profile = new VtnUserProfile(RuntimeEnvironment.getApplication());
        org.json.JSONObject tokens = backend().issueTokens(userId);
        profile.parseLoginResponse(userId);
        profile.setUserProfileToken(tokens.optString("token"), tokens.optString("refresh_token"));
        profile.setUserProfileTokenExpiryMin(3600, 86400);
    }

    /** The screen the router opens for route INTENT of page URL (served by the payment area). */
    public static <T extends Activity> T open(Class<T> activity, String intent, String url) throws Exception {
        backend();
        JSONObject route = new JSONObject().put("intent", intent).put("api_url", StubBackend.BASE + "/payment/page");
        VtnRouter router = new VtnRouter(route);
        router.setRouteSourceUrl(url);
        Intent start = router.getIntentToLoad(RuntimeEnvironment.getApplication());
        start.putExtra("source_url", url);
        return Robolectric.buildActivity(activity, start).setup().get();
    }

    /** The view of the fragment tagged TAG once it shows (the page data arrived). */
    public static View fragmentView(final FragmentActivity activity, final String tag) throws Exception {
        waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null && f.getView().getVisibility() == View.VISIBLE;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Idles the main looper (and its delayed posts) until CONDITION holds; fails after 30 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Thread.sleep(30);
        }
        fail("condition not met in 30 s");
    }

    /** Waits until the backend served PATH with a parameter text containing PART. */
    public static void waitForCall(final String path, final String part) throws Exception {
        waitFor(() -> backend().log().stream().anyMatch(l -> l.startsWith(path + " ") && l.contains(part)));
    }

    /** The next screen the activity started, within 15 s, or null. */
    public static Intent next(Activity activity) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(30);
        }
        return null;
    }

    /** Chooses the payment mode labelled LABEL on a payment page (V3, V4) once it shows. */
    public static void chooseMode(View root, String label) throws Exception {
        waitFor(() -> showing(root.findViewById(R.id.payment_gridlayout), label) != null);
        tap((View) showing(root.findViewById(R.id.payment_gridlayout), label).getParent());
    }

    /** A finger's tap on VIEW: the screens act on the touch-up. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** Every text VIEW and its children show, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The first view under ROOT that shows TEXT (a TextView), or null. */
    public static TextView showing(View root, String text) {
        if (root instanceof TextView && String.valueOf(((TextView) root).getText()).contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = showing(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
