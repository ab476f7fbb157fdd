/*
 * Robolectric tests of access-token refresh against StubBackend, which issues and revokes tokens
 * and logs each request. signedInWithExpiredToken waits for the app config, stores the tokens and
 * then pushes the stored access-token expiry into the past, so the next call meets an expired
 * token. The tests cover a refresh done before a page call, a refused refresh that logs the user
 * out and broadcasts, a refused refresh after a good one that opens the login page, and the expiry
 * of a 30-day refresh token.
 */
package com.jalnelin.base.v2.api.token;

import static tv.nordaren.android.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.lib.preferences.VtnPreferences;
import com.jalnelin.theme.app.venus.model.auth.authpage.BaseAuthActivityImpl;
import com.jalnelin.theme.app.venus.model.auth.authpage.authtoken.receiver.VtnTokenStateReceiver;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import backend.StubBackend;

@RunWith(RobolectricTestRunner.class)
public class VtnRefreshTokenAPITest {

    @BeforeClass
    public static void startBackend() {
        StubBackend.start();
    }

    /** After the start's config calls, signs the user in with the given tokens, the access token already expired. */
    private static VtnUserProfile signedInWithExpiredToken(Context context, String token, String refresh) throws InterruptedException {
        AtomicBoolean configured = new AtomicBoolean();
        // The config callback sets the flag, and the sign-in steps run only after it.
        VtnBaseApiConfig.getConfig(context, config -> configured.set(true));
        await(configured::get);
        VtnUserProfile profile = new VtnUserProfile(context);
        profile.setUserProfileToken(token, refresh);
        profile.setUserProfileTokenExpiryMin(1, 3600);
        // Written after setUserProfileTokenExpiryMin so that call cannot replace it: epoch
        // milliseconds one second in the past, which makes the access token expired.
        VtnPreferences.putLong(context, "vtn_token_expiry_min", System.currentTimeMillis() - 1000);
        return profile;
    }

    @Test
    public void expiredTokenIsRefreshedBeforeTheCall() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StubBackend backend = StubBackend.start();
        // The backend issues a real token pair for user "1", so the refresh is accepted.
        JSONObject tokens = backend.issueTokens("1");
        VtnUserProfile profile = signedInWithExpiredToken(context, tokens.getString("token"), tokens.getString("refresh_token"));
        AtomicReference<JSONObject> answer = new AtomicReference<>();

        new GetPageData(context) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                answer.set(jsonObject);
            }

            @Override
            protected void onError() {
            }
        }.setURL("/home").fetch(StubBackend.BASE + "/page");
        await(() -> answer.get() != null);

        String newToken = profile.getUserProfileToken();
        // The token changed, the backend maps the new token to user "1", and the last /page
        // request carried it, so the refresh finished before the page call went out.
        assertNotEquals(tokens.getString("token"), newToken);
        assertEquals("1", backend.userForToken(newToken));
        assertTrue(profile.isCurrentTokenActive());
        String pageCall = backend.log().stream().filter(l -> l.startsWith("/page ")).reduce((a, b) -> b).get();
        assertTrue(pageCall.contains("token=" + newToken));
    }

    @Test
    public void refusedRefreshLogsOutAndBroadcastsTheTokenExpiry() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The backend never issued these tokens, so it refuses the refresh.
        VtnUserProfile profile = signedInWithExpiredToken(context, "t-unknown", "r-unknown");
        AtomicReference<Intent> broadcast = new AtomicReference<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcast.set(intent);
            }
        }, new IntentFilter(context.getPackageName() + ".CUSTOM_TOKEN_EXPIRY_BROADCAST_ACTION"));

        new VtnRefreshTokenAPI(context) {
            @Override
            protected void onSuccess() {
            }
        }.fetchRefreshTokenAPI();
        await(() -> broadcast.get() != null);

        assertTrue(broadcast.get().getBooleanExtra("user_logout", false));
        // The logout also removed the stored refresh token.
        assertFalse(profile.hasUserRefreshToken());
    }

    /** The broadcast manager is a static kept from an earlier test's application: the calling test's one makes it anew. */
    public static void freshBroadcastManager() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void refusedRefreshAfterARefreshOpensTheLoginPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StubBackend backend = StubBackend.start();
        JSONObject tokens = backend.issueTokens("1");
        VtnUserProfile profile = signedInWithExpiredToken(context, tokens.getString("token"), tokens.getString("refresh_token"));
        // Called before registering the receiver, so the receiver lands on the new manager.
        freshBroadcastManager();
        new VtnTokenStateReceiver().registerTokenStateExpiryReceiver(context);
        AtomicBoolean refreshed = new AtomicBoolean();
        new VtnRefreshTokenAPI(context) {
            @Override
            protected void onSuccess() {
                refreshed.set(true);
            }
        }.fetchRefreshTokenAPI();
        // The first refresh succeeds and stores a new refresh token.
        await(refreshed::get);

        // Revokes the refresh token stored after the first refresh, so the second refresh is
        // refused.
        backend.revokeToken(profile.getUserProfileRefreshToken());
        new VtnRefreshTokenAPI(context) {
            @Override
            protected void onSuccess() {
            }
        }.fetchRefreshTokenAPI();
        AtomicReference<Intent> next = new AtomicReference<>();
        await(() -> {
            // Robolectric's getNextStartedActivity removes the intent it returns, so the first one
            // found is kept and not fetched again.
            if (next.get() == null) next.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            return next.get() != null;
        });
        assertEquals(BaseAuthActivityImpl.PAGE_TYPE.LOGIN, next.get().getSerializableExtra("LOAD_PAGE"));
    }

    /** A login answer with a 30-day refresh token (2,592,000 s) keeps that token active. */
    @Test
    public void thirtyDayRefreshTokenStaysActive() {
        VtnUserProfile profile = new VtnUserProfile(RuntimeEnvironment.getApplication());
        // 3600 s for the access token and 2,592,000 s (30 days) for the refresh token. In
        // milliseconds that is 2,592,000,000, above Integer.MAX_VALUE (2,147,483,647), so the
        // expiry must still land after the current time.
        profile.setUserProfileTokenExpiryMin(3600, 2592000);
        assertTrue(profile.getUserProfileRefreshTokenExpiryMin() > System.currentTimeMillis());
        assertTrue(profile.isRefreshTokenActive());
    }
}
