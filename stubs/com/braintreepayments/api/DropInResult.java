// Stand-in for Braintree Drop-in's DropInResult (see DropInActivity): the nonce the stand-in screen made.
package com.braintreepayments.api;

import android.os.Parcel;
import android.os.Parcelable;

public class DropInResult implements Parcelable {

    public static final String EXTRA_DROP_IN_RESULT = "com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT";

    private final PaymentMethodNonce mNonce;

    DropInResult(PaymentMethodNonce nonce) {
        mNonce = nonce;
    }

    public PaymentMethodNonce getPaymentMethodNonce() {
        return mNonce;
    }

    public DropInPaymentMethod getPaymentMethodType() {
        // Always null in this stub, whereas the library returns the type of the payment method the
        // user chose.
        return null;
    }

    public String getDeviceData() {
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNonce.getString());
    }

    public static final Creator<DropInResult> CREATOR = new Creator<DropInResult>() {
        @Override
        public DropInResult createFromParcel(Parcel in) {
            return new DropInResult(new PayPalAccountNonce(in.readString()));
        }

        @Override
        public DropInResult[] newArray(int size) {
            return new DropInResult[size];
        }
    };
}
