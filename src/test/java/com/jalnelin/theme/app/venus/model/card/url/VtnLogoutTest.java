/*
 * Checks two ways of signing out under Robolectric against the stub backend. The first test signs
 * in through the L3 login form, then gives a card handler a NavURL node whose action intent is
 * LOGOUT. It then checks that the stored profile is no longer signed in and that both tokens read
 * as empty strings. The second test writes tokens the backend issued for user 1 straight into the
 * profile, opens Home and finds the side-bar row named after the user. It then taps Log out and
 * checks that Home finishes and that a new Home offers Log in.
 */
package com.jalnelin.theme.app.venus.model.card.url;

import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.drawerRow;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.open;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.tap;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.type;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivityTest;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubBackend;
import tv.nordaren.android.AuthActivity;
import tv.nordaren.android.HomeActivity;

/** A card whose action is LOGOUT clears the signed-in user and its tokens; the side bar offers it to a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class VtnLogoutTest {

    @Rule
    public final TestRule requestsAnswered = tv.nordaren.android.Await.answered();

    @Test
    public void logoutCardClearsTheStoredUserAndTokens() throws Exception {
        AuthActivity login = open("LOGIN", "/auth/login").get();
        // Polls until the L3 login layout and its username field exist.
        waitFor(() -> login.findViewById(R.id.layout_login_l3) != null
                && login.findViewById(R.id.layout_login_l3).findViewById(R.id.input_username) != null);
        View l3 = login.findViewById(R.id.layout_login_l3);
        type(l3, R.id.input_username, "viewer@example.com");
        type(l3, R.id.input_password, "secret123");
        tap(l3.findViewById(R.id.btn_login));
        // Polls until the stored profile reports signed in, which means the login answer has been
        // stored.
        waitFor(() -> new VtnUserProfile(login).isAuth());
        // Sign-in stored a non-empty token, so the empty token checked at the end shows that
        // logout cleared it.
        assertFalse(new VtnUserProfile(login).getUserProfileToken().isEmpty());

        // This screen gives the card handler an activity to work in.
        AuthActivity screen = open("AUTH_CALLOUT", "/auth/callout").get();
        VtnNodeUrl logout = new VtnNodeUrl(new JSONObject()
                .put("type", "NavURL").put("label", "Log out")
                .put("action_intent", new JSONObject().put("name", "LOGOUT")));
        // The handler reports that it took the LOGOUT action; the profile checks below show the
        // effect.
        assertTrue(new VtnCardUrlHandler(screen, logout).hasActionToConsume(screen));

        VtnUserProfile profile = new VtnUserProfile(screen);
        assertFalse(profile.isAuth());
        // Cleared tokens read as empty strings, not null.
        assertEquals("", profile.getUserProfileToken());
        assertEquals("", profile.getUserProfileRefreshToken());
    }

    @Test
    public void signedInDrawerNamesTheUserAndLogsOutToAGuest() throws Exception {
        // Signs user 1 in without the form: the backend issues tokens, and they are written into a
        // profile set up from the login response for id 1.
        JSONObject tokens = StubBackend.start().issueTokens("1");
        VtnUserProfile signedIn = new VtnUserProfile(RuntimeEnvironment.getApplication()).parseLoginResponse("1");
        signedIn.setUserProfileToken(tokens.getString("token"), tokens.getString("refresh_token"));
        signedIn.setUserProfileTokenExpiryMin(3600, 86400);
        JSONObject user = StubBackend.start().userById("1");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AbsCompositeListActivityTest.routeTo("HOME", "/home")).setup().get();
        // The row text is the user's first and last names joined by a space; trim drops that space
        // when one name is empty, so "Ann" and "" give "Ann".
        drawerRow(home, (user.optString("first_name") + " " + user.optString("last_name")).trim());

        // Taps the row's link holder, as a user would.
        tap(drawerRow(home, "Log out").findViewById(R.id.vtn_nav_links_hld));
        assertFalse(new VtnUserProfile(home).isAuth());
        // Logging out from the side bar finishes Home.
        assertTrue(home.isFinishing());
        // A Home built after logout shows the guest's Log in row in the side bar.
        HomeActivity guest = Robolectric.buildActivity(HomeActivity.class, AbsCompositeListActivityTest.routeTo("HOME", "/home")).setup().get();
        drawerRow(guest, "Log in");
    }
}
