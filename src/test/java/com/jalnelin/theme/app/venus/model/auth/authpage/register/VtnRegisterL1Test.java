package com.jalnelin.theme.app.venus.model.auth.authpage.register;

import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.open;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.tap;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.type;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.CheckBox;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.venus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.AuthHandlers;
import backend.StubBackend;
import tv.nordaren.android.AuthActivity;

/** Job 2 on the L1 form, whose meta asks for a code: code first, then the account is created. */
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

        tap(l1.findViewById(R.id.btn_verify_mobile));
        waitFor(() -> l1.findViewById(R.id.otp_form_hld).getVisibility() == View.VISIBLE);
        type(l1, R.id.otp_text, AuthHandlers.codeFor(email));
        tap(l1.findViewById(R.id.btn_otp_verify));
        waitFor(() -> new VtnUserProfile(activity).isAuth());

        String userId = StubBackend.start().userByEmail(email).getString("user_id");
        VtnUserProfile profile = new VtnUserProfile(activity);
        assertEquals(Integer.parseInt(userId), profile.getUserId());
        assertEquals(userId, StubBackend.start().userForToken(profile.getUserProfileToken()));
    }
}
