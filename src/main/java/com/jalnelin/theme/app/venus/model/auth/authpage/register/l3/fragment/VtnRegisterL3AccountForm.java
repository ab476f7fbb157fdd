/*
 * Validates the account fields of a registration form, shows the first failure in a shared alert
 * banner, and runs the submit round trip for subclasses. triggerAccountFormAction calls
 * isValidFormFields, then shows the loader, disables the fields and calls the subclass's
 * executeAccountFormAction. handleOnAccountFormResponse takes a server reply, restores the form,
 * shows error messages, and passes success pages to processOnAccountFormResponse. Birthday
 * dropdown values go through isValidDate, which getFormattedDOB also uses to return either a
 * dash-joined date or an empty string.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l3.fragment;

import android.content.Context;
import android.view.View;

import com.jalnelin.base.mobile.model.bridge.library.cmp.sibbo.VtnLibraryBridgeCMPSibbo;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.theme.app.venus.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Subclasses supply the request itself and the handling of a successful reply. This base holds
 * only the view holder, the form configuration, the consent bridge and the date-field helper it
 * reads from.
 */
abstract class VtnRegisterL3AccountForm {
    private final Context mContext;
    private final VtnRegisterL3FragmentVH mVH;
    private final VtnHybridFormWidget  mVtnHybridFormWidget;
    private final VtnLibraryBridgeCMPSibbo mVtnLibraryBridgeCMPSibbo;
    /**
     * Only getFormattedDOB reads this, as its source for the selected month; when it is null,
     * getFormattedDOB returns "".
     */
    private VtnRegisterL3FieldDate mVtnRegisterL3FieldDate;

