/*
 * Exercises log-in on the auth screen against StubBackend. It covers reaching the form from the
 * home drawer, signing in on the layout_login_l3 and layout_login_l2 forms, a wrong password, and
 * the email checks done before any request. It also checks that a revoked refresh token sends the
 * user back to the LOGIN page. A successful log-in is judged by the activity finishing and by a
 * VtnUserProfile, read fresh from the activity, whose tokens the backend maps back to the same
 * user. Each form is found through form(), which waits until the given layout holds its
 * input_username field before the test types into it.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.login;

import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.drawerRow;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.open;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.shows;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.tap;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.type;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.nordaren.android.StartApp.layOut;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import com.jalnelin.base.v2.api.token.VtnRefreshTokenAPI;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.auth.authpage.BaseAuthActivityImpl;
import com.jalnelin.theme.app.venus.model.auth.authpage.authtoken.receiver.VtnTokenStateReceiver;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.StubBackend;
import tv.nordaren.android.AuthActivity;
import tv.nordaren.android.HomeActivity;

/** Log in with email and password on the L3 and L2 forms of the LOGIN route; a session the server ends leads back to it. */
@RunWith(RobolectricTestRunner.class)
public class VtnLoginTest {

    /**
     * Polls until the layout and its input_username child both exist, then returns the layout. The
     * lambda looks both up again on each check, so a layout that appears late is still found.
     */
    private View form(AuthActivity activity, int layout) throws Exception {
        waitFor(() -> activity.findViewById(layout) != null
                && activity.findViewById(layout).findViewById(R.id.input_username) != null);
        return activity.findViewById(layout);
    }

    @Test
    public void guestReachesTheLoginFormFromHomesDrawer() throws Exception {
        StubBackend.start();
        // Home is built with the route helper of the composite-list tests, on the backend started
        // just above.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AbsCompositeListActivityTest.routeTo("HOME", "/home")).setup().get();
        // Taps the vtn_nav_links_hld child of the drawer row labelled Log in.
        tap(drawerRow(home, "Log in").findViewById(R.id.vtn_nav_links_hld));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(BaseAuthActivityImpl.PAGE_TYPE.LOGIN, next[0].getSerializableExtra("LOAD_PAGE"));

        // My Account needs a signed-in user: a guest is routed to the log-in form.
        tap(drawerRow(home, "My Account").findViewById(R.id.vtn_nav_links_hld));
        waitFor(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(BaseAuthActivityImpl.PAGE_TYPE.LOGIN, next[0].getSerializableExtra("LOAD_PAGE"));
        // The log-in screen is built from the very intent Home started, so that intent's extras
        // decide which form appears.
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class, next[0]).setup().get();
        View l3 = form(activity, R.id.layout_login_l3);
        layOut(activity);
        // Layout has run just above, so each of the four fields and buttons is checked on a
        // measured tree.
        for (int id : new int[]{R.id.input_username, R.id.input_password, R.id.btn_login, R.id.hld_btn_gmail}) {
            assertTrue(shows(l3.findViewById(id)));
        }
        assertEquals("More ways to sign in", ((TextView) l3.findViewById(R.id.label_form_social_login)).getText().toString());
    }

    @Test
    public void l3LoginStoresUserAndTokensAndCloses() throws Exception {
        AuthActivity activity = open("LOGIN", "/auth/login").get();
        View l3 = form(activity, R.id.layout_login_l3);
        type(l3, R.id.input_username, "viewer@example.com");
        type(l3, R.id.input_password, "secret123");
        // The typed password is drawn as dots.
        assertTrue(((TextView) l3.findViewById(R.id.input_password)).getTransformationMethod() instanceof PasswordTransformationMethod);
        tap(l3.findViewById(R.id.btn_login));
        // The activity finishing is the sign that log-in succeeded; the profile is read only after
        // it.
        waitFor(activity::isFinishing);

        VtnUserProfile profile = new VtnUserProfile(activity);
        assertTrue(profile.isAuth());
        // The profile holds the user id as the number 1, while the backend answers with the string
        // "1" for both tokens. Both checks together show that the access and refresh tokens belong
        // to the same user.
        assertEquals(1, profile.getUserId());
        assertEquals("1", StubBackend.start().userForToken(profile.getUserProfileToken()));
        assertEquals("1", StubBackend.start().userForToken(profile.getUserProfileRefreshToken()));
    }

