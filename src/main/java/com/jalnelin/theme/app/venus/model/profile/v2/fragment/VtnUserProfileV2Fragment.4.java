package com.jalnelin.theme.app.venus.model.profile.v2.fragment;

import android.content.Context;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.jalnelin.base.mobile.model.bridge.payment.gateway.stripe.VtnPaymentBridgeStripe;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage.VtnProfileCropListener;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage.VtnProfilePickListener;

/**
 * Profile screen fragment that also implements the profile-image pick and crop listener
 * interfaces. The Stripe billing-address forms it renders and validates are described by
 * mVtnUserProfileWidget.
 */
public class VtnUserProfileV2Fragment extends Fragment implements VtnProfilePickListener, VtnProfileCropListener
{

    /**
     * Used for the validation toast and the fallback email message. Both render methods do nothing
     * while it is null.
     */
    protected Context mContext;

    private View mRootView;

    /**
     * Holds two separate form frames. mBillingModeUpdateFrameVH belongs to the change-card flow
     * and mPaymentModeUpdateFrameVH to the change-payment-method flow, so keep reads and writes on
     * the frame that matches the widget section in use.
     */
    private VtnUserProfileV2FragmentVH mVH;

    private VtnPaymentBridgeStripe mVtnPaymentBridgeStripe;

    /**
     * Supplies both Stripe form descriptions, getChangeCard() and getChangePaymentMethod(). While
     * it is null, validation returns false and rendering does nothing.
     */
    private VtnUserProfileWidget mVtnUserProfileWidget;

