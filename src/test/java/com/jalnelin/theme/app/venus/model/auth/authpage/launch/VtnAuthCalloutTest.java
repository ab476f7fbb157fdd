package com.jalnelin.theme.app.venus.model.auth.authpage.launch;

import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.open;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.tap;
import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.auth.authpage.BaseAuthActivityImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.nordaren.android.AuthActivity;

/** Job 4: the launch callout's log-in and register buttons open the pages they name. */
@RunWith(RobolectricTestRunner.class)
public class VtnAuthCalloutTest {

    @Test
    public void loginAndRegisterButtonsOpenTheirPages() throws Exception {
        AuthActivity activity = open("AUTH_CALLOUT", "/auth/callout").get();
        waitFor(() -> activity.findViewById(R.id.layout_auth_callout_l1) != null
                && activity.findViewById(R.id.layout_auth_callout_l1).findViewById(R.id.btn_login) != null);
        View l1 = activity.findViewById(R.id.layout_auth_callout_l1);

        tap(l1.findViewById(R.id.btn_login));
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(BaseAuthActivityImpl.PAGE_TYPE.LOGIN, next[0].getSerializableExtra("LOAD_PAGE"));
        assertEquals("/auth/login", next[0].getStringExtra("source_url"));

        tap(l1.findViewById(R.id.btn_register));
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(BaseAuthActivityImpl.PAGE_TYPE.REGISTER, next[0].getSerializableExtra("LOAD_PAGE"));
        assertEquals("/auth/register/l3", next[0].getStringExtra("source_url"));
    }
}
