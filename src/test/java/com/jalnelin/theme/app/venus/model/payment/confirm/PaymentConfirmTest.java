package com.jalnelin.theme.app.venus.model.payment.confirm;

import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.fragmentView;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.open;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.signIn;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.tap;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.payment.confirm.l2.fragment.VtnPaymentConfirmL2Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.nordaren.android.PaymentConfirmPageActivity;

/** Job 7: the confirmation page (L1, then L2 in the same host) shows the backend's message and continues. */
@RunWith(RobolectricTestRunner.class)
public class PaymentConfirmTest {

    @Test
    public void showsTheBackendsMessageAndContinues() throws Exception {
        signIn(true);
        PaymentConfirmPageActivity page = open(PaymentConfirmPageActivity.class, "PAYMENT_CONFIRM_PAGE", "/payment/confirmation?plan_id=2");
        View root = fragmentView(page, "VtnPaymentConfirmFragment");
        assertEquals("The payment was not completed.", ((TextView) root.findViewById(R.id.message)).getText().toString());

        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VtnPaymentConfirmL2Fragment(), "L2").commitNow();
        View l2 = page.getSupportFragmentManager().findFragmentByTag("L2").getView();
        assertEquals("The payment was not completed.", ((TextView) l2.findViewById(R.id.message)).getText().toString());

        tap(root.findViewById(R.id.btn_continue));
        waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
    }
}