    public VtnRegisterL3AccountForm(Context ctx,
                                    VtnRegisterL3FragmentVH vh,
                                    VtnHybridFormWidget hybridFormWidget,
                                    VtnLibraryBridgeCMPSibbo vtnLibraryBridgeCMPSibbo,
                                    VtnRegisterL3FieldDate vtnRegisterL3FieldDate) {
        mContext = ctx;
        mVH = vh;
        mVtnHybridFormWidget = hybridFormWidget;
        mVtnLibraryBridgeCMPSibbo = vtnLibraryBridgeCMPSibbo;
        mVtnRegisterL3FieldDate = vtnRegisterL3FieldDate;
    }
    /**
     * Runs every check in a fixed order and never stops early, so each failing field gets its own
     * inline error. Returns false if any check failed. Inline errors from an earlier run are
     * cleared first, so fields fixed since then lose their markers.
     */
    public boolean isValidFormFields() {

        mVH.mFormAccountVH.input_name.setError(null);
        mVH.mFormAccountVH.input_last_name.setError(null);
        mVH.mFormAccountVH.input_nickname.setError(null);
        mVH.mFormAccountVH.input_phone.setError(null);
        mVH.mFormAccountVH.input_email.setError(null);
        mVH.mFormAccountVH.input_confirm_email.setError(null);
        mVH.mFormAccountVH.input_calendar_dob.setError(null);
        mVH.mFormAccountVH.label_birthday.setError(null);
        mVH.mFormAccountVH.input_password.setError(null);
        mVH.mFormAccountVH.input_confirm_password.setError(null);

        boolean isAgreeVal = mVH.mFormAccountVH.agree_checkbox.isChecked();
        // Every text value is passed through VtnUtils.normalizeText before any empty, length or
        // equality check, so the checks below see the normalized form rather than the raw input.
        String fname = com.jalnelin.lib.VtnUtils.normalizeText(mVH.mFormAccountVH.input_name.getText().toString());

        String lname = com.jalnelin.lib.VtnUtils.normalizeText(mVH.mFormAccountVH.input_last_name.getText().toString());
        String nickname = com.jalnelin.lib.VtnUtils.normalizeText(mVH.mFormAccountVH.input_nickname.getText().toString());
        String phone = com.jalnelin.lib.VtnUtils.normalizeText(mVH.mFormAccountVH.input_phone.getText().toString());
        String email = com.jalnelin.lib.VtnUtils.normalizeText(mVH.mFormAccountVH.input_email.getText().toString());
        String confirmEmail = com.jalnelin.lib.VtnUtils.normalizeText(mVH.mFormAccountVH.input_confirm_email.getText().toString());
        String dob = com.jalnelin.lib.VtnUtils.normalizeText(mVH.mFormAccountVH.input_calendar_dob.getText().toString());
        String password = com.jalnelin.lib.VtnUtils.normalizeText(mVH.mFormAccountVH.input_password.getText().toString());
        String confirmPassword = com.jalnelin.lib.VtnUtils.normalizeText(mVH.mFormAccountVH.input_confirm_password.getText().toString());

        // The dropdown values are read from the date, month and year views, but they are checked
        // only inside the dateDropDown block further down, when that field can show.
        String dateDropdown = com.jalnelin.lib.VtnUtils.normalizeText(mVH.mFormAccountVH.date.getText().toString());
        String monthDropdown = com.jalnelin.lib.VtnUtils.normalizeText(mVH.mFormAccountVH.month.getText().toString());
        String yearDropdown = com.jalnelin.lib.VtnUtils.normalizeText(mVH.mFormAccountVH.year.getText().toString());

        String error = null;
        // Hides the banner first, so a run that passes leaves no message from an earlier failure
        // on screen.
        mVH.mFormAccountVH.hld_form_alert_message.setVisibility(View.GONE);
        mVH.mFormAccountVH.form_alert_message.setVisibility(View.GONE);


        // Holds the single message the banner will show. It is the consent message if that is set
        // just below; otherwise it is the first field error found, because each check assigns it
        // only while it is still null. If it is non-null at the end, the form fails.
        String COOKIE_CONCENT_ERROR_MESSAGE = null;
        // Consent blocks the form only when all four conditions hold: a CMP is enabled, the bridge
        // reports isAvailable, GDPR applies, and storing and accessing information is not
        // permitted.
        if(            com.jalnelin.base.mobile.model.bridge.library.cmp.VtnCmpUtils.isCmpEnabled(mContext) &&
                mVtnLibraryBridgeCMPSibbo.isAvailable() &&
                com.jalnelin.lib.util.gdpr.VtnGDPRUtils.isGDPRApplies(mContext) &&
                !com.jalnelin.lib.util.gdpr.VtnGDPRUtils.canStoreAndAccessInformation(mContext)) {
            // The message is set before any field check, so it always wins the banner. It sets no
            // inline error of its own. The widget label is preferred, with the bundled string as a
            // fallback.
            COOKIE_CONCENT_ERROR_MESSAGE = mVtnHybridFormWidget.labels().accept_terms_conditions_for_cookie_consent;

         if(com.jalnelin.lib.VtnUtils.isEmptyStr(COOKIE_CONCENT_ERROR_MESSAGE)) {
                COOKIE_CONCENT_ERROR_MESSAGE =
                        mContext.
                                getString(
                                        R.string.vstr_please_accept_your_cookie_consent_for_store_and_access_information_on_a_device
                                );
            }

        }

        // First name is always required, while last name and nickname are required only when their
        // meta says so. Each check prefers the widget's required message and falls back to a
        // bundled string.
        if (com.jalnelin.lib.VtnUtils.isEmptyStr(fname)) {
            error =
                mVtnHybridFormWidget.field_name().getRequiredMessage();
            if(com.jalnelin.lib.VtnUtils.isEmptyStr(error)) {
                error = mContext.getString(R.string.vstr_please_enter_name);
            }
            mVH.mFormAccountVH.input_name.setError(error);

            if(COOKIE_CONCENT_ERROR_MESSAGE == null) {
                COOKIE_CONCENT_ERROR_MESSAGE = error;
            }

        }

        // An empty last name fails only when meta_field_last_name reports isRequired; otherwise
        // any value, including empty, passes.
        if (mVtnHybridFormWidget.meta_field_last_name().isRequired() && com.jalnelin.lib.VtnUtils.isEmptyStr(lname)) {
            error = mVtnHybridFormWidget.field_last_name().getRequiredMessage();
            if(com.jalnelin.lib.VtnUtils.isEmptyStr(error)) {
                error = mContext.getString(R.string.vstr_please_enter_lastname);
            }
            mVH.mFormAccountVH.input_last_name.setError(error);

            if(COOKIE_CONCENT_ERROR_MESSAGE == null) {
                COOKIE_CONCENT_ERROR_MESSAGE = error;
            }

        }

        if (mVtnHybridFormWidget.meta_field_nickname().isRequired() && com.jalnelin.lib.VtnUtils.isEmptyStr(nickname)) {
            error = mVtnHybridFormWidget.field_nickname().getRequiredMessage();
            if(com.jalnelin.lib.VtnUtils.isEmptyStr(error)) {
                error = mContext.getString(R.string.vstr_please_enter_nickname);
            }
            mVH.mFormAccountVH.input_nickname.setError(error);


            if(COOKIE_CONCENT_ERROR_MESSAGE == null) {
                COOKIE_CONCENT_ERROR_MESSAGE = error;
            }

        }


        /** EMAIL **/
        if (com.jalnelin.lib.VtnUtils.isEmptyStr(email)) {
            error = mVtnHybridFormWidget.field_email().getRequiredMessage();
            if(com.jalnelin.lib.VtnUtils.isEmptyStr(error)) {
                error = mContext.getString(R.string.vstr_please_enter_email);
            }
            mVH.mFormAccountVH.input_email.setError(error);


            if(COOKIE_CONCENT_ERROR_MESSAGE == null) {
                COOKIE_CONCENT_ERROR_MESSAGE = error;
            }

        } else {

            // The format check runs only for a non-empty email, so an empty field gets just the
            // required message and never both.
            if (!com.jalnelin.lib.VtnUtils.isValidEmail(email)) {
                error = mVtnHybridFormWidget.labels().enter_valid_email;
                if(com.jalnelin.lib.VtnUtils.isEmptyStr(error)) {
                    error = mContext.getString(R.string.vstr_please_enter_valid_email);
                }
                mVH.mFormAccountVH.input_email.setError(error);


                if(COOKIE_CONCENT_ERROR_MESSAGE == null) {
                    COOKIE_CONCENT_ERROR_MESSAGE = error;
                }

            }

        }


        /** CONFIRM EMAIL **/
        if (com.jalnelin.lib.VtnUtils.isEmptyStr(confirmEmail)) {
            error = mVtnHybridFormWidget.field_confirmEmail().getRequiredMessage();
            if(com.jalnelin.lib.VtnUtils.isEmptyStr(error)) {
                error = mContext.getString(R.string.vstr_please_enter_confirm_email);
            }
            mVH.mFormAccountVH.input_confirm_email.setError(error);


            if(COOKIE_CONCENT_ERROR_MESSAGE == null) {
                COOKIE_CONCENT_ERROR_MESSAGE = error;
            }

        } else {

            if (!email.equals(confirmEmail)) {
                error = mVtnHybridFormWidget.labels().confirm_email_mismatch_message;
                if(com.jalnelin.lib.VtnUtils.isEmptyStr(error)) {
                    error = mContext.getString(R.string.vstr_confirm_email_is_not_matching);
                }
                mVH.mFormAccountVH.input_confirm_email.setError(error);


                if(COOKIE_CONCENT_ERROR_MESSAGE == null) {
                    COOKIE_CONCENT_ERROR_MESSAGE = error;
                }

            }

        }

        // Whether the field can show, not isRequired, decides if an empty calendar date fails. A
        // visible date-of-birth field is therefore always mandatory.
        if (mVtnHybridFormWidget.meta_field_dob().canShow() && com.jalnelin.lib.VtnUtils.isEmptyStr(dob)) {
            error = mVtnHybridFormWidget.field_dob().getRequiredMessage();
            if(com.jalnelin.lib.VtnUtils.isEmptyStr(error)) {
                error = mContext.getString(R.string.vstr_please_select_your_date_of_birth);
            }
            mVH.mFormAccountVH.input_calendar_dob.setError(error);


            if(COOKIE_CONCENT_ERROR_MESSAGE == null) {
                COOKIE_CONCENT_ERROR_MESSAGE = error;
            }

        }

        // Inside this block several checks may each set label_birthday's error; the label keeps
        // the last one set, while the banner keeps the first error overall. If both date and month
        // are empty, only the required check at the end can fail.
        if (mVtnHybridFormWidget.meta_field_dateDropDown().canShow()) {
            // This branch fires when a month is picked but no day is, for example date "" with
            // month "03".
            if (com.jalnelin.lib.VtnUtils.isEmptyStr(dateDropdown) && !com.jalnelin.lib.VtnUtils.isEmptyStr(monthDropdown)) {
                error = mContext.getString(R.string.vstr_please_select_the_date);
                mVH.mFormAccountVH.label_birthday.setError(error);


                if(COOKIE_CONCENT_ERROR_MESSAGE == null) {
                    COOKIE_CONCENT_ERROR_MESSAGE = error;
                }

            }

            if (!com.jalnelin.lib.VtnUtils.isEmptyStr(dateDropdown) && com.jalnelin.lib.VtnUtils.isEmptyStr(monthDropdown)) {
                error = mContext.getString(R.string.vstr_please_select_the_month);
                mVH.mFormAccountVH.label_birthday.setError(error);


                if(COOKIE_CONCENT_ERROR_MESSAGE == null) {
                    COOKIE_CONCENT_ERROR_MESSAGE = error;
                }

            }

            // This check runs only when both day and month are present. It passes the dropdown
            // month text, but getFormattedDOB as dob, and getFormattedDOB returns "" whenever its
            // own check fails; isValidDate then fails on the empty dob. For example, date "31"
            // with month "04" fails here.
            if (!com.jalnelin.lib.VtnUtils.isEmptyStr(dateDropdown) && !com.jalnelin.lib.VtnUtils.isEmptyStr(monthDropdown) &&
                    !isValidDate(dateDropdown, monthDropdown, yearDropdown, getFormattedDOB(), mVtnHybridFormWidget)){
                error = mContext.getString(R.string.vstr_please_select_a_valid_date);
                mVH.mFormAccountVH.label_birthday.setError(error);


                if(COOKIE_CONCENT_ERROR_MESSAGE == null) {
                    COOKIE_CONCENT_ERROR_MESSAGE = error;
                }

            }

            // A required field fails whenever getFormattedDOB is empty, and that includes an
            // invalid pair. For date "31" with month "04", this message therefore replaces the
            // valid-date error on the label.
            if (mVtnHybridFormWidget.meta_field_dateDropDown().isRequired() && com.jalnelin.lib.VtnUtils.isEmptyStr(getFormattedDOB())) {
                error =
                        mVtnHybridFormWidget.field_dateDropDown().getRequiredMessage();
                if(com.jalnelin.lib.VtnUtils.isEmptyStr(error)) {
                    error = mContext.getString(R.string.vstr_please_select_your_date_of_birth);
                }
                mVH.mFormAccountVH.label_birthday.setError(error);


                if(COOKIE_CONCENT_ERROR_MESSAGE == null) {
                    COOKIE_CONCENT_ERROR_MESSAGE = error;
                }

            }

        }

        if (com.jalnelin.lib.VtnUtils.isEmptyStr(password)) {
            error = mVtnHybridFormWidget.field_password().getRequiredMessage();
            if(com.jalnelin.lib.VtnUtils.isEmptyStr(error)) {
                error = mContext.getString(R.string.vstr_please_enter_password);
            }
            mVH.mFormAccountVH.input_password.setError(error);


            if(COOKIE_CONCENT_ERROR_MESSAGE == null) {
                COOKIE_CONCENT_ERROR_MESSAGE = error;
            }

        } else {

            // The minimum length counts characters after normalization. For example, "abc1234" has
            // 7 characters and fails, while "abc12345" passes.
            if(password != null && password.length() < 8){
                error = mVtnHybridFormWidget.labels().password_limit_small;
                if(com.jalnelin.lib.VtnUtils.isEmptyStr(error)) {
                    error = mContext.getString(R.string.vstr_password_must_be_8_chars_long);
                }
                mVH.mFormAccountVH.input_password.setError(error);


                if(COOKIE_CONCENT_ERROR_MESSAGE == null) {
                    COOKIE_CONCENT_ERROR_MESSAGE = error;
                }

            }
        }


        /** CONFIRM PASWORD **/
        if (com.jalnelin.lib.VtnUtils.isEmptyStr(confirmPassword)) {
            error = mVtnHybridFormWidget.field_confirm_password().getRequiredMessage();
            if(com.jalnelin.lib.VtnUtils.isEmptyStr(error)) {
                error = mContext.getString(R.string.vstr_please_enter_confirm_password);
            }
            mVH.mFormAccountVH.input_confirm_password.setError(error);


            if(COOKIE_CONCENT_ERROR_MESSAGE == null) {
                COOKIE_CONCENT_ERROR_MESSAGE = error;
            }

        } else {

            if(password != null) {
                // The mismatch check runs even when the password itself was empty. An empty
                // password with a filled confirmation shows both the password-required error and
                // the mismatch error.
                if (!com.jalnelin.lib.VtnUtils.isEmptyStr(confirmPassword) && !password.equals(confirmPassword)) {
                    error = mVtnHybridFormWidget.labels().confirm_password_mismatch;
                    if(com.jalnelin.lib.VtnUtils.isEmptyStr(error)) {
                        error = mContext.getString(R.string.vstr_confirm_password_is_not_matching);
                    }
                    mVH.mFormAccountVH.input_confirm_password.setError(error);


                    if (COOKIE_CONCENT_ERROR_MESSAGE == null) {
                        COOKIE_CONCENT_ERROR_MESSAGE = error;
                    }

                }
            }

        }

        // As with date of birth, a visible phone field is mandatory; its required flag is not
        // consulted.
        if (mVtnHybridFormWidget.meta_field_phoneNumber().canShow() && com.jalnelin.lib.VtnUtils.isEmptyStr(phone)) {
            error = mVtnHybridFormWidget.field_phoneNumber().getRequiredMessage();
            if(com.jalnelin.lib.VtnUtils.isEmptyStr(error)) {
                error = mContext.getString(R.string.vstr_please_enter_phone_number);
            }
            mVH.mFormAccountVH.input_phone.setError(error);


            if(COOKIE_CONCENT_ERROR_MESSAGE == null) {
                COOKIE_CONCENT_ERROR_MESSAGE = error;
            }

        }

        // The terms error goes on label_terms_agree rather than on the checkbox.
        if (!isAgreeVal) {
            error = mVtnHybridFormWidget.labels().accept_terms_conditions;
            if(com.jalnelin.lib.VtnUtils.isEmptyStr(error)) {
                error = mContext.getString(R.string.vstr_please_accept_terms_conditions_to_proceed);
            }
            mVH.mFormAccountVH.label_terms_agree.setError(error);


            if(COOKIE_CONCENT_ERROR_MESSAGE == null) {
                COOKIE_CONCENT_ERROR_MESSAGE = error;
            }

        }


        // Only one message reaches the banner. All other failures are visible only as inline field
        // errors.
        if (COOKIE_CONCENT_ERROR_MESSAGE != null) {
            showErrorMessage(COOKIE_CONCENT_ERROR_MESSAGE);
            return false;
        }

        return true;

    }


