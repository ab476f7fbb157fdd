/*
 * Abstract request wrapper for a support message. Each chainable setter writes one field (name,
 * email, message, subject or url) into the inherited mParams map under a fixed key; after setting
 * them, callers invoke fetch, which hands the URL to fetchAPI.
 */
package com.jalnelin.theme.app.venus.api.supportMessage;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiSupportMessage extends VtnBaseDataAPI {

    public VtnApiSupportMessage(Context context) {
        super(context);
    }

    /**
     * Unlike the two review request classes, fetch is not final here, so subclasses can override
     * it.
     */
    public void fetch(String url) {
        fetchAPI(url);
    }

    public VtnApiSupportMessage setName(String name) {
        mParams.put("name", name);
        return this;
    }

    public VtnApiSupportMessage setEmail(String email) {
        mParams.put("email", email);
        return this;
    }

    public VtnApiSupportMessage setMessage(String message) {
        mParams.put("message", message);
        return this;
    }

    public VtnApiSupportMessage setSubject(String subject) {
        mParams.put("subject", subject);
        return this;
    }

    public VtnApiSupportMessage setURL(String url) {
        mParams.put("url", url);
        return this;
    }
}
