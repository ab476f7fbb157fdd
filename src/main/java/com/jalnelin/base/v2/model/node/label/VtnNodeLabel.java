/*
 * Holds a fixed set of display strings read once from the wrapped JSON object, one public field
 * per string. Java runs these field initializers after super(obj) returns, so getObj() is already
 * set when each getVtnLabel call runs. Values are copied at construction, so later changes to the
 * JSON object do not reach the fields. Most fields read the key spelled exactly like the field and
 * fall back to an empty string.
 */
package com.jalnelin.base.v2.model.node.label;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeLabel extends VtnBaseNode {
    /**
     * Initializers run in declaration order during construction. An absent key leaves the field as
     * an empty string rather than null.
     */
    public String playing_now = getVtnLabel("playing_now");
    public String stream_live = getVtnLabel("stream_live");
    /**
     * Field name and key both keep this spelling, so the two must be renamed together.
     */
    public String ait_all_access = getVtnLabel("ait_all_access");
    public String header_text = getVtnLabel("header_text");
    public String sub_text = getVtnLabel("sub_text");
    public String try_free = getVtnLabel("try_free");
    public String premium_callout_text = getVtnLabel("premium_callout_text");
    public String stripe_button_text = getVtnLabel("stripe_button_text");
    public String section_title = getVtnLabel("section_title");
    public String new_episode_label = getVtnLabel("new_episode_label");
    public String error_message = getVtnLabel("error_message");
    public String social_login = getVtnLabel("social_login");
    public String button_text = getVtnLabel("button_text");
    public String section_title_for_description = getVtnLabel("section_title_for_description");
    public String section_title_for_cast_crew = getVtnLabel("section_title_for_cast_crew");
    public String search_overlay_text = getVtnLabel("search_overlay_text");
    public String free_payment_button_text = getVtnLabel("free_payment_button_text");
    public String search_label_small = getVtnLabel("search_label_small");
    public String welcome_message = getVtnLabel("welcome_message");
    public String edit_profile = getVtnLabel("edit_profile");
    public String change_profile_photo = getVtnLabel("change_profile_photo");
    public String account_details = getVtnLabel("account_details");
    /**
     * These generic field names map directly to keys of the same spelling in this node's JSON.
     */
    public String name = getVtnLabel("name");
    public String password = getVtnLabel("password");
    public String old_password = getVtnLabel("old_password");
    public String retype_password = getVtnLabel("retype_password");
    public String update_password_error_message = getVtnLabel("update_password_error_message");
    public String update_profile = getVtnLabel("update_profile");
    public String subscriptions = getVtnLabel("subscriptions");
    public String purchases = getVtnLabel("purchases");
    public String my_library = getVtnLabel("my_library");
    public String languages = getVtnLabel("languages");
    public String billing_details = getVtnLabel("billing_details");
    public String update_payment_mode = getVtnLabel("update_payment_mode");
    public String content_language = getVtnLabel("content_language");
    public String plan_subline = getVtnLabel("plan_subline");
    /**
     * Reads sign_in_from_web first. If that key is absent, it falls back to the value stored under
     * the literal key "Sign-in from the web". If that is also absent, the result is an empty
     * string.
     */
    public String sign_in_from_web = getObj().optString("sign_in_from_web", getVtnLabel("Sign-in from the web"));
    public String link_title = getVtnLabel("link_title");
    public String link_description = getVtnLabel("link_description");
    public String reedem_giftcard = getVtnLabel("reedem_giftcard");
    public String copyright = getVtnLabel("copyright");
    public String not_robot = getVtnLabel("not_robot");
    public String verify_not_robot = getVtnLabel("verify_not_robot");
    /**
     * createAccount reads a camel case key matching the field exactly, and keys are case
     * sensitive.
     */
    public String createAccount = getVtnLabel("createAccount");
    public String change_credit_card = getVtnLabel("change_credit_card");
    public String disclaimer_text = getVtnLabel("disclaimer_text");
    public String upgrade = getVtnLabel("upgrade");
    /**
     * Not read from JSON at all: the field always holds this fixed literal, whatever the object
     * contains.
     */
    public String reactivate_subscription = "Reactivate Subscription";
    public String cancel = getVtnLabel("cancel");
    public String cancel_request_text = getVtnLabel("cancel_request_text");
    public String cancel_subscription_message = getVtnLabel("cancel_subscription_message");
    public String cancel_others_message = getVtnLabel("cancel_others_message");
    public String cancel_error_message = getVtnLabel("cancel_error_message");
    public String submit = getVtnLabel("submit");
    public String nickname = getVtnLabel("nickname");
    public String redeem_offer = getVtnLabel("redeem_offer");
    public String update_paypal_payment = getVtnLabel("update_paypal_payment");
    public String add_card = getVtnLabel("add_card");
    public String change_to_credit_card = getVtnLabel("change_to_credit_card");
    /**
     * Each of these messages reads its own key. A missing one yields an empty string, and there is
     * no shared fallback between them.
     */
    public String current_password_missing = getVtnLabel("current_password_missing");
    public String password_missing = getVtnLabel("password_missing");
    public String confirm_password_missing = getVtnLabel("confirm_password_missing");
    public String confirm_password_mismatch = getVtnLabel("confirm_password_mismatch");
    public String enter_valid_email = getVtnLabel("enter_valid_email");
    public String otp_success = getVtnLabel("otp_success");
    public String password_limit_small = getVtnLabel("password_limit_small");
    public String accept_terms_conditions = getVtnLabel("accept_terms_conditions");
    public String name_missing = getVtnLabel("name_missing");
    public String old_password_missing = getVtnLabel("old_password_missing");
    public String accept_terms_conditions_for_cookie_consent = getVtnLabel("accept_terms_conditions_for_cookie_consent");
    public String success_message_title = getVtnLabel("success_message_title");
    public String success_button_text = getVtnLabel("success_button_text");
    public String profile = getVtnLabel("profile");
    public String view_profile = getVtnLabel("view_profile");
    public String expansion_panel_collapse_text = getVtnLabel("expansion_panel_collapse_text");
    public String expansion_panel_expand_text = getVtnLabel("expansion_panel_expand_text");
    public String person_by_section_title = getVtnLabel("person_by_section_title");
    /**
     * actualPrice, giftCardBalance and totalPrice also use camel case keys that match the field
     * names exactly.
     */
    public String actualPrice = getVtnLabel("actualPrice");
    public String giftCardBalance = getVtnLabel("giftCardBalance");
    public String totalPrice = getVtnLabel("totalPrice");
    public String confirm_email_mismatch_message = getVtnLabel("confirm_email_mismatch_message");
    public String account_deletion = getVtnLabel("account_deletion");
    public String account_deletion_instruction = getVtnLabel("account_deletion_instruction");
    public String name_help_text = getVtnLabel("name_help_text");
    public String last_name_help_text = getVtnLabel("last_name_help_text");
    public String nickname_help_text = getVtnLabel("nickname_help_text");
    public String password_help_text = getVtnLabel("password_help_text");
    public String old_password_help_text = getVtnLabel("old_password_help_text");
    public String retype_password_help_text = getVtnLabel("retype_password_help_text");
    /**
     * The field names differ from the keys here: expand_Label reads expandLabel and collapse_Label
     * reads collapseLabel. Renaming a key means editing the string literal, not the field.
     */
    public String expand_Label = getVtnLabel("expandLabel");
    public String collapse_Label = getVtnLabel("collapseLabel");
    public String about_us = getVtnLabel("about_us");
    public String account_deletion_message = getVtnLabel("account_deletion_message");
    public String send_instruction = getVtnLabel("send_instruction");
    public String last_name = getVtnLabel("last_name");
    /**
     * Singular and plural timer words are separate keys. A missing singular never falls back to
     * the plural, and a missing plural never falls back to the singular.
     */
    public String timer_days = getVtnLabel("timer_days");
    public String timer_day = getVtnLabel("timer_day");
    public String timer_hours = getVtnLabel("timer_hours");
    public String timer_hour = getVtnLabel("timer_hour");
    public String timer_minutes = getVtnLabel("timer_minutes");
    public String timer_minute = getVtnLabel("timer_minute");
    public String timer_seconds = getVtnLabel("timer_seconds");
    public String timer_second = getVtnLabel("timer_second");
    /**
     * The values are stored exactly as the JSON gives them, with no trimming or case change.
     */
    public String more = getVtnLabel("more");
    public String view_in_browser = getVtnLabel("view_in_browser");
    public String send_feedback = getVtnLabel("send_feedback");
    public String app_version = getVtnLabel("app_version");
    public String version = getVtnLabel("version");
    public String device = getVtnLabel("device");
    public String email = getVtnLabel("email");
    public String reconciliation_text = getVtnLabel("reconciliation_text");
    public String clear_cache = getVtnLabel("clear_cache");
    public String resend_receipt = getVtnLabel("resend_receipt");


    /**
     * Only passes obj up. Every field above is already assigned by the time this constructor
     * returns, because initializers run right after the super call.
     */
    public VtnNodeLabel(JSONObject obj) {
        super(obj);
    }

    /**
     * Called from field initializers during construction. It depends only on getObj() having been
     * set by the superclass constructor.
     */
    private String getVtnLabel(String key) {
        return getObj().optString(key, "");
    }
}