    /**
     * Used both by validation and by error replies from the server. With a null context it returns
     * without touching any view.
     */
    public void showErrorMessage(String errorMsg) {

        if(mContext == null) {return;}

        mVH.mFormAccountVH.hld_form_alert_message.setVisibility(View.VISIBLE);
        mVH.mFormAccountVH.form_alert_message.setVisibility(View.VISIBLE);
        mVH.mFormAccountVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
        mVH.mFormAccountVH.form_alert_message.setText(errorMsg);

    }
    /**
     * Toggles the inputs listed here together with the primary button, so the form cannot be
     * edited or submitted again while a request is in flight.
     */
    public void setFormFieldsEnabledState(boolean val) {

        mVH.mFormAccountVH.input_name.setEnabled(val);
        mVH.mFormAccountVH.input_last_name.setEnabled(val);
        mVH.mFormAccountVH.input_phone.setEnabled(val);
        mVH.mFormAccountVH.input_email.setEnabled(val);
        mVH.mFormAccountVH.input_calendar_dob.setEnabled(val);
        mVH.mFormAccountVH.label_birthday.setEnabled(val);
        mVH.mFormAccountVH.input_password.setEnabled(val);
        mVH.mFormAccountVH.input_confirm_password.setEnabled(val);
        mVH.mFormAccountVH.btn_action_primary.setEnabled(val);

    }

