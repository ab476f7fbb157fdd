/*
 * Drives the payment confirmation screen under Robolectric through the shared PaymentScreens
 * helpers, which sign in, open activities by route and read, tap, type into and wait on views. One
 * test reads the message in both layouts and checks that a tap on continue closes the page.
 * Another pays a plan with a full coupon on the V3 payment page and follows the started intent to
 * the confirmation. The last sends raw touch events to show that a press dragged off the button
 * does not close the page.
 */
package com.jalnelin.theme.app.venus.model.payment.confirm;

import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.backend;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.chooseMode;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.fragmentView;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.next;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.open;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.signIn;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.tap;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.type;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.payment.confirm.l2.fragment.VtnPaymentConfirmL2Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tv.nordaren.android.PaymentConfirmPageActivity;
import tv.nordaren.android.PaymentPageActivity;

/** The confirmation page (L1, then L2 in the same host) shows the backend's message and continues. */
@RunWith(RobolectricTestRunner.class)
public class PaymentConfirmTest {

    @Test
    public void showsTheBackendsMessageAndContinues() throws Exception {
        signIn(true);
        PaymentConfirmPageActivity page = open(PaymentConfirmPageActivity.class, "PAYMENT_CONFIRM_PAGE", "/payment/confirmation?plan_id=2");
        View root = fragmentView(page, "VtnPaymentConfirmFragment");
        assertEquals("The payment was not completed.", ((TextView) root.findViewById(R.id.message)).getText().toString());

        // commitNow runs the transaction at once, so the L2 fragment's view exists for the lookup
        // on the next line; L2 sits in the same host as L1, so both must show the same backend
        // message.
        page.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VtnPaymentConfirmL2Fragment(), "L2").commitNow();
        View l2 = page.getSupportFragmentManager().findFragmentByTag("L2").getView();
        assertEquals("The payment was not completed.", ((TextView) l2.findViewById(R.id.message)).getText().toString());

        assertEquals("CONTINUE", ((TextView) root.findViewById(R.id.btn_continue)).getText().toString());
        // The button is tapped only once it is laid out at least 40 px high, the same
        // tappable-size check the payment page tests use.
        waitFor(() -> root.findViewById(R.id.btn_continue).getHeight() >= 40);
        tap(root.findViewById(R.id.btn_continue));
        // Waiting on isFinishing makes the continue button's effect the finish of the host itself.
        waitFor(page::isFinishing);
        assertTrue(page.isFinishing());
    }

    /** A free (100 % coupon) payment on the V3 page ends on the confirmation of the plan it paid. */
    @Test
    public void aFreePaymentIsConfirmedForItsPlan() throws Exception {
        // The nanoTime suffix gives each run its own e-mail, so adding the user never repeats an
        // address already on the backend.
        JSONObject user = backend().addUser(new JSONObject().put("email", "free" + System.nanoTime() + "@example.com"));
        // With its token pair: the token check (one per JVM, on the first test's application) logs out a user without one.
        signIn(user.getString("user_id"));
        PaymentPageActivity payment = open(PaymentPageActivity.class, "PAYMENT_PAGE_V3", "/payment/subscribe-v3?plan_id=1");
        View root = fragmentView(payment, "VtnPaymentFragmentV3");
        chooseMode(root, "PAY BY CARD");
        type(root, R.id.input_coupon_code, "FREEMONTH");
        tap(root.findViewById(R.id.btn_coupon));
        waitFor(() -> root.findViewById(R.id.hld_btn_free_coupon_pay).getVisibility() == View.VISIBLE);
        ((CheckBox) root.findViewById(R.id.consent_checkbox)).setChecked(true);
        tap(root.findViewById(R.id.btn_free_coupon_pay));

        // The confirmation page is built from the intent the payment page started, so it sees the
        // same extras a real navigation would carry.
        PaymentConfirmPageActivity page = Robolectric.buildActivity(PaymentConfirmPageActivity.class, next(payment)).setup().get();
        TextView message = fragmentView(page, "VtnPaymentConfirmFragment").findViewById(R.id.message);
        // endsWith leaves room for text ahead of the plan sentence; a message naming another plan
        // never matches.
        waitFor(() -> message.getText().toString().endsWith("Your Monthly plan is active."));
    }

    /** A press that slides off the continue button before it is lifted leaves the page open. */
    @Test
    public void aPressLiftedOffContinueKeepsThePage() throws Exception {
        signIn(true);
        PaymentConfirmPageActivity page = open(PaymentConfirmPageActivity.class, "PAYMENT_CONFIRM_PAGE", "/payment/confirmation?plan_id=2");
        View button = fragmentView(page, "VtnPaymentConfirmFragment").findViewById(R.id.btn_continue);
        waitFor(() -> button.getHeight() >= 40);
        // MotionEvent.obtain takes downTime, eventTime, action, x, y and metaState: the press
        // starts at (1,1) inside the button at time 0.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Moving to (-500,-500) leaves the view's bounds, which drops its pressed state, so the
        // later lift does not count as a click.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, -500, -500, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, -500, -500, 0));
        // A view posts its click to the main looper, so draining it first keeps assertFalse from
        // passing only because the click had not run yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
    }
}
