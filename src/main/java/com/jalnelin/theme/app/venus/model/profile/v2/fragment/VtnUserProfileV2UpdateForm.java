/*
 * Validates, submits and reports on a profile update form whose views are reached through the view
 * holder. triggerAccountFormAction runs isValidFormFields, then shows the loader and disables the
 * form. It calls the subclass's executeUpdateProfileFormAction and afterwards clears the three
 * password inputs. A server reply passed to handleOnAccountFormResponse re-enables the form, hides
 * the loader and shows an error or success message. On success it hands the parsed page data to
 * processUpdateProfileFormResponse 1.5 seconds later through the shared Handler. For every
 * message, a non-empty label from the widget takes precedence over the bundled string resource.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.fragment;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import org.json.JSONObject;

abstract class VtnUserProfileV2UpdateForm {

  private final Context mContext;
  private final VtnUserProfileV2FragmentVH mVH;
  private VtnUserProfileWidget mVtnUserProfileWidget;
  /**
   * Created with no Looper argument, so it posts to the looper of the thread that builds this
   * object. It is one instance per form, so a later success can cancel a callback still pending
   * from an earlier one.
   */
  private Handler mHandler = new Handler();

  public VtnUserProfileV2UpdateForm(Context context,
                                    VtnUserProfileV2FragmentVH vh,
                                    VtnUserProfileWidget widget) {
      mContext = context;
      mVH = vh;
      mVtnUserProfileWidget = widget;
  }

  /**
   * Starts by clearing all four field errors and hiding the alert, so stale errors from an earlier
   * attempt never linger. Every failing field gets its own inline error. Only the first message
   * found, in the order name, old, new, confirm, goes to the alert. The method returns false
   * whenever any message was set.
   */
  public boolean isValidFormFields() {
      String _errmsg = null;

      mVH.mProfileUpdateFrameVH.input_username.setError(null);
      mVH.mProfileUpdateFrameVH.input_new_password.setError(null);
      mVH.mProfileUpdateFrameVH.input_old_password.setError(null);
      mVH.mProfileUpdateFrameVH.input_confirm_password.setError(null);

      String updated_name = VtnUtils.normalizeText(mVH.mProfileUpdateFrameVH.input_username.getText().toString());
      String old_password = VtnUtils.normalizeText(mVH.mProfileUpdateFrameVH.input_old_password.getText().toString());
      String updated_password = VtnUtils.normalizeText(mVH.mProfileUpdateFrameVH.input_new_password.getText().toString());
      String updated_confirm_password = VtnUtils.normalizeText(mVH.mProfileUpdateFrameVH.input_confirm_password.getText().toString());

      mVH.mProfileUpdateFrameVH.hld_form_alert_message.setVisibility(View.GONE);
      mVH.mProfileUpdateFrameVH.form_alert_message.setVisibility(View.GONE);

      if(VtnUtils.isEmptyStr(updated_name)) {
          // The widget label is used if non-empty, otherwise the bundled resource string; each
          // check below follows the same fallback.
          String vstr = mVtnUserProfileWidget.labels().name_missing;
          if(VtnUtils.isEmptyStr(vstr)) {
             vstr = mContext.getString(R.string.vstr_please_enter_name);
          }
          _errmsg = vstr;
          mVH.mProfileUpdateFrameVH.input_username.setError(_errmsg);
      }

      // Password fields are only validated when the user starts a password change
      boolean is_update_password = (!VtnUtils.isEmptyStr(old_password) || !VtnUtils.isEmptyStr(updated_password) || !VtnUtils.isEmptyStr(updated_confirm_password));

      if(is_update_password) {
          if (VtnUtils.isEmptyStr(old_password)) {
              String vstr = mVtnUserProfileWidget.labels().old_password_missing;
              if (VtnUtils.isEmptyStr(vstr)) {
                  vstr = mContext.getString(R.string.vstr_please_enter_old_password);
              }
              mVH.mProfileUpdateFrameVH.input_old_password.setError(vstr);
              if (_errmsg == null) _errmsg = vstr;
          } else if (old_password != null && old_password.length() < 8) {
              String vstr = mVtnUserProfileWidget.labels().password_limit_small;
              if (VtnUtils.isEmptyStr(vstr)) {
                  vstr = mContext.getString(R.string.vstr_password_must_be_8_chars_long);
              }
              mVH.mProfileUpdateFrameVH.input_old_password.setError(vstr);
              if (_errmsg == null) _errmsg = vstr;
          }
          if (VtnUtils.isEmptyStr(updated_password)) {
              String vstr = mVtnUserProfileWidget.labels().password_missing;
              if (VtnUtils.isEmptyStr(vstr)) {
                  vstr = mContext.getString(R.string.vstr_please_enter_password);
              }
              mVH.mProfileUpdateFrameVH.input_new_password.setError(vstr);
              if (_errmsg == null) _errmsg = vstr;
          } else if (updated_password != null && updated_password.length() < 8) {
              String vstr = mVtnUserProfileWidget.labels().password_limit_small;
              if (VtnUtils.isEmptyStr(vstr)) {
                  vstr = mContext.getString(R.string.vstr_password_must_be_8_chars_long);
              }
              mVH.mProfileUpdateFrameVH.input_new_password.setError(vstr);
              if (_errmsg == null) _errmsg = vstr;
          }

          if (VtnUtils.isEmptyStr(updated_confirm_password)) {
              String vstr = mVtnUserProfileWidget.labels().confirm_password_missing;
              if (VtnUtils.isEmptyStr(vstr)) {
                  vstr = mContext.getString(R.string.vstr_please_enter_confirm_password);
              }
              mVH.mProfileUpdateFrameVH.input_confirm_password.setError(vstr);
              if (_errmsg == null) _errmsg = vstr;
          } else if (updated_password != null && !VtnUtils.isEmptyStr(updated_confirm_password) && !updated_password.equals(updated_confirm_password)) {
              String vstr = mVtnUserProfileWidget.labels().confirm_password_mismatch;
              if (VtnUtils.isEmptyStr(vstr)) {
                  vstr = mContext.getString(R.string.vstr_confirm_password_is_not_matching);
              }
              mVH.mProfileUpdateFrameVH.input_confirm_password.setError(vstr);
              if (_errmsg == null) _errmsg = vstr;
          } else if(!VtnUtils.isEmptyStr(old_password) && !VtnUtils.isEmptyStr(updated_password) && old_password.equals(updated_password)) {
              String vstr = mVtnUserProfileWidget.labels().update_password_error_message;
              if (VtnUtils.isEmptyStr(vstr)) {
                  vstr = mContext.getString(R.string.vstr_update_password_error_message);
              }
              mVH.mProfileUpdateFrameVH.input_new_password.setError(vstr);
              if (_errmsg == null) _errmsg = vstr;
          }
      }
      if(_errmsg != null) {
         showErrorMessage(_errmsg);
         return false;
      }
      return true;
  }

  /**
   * Error and success messages share the same alert views and differ only in background, so
   * whichever is shown last replaces the other.
   */
  public void showErrorMessage(String msg) {
      if(mContext == null) return;
      mVH.mProfileUpdateFrameVH.hld_form_alert_message.setVisibility(View.VISIBLE);
      mVH.mProfileUpdateFrameVH.form_alert_message.setVisibility(View.VISIBLE);
      mVH.mProfileUpdateFrameVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
      mVH.mProfileUpdateFrameVH.form_alert_message.setText(msg);
  }

  public void showSuccessMessage(String msg) {
      if(mContext == null) return;
      mVH.mProfileUpdateFrameVH.hld_form_alert_message.setVisibility(View.VISIBLE);
      mVH.mProfileUpdateFrameVH.form_alert_message.setVisibility(View.VISIBLE);
      mVH.mProfileUpdateFrameVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_success);
      mVH.mProfileUpdateFrameVH.form_alert_message.setText(msg);
  }

  public void hideErrorMessage() {
      if(mContext == null) return;
      mVH.mProfileUpdateFrameVH.hld_form_alert_message.setVisibility(View.GONE);
      mVH.mProfileUpdateFrameVH.form_alert_message.setVisibility(View.GONE);
  }

  /**
   * Also disables the action button and the header back button, so no second submit or back press
   * can be triggered while a request is in flight.
   */
  public void setFormFieldsEnabledState(boolean is_enabled) {

    mVH.mProfileUpdateFrameVH.input_username.setEnabled(is_enabled);
    mVH.mProfileUpdateFrameVH.input_old_password.setEnabled(is_enabled);
    mVH.mProfileUpdateFrameVH.input_new_password.setEnabled(is_enabled);
    mVH.mProfileUpdateFrameVH.input_confirm_password.setEnabled(is_enabled);

    mVH.mProfileUpdateFrameVH.hld_action_button.setEnabled(is_enabled);
    mVH.mProfileUpdateFrameVH.mHeaderVH.hld_btn_back.setEnabled(is_enabled);
  }

  public void triggerAccountFormAction() {

    if (!isValidFormFields()) {
       return;
    }

    // Validation runs first, so invalid input never shows the loader or disables the form.
    mVH.mProfileUpdateFrameVH.form_loader.setVisibility(View.VISIBLE);
    setFormFieldsEnabledState(false);

    // The password inputs are cleared right after this call returns. Any implementation must read
    // the password values before returning, because reading them later yields empty text.
    executeUpdateProfileFormAction();

    mVH.mProfileUpdateFrameVH.input_old_password.setText("");
    mVH.mProfileUpdateFrameVH.input_new_password.setText("");
    mVH.mProfileUpdateFrameVH.input_confirm_password.setText("");
  }

  /**
   * Performs the actual update request; a subclass supplies it and is invoked only after
   * validation passed and the form was locked.
   */
  public abstract void executeUpdateProfileFormAction();

  /**
   * Receives the parsed success response, invoked on the handler's thread after the 1.5 second
   * delay.
   */
  protected abstract void processUpdateProfileFormResponse(VtnPageData pageData);

  public void handleOnAccountFormResponse(JSONObject jsonLoginForm) {

    if (mContext == null) return;

    // The fields are enabled again for any reply, even an empty one. A response that is neither
    // an error nor a success shows no message.
    setFormFieldsEnabledState(true);
    mVH.mProfileUpdateFrameVH.form_loader.setVisibility(View.GONE);

    if (jsonLoginForm == null) return;

    VtnLog.trace(String.valueOf(jsonLoginForm));

    // The payload must sit under the "response" key. If it is absent, nothing is shown, although
    // the form has already been unlocked above.
    JSONObject jsonLoginFormResp = jsonLoginForm.optJSONObject("response");

    if (jsonLoginFormResp == null) return;
    // This is final so the delayed Runnable can capture it.
    final VtnPageData mVtnPageData = new VtnPageData(jsonLoginFormResp);

    if (mVtnPageData.isErrorResponse()) {
      showErrorMessage(mVtnPageData.getMessage());
    } else if (mVtnPageData.isSuccessResponse()) {
      showSuccessMessage(mVtnPageData.getMessage());
      // Cancels any success callback still waiting, so only the most recent successful reply
      // reaches processUpdateProfileFormResponse.
      mHandler.removeCallbacksAndMessages(null);
      // The 1500 ms delay leaves the success message on screen before the subclass processes the
      // response.
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          processUpdateProfileFormResponse(mVtnPageData);
        }
      }, 1500);
    }
  }
}
