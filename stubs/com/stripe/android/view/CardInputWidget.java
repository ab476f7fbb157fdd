// Stand-in for the Stripe Android SDK's CardInputWidget (see com.stripe.android.Stripe): one plain
// card-number field; getCardParams() is null until something is typed.
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.CardParams;

public class CardInputWidget extends LinearLayout {

    private final EditText numberField;

    public CardInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        numberField = new EditText(context);
        numberField.setHint("Card number");
        numberField.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(numberField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setPostalCodeEnabled(boolean enabled) {
    }

    public CardParams getCardParams() {
        String number = numberField.getText().toString().trim();
        return number.isEmpty() ? null : new CardParams(number);
    }
}
