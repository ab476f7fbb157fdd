/*
 * Drives the L2 registration form under Robolectric against the stub backend. form waits for the
 * layout, fill types the account fields, and enterCode waits for the four code boxes and types the
 * code the backend issued for the email. One test registers and checks the stored profile against
 * the backend's user. Another makes the first register request throw and checks that the user is
 * still created while the code is verified only once. The last checks that a short password and
 * then a mismatched one are refused, each with its alert and with no user-exists request.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register;

import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.open;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.tap;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.type;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.venus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AuthHandlers;
import backend.StubBackend;
import tv.nordaren.android.AuthActivity;

/** Register on the L2 form with the code the backend sends, and the form's refusals. */
@RunWith(RobolectricTestRunner.class)
public class VtnRegisterTest {

    /**
     * Polls until the L2 layout and its name field exist, then returns the layout; every lookup in
     * the tests goes through it.
     */
    private View form(AuthActivity activity) throws Exception {
        waitFor(() -> activity.findViewById(R.id.layout_register_l2) != null
                && activity.findViewById(R.id.layout_register_l2).findViewById(R.id.input_name) != null);
        return activity.findViewById(R.id.layout_register_l2);
    }

    /**
     * Types the name, email, phone, password and password confirmation; unlike the L3 test, no
     * confirm-email field is filled.
     */
    private void fill(View l2, String email, String password, String confirm) {
        type(l2, R.id.input_name, "Rae");
        type(l2, R.id.input_email, email);
        type(l2, R.id.input_phone, "5550199");
        type(l2, R.id.input_password, password);
        type(l2, R.id.input_confirm_password, confirm);
    }

    /** Waits for the OTP boxes, types the code the backend sent for email and returns the OTP frame. */
    private static View enterCode(View l2, String email) throws Exception {
        View otpFrame = l2.findViewById(R.id.frame_form_otp);
        ViewGroup boxes = otpFrame.findViewById(R.id.input_otp_gridView);
        // The loop below can fill the boxes only once the frame is visible and holds all four of
        // them.
        waitFor(() -> otpFrame.getVisibility() == View.VISIBLE && boxes.getChildCount() == 4);
        // codeFor returns what the backend issued for this address, so email must match what the
        // form submitted.
        String code = AuthHandlers.codeFor(email);
        for (int i = 0; i < code.length(); i++) {
            ((TextView) boxes.getChildAt(i).findViewById(R.id.input_otp)).setText(code.substring(i, i + 1));
        }
        return otpFrame;
    }

    @Test
    public void l2RegisterWithOtpCreatesTheUserAndSignsIn() throws Exception {
        AuthActivity activity = open("REGISTER", "/auth/register/l2").get();
        View l2 = form(activity);
        String email = "rae@example.com";
        fill(l2, email, "raepass12", "raepass12");
        // The account frame's primary button submits the form, and the code frame follows.
        tap(l2.findViewById(R.id.frame_form_account).findViewById(R.id.btn_action_primary));

        View otpFrame = enterCode(l2, email);
        tap(otpFrame.findViewById(R.id.btn_action_primary));
        // A finished registration closes the auth activity.
        waitFor(activity::isFinishing);

        // The backend's string user_id is parsed to compare with the profile's int id; the token
        // must lead back to the same user.
        String userId = StubBackend.start().userByEmail(email).getString("user_id");
        VtnUserProfile profile = new VtnUserProfile(activity);
        assertEquals(Integer.parseInt(userId), profile.getUserId());
        assertEquals(userId, StubBackend.start().userForToken(profile.getUserProfileToken()));
    }

    @Test
    public void l2RegisterRequestThatFailsIsSentAgainAsARegister() throws Exception {
        StubBackend backend = StubBackend.start();
        // Keeps the stub's current handler, so the wrapper can pass later calls to it and the
        // finally block can put it back.
        StubBackend.Handler register = backend.handler("/auth/register");
        // A one-element array lets the lambda change the count.
        int[] calls = {0};
        backend.on("/auth/register", r -> {
            // The first call throws, as a failed request; the second and later calls go to the
            // kept handler, so the register goes through on its second try.
            if (++calls[0] == 1) throw new IllegalStateException("register down");
            return register.handle(r);
        });
        try {
            AuthActivity activity = open("REGISTER", "/auth/register/l2").get();
            View l2 = form(activity);
            String email = "ray@example.com";
            fill(l2, email, "raypass12", "raypass12");
            type(l2, R.id.input_phone, "5550188");
            tap(l2.findViewById(R.id.frame_form_account).findViewById(R.id.btn_action_primary));
            View otpFrame = enterCode(l2, email);
            // The verify count just before the code is submitted.
            int verifies = backend.count("/auth/otp/verify");
            tap(otpFrame.findViewById(R.id.btn_action_primary));
            // The user exists only once a register request succeeds, and here that needs the
            // retry.
            waitFor(() -> backend.userByEmail(email) != null);
            // The code is checked once; only the register request is sent again.
            assertEquals(verifies + 1, backend.count("/auth/otp/verify"));
        } finally {
            // Restored in finally, so later requests to /auth/register reach the plain handler
            // even when an assertion fails.
            backend.on("/auth/register", register);
        }
    }

    @Test
    public void formRefusesShortAndMismatchedPasswordsWithoutARequest() throws Exception {
        AuthActivity activity = open("REGISTER", "/auth/register/l2").get();
        View l2 = form(activity);
        // User-exists checks made so far; neither refusal below may add one.
        int before = StubBackend.start().count("/auth/check-user-exists");
        View primary = l2.findViewById(R.id.frame_form_account).findViewById(R.id.btn_action_primary);
        TextView alert = l2.findViewById(R.id.frame_form_account).findViewById(R.id.form_alert_message);

        // The text "short" has 5 characters, fewer than the 8 the alert names, so the form shows
        // the length alert.
        fill(l2, "short@example.com", "short", "short");
        tap(primary);
        assertEquals(activity.getString(R.string.vstr_password_must_be_8_chars_long), alert.getText().toString());

        // Both passwords are 11 characters and pass the length rule, but they differ in the last
        // character, so the alert text changes to the mismatch message.
        fill(l2, "short@example.com", "longenough1", "longenough2");
        tap(primary);
        assertEquals(activity.getString(R.string.vstr_confirm_password_is_not_matching), alert.getText().toString());
        // Neither refused tap reached the backend.
        assertEquals(before, StubBackend.start().count("/auth/check-user-exists"));
        assertNotNull(l2);
    }
}
