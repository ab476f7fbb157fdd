/*
 * Drives the payment pages (V1 through V4) under Robolectric against StubBackend, using the
 * PaymentScreens helpers to open each route, choose a plan and payment mode, fill forms and tap.
 * Most tests count or wait for backend calls by path and argument, then read the toast, alert text
 * or started intent the page answers with. Stripe.sTestPaidTokenId is the one piece of shared
 * static state: a test that sets it has its next Stripe payment go through, and the @After method
 * clears it for the tests that follow. Activities whose result matters, such as the drop-in, 3-D
 * Secure and web consent screens, are answered with receiveResult on the host rather than being
 * run through.
 */
package com.jalnelin.theme.app.venus.model.payment.page;

import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.backend;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.chooseMode;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.fragmentView;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.next;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.open;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.showing;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.signIn;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.tap;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.type;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.waitFor;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.waitForCall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.payment.page.v4.fragment.VtnPaymentFragmentV4;
import com.stripe.android.Stripe;
import com.stripe.android.view.CardInputWidget;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.StubBackend;
import tv.nordaren.android.PaymentPageActivity;

/** The payment pages, against the stub backend; no gateway pays unless a test says so. */
@RunWith(RobolectricTestRunner.class)
public class PaymentPageTest {

    /**
     * Rule built by Await.answered(), applied around each test method of this class.
     */
    @Rule
    public final TestRule requestsAnswered = tv.nordaren.android.Await.answered();

    @After
    public void unpaid() {
        // The field is static and lives past the test that set it, so without this reset a later
        // test would start with card payments going through.
        Stripe.sTestPaidTokenId = null;
    }

    /**
     * Opens the activity for the given route intent and URL, then returns the view of the fragment
     * with the given tag.
     */
    private static View page(String intent, String url, String tag) throws Exception {
        return fragmentView(open(PaymentPageActivity.class, intent, url), tag);
    }