    // Marks every empty or invalid field and toasts the first error found.
    private boolean isValidStripeFormFieldsForUpdatePayment()
    {
        // These two early exits return false without a toast or any field errors, so a caller gets
        // a silent refusal when there is no payment-method form.
        if(mVtnUserProfileWidget==null) return false;
        if(!mVtnUserProfileWidget.getChangePaymentMethod().getStripe().hasStripeForm()) return false;

        // This is the same change-payment-method form that renderAddCardStripeForm fills. Messages
        // come from it, and the values are read from mPaymentModeUpdateFrameVH.
        VtnHybridFormWidget vtnStripeFormWidget = mVtnUserProfileWidget.getChangePaymentMethod().getStripe().getStripeForm();

        // Stays null until the first failing check, so the toast shows only the earliest error in
        // field order. Every failing field still gets its own inline error.
        String error_msg = null;

        // Clear every error first, so a field fixed since the last attempt does not keep its old
        // message.
        mVH.mPaymentModeUpdateFrameVH.input_name.setError(null);
        mVH.mPaymentModeUpdateFrameVH.input_email.setError(null);

        mVH.mPaymentModeUpdateFrameVH.input_address_line_1.setError(null);
        mVH.mPaymentModeUpdateFrameVH.input_address_line_2.setError(null);
        mVH.mPaymentModeUpdateFrameVH.input_city.setError(null);
        mVH.mPaymentModeUpdateFrameVH.input_state.setError(null);
        mVH.mPaymentModeUpdateFrameVH.input_country.setError(null);
        mVH.mPaymentModeUpdateFrameVH.input_postal_code.setError(null);

        // Each value is checked after VtnUtils.normalizeText, not as raw input.
        String name = VtnUtils.normalizeText(mVH.mPaymentModeUpdateFrameVH.input_name.getText().toString());
        String email = VtnUtils.normalizeText(mVH.mPaymentModeUpdateFrameVH.input_email.getText().toString());

        String address_1 = VtnUtils.normalizeText(mVH.mPaymentModeUpdateFrameVH.input_address_line_1.getText().toString());
        String address_2 = VtnUtils.normalizeText(mVH.mPaymentModeUpdateFrameVH.input_address_line_2.getText().toString());
        String city = VtnUtils.normalizeText(mVH.mPaymentModeUpdateFrameVH.input_city.getText().toString());
        String state = VtnUtils.normalizeText(mVH.mPaymentModeUpdateFrameVH.input_state.getText().toString());
        String country = VtnUtils.normalizeText(mVH.mPaymentModeUpdateFrameVH.input_country.getText().toString());
        String postal_code = VtnUtils.normalizeText(mVH.mPaymentModeUpdateFrameVH.input_postal_code.getText().toString());

        if(VtnUtils.isEmptyStr(name)){
            if(error_msg==null) error_msg  = vtnStripeFormWidget.field_name().getRequiredMessage();
            mVH.mPaymentModeUpdateFrameVH.input_name.setError(vtnStripeFormWidget.field_name().getRequiredMessage());
            // Only the name and invalid-email checks request focus, and a later request takes it.
            // For example, with name empty and email malformed, focus ends on the email field.
            mVH.mPaymentModeUpdateFrameVH.input_name.requestFocus();
        }

        // An empty email gets the form's required message. Only a non-empty email is checked for
        // format, so one field never gets both messages.
        if(VtnUtils.isEmptyStr(email)){
            if(error_msg==null) error_msg  = vtnStripeFormWidget.field_email().getRequiredMessage();
            mVH.mPaymentModeUpdateFrameVH.input_email.setError(vtnStripeFormWidget.field_email().getRequiredMessage());
        } else if(!VtnUtils.isValidEmail(email)) {
            // The server label is preferred. The bundled string is used only when the label is
            // empty.
            String txt   = mVtnUserProfileWidget.labels().enter_valid_email;
            if(VtnUtils.isEmptyStr(txt)){
                txt = mContext.getString(R.string.vstr_please_enter_valid_email);
            }
            if(error_msg==null) error_msg  = txt;
            mVH.mPaymentModeUpdateFrameVH.input_email.setError(txt);
            mVH.mPaymentModeUpdateFrameVH.input_email.requestFocus();
        }

        if(VtnUtils.isEmptyStr(address_1)){
            if(error_msg==null) error_msg  = vtnStripeFormWidget.field_address_line_1().getRequiredMessage();
            mVH.mPaymentModeUpdateFrameVH.input_address_line_1.setError(vtnStripeFormWidget.field_address_line_1().getRequiredMessage());
        }

        if(vtnStripeFormWidget.meta_field_address_line_2().isRequired()) {
            if(VtnUtils.isEmptyStr(address_2)){
                if(error_msg==null) error_msg  = vtnStripeFormWidget.field_address_line_2().getRequiredMessage();
                mVH.mPaymentModeUpdateFrameVH.input_address_line_2.setError(vtnStripeFormWidget.field_address_line_2().getRequiredMessage());
            }
        }

        if(VtnUtils.isEmptyStr(city)){
            if(error_msg==null) error_msg  = vtnStripeFormWidget.field_city().getRequiredMessage();
            mVH.mPaymentModeUpdateFrameVH.input_city.setError(vtnStripeFormWidget.field_city().getRequiredMessage());
        }

        if(VtnUtils.isEmptyStr(state)){
            if(error_msg==null) error_msg  = vtnStripeFormWidget.field_state().getRequiredMessage();
            mVH.mPaymentModeUpdateFrameVH.input_state.setError(vtnStripeFormWidget.field_state().getRequiredMessage());
        }

        if(VtnUtils.isEmptyStr(country)){
            if(error_msg==null) error_msg  = vtnStripeFormWidget.field_country().getRequiredMessage();
            mVH.mPaymentModeUpdateFrameVH.input_country.setError(vtnStripeFormWidget.field_country().getRequiredMessage());
        }

        if(VtnUtils.isEmptyStr(postal_code)){
            if(error_msg==null) error_msg  = vtnStripeFormWidget.field_postal_code().getRequiredMessage();
            mVH.mPaymentModeUpdateFrameVH.input_postal_code.setError(vtnStripeFormWidget.field_postal_code().getRequiredMessage());
        }

        // Any error fails the whole form. True is returned only when no check set a message.
        if(error_msg!=null) {
            Toast.makeText(mContext, error_msg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Fills the change-card form in mBillingModeUpdateFrameVH from getChangeCard().getStripe(). It
     * returns without touching any view unless the view, context, holder, Stripe bridge
     * availability, widget and form are all present.
     */
    private void renderStripeForm() {
        if(mRootView == null) return;
        if(mContext == null) return;
        if(mVH == null) return;

        if(!mVtnPaymentBridgeStripe.isAvailable()){
            return;
        }

        if(mVtnUserProfileWidget==null) return;
        if(!mVtnUserProfileWidget.getChangeCard().getStripe().hasStripeForm()) return;

        if(mVtnUserProfileWidget.getChangeCard().getStripe().hasStripeForm()) {
            // Nothing in this method sets the form container back to GONE. A later call that
            // returns early leaves it as it was.
            mVH.mBillingModeUpdateFrameVH.hld_strip_input_form.setVisibility(View.VISIBLE);
        }

        VtnHybridFormWidget vtnStripeFormWidget = mVtnUserProfileWidget.getChangeCard().getStripe().getStripeForm();

        // Each field follows one pattern. The holder's visibility comes from meta canShow(), the
        // label is hidden when its text is empty, the label text is run through
        // VtnUtils.formatHTML, and the hint comes from the placeholder.
        mVH.mBillingModeUpdateFrameVH.hld_input_name.setVisibility(vtnStripeFormWidget.meta_field_name().canShow() ? View.VISIBLE : View.GONE);
        mVH.mBillingModeUpdateFrameVH.label_name.setVisibility(VtnUtils.isEmptyStr(vtnStripeFormWidget.field_name().getLabel())?View.GONE:View.VISIBLE);
        mVH.mBillingModeUpdateFrameVH.label_name.setText(VtnUtils.formatHTML(vtnStripeFormWidget.field_name().getLabel()));
        mVH.mBillingModeUpdateFrameVH.input_name.setHint(vtnStripeFormWidget.field_name().getPlaceHolder());
        // The value is written only when the server supplies one. An empty value leaves whatever
        // the user has already typed, so calling render again does not wipe input.
        if(!VtnUtils.isEmptyStr(vtnStripeFormWidget.field_name().getValue())) {
            mVH.mBillingModeUpdateFrameVH.input_name.setText(vtnStripeFormWidget.field_name().getValue());
        }

        mVH.mBillingModeUpdateFrameVH.hld_input_email.setVisibility(vtnStripeFormWidget.meta_field_email().canShow() ? View.VISIBLE : View.GONE);
        mVH.mBillingModeUpdateFrameVH.label_email.setVisibility(VtnUtils.isEmptyStr(vtnStripeFormWidget.field_email().getLabel())?View.GONE:View.VISIBLE);
        mVH.mBillingModeUpdateFrameVH.label_email.setText(VtnUtils.formatHTML(vtnStripeFormWidget.field_email().getLabel()));
        mVH.mBillingModeUpdateFrameVH.input_email.setHint(vtnStripeFormWidget.field_email().getPlaceHolder());
        if(!VtnUtils.isEmptyStr(vtnStripeFormWidget.field_email().getValue())) {
            mVH.mBillingModeUpdateFrameVH.input_email.setText(vtnStripeFormWidget.field_email().getValue());
        }

        mVH.mBillingModeUpdateFrameVH.hld_input_address_line_1.setVisibility(vtnStripeFormWidget.meta_field_address_line_1().canShow() ? View.VISIBLE : View.GONE);
        mVH.mBillingModeUpdateFrameVH.label_address_line_1.setVisibility(VtnUtils.isEmptyStr(vtnStripeFormWidget.field_address_line_1().getLabel())?View.GONE:View.VISIBLE);
        mVH.mBillingModeUpdateFrameVH.label_address_line_1.setText(VtnUtils.formatHTML(vtnStripeFormWidget.field_address_line_1().getLabel()));
        mVH.mBillingModeUpdateFrameVH.input_address_line_1.setHint(vtnStripeFormWidget.field_address_line_1().getPlaceHolder());
        if(!VtnUtils.isEmptyStr(vtnStripeFormWidget.field_address_line_1().getValue())) {
            mVH.mBillingModeUpdateFrameVH.input_address_line_1.setText(vtnStripeFormWidget.field_address_line_1().getValue());
        }

        mVH.mBillingModeUpdateFrameVH.hld_input_address_line_2.setVisibility(vtnStripeFormWidget.meta_field_address_line_2().canShow() ? View.VISIBLE : View.GONE);
        mVH.mBillingModeUpdateFrameVH.label_address_line_2.setVisibility(VtnUtils.isEmptyStr(vtnStripeFormWidget.field_address_line_2().getLabel())?View.GONE:View.VISIBLE);
        mVH.mBillingModeUpdateFrameVH.label_address_line_2.setText(VtnUtils.formatHTML(vtnStripeFormWidget.field_address_line_2().getLabel()));
        mVH.mBillingModeUpdateFrameVH.input_address_line_2.setHint(vtnStripeFormWidget.field_address_line_2().getPlaceHolder());
        if(!VtnUtils.isEmptyStr(vtnStripeFormWidget.field_address_line_2().getValue())) {
            mVH.mBillingModeUpdateFrameVH.input_address_line_2.setText(vtnStripeFormWidget.field_address_line_2().getValue());
        }

        mVH.mBillingModeUpdateFrameVH.hld_input_city.setVisibility(vtnStripeFormWidget.meta_field_city().canShow() ? View.VISIBLE : View.GONE);
        mVH.mBillingModeUpdateFrameVH.label_city.setVisibility(VtnUtils.isEmptyStr(vtnStripeFormWidget.field_city().getLabel())?View.GONE:View.VISIBLE);
        mVH.mBillingModeUpdateFrameVH.label_city.setText(VtnUtils.formatHTML(vtnStripeFormWidget.field_city().getLabel()));
        mVH.mBillingModeUpdateFrameVH.input_city.setHint(vtnStripeFormWidget.field_city().getPlaceHolder());
        if(!VtnUtils.isEmptyStr(vtnStripeFormWidget.field_city().getValue())) {
            mVH.mBillingModeUpdateFrameVH.input_city.setText(vtnStripeFormWidget.field_city().getValue());
        }

        mVH.mBillingModeUpdateFrameVH.hld_input_state.setVisibility(vtnStripeFormWidget.meta_field_state().canShow() ? View.VISIBLE : View.GONE);
        mVH.mBillingModeUpdateFrameVH.label_state.setVisibility(VtnUtils.isEmptyStr(vtnStripeFormWidget.field_state().getLabel())?View.GONE:View.VISIBLE);
        mVH.mBillingModeUpdateFrameVH.label_state.setText(VtnUtils.formatHTML(vtnStripeFormWidget.field_state().getLabel()));
        mVH.mBillingModeUpdateFrameVH.input_state.setHint(vtnStripeFormWidget.field_state().getPlaceHolder());
        if(!VtnUtils.isEmptyStr(vtnStripeFormWidget.field_state().getValue())) {
            mVH.mBillingModeUpdateFrameVH.input_state.setText(vtnStripeFormWidget.field_state().getValue());
        }

        mVH.mBillingModeUpdateFrameVH.hld_input_country.setVisibility(vtnStripeFormWidget.meta_field_country().canShow() ? View.VISIBLE : View.GONE);
        mVH.mBillingModeUpdateFrameVH.label_country.setVisibility(VtnUtils.isEmptyStr(vtnStripeFormWidget.field_country().getLabel())?View.GONE:View.VISIBLE);
        mVH.mBillingModeUpdateFrameVH.label_country.setText(VtnUtils.formatHTML(vtnStripeFormWidget.field_country().getLabel()));
        mVH.mBillingModeUpdateFrameVH.input_country.setHint(vtnStripeFormWidget.field_country().getPlaceHolder());
        if(!VtnUtils.isEmptyStr(vtnStripeFormWidget.field_country().getValue())) {
            mVH.mBillingModeUpdateFrameVH.input_country.setText(vtnStripeFormWidget.field_country().getValue());
        }

        mVH.mBillingModeUpdateFrameVH.hld_input_postal_code.setVisibility(vtnStripeFormWidget.meta_field_postal_code().canShow() ? View.VISIBLE : View.GONE);
        mVH.mBillingModeUpdateFrameVH.label_postal_code.setVisibility(VtnUtils.isEmptyStr(vtnStripeFormWidget.field_postal_code().getLabel())?View.GONE:View.VISIBLE);
        mVH.mBillingModeUpdateFrameVH.label_postal_code.setText(VtnUtils.formatHTML(vtnStripeFormWidget.field_postal_code().getLabel()));
        mVH.mBillingModeUpdateFrameVH.input_postal_code.setHint(vtnStripeFormWidget.field_postal_code().getPlaceHolder());
        if(!VtnUtils.isEmptyStr(vtnStripeFormWidget.field_postal_code().getValue())) {
            mVH.mBillingModeUpdateFrameVH.input_postal_code.setText(vtnStripeFormWidget.field_postal_code().getValue());
        }

    }

    /**
     * Same as renderStripeForm, but for the change-payment-method form in
     * mPaymentModeUpdateFrameVH. isValidStripeFormFieldsForUpdatePayment validates the fields this
     * fills.
     */
    private void renderAddCardStripeForm() {
        if(mRootView == null) return;
        if(mContext == null) return;
        if(mVH == null) return;

        if(!mVtnPaymentBridgeStripe.isAvailable()){
            return;
        }

        if(mVtnUserProfileWidget==null) return;
        if(!mVtnUserProfileWidget.getChangePaymentMethod().getStripe().hasStripeForm()) return;

        if(mVtnUserProfileWidget.getChangePaymentMethod().getStripe().hasStripeForm()) {
            // Once shown, the container stays visible. This method never hides it.
            mVH.mPaymentModeUpdateFrameVH.hld_strip_input_form.setVisibility(View.VISIBLE);
        }

        VtnHybridFormWidget vtnStripeFormWidget = mVtnUserProfileWidget.getChangePaymentMethod().getStripe().getStripeForm();

        mVH.mPaymentModeUpdateFrameVH.hld_input_name.setVisibility(vtnStripeFormWidget.meta_field_name().canShow() ? View.VISIBLE : View.GONE);
        mVH.mPaymentModeUpdateFrameVH.label_name.setVisibility(VtnUtils.isEmptyStr(vtnStripeFormWidget.field_name().getLabel())?View.GONE:View.VISIBLE);
        mVH.mPaymentModeUpdateFrameVH.label_name.setText(VtnUtils.formatHTML(vtnStripeFormWidget.field_name().getLabel()));
        mVH.mPaymentModeUpdateFrameVH.input_name.setHint(vtnStripeFormWidget.field_name().getPlaceHolder());
        // The value is prefilled only when non-empty, so existing input survives a second render.
        if(!VtnUtils.isEmptyStr(vtnStripeFormWidget.field_name().getValue())) {
            mVH.mPaymentModeUpdateFrameVH.input_name.setText(vtnStripeFormWidget.field_name().getValue());
        }

        mVH.mPaymentModeUpdateFrameVH.hld_input_email.setVisibility(vtnStripeFormWidget.meta_field_email().canShow() ? View.VISIBLE : View.GONE);
        mVH.mPaymentModeUpdateFrameVH.label_email.setVisibility(VtnUtils.isEmptyStr(vtnStripeFormWidget.field_email().getLabel())?View.GONE:View.VISIBLE);
        mVH.mPaymentModeUpdateFrameVH.label_email.setText(VtnUtils.formatHTML(vtnStripeFormWidget.field_email().getLabel()));
        mVH.mPaymentModeUpdateFrameVH.input_email.setHint(vtnStripeFormWidget.field_email().getPlaceHolder());
        if(!VtnUtils.isEmptyStr(vtnStripeFormWidget.field_email().getValue())) {
            mVH.mPaymentModeUpdateFrameVH.input_email.setText(vtnStripeFormWidget.field_email().getValue());
        }

        mVH.mPaymentModeUpdateFrameVH.hld_input_address_line_1.setVisibility(vtnStripeFormWidget.meta_field_address_line_1().canShow() ? View.VISIBLE : View.GONE);
        mVH.mPaymentModeUpdateFrameVH.label_address_line_1.setVisibility(VtnUtils.isEmptyStr(vtnStripeFormWidget.field_address_line_1().getLabel())?View.GONE:View.VISIBLE);
        mVH.mPaymentModeUpdateFrameVH.label_address_line_1.setText(VtnUtils.formatHTML(vtnStripeFormWidget.field_address_line_1().getLabel()));
        mVH.mPaymentModeUpdateFrameVH.input_address_line_1.setHint(vtnStripeFormWidget.field_address_line_1().getPlaceHolder());
        if(!VtnUtils.isEmptyStr(vtnStripeFormWidget.field_address_line_1().getValue())) {
            mVH.mPaymentModeUpdateFrameVH.input_address_line_1.setText(vtnStripeFormWidget.field_address_line_1().getValue());
        }

        mVH.mPaymentModeUpdateFrameVH.hld_input_address_line_2.setVisibility(vtnStripeFormWidget.meta_field_address_line_2().canShow() ? View.VISIBLE : View.GONE);
        mVH.mPaymentModeUpdateFrameVH.label_address_line_2.setVisibility(VtnUtils.isEmptyStr(vtnStripeFormWidget.field_address_line_2().getLabel())?View.GONE:View.VISIBLE);
        mVH.mPaymentModeUpdateFrameVH.label_address_line_2.setText(VtnUtils.formatHTML(vtnStripeFormWidget.field_address_line_2().getLabel()));
        mVH.mPaymentModeUpdateFrameVH.input_address_line_2.setHint(vtnStripeFormWidget.field_address_line_2().getPlaceHolder());
        if(!VtnUtils.isEmptyStr(vtnStripeFormWidget.field_address_line_2().getValue())) {
            mVH.mPaymentModeUpdateFrameVH.input_address_line_2.setText(vtnStripeFormWidget.field_address_line_2().getValue());
        }

        mVH.mPaymentModeUpdateFrameVH.hld_input_city.setVisibility(vtnStripeFormWidget.meta_field_city().canShow() ? View.VISIBLE : View.GONE);
        mVH.mPaymentModeUpdateFrameVH.label_city.setVisibility(VtnUtils.isEmptyStr(vtnStripeFormWidget.field_city().getLabel())?View.GONE:View.VISIBLE);
        mVH.mPaymentModeUpdateFrameVH.label_city.setText(VtnUtils.formatHTML(vtnStripeFormWidget.field_city().getLabel()));
        mVH.mPaymentModeUpdateFrameVH.input_city.setHint(vtnStripeFormWidget.field_city().getPlaceHolder());
        if(!VtnUtils.isEmptyStr(vtnStripeFormWidget.field_city().getValue())) {
            mVH.mPaymentModeUpdateFrameVH.input_city.setText(vtnStripeFormWidget.field_city().getValue());
        }

        mVH.mPaymentModeUpdateFrameVH.hld_input_state.setVisibility(vtnStripeFormWidget.meta_field_state().canShow() ? View.VISIBLE : View.GONE);
        mVH.mPaymentModeUpdateFrameVH.label_state.setVisibility(VtnUtils.isEmptyStr(vtnStripeFormWidget.field_state().getLabel())?View.GONE:View.VISIBLE);
        mVH.mPaymentModeUpdateFrameVH.label_state.setText(VtnUtils.formatHTML(vtnStripeFormWidget.field_state().getLabel()));
        mVH.mPaymentModeUpdateFrameVH.input_state.setHint(vtnStripeFormWidget.field_state().getPlaceHolder());
        if(!VtnUtils.isEmptyStr(vtnStripeFormWidget.field_state().getValue())) {
            mVH.mPaymentModeUpdateFrameVH.input_state.setText(vtnStripeFormWidget.field_state().getValue());
        }

        mVH.mPaymentModeUpdateFrameVH.hld_input_country.setVisibility(vtnStripeFormWidget.meta_field_country().canShow() ? View.VISIBLE : View.GONE);
        mVH.mPaymentModeUpdateFrameVH.label_country.setVisibility(VtnUtils.isEmptyStr(vtnStripeFormWidget.field_country().getLabel())?View.GONE:View.VISIBLE);
        mVH.mPaymentModeUpdateFrameVH.label_country.setText(VtnUtils.formatHTML(vtnStripeFormWidget.field_country().getLabel()));
        mVH.mPaymentModeUpdateFrameVH.input_country.setHint(vtnStripeFormWidget.field_country().getPlaceHolder());
        if(!VtnUtils.isEmptyStr(vtnStripeFormWidget.field_country().getValue())) {
            mVH.mPaymentModeUpdateFrameVH.input_country.setText(vtnStripeFormWidget.field_country().getValue());
        }

        mVH.mPaymentModeUpdateFrameVH.hld_input_postal_code.setVisibility(vtnStripeFormWidget.meta_field_postal_code().canShow() ? View.VISIBLE : View.GONE);
        mVH.mPaymentModeUpdateFrameVH.label_postal_code.setVisibility(VtnUtils.isEmptyStr(vtnStripeFormWidget.field_postal_code().getLabel())?View.GONE:View.VISIBLE);
        mVH.mPaymentModeUpdateFrameVH.label_postal_code.setText(VtnUtils.formatHTML(vtnStripeFormWidget.field_postal_code().getLabel()));
        mVH.mPaymentModeUpdateFrameVH.input_postal_code.setHint(vtnStripeFormWidget.field_postal_code().getPlaceHolder());
        if(!VtnUtils.isEmptyStr(vtnStripeFormWidget.field_postal_code().getValue())) {
            mVH.mPaymentModeUpdateFrameVH.input_postal_code.setText(vtnStripeFormWidget.field_postal_code().getValue());
        }
    }

}
