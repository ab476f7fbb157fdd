/*
 * Wraps a widget's JSON payload, split into a data section and a meta section, and exposes typed
 * accessors for a form's input fields, its actions and its buttons. Data-side field accessors read
 * inputFields.<key>.data, while meta-side accessors read the whole inputFields.<key> entry. A
 * missing entry becomes an empty JSONObject before it is wrapped. The notification and clear-cache
 * actions, payment settings, labels and section titles are read from their own top-level items.
 * Only labels and section titles are cached in fields; every other accessor builds a new wrapper
 * on each call, so callers may call them in any order and as often as they like.
 */
package com.jalnelin.base.v2.model.widget.data.hybrid.form;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.node.button.VtnNodeActionButton;
import com.jalnelin.base.v2.model.node.hybrid.form.VtnNodeHybridFormDataField;
import com.jalnelin.base.v2.model.node.hybrid.form.VtnNodeHybridFormMetaField;
import com.jalnelin.base.v2.model.node.hybrid.meta.text.VtnNodeMetaPropertyText;
import com.jalnelin.base.v2.model.node.label.VtnNodeLabel;
import com.jalnelin.base.v2.model.node.payment.stripe.VtnNodeStripe;
import com.jalnelin.base.v2.model.node.sectionTitle.VtnNodeSectionTitle;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Every lookup here goes through helpers inherited from VtnBaseWidget: getJSONObjectDataItem,
 * getJSONObjectMetaItem, getData, getMeta and getJSONObject.
 */
