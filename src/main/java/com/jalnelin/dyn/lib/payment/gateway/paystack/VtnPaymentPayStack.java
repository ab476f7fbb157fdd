/*
 * Adds four numeric card-entry fields to a frame in the given activity, found by resource name,
 * and reads their trimmed text back. Until initCardEntry has built the fields, every getter
 * returns an empty string. Once the fields exist, later calls add nothing.
 */
package com.jalnelin.dyn.lib.payment.gateway.paystack;

import android.app.Activity;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalnelin.lib.VtnLog;

/**
 * The PayStack card entry: four fields (number, expiry month, expiry year, CVV) placed in the page's
 * PayStack frame; the getters read what was typed.
 */
public class VtnPaymentPayStack {

    private EditText mCardNumber = null;
    private EditText mCardMonth = null;
    private EditText mCardYear = null;
    private EditText mCardCCV = null;

    public VtnPaymentPayStack() {
        VtnLog.trace("NORTHWIND DYNAMIC LIB PAYMENT PAYSTACK LOADED");
    }

    public void initCardEntry(Activity activity) {
        // Returns at once if the fields were already built, so they are never added twice.
        if (activity == null || mCardNumber != null) return;
        // The id is looked up by name at runtime, and 0 means the app has no such id; in that
        // case, or when the frame is not found, no field is added.
        int id = activity.getResources().getIdentifier("frame_payment_pay_stack", "id", activity.getPackageName());
        ViewGroup frame = id == 0 ? null : (ViewGroup) activity.findViewById(id);
        if (frame == null) return;
        mCardNumber = addField(frame, "Card number", 19);
        mCardMonth = addField(frame, "MM", 2);
        mCardYear = addField(frame, "YYYY", 4);
        mCardCCV = addField(frame, "CVV", 4);
    }

    private EditText addField(ViewGroup frame, String hint, int length) {
        EditText field = new EditText(frame.getContext());
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter caps the length of typed or pasted text; a 20th digit in the number field is
        // rejected.
        field.setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(length)});
        // The index is the child count minus two: with three children the field goes in at
        // position 1, and the next one at 2, so the fields stay in order ahead of the last two
        // children.
        frame.addView(field, frame.getChildCount() - 2);
        return field;
    }

    private String text(EditText field) {
        // A field that was never built reads as an empty string.
        return field == null ? "" : field.getText().toString().trim();
    }

    public String getCardNumber() {
        return text(mCardNumber);
    }

    public String getCardMonth() {
        return text(mCardMonth);
    }

    public String getCardYear() {
        return text(mCardYear);
    }

    public String getCardCCV() {
        return text(mCardCCV);
    }
}
