/*
 * Wraps the reCAPTCHA config object and hands out its "publicKey" value, or an empty string when
 * the key is absent.
 */
package com.jalnelin.base.v2.model.node.recaptcha;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeRecaptcha extends VtnBaseNode {

    public VtnNodeRecaptcha(JSONObject obj) {
        super(obj);
    }

    public String getPublicKey() {
        return getObj().
                optString("publicKey", "");
    }

}
