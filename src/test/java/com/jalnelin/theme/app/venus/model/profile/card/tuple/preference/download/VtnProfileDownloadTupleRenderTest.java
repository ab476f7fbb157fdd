/*
 * Drives the download-quality preference card renderer under Robolectric against a StubBackend
 * shared by the class. renderedSignedIn signs user 1 in, clears the stored preference, fetches the
 * profile page widget over HTTP and binds the renderer to a hand-built card. Tests then check a
 * radio button in the options grid and tap the submit holder. Outcomes are read from user 1's
 * object on the backend, from the user data the renderer reports through
 * fireVtnOnUserObjectUpdated, from the card's views and from per-path request counts. One test
 * does this while the shadow connectivity manager reports no active network.
 */
package com.jalnelin.theme.app.venus.model.profile.card.tuple.preference.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectDownload;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;

import backend.StubBackend;

/** The v1 download preference tuple: picking a quality stores it. */
@RunWith(RobolectricTestRunner.class)
public class VtnProfileDownloadTupleRenderTest {

    /**
     * Static, so one backend serves all tests. A handler or user field changed by one test stays
     * changed unless that test restores it.
     */
    private static StubBackend sBackend;

    @BeforeClass
    public static void startBackend() {
        sBackend = StubBackend.start();
    }

    /** The UserProfile widget the profile page serves to user 1. */
    private static VtnUserProfileWidget widget() throws Exception {
        // POSTs user_id=1 and returns the first widget under response.data.widgets. Any missing
        // key throws JSONException and fails the calling test.
        HttpURLConnection c = (HttpURLConnection) new URL(StubBackend.BASE + "/profile/page").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("user_id=1".getBytes(StandardCharsets.UTF_8));
        }
        String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        JSONObject page = new JSONObject(body).getJSONObject("response").getJSONObject("data");
        return new VtnUserProfileWidget(page.getJSONArray("widgets").getJSONObject(0));
    }

    /**
     * The card is a LinearLayout of TextViews, plain holder Views and a GridLayout with id
     * vtn_options_grid_layout; the tests later find the option rows inside that grid. findViewById
     * on the card reaches only these ids.
     */
    private static View card(Context context) {
        LinearLayout card = new LinearLayout(context);
        int[] texts = {R.id.header_text, R.id.download, R.id.action_download, R.id.form_action_download};
        int[] holders = {R.id.hld_download, R.id.hld_action_download, R.id.hld_form_download,
                R.id.hld_form_item_list_download, R.id.hld_form_action_download, R.id.hld_form_loader};
        for (int id : texts) { TextView v = new TextView(context); v.setId(id); card.addView(v); }
        for (int id : holders) { View v = new View(context); v.setId(id); card.addView(v); }
        GridLayout grid = new GridLayout(context);
        grid.setId(R.id.vtn_options_grid_layout);
        card.addView(grid);
        return card;
    }

    /** The tuple rendered for user 1, signed in with no stored preference; updated[0] gets the user object it reports. */
    private static View renderedSignedIn(Context context, VtnUserData[] updated) throws Exception {
        // Signed in as a login leaves it: the user id and the token pair the backend issued.
        JSONObject tokens = sBackend.issueTokens("1");
        VtnUserProfile signedIn = new VtnUserProfile(context).parseLoginResponse("1");
        signedIn.setUserProfileToken(tokens.getString("token"), tokens.getString("refresh_token"));
        signedIn.setUserProfileTokenExpiryMin(3600, 86400);
        // Removes download_preference so every test starts with no stored quality on user 1.
        sBackend.userById("1").remove("download_preference");
        VtnProfileDownloadTupleRender render = new VtnProfileDownloadTupleRender(context) {
            // The report goes into a one-slot array because the anonymous class can capture only
            // effectively final locals. Tests poll updated[0] for null to know when the renderer
            // has reported.
            @Override protected void fireVtnOnUserObjectUpdated(VtnUserData userData) { updated[0] = userData; }
            @Override protected void fireOnVtnTupleCardClicked(View view, Object data, Map<String, String> params) { }
        };
        VtnUserProfileWidget widget = widget();
        View card = card(context);
        render.renderCardView(card, new VtnProfileObjectDownload(widget, widget.getVtnUserData()));
        return card;
    }

    @Test
    public void pickedQualityIsStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject user = sBackend.userById("1");
        VtnUserData[] updated = new VtnUserData[1];
        View card = renderedSignedIn(context, updated);
        // With no stored preference, the card's quality label reads Standard.
        assertEquals("Standard", ((TextView) card.findViewById(R.id.download)).getText().toString());

        GridLayout grid = card.findViewById(R.id.vtn_options_grid_layout);
        // The grid holds exactly two option rows. Index 1 is checked, and the test expects that
        // choice to be stored as "hd".
        assertEquals(2, grid.getChildCount());
        ((RadioButton) grid.getChildAt(1).findViewById(R.id.radio_button)).setChecked(true);
        card.findViewById(R.id.hld_form_action_download)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Up to 200 steps, each 100 ms of looper time plus 30 ms of real sleep, stopping once the
        // renderer has reported an updated user.
        for (int i = 0; i < 200 && updated[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertEquals("hd", user.optString("download_preference"));
        assertEquals("hd", updated[0].getUserDownloadPreference());
    }

    /** Picked while offline, the quality is sent only once the network is back. */
    @Test
    public void qualityPickedOfflineIsSentOnceOnline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject user = sBackend.userById("1");
        VtnUserData[] updated = new VtnUserData[1];
        View card = renderedSignedIn(context, updated);
        ((RadioButton) ((GridLayout) card.findViewById(R.id.vtn_options_grid_layout)).getChildAt(1)
                .findViewById(R.id.radio_button)).setChecked(true);

        ShadowConnectivityManager network = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Saves the current active NetworkInfo before clearing it, so the same object can be set
        // back later to bring the network back.
        NetworkInfo online = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        card.findViewById(R.id.hld_form_action_download)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Twenty steps, 2 s of looper time, with no network. optString returns "" for a missing
        // key, so "" means nothing has been stored yet.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertEquals("", user.optString("download_preference"));

        // Restores the saved NetworkInfo. The pending choice must then reach the backend and be
        // stored as "hd".
        network.setActiveNetworkInfo(online);
        for (int i = 0; i < 200 && updated[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertEquals("hd", user.optString("download_preference"));
    }

    @Test
    public void aReplyWithoutAResponseShowsTheButtonAgain() throws Exception {
        View card = renderedSignedIn(RuntimeEnvironment.getApplication(), new VtnUserData[1]);
        StubBackend.Handler real = sBackend.handler("/profile/settings");
        // Replies to /profile/settings with an empty JSON object. The handler stays only inside
        // the try, and finally restores the real one.
        sBackend.on("/profile/settings", request -> new JSONObject());
        try {
            int before = sBackend.count("/profile/settings");
            // Taps submit without checking any option, then waits while the loader holder is
            // VISIBLE. Exactly one request must be counted, and the submit holder must be VISIBLE
            // again.
            card.findViewById(R.id.hld_form_action_download)
                    .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            for (int i = 0; i < 200 && card.findViewById(R.id.hld_form_loader).getVisibility() == View.VISIBLE; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(30);
            }
            assertEquals(before + 1, sBackend.count("/profile/settings"));
            assertEquals(View.VISIBLE, card.findViewById(R.id.hld_form_action_download).getVisibility());
        } finally {
            sBackend.on("/profile/settings", real);
        }
    }
}
