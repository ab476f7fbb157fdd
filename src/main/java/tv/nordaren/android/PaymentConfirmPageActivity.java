/*
 * Payment confirmation screen that inherits everything from BasePaymentConfirmPageActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BasePaymentConfirmPageActivity;

public class PaymentConfirmPageActivity extends BasePaymentConfirmPageActivity {
}
