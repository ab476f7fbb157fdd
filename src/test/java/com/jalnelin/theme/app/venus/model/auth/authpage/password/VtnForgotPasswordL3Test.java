/*
 * Walks the layout_forgot_password_l3 flow against StubBackend and checks how its frames react to
 * backend replies. The first test refuses an unknown email, sends a code to a seeded user and
 * fills the code boxes. It then submits a new password while the network is reported offline and
 * expects the update to go through once the network is back. The second test swaps the
 * /auth/check-user-exists handler for one that answers an empty JSON object, then checks that the
 * account frame is usable again afterwards. Both tests look up frames once under the layout and
 * wait on visibility before each next step.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password;

import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.open;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.tap;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.type;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import backend.AuthHandlers;
import backend.StubBackend;
import tv.nordaren.android.AuthActivity;

/** Forgot password on the L3 form: an unknown account is refused, a known one gets a code and a new password (retried when sent offline). */
@RunWith(RobolectricTestRunner.class)
public class VtnForgotPasswordL3Test {

    @Test
    public void l3ForgotPasswordStoresTheNewPassword() throws Exception {
        StubBackend.start().addUser(new JSONObject().put("email", "lost3@example.com").put("password", "oldpass12"));
        AuthActivity activity = open("FORGOT_PAGE", "/auth/forgot/l3").get();
        waitFor(() -> activity.findViewById(R.id.layout_forgot_password_l3) != null
                && activity.findViewById(R.id.layout_forgot_password_l3).findViewById(R.id.input_email) != null);
        View l3 = activity.findViewById(R.id.layout_forgot_password_l3);
        View account = l3.findViewById(R.id.frame_form_account);
        TextView alert = account.findViewById(R.id.form_alert_message);

        type(account, R.id.input_email, "nobody3@example.com");
        tap(account.findViewById(R.id.btn_action_primary));
        waitFor(() -> alert.getText().toString().equals("No account was found for these details."));

        type(account, R.id.input_email, "lost3@example.com");
        tap(account.findViewById(R.id.btn_action_primary));
        View otpFrame = l3.findViewById(R.id.frame_form_otp);
        ViewGroup boxes = otpFrame.findViewById(R.id.input_otp_gridView);
        // Four boxes must exist before the loop below, which puts one code character in each.
        waitFor(() -> otpFrame.getVisibility() == View.VISIBLE && boxes.getChildCount() == 4);
        // The code step names where the code went.
        assertEquals("lost3@example.com", ((TextView) otpFrame.findViewById(R.id.label_phone_number)).getText().toString());
        assertEquals("Change", ((TextView) otpFrame.findViewById(R.id.btn_change_phone)).getText().toString());
        String code = AuthHandlers.codeFor("lost3@example.com");
        for (int i = 0; i < code.length(); i++) {
            ((TextView) boxes.getChildAt(i).findViewById(R.id.input_otp)).setText(code.substring(i, i + 1));
        }
        tap(otpFrame.findViewById(R.id.btn_action_primary));

        View forgot = l3.findViewById(R.id.frame_forgot_password);
        waitFor(() -> forgot.getVisibility() == View.VISIBLE);
        type(forgot, R.id.input_password, "newpass34");
        type(forgot, R.id.input_confirm_password, "newpass34");
        // Sent while offline, the update is retried once the network is back.
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo online = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // A null active network info makes the device look offline for the tap that follows.
        network.setActiveNetworkInfo(null);
        tap(forgot.findViewById(R.id.btn_action_primary));
        // Restored straight after the tap, with no wait, so the update asserted below must be sent
        // again after this point.
        network.setActiveNetworkInfo(online);
        View confirmation = l3.findViewById(R.id.frame_forgot_password_confirmation);
        waitFor(() -> confirmation.getVisibility() == View.VISIBLE);
        assertEquals("Your password has been updated.",
                ((TextView) confirmation.findViewById(R.id.label_form_sub_title)).getText().toString());
        assertEquals("newpass34", StubBackend.start().userByEmail("lost3@example.com").getString("password"));
        String id = StubBackend.start().userByEmail("lost3@example.com").getString("user_id");
        // Here the token check is a single assertion, made after the confirmation frame is
        // visible.
        assertEquals(id, StubBackend.start().userForToken(new VtnUserProfile(activity).getUserProfileToken()));
    }

    @Test
    public void l3ReplyWithoutAResponseLeavesTheFormUsable() throws Exception {
        StubBackend backend = StubBackend.start();
        // The real handler is saved so the finally block can restore it for later tests on the
        // same backend, even when an assertion fails.
        StubBackend.Handler check = backend.handler("/auth/check-user-exists");
        // Answers every check with an empty JSON object, a reply without a response object.
        backend.on("/auth/check-user-exists", r -> new JSONObject());
        try {
            AuthActivity activity = open("FORGOT_PAGE", "/auth/forgot/l3").get();
            waitFor(() -> activity.findViewById(R.id.layout_forgot_password_l3) != null
                    && activity.findViewById(R.id.layout_forgot_password_l3).findViewById(R.id.input_email) != null);
            View account = activity.findViewById(R.id.layout_forgot_password_l3).findViewById(R.id.frame_form_account);
            int before = backend.count("/auth/check-user-exists");
            type(account, R.id.input_email, "lost3@example.com");
            tap(account.findViewById(R.id.btn_action_primary));
            // Waiting for the count to grow shows the request was sent, so the checks below follow
            // the reply rather than the state before the tap.
            waitFor(() -> backend.count("/auth/check-user-exists") > before);
            // After the empty reply, the button and the email field must be enabled again and the
            // loader GONE.
            waitFor(() -> account.findViewById(R.id.btn_action_primary).isEnabled());
            assertTrue(account.findViewById(R.id.input_email).isEnabled());
            assertEquals(View.GONE, account.findViewById(R.id.form_loader).getVisibility());
        } finally {
            backend.on("/auth/check-user-exists", check);
        }
    }
}
