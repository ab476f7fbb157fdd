/*
 * Drives the layout_register_l1 form against StubBackend. The first test fills every field, ticks
 * the terms box and goes through the code step. It expects a signed-in profile whose id and token
 * match the user the backend created. The second test leaves the box unticked and expects the
 * refusal to land on that box with no code request sent.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register;

import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.open;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.tap;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.type;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.venus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AuthHandlers;
import backend.StubBackend;
import tv.nordaren.android.AuthActivity;

/** Register on the L1 form, whose meta asks for a code: code first, then the account is created; terms must be accepted. */
@RunWith(RobolectricTestRunner.class)
public class VtnRegisterL1Test {

    @Test
    public void l1RegisterWithOtpCreatesTheUser() throws Exception {
        AuthActivity activity = open("REGISTER", "/auth/register").get();
        waitFor(() -> activity.findViewById(R.id.layout_register_l1) != null
                && activity.findViewById(R.id.layout_register_l1).findViewById(R.id.name) != null);
        View l1 = activity.findViewById(R.id.layout_register_l1);
        String email = "kai@example.com";
        type(l1, R.id.name, "Kai");
        type(l1, R.id.email, email);
        type(l1, R.id.phone, "5550166");
        type(l1, R.id.password, "kaipass12");
        type(l1, R.id.confirm_password, "kaipass12");
        ((CheckBox) l1.findViewById(R.id.agree_checkbox)).setChecked(true);

        // The terms box was ticked just above; without it this tap is refused, as the second test
        // shows.
        tap(l1.findViewById(R.id.btn_verify_mobile));
        waitFor(() -> l1.findViewById(R.id.otp_form_hld).getVisibility() == View.VISIBLE);
        type(l1, R.id.otp_text, AuthHandlers.codeFor(email));
        tap(l1.findViewById(R.id.btn_otp_verify));
        // A new profile is read on each check, so the wait ends as soon as sign-in data has been
        // stored.
        waitFor(() -> new VtnUserProfile(activity).isAuth());

        String userId = StubBackend.start().userByEmail(email).getString("user_id");
        VtnUserProfile profile = new VtnUserProfile(activity);
        // The backend keeps user_id as a string and the profile keeps an int, so the string is
        // parsed before comparing.
        assertEquals(Integer.parseInt(userId), profile.getUserId());
        assertEquals(userId, StubBackend.start().userForToken(profile.getUserProfileToken()));
    }

    @Test
    public void termsNotAcceptedIsRefusedOnTheTermsBox() throws Exception {
        AuthActivity activity = open("REGISTER", "/auth/register").get();
        waitFor(() -> activity.findViewById(R.id.layout_register_l1) != null
                && activity.findViewById(R.id.layout_register_l1).findViewById(R.id.name) != null);
        View l1 = activity.findViewById(R.id.layout_register_l1);
        // Requests to /auth/otp/send are counted before the tap; an unchanged count shows the
        // refusal came before any code was sent.
        int before = StubBackend.start().count("/auth/otp/send");
        type(l1, R.id.name, "Noa");
        type(l1, R.id.email, "noa@example.com");
        type(l1, R.id.phone, "5550177");
        type(l1, R.id.password, "noapass12");
        type(l1, R.id.confirm_password, "noapass12");

        tap(l1.findViewById(R.id.btn_verify_mobile));
        String terms = activity.getString(R.string.vstr_please_accept_terms_conditions_to_proceed);
        // Read straight after the tap, so the terms check runs without waiting on the backend.
        assertEquals(terms, ((TextView) l1.findViewById(R.id.message_text)).getText().toString());
        assertEquals(terms, ((CheckBox) l1.findViewById(R.id.agree_checkbox)).getError().toString());
        // The password field carries no error, so the refusal points only at the terms box.
        assertNull(((TextView) l1.findViewById(R.id.password)).getError());
        assertEquals(before, StubBackend.start().count("/auth/otp/send"));
    }
}