    @Test
    public void sessionRefusedOnRefreshOpensTheLoginPage() throws Exception {
        AuthActivity activity = open("LOGIN", "/auth/login").get();
        View l3 = form(activity, R.id.layout_login_l3);
        type(l3, R.id.input_username, "viewer@example.com");
        type(l3, R.id.input_password, "secret123");
        tap(l3.findViewById(R.id.btn_login));
        waitFor(activity::isFinishing);
        com.jalnelin.base.v2.api.token.VtnRefreshTokenAPITest.freshBroadcastManager();
        // The receiver is registered on the application context, which is why the started intent
        // is read from the application's shadow rather than the activity's.
        new VtnTokenStateReceiver().registerTokenStateExpiryReceiver(activity.getApplicationContext());
        // The refresh token is revoked only after log-in has stored it, so the refresh below sends
        // a token the backend no longer accepts.
        StubBackend.start().revokeToken(new VtnUserProfile(activity).getUserProfileRefreshToken());

        // onSuccess is overridden to do nothing, so the LOGIN intent expected below cannot come
        // from this callback.
        VtnBaseApiConfig.getConfig(activity, config -> new VtnRefreshTokenAPI(activity) {
            @Override
            protected void onSuccess() {
            }
        }.fetchRefreshTokenAPI());
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null);
        assertEquals(BaseAuthActivityImpl.PAGE_TYPE.LOGIN, next[0].getSerializableExtra("LOAD_PAGE"));
        // Besides opening the LOGIN page, the refused refresh must leave the stored profile signed
        // out.
        assertFalse(new VtnUserProfile(activity).isAuth());
    }

    @Test
    public void l2WrongPasswordShowsTheBackendsMessage() throws Exception {
        AuthActivity activity = open("LOGIN", "/auth/login/l2").get();
        View l2 = form(activity, R.id.layout_login_l2);
        type(l2, R.id.input_username, "viewer@example.com");
        type(l2, R.id.input_password, "wrong-password");
        tap(l2.findViewById(R.id.btn_login));
        TextView alert = l2.findViewById(R.id.form_alert_message);
        // The alert shows the backend's message, so the test polls until the reply has been
        // displayed.
        waitFor(() -> alert.getText().toString().equals("The email or password is not correct."));
        assertFalse(new VtnUserProfile(activity).isAuth());
        // A failed log-in keeps the form open for another try.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void l2LoginStoresUserAndTokens() throws Exception {
        AuthActivity activity = open("LOGIN", "/auth/login/l2").get();
        View l2 = form(activity, R.id.layout_login_l2);
        type(l2, R.id.input_username, "viewer@example.com");
        type(l2, R.id.input_password, "secret123");
        tap(l2.findViewById(R.id.btn_login));
        waitFor(activity::isFinishing);
        VtnUserProfile profile = new VtnUserProfile(activity);
        assertEquals(1, profile.getUserId());
        assertEquals("1", StubBackend.start().userForToken(profile.getUserProfileToken()));
    }

    @Test
    public void formRefusesEmptyAndMalformedEmailWithoutARequest() throws Exception {
        AuthActivity activity = open("LOGIN", "/auth/login").get();
        View l3 = form(activity, R.id.layout_login_l3);
        // Requests to /auth/login are counted first; the count must stay the same across both
        // taps.
        int before = StubBackend.start().count("/auth/login");
        TextView alert = l3.findViewById(R.id.form_alert_message);

        type(l3, R.id.input_password, "secret123");
        // With only a password filled in, the email check fails at once: the alert is read right
        // after the tap, with no wait.
        tap(l3.findViewById(R.id.btn_login));
        assertEquals("Please enter your email.", alert.getText().toString());

        // A non-empty address, viewer@example, must be refused with the valid-email string instead
        // of the empty-email text.
        type(l3, R.id.input_username, "viewer@example");
        tap(l3.findViewById(R.id.btn_login));
        assertEquals(activity.getString(R.string.vstr_please_enter_valid_email), alert.getText().toString());
        // Equal counts show that neither refusal reached the backend.
        assertEquals(before, StubBackend.start().count("/auth/login"));
    }
}
