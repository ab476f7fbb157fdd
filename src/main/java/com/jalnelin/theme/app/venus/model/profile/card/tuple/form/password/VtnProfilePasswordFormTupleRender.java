/*
 * Renders a change-password card whose view holder is cached in the card's tag. Touching update
 * validates the three password fields, then disables the form, shows a loader and sends the old
 * and new password to the profile object's change-password URL. The loader's visibility doubles as
 * the pending-request flag: executeChangePassword sends only while it is visible, and the offline
 * and error retries posted on mHandler keep calling it, so hiding the loader ends that loop. A
 * reply shows the server's message in the alert banner, and on success a delayed callback notifies
 * the subclass and clears the form. Subclasses supply the success and cancel hooks.
 */
package com.jalnelin.theme.app.venus.model.profile.card.tuple.form.password;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.profile.VtnApiChangePassword;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.profile.object.VtnBaseProfileObject;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectUserDetails;

import org.json.JSONObject;

public abstract class VtnProfilePasswordFormTupleRender extends VtnBaseTupleRender {
    /**
     * Holder of the card most recently bound. The listeners read this field rather than a captured
     * copy, so after a bind on another card view every listener acts on that newer card.
     */
    private VtnProfilePasswordFormTupleVH mVH;
    private VtnBaseProfileObject mVtnBaseProfileObject;
    /**
     * Built with the no-argument constructor, so it runs callbacks on the looper of the thread
     * that created the renderer. Every postDelayed here follows removeCallbacksAndMessages(null),
     * so at most one retry or success callback is pending at a time.
     */
    private Handler mHandler = new Handler();

    public VtnProfilePasswordFormTupleRender(Context context) {
        super(context);
    }

