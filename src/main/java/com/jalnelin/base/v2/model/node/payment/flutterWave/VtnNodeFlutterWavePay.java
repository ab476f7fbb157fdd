/*
 * Exposes a payment gateway setup read from the node's JSON. It holds two endpoint wrappers, plus
 * a merchant id and an encryption key that are empty strings when missing. Four flags cover
 * staging mode, card acceptance and card saving, and each is false when absent.
 */
package com.jalnelin.base.v2.model.node.payment.flutterWave;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnNodeFlutterWavePay extends VtnBaseNode {

    public VtnNodeFlutterWavePay(JSONObject root) {
        super(root);
    }

    public VtnNodeUrl getActionURL() {
        return new VtnNodeUrl(getJSONObject(getObj(),"actionURL"));
    }

    public VtnNodeUrl getTransactionTokenURL() {
        return new VtnNodeUrl(getJSONObject(getObj(),"transactionTokenURL"));
    }

    public String getMerchantId() {
        return getObj().optString("merchant_id", "");
    }

    public boolean isStagingEnv() {
        return getObj().optBoolean("isStagingEnv", false);
    }

    public String getEncryptionKey() {
        return getObj().optString("encryption_key", "");
    }

    /**
     * A missing key, or a value org.json cannot read as a boolean, yields false, so card payments
     * stay off unless the JSON turns them on.
     */
    public boolean getAcceptCardPayments() {
        return getObj().optBoolean("acceptCardPayments", false);
    }

    public boolean getAllowSaveCardFeature() {
        return getObj().optBoolean("allowSaveCardFeature", false);
    }

    public boolean getUsePhoneAndEmailSuppliedToSaveCards() {
        return getObj().optBoolean("usePhoneAndEmailSuppliedToSaveCards", false);
    }
}
