/*
 * Exercises the gift card claim and purchase forms on FormPageActivity against the stub backend,
 * through the PaymentScreens helpers. signIn stores the viewer's tokens. open builds the activity
 * the router would build for the GIFT_CARD_PAGE route. fragmentView waits until the tagged
 * fragment's view shows, and tap, type and waitFor drive the form and let it settle. The claim
 * tests cover the form's own refusals and a repeated claim; the buy tests cover the loaded layout,
 * mode switching, a declined card followed by a paid token, the send-later pickers and Home's
 * drawer links. Results are read from the form's alert text, Robolectric's latest toast or the
 * backend's call log.
 */
package com.jalnelin.theme.app.venus.model.formPage;

import static com.jalnelin.theme.app.venus.model.auth.authpage.AuthScreens.drawerRow;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.fragmentView;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.next;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.open;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.signIn;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.tap;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.type;
import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.stripe.android.Stripe;
import com.stripe.android.view.CardInputWidget;

import android.widget.EditText;

import org.robolectric.shadows.ShadowToast;

import tv.nordaren.android.FormPageActivity;
import tv.nordaren.android.HomeActivity;

import static com.jalnelin.theme.app.venus.model.payment.PaymentScreens.waitForCall;

/** Claiming a gift card and the claim form's checks: empty fields and a bad email are refused before any call. */
@RunWith(RobolectricTestRunner.class)
public class GiftCardFormTest {

    @Rule
    public final TestRule requestsAnswered = tv.nordaren.android.Await.answered();

    /**
     * The claim form reports both its own checks and the backend's answers in this one alert view,
     * so every claim test compares its text.
     */
    private static String alert(View form) {
        return ((TextView) form.findViewById(R.id.form_alert_message)).getText().toString();
    }

    /**
     * Each call signs in again and opens a fresh activity, so a second claim starts from an empty
     * form.
     */
    private static View claimForm() throws Exception {
        signIn(true);
        FormPageActivity page = open(FormPageActivity.class, "GIFT_CARD_PAGE", "/gift/claim");
        return fragmentView(page, "VtnGiftCardClaimFragment");
    }

    @Test
    public void claimFormRefusesEmptyFieldsAndABadEmail() throws Exception {
        View form = claimForm();
        // On the screen: the form's button shows at a size that can be tapped.
        waitFor(() -> form.findViewById(R.id.btn_action_primary).getHeight() > 0);
        // With every field empty, the alert names the gift code, so that check comes before the
        // others.
        tap(form.findViewById(R.id.btn_action_primary));
        assertEquals("Please enter the gift code", alert(form));
        // Each field's label stands right above it.
        ViewGroup fields = (ViewGroup) form.findViewById(R.id.input_email).getParent();
        // An index one higher means the label is the sibling directly before its input in the same
        // parent.
        assertEquals(fields.indexOfChild(form.findViewById(R.id.label_email)) + 1, fields.indexOfChild(form.findViewById(R.id.input_email)));
        assertEquals(fields.indexOfChild(form.findViewById(R.id.label_name)) + 1, fields.indexOfChild(form.findViewById(R.id.input_name)));

        // The email typed has no domain, so the form must refuse it itself; the expected text is
        // taken from the app's string resource rather than a literal.
        type(form, R.id.input_gift_code, "GIFT-2024-ABCD");
        type(form, R.id.input_name, "Vera");
        type(form, R.id.input_email, "vera@");
        tap(form.findViewById(R.id.btn_action_primary));
        assertEquals(form.getContext().getString(R.string.vstr_please_enter_valid_email), alert(form));
    }

