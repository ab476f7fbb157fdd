/*
 * Drives the change-password card renderer under Robolectric against one StubBackend started for
 * the whole class. Each test signs user 1 in with issued tokens and fetches the profile page
 * widget over HTTP. It then binds the renderer to a hand-built card holding the view ids below,
 * types into the three fields and taps the submit holder. Results are read from the card's views,
 * from the backend's per-path request counts and from user 1's object on the backend. Tests that
 * swap a path's handler put it back in finally, because the backend and user 1 are shared by every
 * test in the class.
 */
package com.jalnelin.theme.app.venus.model.profile.card.tuple.form.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectUserDetails;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;

import backend.StubBackend;

/** The v1 change-password tuple: its form rules and the change it sends. */
@RunWith(RobolectricTestRunner.class)
public class VtnProfilePasswordFormTupleRenderTest {

    /**
     * Static, so the one backend started in startBackend serves every test. Handlers or user
     * fields a test changes on it stay changed unless that test restores them.
     */
    private static StubBackend sBackend;

    @BeforeClass
    public static void startBackend() {
        sBackend = StubBackend.start();
    }

    /** The UserProfile widget the profile page serves to user 1. */
    private static VtnUserProfileWidget widget() throws Exception {
        // setDoOutput must be set before getOutputStream, and writing the body user_id=1 sends the
        // request as a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(StubBackend.BASE + "/profile/page").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("user_id=1".getBytes(StandardCharsets.UTF_8));
        }
        // The \A delimiter matches only at the start of input, so next() returns the whole body as
        // one token. An empty body would make next() throw NoSuchElementException.
        String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        // Unwraps response.data and takes the first entry of its widgets array. A page lacking any
        // of these keys makes getJSONObject or getJSONArray throw JSONException, which fails the
        // test.
        JSONObject page = new JSONObject(body).getJSONObject("response").getJSONObject("data");
        return new VtnUserProfileWidget(page.getJSONArray("widgets").getJSONObject(0));
    }

    /**
     * Builds a bare LinearLayout with one child per id instead of inflating a layout: three
     * EditTexts for old, new and confirm, three TextViews for the two action labels and the alert,
     * and four plain Views as holders for update, cancel, loader and alert. findViewById on the
     * card finds only these ten ids.
     */
    private static View card(Context context) {
        LinearLayout card = new LinearLayout(context);
        int[] edits = {R.id.old_password, R.id.new_password, R.id.confirm_password};
        int[] texts = {R.id.action_update_password, R.id.action_cancel, R.id.form_alert_message};
        int[] holders = {R.id.hld_action_update_password, R.id.hld_action_cancel, R.id.hld_form_loader, R.id.hld_form_alert_message};
        for (int id : edits) { EditText v = new EditText(context); v.setId(id); card.addView(v); }
        for (int id : texts) { TextView v = new TextView(context); v.setId(id); card.addView(v); }
        for (int id : holders) { View v = new View(context); v.setId(id); card.addView(v); }
        return card;
    }

    /**
     * Sets all three fields, then sends one ACTION_UP at (0, 0) to the update holder instead of
     * calling performClick. idle() then runs whatever the touch posted to the main looper, before
     * the caller asserts.
     */
    private static void submit(View card, String old, String next, String confirm) {
        ((EditText) card.findViewById(R.id.old_password)).setText(old);
        ((EditText) card.findViewById(R.id.new_password)).setText(next);
        ((EditText) card.findViewById(R.id.confirm_password)).setText(confirm);
        card.findViewById(R.id.hld_action_update_password)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Rule
    public final TestRule requestsAnswered = tv.nordaren.android.Await.answered();

    @Test
    public void mismatchIsRefusedAndAValidChangeIsStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Signed in as a login leaves it: the user id and the token pair the backend issued.
        JSONObject tokens = sBackend.issueTokens("1");
        // Records user 1 as signed in with the token and refresh token from issueTokens("1"), and
        // with the two expiry values 3600 and 86400.
        VtnUserProfile signedIn = new VtnUserProfile(context).parseLoginResponse("1");
        signedIn.setUserProfileToken(tokens.getString("token"), tokens.getString("refresh_token"));
        signedIn.setUserProfileTokenExpiryMin(3600, 86400);
        // userById gives the backend's own object for user 1. The test sets the password on it
        // here and later reads the stored password from this same object.
        JSONObject user = sBackend.userById("1");
        user.put("password", "secret123");
        VtnUserProfileWidget widget = widget();
        // Anonymous subclass whose three fire callbacks have empty bodies, so a finished form, a
        // cancel or a card click triggers nothing outside the card.
        VtnProfilePasswordFormTupleRender render = new VtnProfilePasswordFormTupleRender(context) {
            @Override protected void fireOnFormSuccessfullyExecuted() { }
            @Override protected void fireOnFormCancelClicked(View cardView) { }
            @Override protected void fireOnVtnTupleCardClicked(View view, Object data, Map<String, String> params) { }
        };
        View card = card(context);
        render.renderCardView(card, new VtnProfileObjectUserDetails(widget, widget.getVtnUserData()));

        // Takes the /profile/password count before submitting, so the assertion compares against
        // it rather than against an absolute number that earlier tests could have raised.
        int before = sBackend.count("/profile/password");
        submit(card, "secret123", "newsecret99", "newsecret98");
        // With new "newsecret99" and confirm "newsecret98" the card must show the mismatch alert.
        // The unchanged count shows that no request was sent.
        assertEquals("The passwords do not match", ((TextView) card.findViewById(R.id.form_alert_message)).getText().toString());
        assertEquals(before, sBackend.count("/profile/password"));

        submit(card, "secret123", "newsecret99", "newsecret99");
        // Polls up to 200 times. Each pass advances the main looper's clock by 100 ms and sleeps
        // 30 ms of real time so work off the main thread can progress. The wait ends after at most
        // 20 s of looper time, about 6 s real, or as soon as the stored password changes.
        for (int i = 0; i < 200 && !"newsecret99".equals(user.optString("password")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertEquals("newsecret99", user.optString("password"));
        // Puts the original password back on the shared user object for the tests that follow.
        user.put("password", "secret123");
    }

    /** Signs in as user 1 (password secret123) and binds a fresh card. */
    private static View boundCard(Context context) throws Exception {
        return boundCard(context, widget());
    }

    /**
     * Same sign-in and binding as the first test, but the widget is passed in so a caller can
     * change its meta first. Every call also resets user 1's password to secret123.
     */
    private static View boundCard(Context context, VtnUserProfileWidget widget) throws Exception {
        JSONObject tokens = sBackend.issueTokens("1");
        VtnUserProfile signedIn = new VtnUserProfile(context).parseLoginResponse("1");
        signedIn.setUserProfileToken(tokens.getString("token"), tokens.getString("refresh_token"));
        signedIn.setUserProfileTokenExpiryMin(3600, 86400);
        sBackend.userById("1").put("password", "secret123");
        VtnProfilePasswordFormTupleRender render = new VtnProfilePasswordFormTupleRender(context) {
            @Override protected void fireOnFormSuccessfullyExecuted() { }
            @Override protected void fireOnFormCancelClicked(View cardView) { }
            @Override protected void fireOnVtnTupleCardClicked(View view, Object data, Map<String, String> params) { }
        };
        View card = card(context);
        render.renderCardView(card, new VtnProfileObjectUserDetails(widget, widget.getVtnUserData()));
        return card;
    }

    /** Runs the main looper for the given ms of its clock, letting answers arrive. */
    private static void idleFor(int ms) throws InterruptedException {
        // Integer division sets the step count: idleFor(5000) runs 50 steps, idleFor(100) runs
        // one, and any value under 100 runs none.
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
    }

    @Test
    public void cancelWhileTheServerFailsStopsTheRetries() throws Exception {
        View card = boundCard(RuntimeEnvironment.getApplication());
        // Keeps the current handler so finally can reinstall it after this test replaces it with
        // one that throws on every request.
        StubBackend.Handler real = sBackend.handler("/profile/password");
        sBackend.on("/profile/password", request -> { throw new IllegalStateException("down"); });
        try {
            int before = sBackend.count("/profile/password");
            submit(card, "secret123", "newsecret99", "newsecret99");
            // Waits until the first failing request is counted, one 100 ms step at a time, for up
            // to 100 steps.
            for (int i = 0; i < 100 && sBackend.count("/profile/password") == before; i++) idleFor(100);
            card.findViewById(R.id.hld_action_cancel)
                    .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            // After cancel, 5 s of looper time pass. A count still at before + 1 shows that no
            // further request went out, and the loader holder must be GONE.
            idleFor(5000);
            assertEquals(before + 1, sBackend.count("/profile/password"));
            assertEquals(View.GONE, card.findViewById(R.id.hld_form_loader).getVisibility());
        } finally {
            sBackend.on("/profile/password", real);
        }
    }

    @Test
    public void closingTheScreenWhileTheServerFailsStopsTheRetries() throws Exception {
        // A real Activity is built so the card can be attached to a window through setContentView.
        // Removing the card from its parent later detaches it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View card = boundCard(activity);
        activity.setContentView(card);
        StubBackend.Handler real = sBackend.handler("/profile/password");
        sBackend.on("/profile/password", request -> { throw new IllegalStateException("down"); });
        try {
            int before = sBackend.count("/profile/password");
            submit(card, "secret123", "newsecret99", "newsecret99");
            for (int i = 0; i < 100 && sBackend.count("/profile/password") == before; i++) idleFor(100);
            ((ViewGroup) card.getParent()).removeView(card);
            idleFor(5000);
            assertEquals(before + 1, sBackend.count("/profile/password"));
        } finally {
            sBackend.on("/profile/password", real);
        }
    }

    @Test
    public void aReplyWithoutAResponseUnlocksTheForm() throws Exception {
        View card = boundCard(RuntimeEnvironment.getApplication());
        StubBackend.Handler real = sBackend.handler("/profile/password");
        // Answers every request with an empty JSON object, a reply with no response key.
        sBackend.on("/profile/password", request -> new JSONObject());
        try {
            int before = sBackend.count("/profile/password");
            submit(card, "secret123", "newsecret99", "newsecret99");
            for (int i = 0; i < 100 && sBackend.count("/profile/password") == before; i++) idleFor(100);
            // One more second of looper time after the request is counted. Then the loader must be
            // GONE and the new-password field enabled again.
            idleFor(1000);
            assertEquals(View.GONE, card.findViewById(R.id.hld_form_loader).getVisibility());
            assertTrue(card.findViewById(R.id.new_password).isEnabled());
        } finally {
            sBackend.on("/profile/password", real);
        }
    }

    @Test
    public void anEmptyOldPasswordIsSentWhenTheWidgetDoesNotRequireIt() throws Exception {
        VtnUserProfileWidget widget = widget();
        // Sets isOldPasswordRequiredYN to false in the widget's meta before binding. With an empty
        // old password, the submit must still produce exactly one request.
        widget.getMeta().put("isOldPasswordRequiredYN", false);
        View card = boundCard(RuntimeEnvironment.getApplication(), widget);
        int before = sBackend.count("/profile/password");
        submit(card, "", "newsecret99", "newsecret99");
        // Waits while the loader holder is VISIBLE, for up to 100 steps of 100 ms.
        for (int i = 0; i < 100 && card.findViewById(R.id.hld_form_loader).getVisibility() == View.VISIBLE; i++) idleFor(100);
        assertEquals(before + 1, sBackend.count("/profile/password"));
    }
}
