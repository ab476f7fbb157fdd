/*
 * Wraps a user JSON response and gives read-only views of it. Every getter re-reads the "data" or
 * "meta" child of the wrapped object on each call, so nothing is cached and later changes to the
 * shared JSONObject show through. Array getters turn each element of a named array under "data"
 * into a model object and return a new, possibly empty list. Scalar getters fall back to an empty
 * string, and the two meta flags fall back to false. A null wrapped object behaves like one with
 * no children.
 */
package com.jalnelin.base.v2.model.auth.user;

import com.jalnelin.base.v2.model.node.auth.user.VtnUserActiveServices;
import com.jalnelin.base.v2.model.node.auth.user.VtnUserActiveTransaction;
import com.jalnelin.base.v2.model.node.auth.user.VtnUserCreditCard;
import com.jalnelin.base.v2.model.node.auth.user.VtnUserGiftCard;
import com.jalnelin.base.v2.model.node.auth.user.VtnUserPaypalPaymentDetails;
import com.jalnelin.base.v2.model.node.language.VtnNodeLanguage;
import com.jalnelin.base.v2.model.utils.VtnApiKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnUserData extends VtnApiKey {

    /**
     * The whole response as passed in; it may be null, which getData and getMeta treat as empty.
     */
    private final JSONObject mObj;

    public VtnUserData(final JSONObject obj) {
        mObj = obj;
    }

    /**
     * Returns an empty object, never null, when the wrapped object is null or its "data" entry is
     * missing or not a JSON object, so callers can chain opt calls without checks.
     */
    public JSONObject getData() {
        JSONObject jObj = (mObj != null) ? mObj.optJSONObject("data") : new JSONObject();
        return (jObj == null) ? new JSONObject() : jObj;
    }

    protected JSONObject getMeta() {
        JSONObject jObj = (mObj != null) ? mObj.optJSONObject("meta") : new JSONObject();
        return (jObj == null) ? new JSONObject() : jObj;
    }

    /**
     * Builds a fresh list on each call, and the list is empty if "user_active_services" is absent
     * or not an array. An element that is not a JSON object is passed to the constructor as null,
     * so the list length always equals the array length. The five list getters below follow the
     * same pattern with their own keys.
     */
    public List<VtnUserActiveServices> getUserActiveServices() {
        List<VtnUserActiveServices> mList = new ArrayList<VtnUserActiveServices>();
        JSONArray jArr = getData().optJSONArray("user_active_services");
        if(jArr != null) {
            for(int i=0; i < jArr.length(); i++) {
                mList.add(new VtnUserActiveServices(jArr.optJSONObject(i)));
            }
        }
        return mList;
    }

    public List<VtnUserActiveTransaction> getUserActiveTransactions() {
        List<VtnUserActiveTransaction> mList = new ArrayList<VtnUserActiveTransaction>();
        JSONArray jArr = getData().optJSONArray("user_active_transactions");
        if(jArr != null) {
            for(int i=0; i < jArr.length(); i++) {
                mList.add(new VtnUserActiveTransaction(jArr.optJSONObject(i)));
            }
        }
        return mList;
    }

    public List<VtnUserGiftCard> getUserGiftCard() {
        List<VtnUserGiftCard> mList = new ArrayList<VtnUserGiftCard>();
        JSONArray jArr = getData().optJSONArray("user_giftcards");
        if(jArr != null) {
            for(int i=0; i < jArr.length(); i++) {
                mList.add(new VtnUserGiftCard(jArr.optJSONObject(i)));
            }
        }
        return mList;
    }

    public List<VtnUserCreditCard> getUserCardDetails() {
        List<VtnUserCreditCard> mList = new ArrayList<VtnUserCreditCard>();
        JSONArray jArr = getData().optJSONArray("user_card_details");
        if(jArr != null) {
            for(int i=0; i < jArr.length(); i++) {
                mList.add(new VtnUserCreditCard(jArr.optJSONObject(i)));
            }
        }
        return mList;
    }

    public List<VtnUserPaypalPaymentDetails> getUserPaypalPaymentDetails() {
        List<VtnUserPaypalPaymentDetails> mList = new ArrayList<VtnUserPaypalPaymentDetails>();
        JSONArray jArr = getData().optJSONArray("user_paypal_payment_details");
        if(jArr != null) {
            for(int i=0; i < jArr.length(); i++) {
                mList.add(new VtnUserPaypalPaymentDetails(jArr.optJSONObject(i)));
            }
        }
        return mList;
    }

    public List<VtnNodeLanguage> getUserActiveLanguages() {
        List<VtnNodeLanguage> mList = new ArrayList<VtnNodeLanguage>();
        JSONArray jArr = getData().optJSONArray("user_active_languages");
        if(jArr != null) {
            for(int i=0; i < jArr.length(); i++) {
                mList.add(new VtnNodeLanguage(jArr.optJSONObject(i)));
            }
        }
        return mList;
    }

    /**
     * Missing keys yield an empty string, and non-string values such as numbers come back in their
     * string form.
     */
    public String getUserEmail() { return getData().optString("user_email", ""); }

    public String getUserDOB() { return getData().optString("dob","");}

    public String getUserId() { return getData().optString("user_id", ""); }

    public String getUserName() { return getData().optString("user_name", ""); }

    public String getFirstName() { return getData().optString("first_name", ""); }

    public String getLastName() { return getData().optString("last_name", ""); }

    public String getUserNickname() { return getData().optString("nick_name", ""); }

    public String getUserPhone() { return getData().optString("user_phone", ""); }

    public String getUserProfileImage() { return getData().optString("user_profile_image", ""); }

    /**
     * True whenever the key exists, even if its value is empty, so this can be true while
     * getUserProfileImage returns an empty string.
     */
    public boolean hasUserProfileImage() { return getData().has("user_profile_image"); }

    public String getUserDownloadPreference() { return getData().optString("user_download_preference", ""); }

    /**
     * Read from "meta", not "data"; false when the flag is absent.
     */
    public boolean canShowProfilePictureYN() { return getMeta().optBoolean("canShowProfilePictureYN", false); }

    public boolean canShowUserPurchaseListYN() { return getMeta().optBoolean("canShowUserPurchaseListYN", false); }
}