    @Test
    public void aCodeIsClaimedOnce() throws Exception {
        // The same code, name and email are sent twice. The first claim succeeds, and the backend
        // answers the repeat with an already-claimed message in the same alert.
        View form = claimForm();
        type(form, R.id.input_gift_code, "GIFT-2024-ABCD");
        type(form, R.id.input_name, "Vera");
        type(form, R.id.input_email, "viewer@example.com");
        tap(form.findViewById(R.id.btn_action_primary));
        waitFor(() -> alert(form).equals("The gift card has been added to your account."));

        View again = claimForm();
        type(again, R.id.input_gift_code, "GIFT-2024-ABCD");
        type(again, R.id.input_name, "Vera");
        type(again, R.id.input_email, "viewer@example.com");
        tap(again.findViewById(R.id.btn_action_primary));
        waitFor(() -> alert(again).equals("This gift code has already been claimed."));
    }

    /** The buy form, once loaded, shows no loader; its button and rows can be tapped; the empty form says what is missing. */
    @Test
    public void emptyBuyFormSaysWhatIsMissing() throws Exception {
        signIn(true);
        FormPageActivity page = open(FormPageActivity.class, "GIFT_CARD_PAGE", "/gift/buy");
        View form = fragmentView(page, "VtnGiftCardPurchaseFragment");
        // A height of at least 40 px is the size taken as tappable; waitFor idles until layout
        // reaches it.
        waitFor(() -> form.findViewById(R.id.btn_action_primary).getHeight() >= 40);
        // The loader must be GONE once the form shows, not merely covered by it.
        assertEquals(View.GONE, page.findViewById(R.id.vtn_page_loader).getVisibility());
        assertTrue(form.findViewById(R.id.hld_send_later).getHeight() >= 40 && form.findViewById(R.id.hld_purchase_gift_card).getHeight() >= 40);
        tap(form.findViewById(R.id.btn_action_primary));
        // A missing plan is reported as a toast, unlike the claim form's alert text.
        assertEquals("Please choose a plan", ShadowToast.getTextOfLatestToast());
        // Giving a plan hides the amount field; the card field stands above the buy button.
        tap(form.findViewById(R.id.hld_card_type_subscription));
        // isShown is false if the view or any ancestor is not visible, so this checks what the
        // user actually sees after the subscription tile is chosen.
        assertTrue(!form.findViewById(R.id.input_custom_amount).isShown() && form.findViewById(R.id.choose_gift_plan_spinner).isShown());
        // Compares the positions each view reports within its parent: the card widget must end at
        // or above the top of the buy button's holder.
        assertTrue(form.findViewById(R.id.vtn_stripe_cardInputWidget).getBottom() <= form.findViewById(R.id.hld_btn_action_primary).getTop());
    }

    /** The buy form opens in the mode its code starts in (plan, send now): the amount and date rows show only on their tile's tap. */
    @Test
    public void buyFormOpensWithPlanAndSendNowRowsOnly() throws Exception {
        signIn(true);
        FormPageActivity page = open(FormPageActivity.class, "GIFT_CARD_PAGE", "/gift/buy");
        View form = fragmentView(page, "VtnGiftCardPurchaseFragment");
        // No tap comes first, so these checks read the mode the form starts in.
        assertTrue(form.findViewById(R.id.choose_gift_plan_spinner).isShown());
        assertTrue(!form.findViewById(R.id.input_custom_amount).isShown() && !form.findViewById(R.id.input_date).isShown());
    }

