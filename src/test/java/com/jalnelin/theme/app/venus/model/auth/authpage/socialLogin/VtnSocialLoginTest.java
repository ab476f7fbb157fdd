/*
 * Opens the social log-in screen under Robolectric, taps its Google button and takes the activity
 * that the button starts for a result. The test answers that activity with RESULT_CANCELED and no
 * data, and then waits for a toast. It then checks the toast text, that the stored profile is not
 * signed in, and that the count of /auth/social requests is unchanged.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.socialLogin;

import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.open;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.tap;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.venus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.StubBackend;
import tv.nordaren.android.AuthActivity;

/**
 * The Google button starts Google sign-in; here the sign-in signs nobody in, so the
 * screen's own error path runs and nothing is sent to the social log-in call.
 */
@RunWith(RobolectricTestRunner.class)
public class VtnSocialLoginTest {

    @Test
    public void googleButtonRunsSignInAndItsFailureShowsTheError() throws Exception {
        AuthActivity activity = open("SOCIAL_LOGIN", "/auth/social").get();
        // The holder and its Google button appear after the activity starts, so the test polls for
        // both.
        waitFor(() -> activity.findViewById(R.id.frame_social_login_fragment_hld) != null
                && activity.findViewById(R.id.frame_social_login_fragment_hld).findViewById(R.id.hld_btn_gmail) != null);
        View social = activity.findViewById(R.id.frame_social_login_fragment_hld);
        // /auth/social requests made before the tap; the cancelled sign-in must add none.
        int before = StubBackend.start().count("/auth/social");

        tap(social.findViewById(R.id.hld_btn_gmail));
        // Robolectric records each activity started for a result; this takes the one the Google
        // button started.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(signIn);
        // Delivers a cancelled result with no data intent back to the activity, as if the user had
        // backed out of sign-in.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        // The test waits for a toast to exist before reading its text.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.vstr_unable_to_login_please_try_again), ShadowToast.getTextOfLatestToast());
        // A freshly built profile reports no signed-in user.
        assertFalse(new VtnUserProfile(activity).isAuth());
        assertEquals(before, StubBackend.start().count("/auth/social"));
    }
}