    /** V4 (the page the bool vtn_can_use_custom_payment_page_v4 picks for V2 routes) in its host, its first plan chosen. */
    private static View v4Page(PaymentPageActivity host) throws Exception {
        // The V2 fragment the route opens is looked up first, so the host is set up before V4 is
        // added over android.R.id.content.
        fragmentView(host, "VtnPaymentFragmentV2");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new VtnPaymentFragmentV4(), "V4").commitNow();
        View v4 = host.getSupportFragmentManager().findFragmentByTag("V4").getView();
        GridLayout v4Plans = v4.findViewById(R.id.plan_grid_layout);
        // Two or more plan cards mean the plan list has arrived; the first card's SUBSCRIBE is
        // then tapped, so every V4 test pays for that first plan.
        waitFor(() -> v4Plans.getChildCount() >= 2);
        tap(showing(v4Plans.getChildAt(0), "SUBSCRIBE"));
        return v4;
    }

    private static void consent(View root) {
        ((CheckBox) root.findViewById(R.id.consent_checkbox)).setChecked(true);
    }

    /** The card form's name, e-mail and address fields (the backend's Stripe form asks for them). */
    private static void fillAddress(View form) {
        // Values and ids pair up by index and must stay the same length (seven each): value i is
        // typed into field ids[i].
        String[] values = {"Vera Larsen", "vera@example.com", "1 Main Street", "Oslo", "Oslo", "Norway", "0150"};
        int[] ids = {R.id.input_name, R.id.input_email, R.id.input_address_line_1, R.id.input_city, R.id.input_state, R.id.input_country, R.id.input_postal_code};
        for (int i = 0; i < ids.length; i++) {
            type(form, ids[i], values[i]);
        }
    }

    private static void waitForToast(String text) throws Exception {
        // Only the newest toast is compared, so a toast shown before the one expected keeps the
        // wait going until it is replaced.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eachVersionOpensAndTakesAPlanAndAMode() throws Exception {
        signIn(true);
        View v1 = page("PAYMENT_PAGE", "/payment/subscribe?plan_id=2", "VtnPaymentFragment");
        Spinner modes = v1.findViewById(R.id.payment_gateway);
        // The mode spinner is filled once the backend's answer arrives; two entries are expected,
        // and selection 1 picks the second.
        waitFor(() -> modes.getAdapter() != null && modes.getAdapter().getCount() == 2);
        modes.setSelection(1);

        View v2 = page("PAYMENT_PAGE_V2", "/payment/subscribe-v2", "VtnPaymentFragmentV2");
        GridLayout plans = v2.findViewById(R.id.grid_plan);
        waitFor(() -> plans.getChildCount() >= 2);
        tap(plans.getChildAt(1));
        // Tapping the second plan card, index 1, fetches upgrade details with plan_id=2.
        waitForCall("/payment/upgrade/details", "plan_id=2");
        // Payment mode index 1 on V2 is the one that shows the mobile-number frame.
        tap(((ViewGroup) v2.findViewById(R.id.grid_payment_mode)).getChildAt(1));
        assertEquals(View.VISIBLE, v2.findViewById(R.id.frame_payment_mobile).getVisibility());

        View v3 = page("PAYMENT_PAGE_V3", "/payment/subscribe-v3?plan_id=2", "VtnPaymentFragmentV3");
        chooseMode(v3, "PAY BY CARD");
        assertEquals(View.VISIBLE, v3.findViewById(R.id.frame_user_credit_card).getVisibility());

        // V4 has no intent of its own here: the V2 intent is opened with the V4 URL, and v4Page
        // adds the V4 fragment on top.
        PaymentPageActivity host = open(PaymentPageActivity.class, "PAYMENT_PAGE_V2", "/payment/subscribe-v4");
        View v4 = v4Page(host);
        chooseMode(v4, "PAY WITH PAYSTACK");
        assertEquals(View.VISIBLE, v4.findViewById(R.id.frame_payment_pay_stack).getVisibility());
    }

    @Test
    public void stripeNewCardIsDeclinedHereAndPaidByThePaidStandIn() throws Exception {
        JSONObject user = backend().addUser(new JSONObject().put("email", "card" + System.nanoTime() + "@example.com"));
        // parseLoginResponse is given the new user's id straight away, making that user the
        // signed-in one for the V3 page.
        new VtnUserProfile(RuntimeEnvironment.getApplication()).parseLoginResponse(user.getString("user_id"));
        PaymentPageActivity activity = open(PaymentPageActivity.class, "PAYMENT_PAGE_V3", "/payment/subscribe-v3?plan_id=2");
        View root = fragmentView(activity, "VtnPaymentFragmentV3");
        chooseMode(root, "PAY BY CARD");
        View form = root.findViewById(R.id.frame_payment_credit_card);
        assertEquals(View.VISIBLE, form.getVisibility());
        CardInputWidget card = form.findViewById(R.id.vtn_stripe_cardInputWidget);
        ((EditText) card.getChildAt(0)).setText("4000000000000002");
        fillAddress(form);
        consent(root);

        tap(form.findViewById(R.id.btn_stripe_pay));
        // Without a paid token set, the card is refused and the page shows the decline text as a
        // toast.
        waitForToast("Your card was declined.");

        // With the static token set, the next pay request sends this token, which the backend
        // accepts, so the page moves on to the confirmation page.
        Stripe.sTestPaidTokenId = "tok_test_paid";
        tap(form.findViewById(R.id.btn_stripe_pay));
        waitForCall("/payment/stripe/pay", "stripeToken=tok_test_paid");
        Intent success = next(activity);
        assertEquals("tv.nordaren.android.PaymentConfirmPageActivity", success.getComponent().getClassName());
    }

    @Test
    public void savedCardIsDeclined() throws Exception {
        signIn(true);
        View root = page("PAYMENT_PAGE_V3", "/payment/subscribe-v3?plan_id=2", "VtnPaymentFragmentV3");
        chooseMode(root, "PAY BY CARD");
        // The saved-card label has to be filled from the backend's card before PAY NOW is used.
        assertTrue(((TextView) root.findViewById(R.id.label_user_card_number)).getText().toString().contains("4242"));
        consent(root);
        tap(root.findViewById(R.id.btn_user_card_confirm));
        waitForToast("Your card was declined.");
        // PAY NOW takes a second try after the decline.
        int paid = backend().count("/payment/stripe/pay");
        tap(root.findViewById(R.id.btn_user_card_confirm));
        waitFor(() -> backend().count("/payment/stripe/pay") == paid + 1);
    }

    /** The saved card's buttons show at a size that can be tapped; the change-card form refuses an empty form, marks a missing card number, refuses an unpaid card, and saves a card the stand-in accepts through the add-card URL, showing its answer and opening the page again. */
    @Test
    public void changeCardFormChecksItsFields() throws Exception {
        signIn(true);
        View root = page("PAYMENT_PAGE_V3", "/payment/subscribe-v3?plan_id=2", "VtnPaymentFragmentV3");
        chooseMode(root, "PAY BY CARD");
        waitFor(() -> root.findViewById(R.id.btn_user_card_confirm).getHeight() >= 40);
        // The change-card and coupon buttons must also be laid out at least 40 px high once the
        // saved-card section has its size.
        assertTrue(root.findViewById(R.id.btn_change_payment).getHeight() >= 40 && root.findViewById(R.id.btn_coupon).getHeight() >= 40);
        View cardFrame = root.findViewById(R.id.frame_user_credit_card);
        tap(cardFrame.findViewById(R.id.btn_change_card));
        consent(root);
        // With every field empty, the name is the first thing checked, and the page answers with a
        // toast.
        tap(cardFrame.findViewById(R.id.btn_change_card_stripe_pay));
        waitForToast("Please enter the name on the card");

        fillAddress(cardFrame);
        EditText number = (EditText) ((CardInputWidget) cardFrame.findViewById(R.id.vtn_stripe_cardInputWidget)).getChildAt(0);
        tap(cardFrame.findViewById(R.id.btn_change_card_stripe_pay));
        // getError returns a CharSequence that may be null, so String.valueOf turns a missing
        // error into "null" and the assertion fails with a readable value.
        assertEquals("Enter a card number", String.valueOf(number.getError()));
        number.setText("4000000000000002");
        // The count before paying lets the line below check that only the accepted card reached
        // /profile/card, and only once.
        int saved = backend().count("/profile/card");
        tap(cardFrame.findViewById(R.id.btn_change_card_stripe_pay));
        waitForToast("Your card was declined.");

        Stripe.sTestPaidTokenId = "tok_test_paid";
        // The host is read from the view's context before it finishes, since next(host) needs it
        // later.
        PaymentPageActivity host = (PaymentPageActivity) root.getContext();
        tap(cardFrame.findViewById(R.id.btn_change_card_stripe_pay));
        waitForToast("Your card was saved.");
        assertEquals(saved + 1, backend().count("/profile/card"));
        // The page is opened again with its own intent, and this one closes.
        Intent again = next(host);
        assertTrue(host.isFinishing());
        // Choosing PAY BY CARD on the reopened page shows that the intent it was given builds a
        // working V3 page.
        chooseMode(fragmentView(org.robolectric.Robolectric.buildActivity(PaymentPageActivity.class, again).setup().get(), "VtnPaymentFragmentV3"), "PAY BY CARD");
    }

    @Test
    public void couponsAndGiftCardsApplyOnThePaymentPage() throws Exception {
        signIn(true);
        View root = page("PAYMENT_PAGE_V3", "/payment/subscribe-v3?plan_id=1", "VtnPaymentFragmentV3");
        chooseMode(root, "PAY BY CARD");
        View coupon = root.findViewById(R.id.frame_coupon);
        TextView alert = coupon.findViewById(R.id.form_alert_message);
        // Taken before the empty-code tap, so the check below proves that tap sent no apply
        // request.
        int applied = backend().count("/payment/coupon/apply");

        tap(coupon.findViewById(R.id.btn_coupon));
        // The empty-code alert is a local string, so it is compared to the resource and not to
        // backend text.
        assertEquals(root.getContext().getString(R.string.vstr_please_enter_coupon_code), alert.getText().toString());
        assertEquals(applied, backend().count("/payment/coupon/apply"));

        type(root, R.id.input_coupon_code, "NOPE");
        tap(coupon.findViewById(R.id.btn_coupon));
        waitFor(() -> alert.getText().toString().equals("This coupon code is not valid."));

        type(root, R.id.input_coupon_code, "SAVE20");
        tap(coupon.findViewById(R.id.btn_coupon));
        // A valid code shows the summary frame, whose texts must then hold the discounted amount
        // 7.99.
        waitFor(() -> root.findViewById(R.id.frame_payment_summary).getVisibility() == View.VISIBLE);
        assertTrue(com.jalnelin.theme.app.venus.model.payment.PaymentScreens.texts(root.findViewById(R.id.frame_payment_summary)).contains("7.99"));
        // The discount line stands under the price, inside the page.
        waitFor(() -> ((View) showing(root.findViewById(R.id.grid_bill_line_item), "DISCOUNT").getParent()).getRight() > 0);
        assertTrue(((View) showing(root.findViewById(R.id.grid_bill_line_item), "DISCOUNT").getParent()).getRight() <= root.getWidth());

        tap(root.findViewById(R.id.btn_remove_coupon));
        // Paid by the saved card after the removal, the payment carries no coupon.
        int paid = backend().count("/payment/stripe/pay");
        consent(root);
        tap(root.findViewById(R.id.btn_user_card_confirm));
        waitForToast("Your card was declined.");
        assertEquals(paid + 1, backend().count("/payment/stripe/pay"));
        String pay = backend().log().stream().filter(l -> l.startsWith("/payment/stripe/pay ")).reduce((a, b) -> b).get();
        // The pattern holds only when the coupon field is empty: "stripe_coupon_id=," or
        // "stripe_coupon_id=}" match, while "stripe_coupon_id=SAVE20," does not; the whole logged
        // line is the failure message.
        assertTrue(pay, pay.matches(".*stripe_coupon_id=[,}].*"));
        type(root, R.id.input_coupon_code, "FREEMONTH");
        tap(coupon.findViewById(R.id.btn_coupon));
        // After the removal, a full coupon switches the page to the free-pay button's holder.
        waitFor(() -> root.findViewById(R.id.hld_btn_free_coupon_pay).getVisibility() == View.VISIBLE);

        ViewGroup giftCards = root.findViewById(R.id.gift_card_grid_layout);
        // Both gift cards must be present and laid out before the first one's height is checked
        // against the tappable size.
        waitFor(() -> giftCards.getChildCount() == 2 && giftCards.getChildAt(0).getHeight() > 0);
        assertTrue(giftCards.getChildAt(0).getHeight() >= 40);
        ((CheckBox) giftCards.getChildAt(0)).setChecked(true);
        // Checking the first gift card alone applies it, with its id sent in the list shown.
        waitForCall("/payment/giftcard/apply", "gift_card_ids=[12]");
        // The total must come down to the value the backend returns once the gift card is applied.
        waitFor(() -> "4.99 USD".equals(((TextView) root.findViewById(R.id.value_total_price)).getText().toString()));
    }

    @Test
    public void otherGatewaysStartAndTheirUnpaidAnswerIsHandled() throws Exception {
        signIn(true);
        View v3 = page("PAYMENT_PAGE_V3", "/payment/subscribe-v3?plan_id=2", "VtnPaymentFragmentV3");
        waitFor(() -> showing(v3.findViewById(R.id.payment_gridlayout), "PAY WITH PAYPAL") != null);
        View payPal = (View) showing(v3.findViewById(R.id.payment_gridlayout), "PAY WITH PAYPAL").getParent();
        // On the screen: the mode shows inside the page, at a size that can be tapped.
        waitFor(() -> payPal.getHeight() > 0 && ((View) payPal.getParent()).getRight() <= v3.getWidth());
        chooseMode(v3, "PAY WITH PAYPAL");
        consent(v3);
        tap(v3.findViewById(R.id.btn_paypal_pay));
        // Exactly one token request is expected, so a second one sent by the same tap fails the
        // wait.
        waitFor(() -> backend().count("/payment/braintree/token") == 1);
        android.app.Activity v3Host = (android.app.Activity) v3.getContext();
        Intent dropIn = next(v3Host);
        assertEquals("com.braintreepayments.api.DropInActivity", dropIn.getComponent().getClassName());
        // The drop-in stand-in hands back a nonce of no verified payer: the backend refuses it.
        android.app.Activity dropInScreen = org.robolectric.Robolectric.buildActivity(com.braintreepayments.api.DropInActivity.class, dropIn).setup().get();
        // The drop-in activity is built from the started intent, and its result code and data are
        // handed back to the V3 host as that request's result.
        org.robolectric.Shadows.shadowOf(v3Host).receiveResult(dropIn, org.robolectric.Shadows.shadowOf(dropInScreen).getResultCode(),
                org.robolectric.Shadows.shadowOf(dropInScreen).getResultIntent());
        // The page sends the returned nonce to the backend; only its prefix is checked, and the
        // refusal comes back as the toast below.
        waitForCall("/payment/braintree/pay", "payment_nonce=local-paypal-");
        waitForToast("The payment was not completed.");

        View v1 = page("PAYMENT_PAGE", "/payment/subscribe?plan_id=2", "VtnPaymentFragment");
        Spinner modes = v1.findViewById(R.id.payment_gateway);
        waitFor(() -> modes.getAdapter() != null && modes.getAdapter().getCount() == 2);
        modes.setSelection(1);
        tap(v1.findViewById(R.id.btn_proceed_payment));
        waitForCall("/payment/paytm/token", "plan_id=");
        waitForCall("/payment/paytm/status", "order_id=paytm-");
        // A token call, then a status call for the returned order, end with the local
        // payment-failed string.
        waitForToast(v1.getContext().getString(R.string.vstr_payment_failed));

        View v2 = page("PAYMENT_PAGE_V2", "/payment/subscribe-v2", "VtnPaymentFragmentV2");
        waitFor(() -> ((ViewGroup) v2.findViewById(R.id.grid_payment_mode)).getChildCount() == 3);
        tap(((ViewGroup) v2.findViewById(R.id.grid_payment_mode)).getChildAt(1));
        consent(v2);
        type(v2, R.id.input_mobile_number, "5550100");
        tap(v2.findViewById(R.id.btn_verify_mobile));
        // The page adds the country prefix: "5550100" typed is sent as phone=+9745550100.
        waitForCall("/payment/ooredoo/send-otp", "phone=+9745550100");
        waitFor(() -> v2.findViewById(R.id.hld_form_otp).getVisibility() == View.VISIBLE);
        type(v2, R.id.input_otp, "000000");
        tap(v2.findViewById(R.id.btn_verify_otp));
        // A wrong code is answered in the OTP form's alert, not in a toast.
        waitFor(() -> "The OTP is not correct.".equals(((TextView) v2.findViewById(R.id.form_otp_alert_message)).getText().toString()));

        PaymentPageActivity host = open(PaymentPageActivity.class, "PAYMENT_PAGE_V2", "/payment/subscribe-v4");
        View v4 = v4Page(host);
        chooseMode(v4, "PAY WITH PAYSTACK");
        ViewGroup payStack = v4.findViewById(R.id.frame_payment_pay_stack);
        // Child 0 of the frame is not a field; the card fields start at index 1, so the loop below
        // fills children 1 to 4 with number, month, year and CVV in that order.
        waitFor(() -> payStack.getChildAt(1) instanceof EditText);
        String[] card = {"4084084084084081", "12", "2030", "408"};
        for (int i = 0; i < card.length; i++) {
            ((EditText) payStack.getChildAt(1 + i)).setText(card[i]);
        }
        consent(v4);
        tap(v4.findViewById(R.id.btn_paystack_confirm_payment));
        // The token call carries plan_id=1, the plan that v4Page chose.
        waitForCall("/payment/paystack/token", "plan_id=1");
        waitForToast("Your card was declined.");

        chooseMode(v4, "PAY WITH FLUTTERWAVE");
        consent(v4);
        // Robolectric queues started intents across the application, so intents left from earlier
        // steps are drained here to make next(host) return the one this tap starts.
        while (org.robolectric.Shadows.shadowOf(host).getNextStartedActivity() != null) {
            // screens started before (the PayPal drop-in) are not the one looked for
        }
        tap(v4.findViewById(R.id.btn_flutter_wave_confirm_payment));
        waitForCall("/payment/flutterwave/token", "plan_id=1");
        Intent rave = next(host);
        assertEquals("com.flutterwave.raveandroid.RavePayActivity", rave.getComponent().getClassName());
        // A cancel code with a cancelled status in its response must end in the payment-failed
        // toast.
        org.robolectric.Shadows.shadowOf(host).receiveResult(rave, com.flutterwave.raveandroid.RavePayActivity.RESULT_CANCELLED,
                new Intent().putExtra("response", "{\"status\":\"cancelled\"}"));
        waitForToast(host.getString(R.string.vstr_payment_failed));
    }

    /** Checkout.com (V1 saved card, 3-D Secure) and DU (V2 mobile web): each opens its web page; back unpaid, the status says so. */
    @Test
    public void checkoutDotComAndDuOpenTheirPagesAndTheUnpaidStatusIsShown() throws Exception {
        signIn(true);
        PaymentPageActivity v1Host = open(PaymentPageActivity.class, "PAYMENT_PAGE", "/payment/subscribe?plan_id=2");
        View v1 = fragmentView(v1Host, "VtnPaymentFragment");
        // V1 pays with the saved card straight away, sending its card id to the checkout endpoint.
        tap(v1.findViewById(R.id.btn_confirm_payment));
        waitForCall("/payment/checkout/pay", "card_id=card_");
        Intent threeDs = next(v1Host);
        assertTrue(threeDs.getDataString().contains("/payment/checkout/3ds?order=checkout-"));
        // The 3-D Secure page is answered as cancelled with no data, which makes the page ask for
        // the order's status.
        org.robolectric.Shadows.shadowOf(v1Host).receiveResult(threeDs, android.app.Activity.RESULT_CANCELED, null);
        waitForCall("/payment/checkout/status", "plan_id=2");
        waitFor(() -> ShadowToast.showedToast("The payment was not completed."));
        // Clearing the recorded toasts keeps the same text from the first half from meeting the DU
        // check below.
        ShadowToast.reset();

        PaymentPageActivity v2Host = open(PaymentPageActivity.class, "PAYMENT_PAGE_V2", "/payment/subscribe-v2");
        View v2 = fragmentView(v2Host, "VtnPaymentFragmentV2");
        waitFor(() -> ((ViewGroup) v2.findViewById(R.id.grid_payment_mode)).getChildCount() == 3);
        // Payment mode index 2 on V2 is the web form, whose number gets the +971 prefix: "5550100"
        // is sent as phone=+9715550100.
        tap(((ViewGroup) v2.findViewById(R.id.grid_payment_mode)).getChildAt(2));
        type(v2, R.id.input_web_mobile_number, "5550100");
        tap(v2.findViewById(R.id.btn_verify_mobile_web));
        waitForCall("/payment/du/pay", "phone=+9715550100");
        Intent consent = next(v2Host);
        // The consent page opened carries the DU order from the pay reply in its URL; a cancelled
        // result then makes the page ask for the status.
        assertTrue(consent.getDataString().contains("/payment/du/consent?order=du-"));
        org.robolectric.Shadows.shadowOf(v2Host).receiveResult(consent, android.app.Activity.RESULT_CANCELED, null);
        waitForCall("/payment/du/status", "phone=+9715550100");
        waitFor(() -> ShadowToast.showedToast("The payment was not completed."));
    }

    /** A reply without a response object leaves each V2 mobile form usable again. */
    @Test
    public void v2MobileFormsUnlockOnAReplyWithoutAResponse() throws Exception {
        signIn(true);
        StubBackend b = backend();
        String[] paths = {"/payment/ooredoo/send-otp", "/payment/ooredoo/confirm-otp", "/payment/du/pay"};
        StubBackend.Handler[] real = new StubBackend.Handler[3];
        int[] sent = new int[3];
        // Each path's real handler and call count are saved before it is replaced by one that
        // answers an empty JSON object, so the finally block can restore it and the waits can spot
        // new calls.
        for (int i = 0; i < 3; i++) { real[i] = b.handler(paths[i]); sent[i] = b.count(paths[i]); b.on(paths[i], r -> new JSONObject()); }
        try {
            View v2 = page("PAYMENT_PAGE_V2", "/payment/subscribe-v2", "VtnPaymentFragmentV2");
            ViewGroup modes = v2.findViewById(R.id.grid_payment_mode);
            waitFor(() -> modes.getChildCount() == 3);
            tap(modes.getChildAt(1));
            consent(v2);
            type(v2, R.id.input_mobile_number, "5550100");
            tap(v2.findViewById(R.id.btn_verify_mobile));
            // Both conditions are needed: the request must have reached the backend, and the
            // button must be enabled again once the empty reply is handled.
            waitFor(() -> b.count(paths[0]) > sent[0] && v2.findViewById(R.id.btn_verify_mobile).isEnabled());
            // The real send-otp handler goes back in so the OTP form can open and the confirm step
            // can meet its empty reply.
            b.on(paths[0], real[0]);
            tap(v2.findViewById(R.id.btn_verify_mobile));
            waitFor(() -> v2.findViewById(R.id.hld_form_otp).getVisibility() == View.VISIBLE);
            type(v2, R.id.input_otp, "000000");
            tap(v2.findViewById(R.id.btn_verify_otp));
            waitFor(() -> b.count(paths[1]) > sent[1] && v2.findViewById(R.id.btn_verify_otp).isEnabled());
            tap(modes.getChildAt(2));
            type(v2, R.id.input_web_mobile_number, "5550100");
            tap(v2.findViewById(R.id.btn_verify_mobile_web));
            waitFor(() -> b.count(paths[2]) > sent[2] && v2.findViewById(R.id.btn_verify_mobile_web).isEnabled());
        } finally {
            // Restores all three handlers even when the test fails, since the backend is shared
            // with the tests that follow.
            for (int i = 0; i < 3; i++) b.on(paths[i], real[i]);
        }
    }
}
