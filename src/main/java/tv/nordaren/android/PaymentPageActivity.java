/*
 * Payment page screen that inherits everything from BasePaymentPageActivity.
 */
package tv.nordaren.android;

import com.jalnelin.theme.app.venus.activity.BasePaymentPageActivity;

public class PaymentPageActivity extends BasePaymentPageActivity {
}
