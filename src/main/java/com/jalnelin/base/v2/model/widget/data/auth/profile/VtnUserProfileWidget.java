/*
 * Maps a user profile widget's JSON into the parts an account screen needs. These are user data,
 * string endpoints for password, subscription, settings and profile updates, link nodes for
 * upgrade, favourites, purchases, downloads and account deletion, preference lists, form field
 * metadata, and payment popups. Most display switches come from the meta section and default to
 * false. The has... checks look in the data section for the payment-provider entries "stripe" and
 * "braintree_payment" under "change_card", "reactivate_subscription" and
 * "changePaymentMethodPopup", so a caller can find which entries exist before building the
 * matching popup. Only the labels node is cached; every other getter builds a new wrapper per
 * call.
 */
package com.jalnelin.base.v2.model.widget.data.auth.profile;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.node.auth.user.VtnNodeProfilePicture;
import com.jalnelin.base.v2.model.node.changeCard.VtnNodeChangeCard;
import com.jalnelin.base.v2.model.node.changePaymentMethod.VtnNodeChangePaymentMethod;
import com.jalnelin.base.v2.model.node.filter.VtnNodeFilterGroup;
import com.jalnelin.base.v2.model.node.hybrid.form.VtnNodeHybridFormMetaField;
import com.jalnelin.base.v2.model.node.hybrid.meta.text.VtnNodeMetaPropertyText;
import com.jalnelin.base.v2.model.node.label.VtnNodeLabel;
import com.jalnelin.base.v2.model.node.popup.VtnNodePopup;
import com.jalnelin.base.v2.model.node.subscription.VtnNodeCancelSubscriptionReasons;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnUserProfileWidget extends VtnBaseWidget {
    public VtnUserProfileWidget(JSONObject widget) {
        super(widget);
    }

    /**
     * Holds the labels node once labels() has built it. It stays null until that first call and is
     * never reset, so later changes to the "labels" data are not reflected.
     */
    private VtnNodeLabel mLabelInstance;

    public VtnUserData getVtnUserData() {
        JSONObject user = getJSONObjectDataItem("user");

        // A null user object is replaced with an empty one, so VtnUserData is always built from a
        // non-null object.
        if (user == null) {
            user = new JSONObject();
        }

        return new VtnUserData(user);
    }
    public String getChangePasswordURL() {
        // Each endpoint getter passes "DataURL" as the type and an empty string as the last
        // argument to getUrlOfType.
        return getUrlOfType("changePasswordURL", "DataURL", "");
    }
    public String getCancelSubscriptionURL() {
        return getUrlOfType("cancelSubscriptionURL", "DataURL", "");
    }

    public String getUpdateUserSettingsURL() {
        return getUrlOfType("updateUserSettingsURL","DataURL", "");
    }

    public String getUpdateProfileURL() {
        return getUrlOfType("updateProfileURL","DataURL", "");
    }

    public VtnNodeUrl getUpgradeUrl() { return new VtnNodeUrl(getJSONObjectDataItem("upgradeURL")); }

    public VtnNodeFilterGroup allLanguageList() {
        // Both preference lists are wrapped as filter groups, each built from the data entry of
        // the same name.
        return new VtnNodeFilterGroup(getJSONObjectDataItem("allLanguageList"));
    }
    public VtnNodeFilterGroup allDownloadPreferenceList() {
        return new VtnNodeFilterGroup(getJSONObjectDataItem("allDownloadPreferenceList"));
    }
    public boolean canShowUserInfo(){
        // The canShow... switches default to false, which hides a section when its meta key is
        // missing or not a boolean.
        return getMeta().optBoolean("canShowUserInfo", false);
    }
    public boolean canShowBillingInfo(){
        return getMeta().optBoolean("canShowBillingInfo", false);
    }
    public boolean canShowGiftCardsInfo(){
        return getMeta().optBoolean("canShowGiftcardsInfo", false);
    }
    public boolean canShowMembershipInfo(){
        return getMeta().optBoolean("canShowMembershipInfo", false);
    }
    public boolean canShowSubscriptionInfo(){
        return getMeta().optBoolean("canShowSubscriptionInfo", false);
    }
    public boolean canShowLanguagePreference(){
        return getMeta().optBoolean("canShowLanguagePreference", false);
    }
    public boolean canShowDownloadPreference(){
        return getMeta().optBoolean("canShowDownloadPreference", false);
    }
    public boolean isOldPasswordRequiredYN() {
        // Unlike the other switches, this one defaults to true, so the old password stays required
        // unless the meta sets it to false.
        return getMeta().optBoolean("isOldPasswordRequiredYN", true);
    }
    public VtnNodeHybridFormMetaField meta_field_name(){
        // Field metadata is read from the meta section by key. optJSONObject yields null for an
        // absent or non-object entry, and that null is passed to the constructor.
        return new VtnNodeHybridFormMetaField(getMeta().optJSONObject("name"));
    }
    public VtnNodeHybridFormMetaField meta_field_last_name(){
        return new VtnNodeHybridFormMetaField(getMeta().optJSONObject("last_name"));
    }
    public VtnNodeHybridFormMetaField meta_field_nickname(){
        return new VtnNodeHybridFormMetaField(getMeta().optJSONObject("nickname"));
    }
    public VtnNodeHybridFormMetaField meta_field_password(){
        return new VtnNodeHybridFormMetaField(getMeta().optJSONObject("password"));
    }
    /**
     * Replaces the base labels with the "labels" data entry, building it on the first call and
     * reusing that instance for every later call.
     */
    @Override
    public VtnNodeLabel labels() {
        if (mLabelInstance == null) {
            mLabelInstance = new VtnNodeLabel(getData().optJSONObject("labels"));
        }

        return mLabelInstance;
    }
    public VtnNodeUrl getActionFavourite() {
        return new VtnNodeUrl(getJSONObjectDataItem("action_favourite"));
    }
    public VtnNodeUrl getActionActivePurchases() {
        return new VtnNodeUrl(getJSONObjectDataItem("action_active_purchases"));
    }
    public VtnNodeUrl getActionDownload() {
        return new VtnNodeUrl(getJSONObjectDataItem("action_download"));
    }
    public VtnNodeHybridFormMetaField getMetaActionFavourite() {
        // The meta action getters use the same keys as the data action getters above, so a link
        // and its display metadata are looked up under one name.
        return new VtnNodeHybridFormMetaField(getMeta().optJSONObject("action_favourite"));
    }
    public VtnNodeHybridFormMetaField getMetaActionPurchases() {
        return new VtnNodeHybridFormMetaField(getMeta().optJSONObject("action_active_purchases"));
    }
    public VtnNodeHybridFormMetaField getMetaActionDownload() {
        return new VtnNodeHybridFormMetaField(getMeta().optJSONObject("action_download"));
    }
    public VtnNodeHybridFormMetaField getMetaProfilePicture() {
        return new VtnNodeHybridFormMetaField(getMeta().optJSONObject("profilePicture"));
    }
    public boolean canShowUpgradeButtonYN() {
        return getMeta().optBoolean("canShowUpgradeButtonYN", false);
    }
    public boolean canShowChangeToCreditCardYN() {
        return getMeta().optBoolean("canShowChangeToCreditCardYN", false);
    }
    public boolean canShowHelpTextYN() {
        return getMeta().optBoolean("canShowHelpTextYN", false);
    }
    private JSONObject getProfilePictureObj(){
      // Returns the raw "profilePicture" data object, or null when it is absent or not an object.
      return getData().optJSONObject("profilePicture");
    }
    public VtnNodeProfilePicture getProfileImageNode() {
        // The picture node is built from the "data" entry nested inside the profile picture
        // object, not from that object itself.
        return new VtnNodeProfilePicture(getJSONObject(getProfilePictureObj(), "data" ));
    }
    public VtnNodeChangeCard getChangeCard() {
        return new VtnNodeChangeCard(getJSONObjectDataItem("change_card"));
    }
    public List<VtnNodeCancelSubscriptionReasons> getCancelSubscriptionReasonsList() {
        // Each cancellation reason becomes one node, in array order. An absent or non-array key
        // gives an empty list.
        List<VtnNodeCancelSubscriptionReasons> countryList = new ArrayList<>();

        JSONArray countryArray = getData().optJSONArray("cancelSubscriptionReasons");
        if (countryArray != null) {
            for (int i=0; i < countryArray.length(); i++) {
                countryList.add(new VtnNodeCancelSubscriptionReasons(countryArray.optJSONObject(i)));
            }
        }

        return countryList;
    }
    public boolean hasStripe() {
        // Returns true only when "change_card" exists and contains a "stripe" entry. The &&
        // short-circuits, so the inner lookup is skipped when the outer key is missing.
        return getData().has("change_card")
                && getData().optJSONObject("change_card").has("stripe");
    }
    public boolean hasBraintreePayment() {
        return getData().has("change_card")
                && getData().optJSONObject("change_card").has("braintree_payment");
    }
    public boolean hasReactivateSubscription() {
        return getData().has("reactivate_subscription")
                && getData().has("reactivate_subscription");
    }
    public VtnNodePopup getReactivateSubscriptionPopupForPaypal() {
        // Wraps the "braintree_payment" entry under "reactivate_subscription".
        // hasBraintreePaymentOnReactivateSubscription reports whether that entry exists.
        return new VtnNodePopup(getJSONObjectDataItem("reactivate_subscription").optJSONObject("braintree_payment"));
    }
    public VtnNodePopup getReactivateSubscriptionPopupForStripe() {
        // Counterpart for the "stripe" entry, which hasStripeOnReactivateSubscription checks for.
        return new VtnNodePopup(getJSONObjectDataItem("reactivate_subscription").optJSONObject("stripe"));
    }
    public boolean hasAutoPopupObj() {
        return getData().has("autoPopup");
    }
    public String getAutoPopupObj() {
        // Returns the "autoPopup" object converted to JSON text, or an empty string when the key
        // is absent.
        if (hasAutoPopupObj()) {
            return String.valueOf(getData().optJSONObject("autoPopup"));
        } else {
            return "";
        }
    }
    public VtnNodeChangePaymentMethod getChangePaymentMethod() {
        return new VtnNodeChangePaymentMethod(getJSONObjectDataItem("changePaymentMethodPopup"));
    }
    public boolean hasStripeOnChangePaymentMethod() {
        // Uses the same pattern as hasStripe, but looks inside "changePaymentMethodPopup" instead
        // of "change_card".
        return getData().has("changePaymentMethodPopup") && getData().optJSONObject("changePaymentMethodPopup").has("stripe");
    }
    public boolean hasStripeOnReactivateSubscription() {
        return getData().has("reactivate_subscription") && getJSONObjectDataItem("reactivate_subscription").has("stripe");
    }
    public boolean hasBraintreePaymentOnReactivateSubscription() {
        return getData().has("reactivate_subscription") && getJSONObjectDataItem("reactivate_subscription").has("braintree_payment");
    }
    public VtnNodeUrl getUserAccountDeletion() {
        // The deletion link and its meta text both use the "request_to_delete_account" key, the
        // link from data and the text from meta.
        return new VtnNodeUrl(getData().optJSONObject("request_to_delete_account"));
    }
    public VtnNodeMetaPropertyText getMetaUserAccountDeletion() {
        return new VtnNodeMetaPropertyText(getMeta().optJSONObject("request_to_delete_account"));
    }

}
