/*
 * Walks the layout_forgot_password_l1 form against StubBackend. The email step reveals
 * otp_form_hld, the code from AuthHandlers reveals password_form_hld, and the update button stores
 * the new password. The second test runs the three steps with each step's handler first answering
 * an empty JSON object and then restored. Every step is therefore tried once without a response
 * and once for real.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.password;

import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.open;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.tap;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.type;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AuthHandlers;
import backend.StubBackend;
import tv.nordaren.android.AuthActivity;

/** Forgot password on the L1 form: code, then a new password the backend stores. */
@RunWith(RobolectricTestRunner.class)
public class VtnForgotPasswordTest {

    @Test
    public void l1ForgotPasswordStoresTheNewPassword() throws Exception {
        StubBackend.start().addUser(new JSONObject().put("email", "lost@example.com").put("password", "oldpass12"));
        AuthActivity activity = open("FORGOT_PAGE", "/auth/forgot").get();
        waitFor(() -> activity.findViewById(R.id.layout_forgot_password_l1) != null
                && activity.findViewById(R.id.layout_forgot_password_l1).findViewById(R.id.username) != null);
        View l1 = activity.findViewById(R.id.layout_forgot_password_l1);
        // message_text carries both the mismatch error and the success text, so one view is
        // checked at both points.
        TextView message = l1.findViewById(R.id.message_text);

        type(l1, R.id.username, "lost@example.com");
        tap(l1.findViewById(R.id.btn_verify_mobile));
        waitFor(() -> l1.findViewById(R.id.otp_form_hld).getVisibility() == View.VISIBLE);

        type(l1, R.id.otp_text, AuthHandlers.codeFor("lost@example.com"));
        tap(l1.findViewById(R.id.btn_otp_verify));
        waitFor(() -> l1.findViewById(R.id.password_form_hld).getVisibility() == View.VISIBLE);

        type(l1, R.id.password, "newpass12");
        type(l1, R.id.confirm_password, "newpass1");
        tap(l1.findViewById(R.id.btn_update_password));
        // newpass12 against newpass1 is refused at once; the message is read with no wait.
        assertEquals(activity.getString(R.string.vstr_confirm_password_is_not_matching), message.getText().toString());

        type(l1, R.id.confirm_password, "newpass12");
        tap(l1.findViewById(R.id.btn_update_password));
        // The success text appears only after the backend replies, hence the poll.
        waitFor(() -> message.getText().toString().equals("Your password has been updated."));
        assertEquals("newpass12", StubBackend.start().userByEmail("lost@example.com").getString("password"));
    }

    /** At each step a reply without a response object leaves that step's form usable. */
    @Test
    public void l1StepsUnlockOnAReplyWithoutAResponse() throws Exception {
        StubBackend b = StubBackend.start();
        b.addUser(new JSONObject().put("email", "lost3@example.com").put("password", "oldpass12"));
        AuthActivity activity = open("FORGOT_PAGE", "/auth/forgot").get();
        waitFor(() -> activity.findViewById(R.id.layout_forgot_password_l1) != null
                && activity.findViewById(R.id.layout_forgot_password_l1).findViewById(R.id.username) != null);
        View l1 = activity.findViewById(R.id.layout_forgot_password_l1);
        // The three arrays line up by index: step i posts to paths[i], is started by buttons[i]
        // and on success shows next[i]. At i = 0 that is /auth/forgot/send, btn_verify_mobile and
        // otp_form_hld.
        String[] paths = {"/auth/forgot/send", "/auth/forgot/verify", "/auth/forgot/update"};
        int[] buttons = {R.id.btn_verify_mobile, R.id.btn_otp_verify, R.id.btn_update_password};
        int[] next = {R.id.otp_form_hld, R.id.password_form_hld, R.id.message_text};
        type(l1, R.id.username, "lost3@example.com");
        for (int i = 0; i < 3; i++) {
            // Each step's inputs are filled just before it is tried: the code at i = 1, both
            // password fields at i = 2.
            if (i == 1) type(l1, R.id.otp_text, AuthHandlers.codeFor("lost3@example.com"));
            if (i == 2) { type(l1, R.id.password, "newpass34"); type(l1, R.id.confirm_password, "newpass34"); }
            String path = paths[i];
            StubBackend.Handler real = b.handler(path);
            int sent = b.count(path);
            // The real handler and the request count are taken before the swap, so the waits below
            // can tell the empty reply from the real one.
            b.on(path, r -> new JSONObject());
            View button = l1.findViewById(buttons[i]), form = l1.findViewById(next[i]);
            tap(button);
            // The first tap must reach the backend and then leave the button enabled and the
            // loader GONE.
            waitFor(() -> b.count(path) > sent && button.isEnabled() && l1.findViewById(R.id.form_loader).getVisibility() == View.GONE);
            b.on(path, real);
            tap(button);
            // The second tap, with the real handler back, must send one more request, reaching at
            // least sent + 1 in the count, and show the step's next view.
            waitFor(() -> form.getVisibility() == View.VISIBLE && b.count(path) > sent + 1);
        }
        // optString does not throw on a missing key, so the poll can keep checking until the
        // stored password matches.
        waitFor(() -> "newpass34".equals(b.userByEmail("lost3@example.com").optString("password")));
    }
}
