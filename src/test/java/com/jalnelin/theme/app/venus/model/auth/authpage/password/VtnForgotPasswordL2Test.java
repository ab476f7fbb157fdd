/*
 * Walks the layout_forgot_password_l2 flow against StubBackend, where the seeded user is the
 * account the flow should find. The account frame first refuses an unknown email; a known email
 * then opens the code frame. The code from AuthHandlers fills its boxes one character each, and
 * the password frame submits the new password. Frames are looked up once under the layout and
 * reused, and each step waits for the next frame to become visible. Success is checked both in the
 * backend's stored password and in the profile token mapping back to that user.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password;

import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.open;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.tap;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.type;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AuthHandlers;
import backend.StubBackend;
import tv.nordaren.android.AuthActivity;

/** Forgot password on the L2 form: an unknown account is refused, a known one gets a code and a new password. */
@RunWith(RobolectricTestRunner.class)
public class VtnForgotPasswordL2Test {

    @Test
    public void l2ForgotPasswordStoresTheNewPassword() throws Exception {
        StubBackend.start().addUser(new JSONObject().put("email", "lost2@example.com").put("password", "oldpass12"));
        AuthActivity activity = open("FORGOT_PAGE", "/auth/forgot/l2").get();
        waitFor(() -> activity.findViewById(R.id.layout_forgot_password_l2) != null
                && activity.findViewById(R.id.layout_forgot_password_l2).findViewById(R.id.input_email) != null);
        View l2 = activity.findViewById(R.id.layout_forgot_password_l2);
        View account = l2.findViewById(R.id.frame_form_account);
        // One alert view serves both attempts, so the unknown-email message is checked on it
        // before the known email is tried.
        TextView alert = account.findViewById(R.id.form_alert_message);

        type(account, R.id.input_email, "nobody2@example.com");
        tap(account.findViewById(R.id.btn_action_primary));
        waitFor(() -> alert.getText().toString().equals("No account was found for these details."));

        type(account, R.id.input_email, "lost2@example.com");
        tap(account.findViewById(R.id.btn_action_primary));
        View otpFrame = l2.findViewById(R.id.frame_form_otp);
        ViewGroup boxes = otpFrame.findViewById(R.id.input_otp_gridView);
        // Waiting for four boxes first means getChildAt(i) exists for each character of a code up
        // to four characters long.
        waitFor(() -> otpFrame.getVisibility() == View.VISIBLE && boxes.getChildCount() == 4);
        String code = AuthHandlers.codeFor("lost2@example.com");
        for (int i = 0; i < code.length(); i++) {
            ((TextView) boxes.getChildAt(i).findViewById(R.id.input_otp)).setText(code.substring(i, i + 1));
        }
        tap(otpFrame.findViewById(R.id.btn_action_primary));

        View forgot = l2.findViewById(R.id.frame_forgot_password);
        waitFor(() -> forgot.getVisibility() == View.VISIBLE);
        type(forgot, R.id.input_password, "newpass56");
        type(forgot, R.id.input_confirm_password, "newpass56");
        tap(forgot.findViewById(R.id.btn_action_primary));
        waitFor(() -> l2.findViewById(R.id.frame_forgot_password_confirmation).getVisibility() == View.VISIBLE);
        assertEquals("newpass56", StubBackend.start().userByEmail("lost2@example.com").getString("password"));
        String id = StubBackend.start().userByEmail("lost2@example.com").getString("user_id");
        // Polled rather than asserted once, so the stored token may arrive after the confirmation
        // frame appears.
        waitFor(() -> id.equals(StubBackend.start().userForToken(new VtnUserProfile(activity).getUserProfileToken())));
    }
}