public class VtnHybridFormWidget
  extends VtnBaseWidget
{
  /**
   * Set on the first call to labels() and returned unchanged by later calls.
   */
  private VtnNodeLabel mLabelInstance;
  /**
   * Set on the first call to sectionTitles() and returned unchanged by later calls.
   */
  private VtnNodeSectionTitle mSectionTitleInstance;
  
  /**
   * Adds no parsing of its own; each accessor reads the payload held by the base class when it is
   * called.
   */
  public VtnHybridFormWidget(JSONObject data)
  {
    super(data);
  }
  
  private JSONObject getDataInputFields()
  {
    return getJSONObjectDataItem("inputFields");
  }
  
  /**
   * Builds a new VtnUserData from the user_details data item on every call.
   */
  public VtnUserData getUserDetails()
  {
      return new VtnUserData(getJSONObjectDataItem("user_details"));
  }
  
  /**
   * Resolves inputFields.<key>.data for the data-side field accessors below.
   */
  private JSONObject getInputFieldData(String key)
  {
    JSONObject data = getDataInputFields();
    // optJSONObject gives null for a missing key or a non-object value, and both cases fall
    // through to the empty object.
    JSONObject field = data.optJSONObject(key);
    if (field != null)
    {
        // Only the nested data object is returned. For inputFields {email:{data:{x:1}}}, key email
        // gives {x:1}, and key city gives {}.
        JSONObject input_data = field.optJSONObject("data");
        if (input_data != null) return input_data;
    }
    // A fresh empty object is returned, so anything written into it is not stored back in the
    // widget.
    return new JSONObject();
  }
  
  private JSONObject getMetaInputFields()
  {
    return getJSONObjectMetaItem("inputFields");
  }
  
  /**
   * Unlike getInputFieldData, returns the whole field entry rather than its data child, with an
   * empty object when the key is absent.
   */
  private JSONObject getInputFieldMeta(String key)
  {
    JSONObject meta = getMetaInputFields();
    JSONObject field = meta.optJSONObject(key);
    if (field != null)  return field;
    return new JSONObject();
  }
  
  /**
   * Each field_ accessor wraps the data of one inputFields key in a new VtnNodeHybridFormDataField
   * on every call. An absent key still yields a wrapper, built around an empty object.
   */
  public VtnNodeHybridFormDataField field_name()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("name"));
  }
  
  /**
   * Reads the snake_case key last_name. The next accessor reads the separate camelCase key
   * lastName, and either or both may be present.
   */
  public VtnNodeHybridFormDataField field_last_name()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("last_name"));
  }
  
  public VtnNodeHybridFormDataField field_lastName()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("lastName"));
  }
  
  /**
   * The payload key is camelCase nickName, not the method's lowercase spelling.
   */
  public VtnNodeHybridFormDataField field_nickname()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("nickName"));
  }
  
  public VtnNodeHybridFormDataField field_email()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("email"));
  }

  public VtnNodeHybridFormDataField field_subject()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("subject"));
  }

  public VtnNodeHybridFormDataField field_message()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("message"));
  }

  public VtnNodeHybridFormDataField field_address_line_1()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("addressLine1"));
  }

  public VtnNodeHybridFormDataField field_address_line_2()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("addressLine2"));
  }

  public VtnNodeHybridFormDataField field_city()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("city"));
  }

  public VtnNodeHybridFormDataField field_state()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("state"));
  }

  public VtnNodeHybridFormDataField field_country()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("country"));
  }

  /**
   * The payload key is postalcode, written without an underscore.
   */
  public VtnNodeHybridFormDataField field_postal_code()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("postalcode"));
  }
  
  public VtnNodeHybridFormDataField field_confirmEmail()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("confirmEmail"));
  }
  
  public VtnNodeHybridFormDataField field_phoneNumber()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("phoneNumber"));
  }
  
  public VtnNodeHybridFormDataField field_password()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("password"));
  }
  
  public VtnNodeHybridFormDataField field_confirm_password()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("confirmPassword"));
  }
  
  public VtnNodeHybridFormDataField field_privacyText()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("privacyText"));
  }
  
  public VtnNodeHybridFormDataField field_recipient_name()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("recipientName"));
  }
  
  public VtnNodeHybridFormDataField field_recipient_email()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("recipientEmail"));
  }
  
  public VtnNodeHybridFormDataField field_purchaser_name()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("purchaserName"));
  }
  
  public VtnNodeHybridFormDataField field_purchaser_email()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("purchaserEmail"));
  }
  
  public VtnNodeHybridFormDataField field_send_data_calender()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("sendDataCalender"));
  }
  
  public VtnNodeHybridFormDataField field_code()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("code"));
  }
  
  public VtnNodeHybridFormDataField field_custom_amount()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("customAmount"));
  }
  
  public VtnNodeHybridFormDataField field_choose_gift_plan()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("chooseGiftPlan"));
  }
  
  /**
   * The payload key is sendOptions.
   */
  public VtnNodeHybridFormDataField field_choose_send_options()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("sendOptions"));
  }
  
  /**
   * The payload key is giftCardType.
   */
  public VtnNodeHybridFormDataField field_choose_gif_type_options()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("giftCardType"));
  }
  
  public VtnNodeHybridFormDataField field_custom_content()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("customContent"));
  }
  
  public VtnNodeHybridFormDataField field_link_socialLogin() {
    return new VtnNodeHybridFormDataField(getInputFieldData("link_socialLogin"));
  }
  
  public VtnNodeHybridFormDataField field_link_forgotPassword() {
    return new VtnNodeHybridFormDataField(getInputFieldData("link_forgotPassword"));
  }
  
  public VtnNodeHybridFormDataField field_link_createAccount() {
    return new VtnNodeHybridFormDataField(getInputFieldData("link_createAccount"));
  }
  
  public VtnNodeHybridFormDataField field_link_facebook() {
    return new VtnNodeHybridFormDataField(getInputFieldData("link_facebook"));
  }
  
  public VtnNodeHybridFormDataField field_action_facebook() {
    return new VtnNodeHybridFormDataField(getInputFieldData("action_facebook"));
  }
  
  public VtnNodeHybridFormDataField field_link_gmail()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("link_gmail"));
  }
  
  public VtnNodeHybridFormDataField field_action_gmail()
  {
      return new VtnNodeHybridFormDataField(getInputFieldData("action_gmail"));
  }
  
  public VtnNodeHybridFormDataField field_link_termsLink() {
    return new VtnNodeHybridFormDataField(getInputFieldData("link_termsLink"));
  }
  
  public VtnNodeHybridFormDataField field_countrySelection() {
    return new VtnNodeHybridFormDataField(getInputFieldData("countrySelection"));
  }
  
  public VtnNodeHybridFormDataField field_dateDropDown()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("dateDropDown"));
  }
  
  public VtnNodeHybridFormDataField field_action_sendOTP()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("action_sendOTP"));
  }
  
  public VtnNodeHybridFormDataField field_action_validateOTPBtn()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("action_validateOTPBtn"));
  }
  
  public VtnNodeHybridFormDataField field_action_resendOTPBtn()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("action_resendOTPBtn"));
  }
  
  public VtnNodeHybridFormDataField field_verify_otp()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("verifyOTP"));
  }
  
  public VtnNodeHybridFormDataField field_password_confirmation()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("password_confirmation"));
  }
  
  public VtnNodeHybridFormDataField field_action_checkUserExists()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("action_checkUserExists"));
  }
  
  public VtnNodeHybridFormDataField field_feedback()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("feedback"));
  }
  
  /**
   * The payload key is the plural offers.
   */
  public VtnNodeHybridFormDataField field_offer()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("offers"));
  }
  
  /**
   * Reads the proceed_button entry of inputFields and wraps it as an ordinary data field.
   */
  public VtnNodeHybridFormDataField proceed_button_label()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("proceed_button"));
  }
  
  /**
   * Unlike the inputFields accessors, reads the top-level action_notification data item.
   */
  public VtnNodeHybridFormDataField field_action_notification()
  {
    JSONObject data = getJSONObjectDataItem("action_notification");
    // Replaces the item with its nested data child. When that child is absent, the next line
    // substitutes an empty object.
    data = data.optJSONObject("data");
    if (data == null)   data = new JSONObject();
    return new VtnNodeHybridFormDataField(data);
  }
  
  /**
   * Follows the same pattern as field_action_notification, for the top-level action_clear_cache
   * data item.
   */
  public VtnNodeHybridFormDataField field_action_clear_cache()
  {
    JSONObject data = getJSONObjectDataItem("action_clear_cache");
    data = data.optJSONObject("data");
    if (data == null)   data = new JSONObject();
    return new VtnNodeHybridFormDataField(data);
  }
  
  /**
   * Reads the same primary entry of the top-level action_buttons item as getActionButtonPrimary.
   * The buttons nested under action_clear_cache are read by metaClearCacheActionButton.
   */
  public VtnNodeActionButton getClearCacheActionButtonPrimary()
  {
      return new VtnNodeActionButton(getActionButtons().optJSONObject("primary"));
  }
  
  public VtnNodeHybridFormDataField field_send_instruction()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("send_instruction"));
  }
  
  public VtnNodeHybridFormDataField field_action_confirmInstruction()
  {
    return new VtnNodeHybridFormDataField(getInputFieldData("action_confirmInstruction"));
  }
  
  /**
   * Wraps the whole action_explore data item, not a nested data child.
   */
  public VtnNodeUrl getActionExplore()
  {
      return new VtnNodeUrl(getJSONObjectDataItem("action_explore"));
  }
  
  public VtnNodeUrl getSuccessURL()
  {
      return new VtnNodeUrl(getJSONObjectDataItem("successURL"));
  }
  
  /**
   * The key InputCalenderDOB is shared with meta_field_dob, so both sides of the date-of-birth
   * field change together.
   */
  public VtnNodeHybridFormDataField field_dob() {
    return new VtnNodeHybridFormDataField(getInputFieldData("InputCalenderDOB"));
  }

  public VtnNodeHybridFormDataField field_link_skip() {
    return new VtnNodeHybridFormDataField(getInputFieldData("link_skip"));
  }
  
  /**
   * Source for both getActionButtonPrimary and getClearCacheActionButtonPrimary.
   */
  private JSONObject getActionButtons()
  {
    return getJSONObjectDataItem("action_buttons");
  }
  
  /**
   * optJSONObject yields null when primary is missing or not an object, and that null is passed to
   * VtnNodeActionButton as is.
   */
  public VtnNodeActionButton getActionButtonPrimary()
  {
    return new VtnNodeActionButton(getActionButtons().optJSONObject("primary"));
  }
  
  /**
   * Returns the 31 day values "01" through "31" in ascending order, as strings.
   */
  public List<String> getDateList() {
    List<String> arrDate = new ArrayList();
    for (int i = 1; i <= 31; i++) {
      // Pads single digits with a leading zero, so 7 becomes "07" while 12 stays "12".
      String year = i < 10 ? "0" + i : String.valueOf(i);
      arrDate.add(year);
    }
    return arrDate;
  }
  
  /**
   * Returns years as strings, newest first, from the current year down to 1921.
   */
  public List<String> getYearList() {
    List<String> arrYear = new ArrayList();
    // Calendar.getInstance uses the default time zone and locale, so the starting year follows the
    // device clock.
    Calendar cal = Calendar.getInstance();
    int yr = cal.get(Calendar.YEAR);
    // Both bounds are inclusive, so a current year N gives N − 1920 entries, and the last entry is
    // "1921".
    for (int year = yr; year >= 1921; year--) {
      arrYear.add(String.valueOf(year));
    }
    return arrYear;
  }
  
  public String getCardType()
  {
    // optString returns "" when cardType is absent and converts a non-string value to its string
    // form.
    return getMeta().optString("cardType", "");
  }
  
  /**
   * Reads the top-level title meta item, not an inputFields entry.
   */
  public VtnNodeHybridFormMetaField meta_field_title()
  {
    return new VtnNodeHybridFormMetaField(getJSONObjectMetaItem("title"));
  }
  
  public VtnNodeHybridFormMetaField meta_field_name()
  {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("name"));
  }
  
  /**
   * Checks only the camelCase key lastName in the meta inputFields. An entry stored under
   * last_name, as read by meta_field_last_name, does not make this true.
   */
  public boolean hasLastName()
  {
    return getMetaInputFields().has("lastName");
  }
  
  public VtnNodeHybridFormMetaField meta_field_last_name()
  {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("last_name"));
  }
  
  public VtnNodeHybridFormMetaField meta_field_lastName()
  {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("lastName"));
  }
  
  public VtnNodeHybridFormMetaField meta_field_nickname()
  {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("nickName"));
  }
  
  public VtnNodeHybridFormMetaField meta_field_email()
  {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("email"));
  }

  public VtnNodeHybridFormMetaField meta_field_subject()
  {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("subject"));
  }
  
  public VtnNodeHybridFormMetaField meta_field_message()
  {
      return new VtnNodeHybridFormMetaField(getInputFieldMeta("message"));
  }
  
  public VtnNodeHybridFormMetaField meta_field_address_line_1()
  {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("addressLine1"));
  }
  
  public VtnNodeHybridFormMetaField meta_field_address_line_2()
  {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("addressLine2"));
  }
  
  public VtnNodeHybridFormMetaField meta_field_city()
  {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("city"));
  }
  
  public VtnNodeHybridFormMetaField meta_field_state()
  {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("state"));
  }
  
  public VtnNodeHybridFormMetaField meta_field_country()
  {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("country"));
  }
  
  public VtnNodeHybridFormMetaField meta_field_postal_code()
  {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("postalcode"));
  }
  
  public VtnNodeHybridFormMetaField meta_field_phoneNumber()
  {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("phoneNumber"));
  }
  
  public VtnNodeHybridFormMetaField meta_field_password()
  {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("password"));
  }
  
  public VtnNodeHybridFormMetaField meta_field_confirmEmail()
  {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("confirmEmail"));
  }
  
  public VtnNodeHybridFormMetaField meta_field_confirm_password()
  {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("confirmPassword"));
  }
  
  public VtnNodeHybridFormMetaField meta_field_privacyText()
  {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("privacyText"));
  }
  
  /**
   * Reads the top-level description meta item, like meta_field_title.
   */
  public VtnNodeHybridFormMetaField meta_field_description()
  {
    return new VtnNodeHybridFormMetaField(getJSONObjectMetaItem("description"));
  }
  
  public VtnNodeHybridFormMetaField meta_field_link_socialLogin() {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("link_socialLogin"));
  }
  
  public VtnNodeHybridFormMetaField meta_field_link_forgotPassword() {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("link_forgotPassword"));
  }
  
  public VtnNodeHybridFormMetaField meta_field_link_createAccount() {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("link_createAccount"));
  }
  
  public VtnNodeHybridFormMetaField meta_field_link_facebook() {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("link_facebook"));
  }
  
    public VtnNodeHybridFormMetaField meta_field_link_skip() {
        return new VtnNodeHybridFormMetaField(getInputFieldMeta("link_skip"));
    }
  
    public VtnNodeHybridFormMetaField meta_field_countrySelection() {
      return new VtnNodeHybridFormMetaField(getInputFieldMeta("countrySelection"));
    }
  
    public VtnNodeHybridFormMetaField meta_field_dateDropDown()
    {
      return new VtnNodeHybridFormMetaField(getInputFieldMeta("dateDropDown"));
    }
  
    public VtnNodeHybridFormMetaField meta_field_action_sendOTP()
    {
      return new VtnNodeHybridFormMetaField(getInputFieldMeta("action_sendOTP"));
    }
  
  public VtnNodeHybridFormMetaField meta_field_feedback() {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("feedback"));
  }
  
  /**
   * Tests key presence only. The content of firebaseOTP is read separately by
   * meta_field_firebase_OTP.
   */
  public boolean hasFirebaseOTPAuth()
  {
    return getMeta().has("firebaseOTP");
  }
  
  public VtnNodeHybridFormMetaField meta_field_firebase_OTP() {
    return new VtnNodeHybridFormMetaField(getJSONObjectMetaItem("firebaseOTP"));
  }
  
  public VtnNodeHybridFormMetaField meta_field_dob() {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("InputCalenderDOB"));
  }
  
  /**
   * getMeta().optJSONObject gives null when action_explore is absent, and that null goes straight
   * into the wrapper.
   */
  public VtnNodeHybridFormMetaField getMetaActionExplore()
  {
      return new VtnNodeHybridFormMetaField(getMeta().optJSONObject("action_explore"));
  }
  
  public VtnNodeHybridFormMetaField meta_field_link_gmail()
  {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("link_gmail"));
  } 
  
  /**
   * Reads action_notification from the data section. Its own meta object is nested inside it.
   */
  private JSONObject getMetaActionNotification() {
    return getData().optJSONObject("action_notification");
  }
  
  /**
   * Reads the action_notification item of the meta section, which is separate from the meta object
   * nested under the data item of the same name.
   */
  public VtnNodeHybridFormMetaField meta_field_action_notification()
  {
    return new VtnNodeHybridFormMetaField(getJSONObjectMetaItem("action_notification"));
  }
  
  /**
   * Follows the path data.action_notification.meta.title. A missing meta becomes an empty object,
   * so the wrapper then receives null for title.
   */
  public VtnNodeMetaPropertyText meta_field_action_notification_title() {
    JSONObject meta = getJSONObject(getMetaActionNotification(), "meta");
    if (meta == null){
      meta = new JSONObject();
    }
    return new VtnNodeMetaPropertyText(meta.optJSONObject("title"));
  }
  
  /**
   * Same path as the title accessor, ending at description instead.
   */
  public VtnNodeMetaPropertyText meta_field_action_notification_description() {
    JSONObject meta = getJSONObject(getMetaActionNotification(), "meta");
    if (meta == null){
      meta = new JSONObject();
    }
    return new VtnNodeMetaPropertyText(meta.optJSONObject("description"));
  }
  
  /**
   * Reads action_clear_cache from the data section, for the title and description accessors below.
   */
  private JSONObject getMetaActionClearCache()
  {
    return getData().optJSONObject("action_clear_cache");
  }
  
  /**
   * Reads the meta-section action_clear_cache item, not the meta nested inside the data item.
   */
  public VtnNodeHybridFormMetaField meta_field_action_clear_cache() {
    return new VtnNodeHybridFormMetaField(getJSONObjectMetaItem("action_clear_cache"));
  }
  
  /**
   * Follows the path data.action_clear_cache.meta.title, with the same empty-object fallback as
   * the notification title.
   */
  public VtnNodeMetaPropertyText meta_field_action_clear_cache_title() {
    JSONObject meta = getJSONObject(getMetaActionClearCache(), "meta");
    if (meta == null)  meta = new JSONObject();
    return new VtnNodeMetaPropertyText(meta.optJSONObject("title"));
  }
  
  public VtnNodeMetaPropertyText meta_field_action_clear_cache_description() {
    JSONObject meta = getJSONObject(getMetaActionClearCache(), "meta");
    if (meta == null)   meta = new JSONObject();
    return new VtnNodeMetaPropertyText(meta.optJSONObject("description"));
  }
  
  /**
   * Follows the path action_clear_cache (data item) → meta → action_buttons. Each missing level
   * returns an empty object, so callers always get a JSONObject.
   */
  private JSONObject metaClearCacheActionButton()
  {
    JSONObject data = getJSONObjectDataItem("action_clear_cache");
    data = data.optJSONObject("meta");
    if (data == null) { return new JSONObject();
    }
    JSONObject buttons = data.optJSONObject("action_buttons");
    return buttons == null ? new JSONObject() : buttons;
  }
  
  /**
   * Wraps action_clear_cache.meta.action_buttons.primary. When primary is absent, optJSONObject
   * passes null to the wrapper.
   */
  public VtnNodeMetaPropertyText metaClearCacheActionButtonPrimary()
  {
    return new VtnNodeMetaPropertyText(metaClearCacheActionButton().optJSONObject("primary"));
  }
  
  public VtnNodeHybridFormMetaField meta_send_Instruction() {
    return new VtnNodeHybridFormMetaField(getInputFieldMeta("send_instruction"));
  }
  
  /**
   * The meta-section counterpart of getActionButtons, read by metaActionButtonPrimary.
   */
  private JSONObject metaActionButton() {
    return getJSONObjectMetaItem("action_buttons");
  }
  
  public VtnNodeMetaPropertyText metaActionButtonPrimary() {
    return new VtnNodeMetaPropertyText(metaActionButton().optJSONObject("primary"));
  }
  
  /**
   * Returns "" when defaultOTPType is absent from the meta section.
   */
  public String getDefaultOTPType() {
    return getMeta().optString("defaultOTPType", "");
  }
  
  private JSONObject getPayment()
  {
    return getJSONObjectDataItem("payment");
  }
  
  /**
   * Follows the path payment.stripe_payment in the data section, resolved through the inherited
   * getJSONObject helper.
   */
  public VtnNodeStripe getStripe()
  {
    return new VtnNodeStripe(getJSONObject(getPayment(), "stripe_payment"));
  }
  
  /**
   * Built from the sectionTitles data item on the first call only. Later calls return the same
   * instance without reading the payload again.
   */
  public VtnNodeSectionTitle sectionTitles()
  {
    if (mSectionTitleInstance == null)
      mSectionTitleInstance = new VtnNodeSectionTitle(getJSONObjectDataItem("sectionTitles"));
    return mSectionTitleInstance;
  }
  
  @Override
  public VtnNodeLabel labels()
  {
    // Reads labels through getData().optJSONObject, so a missing key passes null into
    // VtnNodeLabel, and the result is cached for later calls.
    if (mLabelInstance == null)
      mLabelInstance = new VtnNodeLabel(getData().optJSONObject("labels"));
    return mLabelInstance;
  }
}