    /**
     * Does nothing unless the data is a VtnProfileObjectUserDetails. The touch listeners below are
     * set again on every bind, replacing those of the previous bind.
     */
    public void renderCardView(final View mCardView, Object objProfileFormData) {
        if (objProfileFormData instanceof VtnProfileObjectUserDetails) {
            mVtnBaseProfileObject = (VtnProfileObjectUserDetails) objProfileFormData;

            mVH = null;
            // The holder is built once per card view and cached in its tag, so the findViewById
            // calls and the attach listener below run only on the first bind of a given view.
            if (mCardView.getTag() instanceof VtnProfilePasswordFormTupleVH) {
                mVH = (VtnProfilePasswordFormTupleVH) mCardView.getTag();
            }

            if (mVH == null) {
                mVH = new VtnProfilePasswordFormTupleVH();

                mVH.old_password = mCardView.findViewById(R.id.old_password);
                mVH.new_password = mCardView.findViewById(R.id.new_password);
                mVH.confirm_password = mCardView.findViewById(R.id.confirm_password);
                mVH.hld_action_update_password = mCardView.findViewById(R.id.hld_action_update_password);
                mVH.action_update_password = mCardView.findViewById(R.id.action_update_password);
                mVH.hld_action_cancel = mCardView.findViewById(R.id.hld_action_cancel);
                mVH.action_cancel = mCardView.findViewById(R.id.action_cancel);
                mVH.hld_form_loader = mCardView.findViewById(R.id.hld_form_loader);
                mVH.hld_form_alert_message = mCardView.findViewById(R.id.hld_form_alert_message);
                mVH.form_alert_message = mCardView.findViewById(R.id.form_alert_message);

                mCardView.setTag(mVH);

                mCardView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    // Acts only if the detaching view still carries the holder this renderer
                    // currently uses. A view whose holder was replaced in mVH by a later bind of
                    // another card is ignored.
                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        // The card left the screen: its form stops waiting, so a queued retry
                        // sends nothing more.
                        if (v.getTag() == mVH) {
                            setFormFieldsEnabledState(true);
                            mVH.hld_form_loader.setVisibility(View.GONE);
                        }
                    }
                });
            }

            // Each bind re-enables the fields and update button, even if a request for this card
            // is still waiting. The loader's visibility is left as it was.
            setFormFieldsEnabledState(true);

            mVH.action_update_password.setText(R.string.vstr_caps_update);
            mVH.hld_action_update_password.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mVH.hld_action_update_password.setOnTouchListener(
                VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // When this first check passes, triggerUpdatePassword runs the same checks
                        // again before sending. A failing check leaves its field errors and banner
                        // on screen.
                        if (isValidFormFields()) {
                            triggerUpdatePassword();
                        }
                        return false;
                    }
                })
            );

            mVH.action_cancel.setText(R.string.vstr_caps_cancel);
            mVH.hld_action_cancel.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mVH.hld_action_cancel.setOnTouchListener(
                VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Cancel re-enables the form, hides the loader (so a queued retry sends
                        // nothing), notifies the subclass, then clears the text, errors and banner.
                        setFormFieldsEnabledState(true);
                        mVH.hld_form_loader.setVisibility(View.GONE);
                        fireOnFormCancelClicked(mCardView);
                        refreshView();
                        return false;
                    }
                })
            );
        }
    }

    /**
     * Clears earlier errors and hides the banner, then checks in turn the old password (only when
     * the widget requires it), the new password and the confirmation. Each failing field gets its
     * own error, while the banner shows only the first message found. Labels come from the widget
     * and fall back to string resources when empty. Example: old required but empty, new "abc",
     * confirm "abd": old gets the missing-current message, confirm gets the mismatch message, the
     * banner shows the missing-current message and the result is false.
     */
    private boolean isValidFormFields() {
        if (mVH == null) {
            return false;
        }

        mVH.old_password.setError(null);
        mVH.new_password.setError(null);
        mVH.confirm_password.setError(null);

        // Values are normalized before the empty checks and the comparison. executeChangePassword
        // applies the same normalization to the values it sends.
        String old_password = VtnUtils.normalizeText(mVH.old_password.getText().toString());
        String new_password = VtnUtils.normalizeText(mVH.new_password.getText().toString());
        String confirm_password = VtnUtils.normalizeText(mVH.confirm_password.getText().toString());

        mVH.hld_form_alert_message.setVisibility(View.GONE);
        mVH.form_alert_message.setVisibility(View.GONE);

        String first_error_message = null;

        if (mVtnBaseProfileObject.getVtnUserProfileWidget().isOldPasswordRequiredYN()
            && VtnUtils.isEmptyStr(old_password)) {
            String current_password_missing = mVtnBaseProfileObject
                        .getVtnUserProfileWidget().labels().current_password_missing;
            if (VtnUtils.isEmptyStr(current_password_missing)) {
                current_password_missing = mContext.getString(R.string.vstr_please_enter_current_password);
            }
            mVH.old_password.setError(current_password_missing);
            first_error_message = current_password_missing;
        }

        if (mVtnBaseProfileObject.getVtnUserProfileWidget().isOldPasswordRequiredYN()
            && VtnUtils.isEmptyStr(old_password)) {
            String current_password_missing = mVtnBaseProfileObject
                        .getVtnUserProfileWidget().labels().current_password_missing;
            if (VtnUtils.isEmptyStr(current_password_missing)) {
                current_password_missing = mContext.getString(R.string.vstr_please_enter_current_password);
            }
            mVH.old_password.setError(current_password_missing);
            if (first_error_message == null) {
                first_error_message = current_password_missing;
            }
        }

        if (VtnUtils.isEmptyStr(new_password)) {
            String password_missing = mVtnBaseProfileObject
                        .getVtnUserProfileWidget().labels().password_missing;
            if (VtnUtils.isEmptyStr(password_missing)) {
                password_missing = mContext.getString(R.string.vstr_please_enter_password);
            }
            mVH.new_password.setError(password_missing);
            if (first_error_message == null) {
                first_error_message = password_missing;
            }
        }

        if (VtnUtils.isEmptyStr(confirm_password)) {
            String confirm_password_missing = mVtnBaseProfileObject
                        .getVtnUserProfileWidget().labels().confirm_password_missing;
            if (VtnUtils.isEmptyStr(confirm_password_missing)) {
                confirm_password_missing = mContext.getString(R.string.vstr_please_enter_confirm_password);
            }
            mVH.confirm_password.setError(confirm_password_missing);
            if (first_error_message == null) {
                first_error_message = confirm_password_missing;
            }
        } else if (confirm_password != null) {
            if (!confirm_password.equals(new_password)) {
                String confirm_password_mismatch = mVtnBaseProfileObject
                        .getVtnUserProfileWidget().labels().confirm_password_mismatch;
                if (VtnUtils.isEmptyStr(confirm_password_mismatch)) {
                    confirm_password_mismatch = mContext.getString(R.string.vstr_confirm_password_is_not_matching);
                }
                mVH.confirm_password.setError(confirm_password_mismatch);
                if (first_error_message == null) {
                    first_error_message = confirm_password_mismatch;
                }
            }
        }

        // first_error_message is non-null exactly when at least one check failed. The banner then
        // uses the error background.
        if (first_error_message != null) {
            mVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.form_alert_message.setText(first_error_message);
            return false;
        }

        return true;
    }

    /**
     * Covers the update holder and the three fields but not cancel, so cancel stays usable while a
     * request waits. Android passes touches to a view's OnTouchListener only while the view is
     * enabled, so disabling the update holder blocks a second submit.
     */
    private void setFormFieldsEnabledState(boolean enable) {
        if (mVH == null) {
            return;
        }

        mVH.hld_action_update_password.setEnabled(enable);
        mVH.old_password.setEnabled(enable);
        mVH.new_password.setEnabled(enable);
        mVH.confirm_password.setEnabled(enable);
    }

    /**
     * Validates again, then disables the form and shows the loader. The fields come back only
     * through an error response, cancel, the card leaving the screen or the next bind.
     */
    private void triggerUpdatePassword() {
        if (mVH == null) {
            return;
        }

        if (!isValidFormFields()) {
            return;
        }

        // The loader must be visible before executeChangePassword runs, because that method
        // returns at once when the loader is hidden.
        setFormFieldsEnabledState(false);
        mVH.hld_form_loader.setVisibility(View.VISIBLE);
        executeChangePassword();
    }

    /**
     * Reads the field text on each attempt. onError posts this same request again after 2000 ms,
     * with no cap on attempts while the form still waits with its loader shown.
     */
    private void executeChangePassword() {
        if (mVH == null) {
            return;
        }

        // A hidden loader means the attempt was cancelled, answered or detached. A pending retry
        // therefore stops here and posts nothing further.
        if (mVH.hld_form_loader.getVisibility() != View.VISIBLE) {
            return;
        }

        if (mVtnBaseProfileObject == null) {
            return;
        }

        String old_password = VtnUtils.normalizeText(mVH.old_password.getText().toString());
        String new_password = VtnUtils.normalizeText(mVH.new_password.getText().toString());

        // Offline, the attempt is posted again after 4000 ms, replacing any queued retry, until
        // the network returns or the loader is hidden.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    executeChangePassword();
                }
            }, 4000);
            return;
        }

        // Drops any queued retry before sending, so only this request's outcome schedules the next
        // step.
        mHandler.removeCallbacksAndMessages(null);
        new VtnApiChangePassword(mContext) {
            @Override
            protected void onResult(JSONObject jsonData) {
                // A null context skips the reply, leaving the form disabled with its loader
                // visible.
                if (mContext == null) {
                    return;
                }

                handleOnChangePasswordResponse(jsonData);
            }

            @Override
            protected void onError() {
                VtnProfilePasswordFormTupleRender.this.mHandler.removeCallbacksAndMessages(null);
                VtnProfilePasswordFormTupleRender.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() { 
                        executeChangePassword();
                    }
                }, 2000);
            }
        }
        .set_password(old_password)
        .set_new_password(new_password)
        .fetch(mVtnBaseProfileObject.getChangePasswordURL());
    }

    /**
     * A null payload returns early. A missing "response" object hides the loader and re-enables
     * the form, as an error response does. A success response keeps it disabled until the
     * delayed callback runs.
     */
    private void handleOnChangePasswordResponse(JSONObject jsonData) {
        if (jsonData == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVtnBaseProfileObject == null) {
            return;
        }

        // The result is read from the payload's "response" object. Without one, the form is
        // released so the user can try again.
        JSONObject json_response = jsonData.optJSONObject("response");
        if (json_response == null) {
            mVH.hld_form_loader.setVisibility(View.GONE);
            setFormFieldsEnabledState(true);
            return;
        }

        VtnPageData vtnPageData = new VtnPageData(json_response);

        // The loader is hidden before branching, so retries stop for every reply that reaches
        // here. A reply that is neither an error nor a success leaves the fields disabled and the
        // banner unchanged.
        mVH.hld_form_loader.setVisibility(View.GONE);
        if (vtnPageData.isErrorResponse()) {
            mVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.form_alert_message.setText(vtnPageData.getMessage());
            setFormFieldsEnabledState(true);
        } else if (vtnPageData.isSuccessResponse()) {
            mVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_success);
            mVH.form_alert_message.setText(vtnPageData.getMessage());
            triggerOnFormSuccessfullyExecuted();
        }
    }

    /**
     * After 1500 ms, with the success banner still showing, the subclass is notified and then the
     * form is cleared. Clearing pending callbacks first means this replaces any queued retry.
     */
    private void triggerOnFormSuccessfullyExecuted() {
        if (mVH == null) {
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() { 
                fireOnFormSuccessfullyExecuted();
                refreshView();
            }
        }, 1500);
    }

    /**
     * Empties the three fields, drops their errors and hides the banner holder. It changes neither
     * the fields' enabled state nor the loader's visibility.
     */
    private void refreshView() {
        if (mVH == null) {
            return;
        }

        mVH.old_password.getText().clear();
        mVH.old_password.setError(null);

        mVH.new_password.getText().clear();
        mVH.new_password.setError(null);

        mVH.confirm_password.getText().clear();
        mVH.confirm_password.setError(null);

        mVH.hld_form_alert_message.setVisibility(View.GONE);
    }

    /**
     * Called from the delayed success callback, before the fields are cleared.
     */
    protected abstract void fireOnFormSuccessfullyExecuted();

    /**
     * Receives the bound card view and is called on the UI thread from the cancel touch.
     */
    protected abstract void fireOnFormCancelClicked(View cardView);
}