    /**
     * Nothing is sent when validation fails; in that case the banner and inline errors are already
     * set by isValidFormFields.
     */
    public void triggerAccountFormAction() {

        if(!isValidFormFields()) {    return;    }


        // The form is locked before executeAccountFormAction. If a reply comes back synchronously,
        // handleOnAccountFormResponse still runs after the lock and unlocks the form, rather than
        // being undone by a later lock.
        mVH.mFormAccountVH.form_loader.setVisibility(View.VISIBLE);
        setFormFieldsEnabledState(false);

        executeAccountFormAction();

    }

    /**
     * The form is restored first. Nothing else on screen changes unless the payload has a
     * "response" object.
     */
    public void handleOnAccountFormResponse(JSONObject jsonObject) {
        if(mContext == null) {return;}

        setFormFieldsEnabledState(true);
        mVH.mFormAccountVH.form_loader.setVisibility(View.GONE);

        // A null payload, or one with no response object, leaves the form usable and shows no
        // message.
        if (jsonObject == null) {return;}

        com.jalnelin.lib.VtnLog.trace(String.valueOf(jsonObject));

        JSONObject jsonViewResp = jsonObject.optJSONObject("response");
        if (jsonViewResp == null) {return;}

        com.jalnelin.base.v2.model.page.VtnPageData pageData = new com.jalnelin.base.v2.model.page.VtnPageData(jsonViewResp);

        // An error page shows the server's message in the banner. A success page goes to the
        // subclass, and any other state does nothing more. In every case the form has already been
        // re-enabled.
        if (pageData.isErrorResponse()) {

            showErrorMessage(pageData.getMessage());

        } else if (pageData.isSuccessResponse()) {

            processOnAccountFormResponse(pageData);

        }

    }

