/*
 * Drives the L3 registration form under Robolectric against the stub backend. It fills the account
 * frame and taps submit with the terms unticked, which gives the terms alert and sends no
 * user-exists check. It then accepts the terms and reaches the four-box code frame. From there it
 * goes back, types a different email, submits again and enters, one character per box, the code
 * the backend issued for that email. Success is judged by the activity finishing, and by the
 * stored profile's user id and token matching the user the backend holds for the email.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register;

import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.open;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.shows;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.tap;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.type;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tv.nordaren.android.StartApp.layOut;

import android.view.View;
import android.view.ViewGroup;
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

/** Register on the L3 form: the terms must be accepted, then the code the backend sends (to the email last entered) creates the user. */
@RunWith(RobolectricTestRunner.class)
public class VtnRegisterL3Test {

    @Test
    public void l3RegisterNeedsTheTermsThenCreatesTheUser() throws Exception {
        AuthActivity activity = open("REGISTER", "/auth/register/l3").get();
        // The form is built after the activity starts, so the test polls until the L3 layout and
        // its name field exist before touching them.
        waitFor(() -> activity.findViewById(R.id.layout_register_l3) != null
                && activity.findViewById(R.id.layout_register_l3).findViewById(R.id.input_name) != null);
        View l3 = activity.findViewById(R.id.layout_register_l3);
        View account = l3.findViewById(R.id.frame_form_account);
        String email = "lee@example.com";
        type(account, R.id.input_name, "Lee");
        // This first address is not the one held in email, and the code is later read only for
        // email, so the test passes only when the resubmission after going back sends a code to
        // the mended address.
        type(account, R.id.input_email, "lee@exmple.com");
        type(account, R.id.input_confirm_email, "lee@exmple.com");
        type(account, R.id.input_phone, "5550177");
        type(account, R.id.input_password, "leepass12");
        type(account, R.id.input_confirm_password, "leepass12");
        // User-exists checks made so far, so the test can show that the refused tap below sends
        // none.
        int before = StubBackend.start().count("/auth/check-user-exists");

        tap(account.findViewById(R.id.btn_action_primary));
        // With the terms box unticked, the primary button puts the terms alert in the account
        // frame.
        assertEquals(activity.getString(R.string.vstr_please_accept_terms_conditions_to_proceed),
                ((TextView) account.findViewById(R.id.form_alert_message)).getText().toString());
        // The count is unchanged, so the refusal happened in the form without a request.
        assertEquals(before, StubBackend.start().count("/auth/check-user-exists"));

        ((CheckBox) account.findViewById(R.id.agree_checkbox)).setChecked(true);
        tap(account.findViewById(R.id.btn_action_primary));
        View otpFrame = l3.findViewById(R.id.frame_form_otp);
        ViewGroup boxes = otpFrame.findViewById(R.id.input_otp_gridView);
        // The second tap, with the terms accepted, leads to the code frame; the wait holds until
        // that frame is visible and its grid has four boxes.
        waitFor(() -> otpFrame.getVisibility() == View.VISIBLE && boxes.getChildCount() == 4);

        // Back from the code to mend the email: the code goes to the mended one.
        tap(otpFrame.findViewById(R.id.hld_btn_back));
        // Both the email and its confirmation now carry the address held in email.
        type(account, R.id.input_email, email);
        type(account, R.id.input_confirm_email, email);
        tap(account.findViewById(R.id.btn_action_primary));
        // Waiting on codeFor(email) as well as on visibility proves that the code was issued for
        // the mended address, and not just that the frame came back.
        waitFor(() -> otpFrame.getVisibility() == View.VISIBLE && AuthHandlers.codeFor(email) != null);
        String code = AuthHandlers.codeFor(email);
        // layOut is run on the activity before the check that the fourth box and the frame's
        // submit button are shown.
        layOut(activity);
        assertTrue(shows(boxes.getChildAt(3)) && shows(otpFrame.findViewById(R.id.btn_action_primary)));
        // Each box takes one character: for a four-character code, box i gets the character at
        // index i.
        for (int i = 0; i < code.length(); i++) {
            ((TextView) boxes.getChildAt(i).findViewById(R.id.input_otp)).setText(code.substring(i, i + 1));
        }
        tap(otpFrame.findViewById(R.id.btn_action_primary));
        // A finished registration closes the auth activity.
        waitFor(activity::isFinishing);

        // The backend keeps user_id as a string and the profile holds an int, so the id is parsed
        // for the compare; the last check shows that the stored token maps back to the same user
        // in the backend.
        String userId = StubBackend.start().userByEmail(email).getString("user_id");
        VtnUserProfile profile = new VtnUserProfile(activity);
        assertEquals(Integer.parseInt(userId), profile.getUserId());
        assertEquals(userId, StubBackend.start().userForToken(profile.getUserProfileToken()));
    }
}
