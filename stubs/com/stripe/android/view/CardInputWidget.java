// Stand-in for the Stripe Android SDK's CardInputWidget (see com.stripe.android.Stripe): one plain
// card-number field; getCardParams() is null until something is typed, and when null marks the
// field (its hint red, an error on it) as the real widget marks an incomplete card.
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
        if (number.isEmpty()) {
            numberField.setHintTextColor(android.graphics.Color.RED);
            numberField.setError("Enter a card number");
        }
        return number.isEmpty() ? null : new CardParams(number);
    }
}