    /**
     * Called only after validation has passed and the fields are locked. The implementation sends
     * the request.
     */
    public abstract void executeAccountFormAction();
    /**
     * Receives only pages that report isSuccessResponse; error pages have already been shown in
     * the banner.
     */
    protected abstract void processOnAccountFormResponse(VtnPageData pageData);
    protected abstract void setGetOTPRequested(boolean isGetOTP);

    /**
     * Builds "month-date" when year selection is disabled and "year-month-date" otherwise. It
     * returns the string only if isValidDate accepts it, and "" if it is rejected or either holder
     * is null. For example, year "2000", month "02", date "29" gives "2000-02-29", while month
     * "02", date "30" gives "".
     */
    public String getFormattedDOB() {
        if(mVH == null) {return "";}
        if(mVtnRegisterL3FieldDate == null) {return "";}

        String month = com.jalnelin.lib.VtnUtils.normalizeText(mVtnRegisterL3FieldDate.getSelectedMonth());
        String date = com.jalnelin.lib.VtnUtils.normalizeText(mVH.mFormAccountVH.date.getText().toString());
        String year = com.jalnelin.lib.VtnUtils.normalizeText(mVH.mFormAccountVH.year.getText().toString());

        String dob;
        if(mVtnHybridFormWidget.meta_field_dateDropDown().canDisableYearSelection()) {
            dob = month + "-" + date;
        } else {
            dob = year + "-" + month + "-" + date;
        }

        if(isValidDate(date, month, year, dob, mVtnHybridFormWidget)) {
            return dob;
        }

        return "";
    }