    @Test
    public void buyingIsDeclinedHereAndSentWithThePaidStandIn() throws Exception {
        signIn(true);
        FormPageActivity page = open(FormPageActivity.class, "GIFT_CARD_PAGE", "/gift/buy");
        View form = fragmentView(page, "VtnGiftCardPurchaseFragment");
        // Custom amount and send now are chosen first, so the amount field is filled and no date
        // is needed.
        tap(form.findViewById(R.id.hld_card_type_custom_amount));
        tap(form.findViewById(R.id.hld_send_now));
        type(form, R.id.input_custom_amount, "25");
        type(form, R.id.input_recipient_name, "Rita");
        type(form, R.id.input_recipient_email, "rita@example.com");
        type(form, R.id.input_purchaser_name, "Vera");
        type(form, R.id.input_purchaser_email, "viewer@example.com");
        // Child 0 of the Stripe CardInputWidget is used as its number field; the test expects the
        // number typed into it to be declined.
        CardInputWidget card = form.findViewById(R.id.vtn_stripe_cardInputWidget);
        ((EditText) card.getChildAt(0)).setText("4000000000000002");

        tap(form.findViewById(R.id.btn_action_primary));
        // A declined card shows as a toast carrying the card error text.
        waitFor(() -> "Your card was declined.".equals(ShadowToast.getTextOfLatestToast()));

        // With this static set on the Stripe class, the test expects the same tap to reach
        // /payment/giftcard/purchase carrying that token.
        Stripe.sTestPaidTokenId = "tok_test_paid";
        // The static is cleared in finally, so a failed wait cannot leave it set for later tests.
        try {
            tap(form.findViewById(R.id.btn_action_primary));
            // Both the token and amount=25 must appear in a logged purchase call; waitForCall
            // matches lines that start with the path plus a space.
            waitForCall("/payment/giftcard/purchase", "stripeToken=tok_test_paid");
            waitForCall("/payment/giftcard/purchase", "amount=25");
        } finally {
            Stripe.sTestPaidTokenId = null;
        }
    }

    /** Send later: the same day of the month a year on, at midnight, is kept and shown as 12:00 AM. */
    @Test
    public void sendLaterKeepsTheSameDayNextYearAtMidnight() throws Exception {
        signIn(true);
        FormPageActivity page = open(FormPageActivity.class, "GIFT_CARD_PAGE", "/gift/buy");
        View form = fragmentView(page, "VtnGiftCardPurchaseFragment");
        // Send later reveals the date field; tapping it opens a DatePickerDialog, read back as
        // Robolectric's latest dialog.
        tap(form.findViewById(R.id.hld_send_later));
        tap(form.findViewById(R.id.input_date));
        java.util.Calendar today = java.util.Calendar.getInstance();
        // One year after today, with the same month and day. Calendar months are zero-based, hence
        // month + 1 in the expected text.
        int year = today.get(java.util.Calendar.YEAR) + 1, month = today.get(java.util.Calendar.MONTH), day = today.get(java.util.Calendar.DAY_OF_MONTH);
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        // Confirming the date opens a second dialog, an AlertDialog holding the app's time picker,
        // which then becomes the latest dialog.
        date.onClick(date, android.content.DialogInterface.BUTTON_POSITIVE);
        android.app.AlertDialog time = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TimePicker picker = time.findViewById(R.id.vtn_timepicker);
        // Hour 0 and minute 0 are midnight, which a 12-hour format shows as 12:00 AM.
        picker.setHour(0);
        picker.setMinute(0);
        time.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's work write the field's text before it is read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The format is day/month/year, a comma, then 12-hour time with no zero padding: the 5th
        // of March gives 5/3/<year>, 12:00 AM.
        assertEquals(day + "/" + (month + 1) + "/" + year + ", 12:00 AM", ((TextView) form.findViewById(R.id.input_date)).getText().toString());
    }

    /** The forms are reached from Home's drawer. */
    @Test
    public void homeDrawerLinksOpenTheGiftCardForms() throws Exception {
        signIn(true);
        // Home opens on the HOME route of /home. Each drawer row is found by its title, and its
        // link holder is tapped.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, AbsCompositeListActivityTest.routeTo("HOME", "/home")).setup().get();
        for (String title : new String[]{"Buy a gift card", "Claim a gift card"}) {
            tap(drawerRow(home, title).findViewById(R.id.vtn_nav_links_hld));
            // next polls for up to 15 s for the started intent and returns null if there is none,
            // so a row that opens nothing fails here.
            assertEquals(FormPageActivity.class.getName(), next(home).getComponent().getClassName());
        }
    }
}
