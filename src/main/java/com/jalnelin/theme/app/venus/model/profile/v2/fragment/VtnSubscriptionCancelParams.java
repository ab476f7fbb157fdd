/*
 * Groups a subscription id, reason id and free-text reasons, each starting as an empty string.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.fragment;

class VtnSubscriptionCancelParams {
    public String subscription_id;
    public String reason_id;
    public String other_reasons;

    public VtnSubscriptionCancelParams() {
        subscription_id="";
        reason_id="";
        other_reasons="";
    }
}