    /**
     * Runs cheap range checks on the parts first, then a strict parse of dob against the pattern
     * that matches the year setting.
     */
    private static boolean isValidDate(String date, String month, String year, String dob, VtnHybridFormWidget hybridFormWidget) {

        if(com.jalnelin.lib.VtnUtils.isEmptyStr(dob)) {return false;}
        if(hybridFormWidget == null) {return false;}
        if(com.jalnelin.lib.VtnUtils.isEmptyStr(month)) {return false;}
        if(com.jalnelin.lib.VtnUtils.isEmptyStr(date)) {return false;}
        // A year divisible by 4 allows February 29; any other year, or an empty year, caps
        // February at 28. For example, "2023" gives 2023 % 4 = 3, so date "29" in month "02"
        // returns false.
        if(!com.jalnelin.lib.VtnUtils.isEmptyStr(year) && Integer.parseInt(year) % 4 == 0) {
            if(month.equals("02")) {
                if(Integer.parseInt(date) > 29) {
                    return false;
                }
            }
        } else if(month.equals("02")) {
            if(Integer.parseInt(date) > 28) {
                return false;
            }
        }

        // The month is compared as zero-padded two-digit text, so the 30-day cap applies only to
        // "04", "06", "09" and "11" in exactly that form.
        if(month.equals("04") || month.equals("06") || month.equals("09") || month.equals("11")) {
            if(Integer.parseInt(date) > 30) {
                return false;
            }
        }

        SimpleDateFormat sdf;

        // The pattern must match the shape that getFormattedDOB built, or the parse throws and the
        // date is rejected.
        if(hybridFormWidget.meta_field_dateDropDown().canDisableYearSelection()) {
            sdf = new SimpleDateFormat("MM-dd");
        } else {
            sdf = new SimpleDateFormat("yyyy-MM-dd");
        }

        Date currentDate = new Date();
        // Strict parsing rejects impossible values such as "2001-02-30" instead of rolling them
        // over into March.
        sdf.setLenient(false);
        try {

             sdf.parse(dob);
             // Any date after now fails. In "MM-dd" mode the parsed year defaults to 1970, so a
             // year-less date is never treated as being in the future.
             boolean isFutureDate = currentDate.before(sdf.parse(dob));
             if(isFutureDate){
                 return false;
             }
            return true;

        } catch (Exception e) {

            // Any parse failure counts as an invalid date rather than propagating.
            return false;
        }
    }

}
