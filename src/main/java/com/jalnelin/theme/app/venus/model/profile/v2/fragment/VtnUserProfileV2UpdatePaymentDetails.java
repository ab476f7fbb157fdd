/*
 * Drives the change-card part of the profile page's billing frame by toggling views on the
 * fragment's view holder, using the profile widget's labels and flags. renderChangeCard shows the
 * payment-mode section and, for Stripe, lists the saved cards. renderChangeCardForm then either
 * reveals the Stripe card form, gated by checkAndBlockPayment, or for Braintree opens a
 * confirmation dialog. That dialog's primary button shows the loader and calls
 * executePrimaryAction, which fetches a URL and retries every four seconds on the shared mHandler
 * while offline. The response goes to handleOnPrimaryAction, which may toast a message and open an
 * external browser page, and removePendingRetry lets the owner cancel a queued retry.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.node.auth.user.VtnUserCreditCard;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public abstract  class VtnUserProfileV2UpdatePaymentDetails {
    private final Context                                mContext;
    private final VtnUserProfileV2FragmentVH mVH;
    private VtnUserProfileWidget mVtnUserProfileWidget;
    private VtnUserData                                  mVtnUserData;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this object. The offline retry of executePrimaryAction is the only thing posted to it, and
     * each removeCallbacksAndMessages(null) here clears that retry.
     */
    private Handler mHandler = new Handler();
    /**
     * Set by renderBillingCardList for each card it walks, so it ends up as the getCardNumber
     * value of the last card in the list. It stays null until a Stripe card list is rendered.
     */
    private String mCurrentCardLast4Digit;


    public VtnUserProfileV2UpdatePaymentDetails(Context context,
                                                VtnUserProfileV2FragmentVH vh,
                                                VtnUserProfileWidget    vtnUserProfileWidget) {
        mContext = context;
        mVH = vh;
        mVtnUserProfileWidget = vtnUserProfileWidget;
        // vtnUserProfileWidget must be non-null because it is dereferenced here, so the later null
        // checks on the widget cannot catch a null passed in.
        mVtnUserData    = vtnUserProfileWidget.getVtnUserData();

    }

    public void renderChangeCard() {

        if(mVH == null) {
            return;
        }

        if(mVtnUserProfileWidget == null) {
            return;
        }

        if(mVtnUserData == null) {
            return;
        }

        // Shows the card grid and payment-mode section and hides the card form, the reverse of the
        // first steps in renderChangeCardForm.
        mVH.mBillingModeUpdateFrameVH.hld_vtn_grid_layout.setVisibility(View.VISIBLE);
        mVH.mBillingModeUpdateFrameVH.hld_payment_mode.setVisibility(View.VISIBLE);
        mVH.mBillingModeUpdateFrameVH.hld_card_form.setVisibility(View.GONE);
        mVH.mBillingModeUpdateFrameVH.mHeaderVH.label_header_text.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.getChangeCard().getTitle()));


        // The Stripe and Braintree checks are separate ifs. When the widget reports both, the
        // Braintree labels below overwrite the Stripe ones, while the card list built here stays.
        if(mVtnUserProfileWidget.hasStripe()) {
            mVH.mBillingModeUpdateFrameVH.label_payment_mode.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.getChangeCard().labels().change_credit_card));
            mVH.mBillingModeUpdateFrameVH.label_terms_agree.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().disclaimer_text));
            renderBillingCardList();
        }

        //braintreePay
        if(mVtnUserProfileWidget.hasBraintreePayment()) {
            mVH.mBillingModeUpdateFrameVH.label_payment_mode.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.getChangeCard().labels().update_paypal_payment));
            mVH.mBillingModeUpdateFrameVH.label_terms_agree.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().disclaimer_text));
        }
    }


    private void renderUpdateConfirmationAlert() {

        if (mVH == null) {
            return;
        }

        if (mVtnUserProfileWidget == null) {
            return;
        }

        if (mVtnUserData == null) {
            return;
        }


        // Inflated with a null parent and not attached, so the dialog takes the view through
        // setView.
        final AlertDialog.Builder aBuilder = new AlertDialog.Builder(mContext);
        View aDialog = LayoutInflater.from(mContext).
                inflate(R.layout.vtn_user_profile_l2_section_update_paypal_payment, null, false);

        View hld_alert_dialog = aDialog.findViewById(R.id.hld_alert_dialog);
        TextView alert_dialog_section_title = aDialog.findViewById(R.id.alert_dialog_section_title);
        View hld_btn_close = aDialog.findViewById(R.id.hld_btn_close);
        TextView alert_dialog_description = aDialog.findViewById(R.id.alert_dialog_description);

        View hld_alert_dialog_btn_action_primary = aDialog.findViewById(R.id.hld_alert_dialog_btn_action_primary);
        Button btn_alert_dialog_action_primary = aDialog.findViewById(R.id.btn_alert_dialog_action_primary);

        View hld_alert_dialog_btn_action_secondary = aDialog.findViewById(R.id.hld_alert_dialog_btn_action_secondary);
        Button btn_alert_dialog_action_secondary = aDialog.findViewById(R.id.btn_alert_dialog_action_secondary);

        aBuilder.setView(aDialog);

        hld_alert_dialog.setVisibility(View.VISIBLE);

        // Each section's visibility comes from its meta canShow flag, while its text is set either
        // way, so a hidden section still carries its label.
        alert_dialog_section_title.setVisibility(mVtnUserProfileWidget.getChangeCard().getBraintreePayment().getMetaTitle().canShow() ? View.VISIBLE : View.GONE);
        alert_dialog_section_title.setText(VtnUtils.formatHTMLRaw(mVtnUserProfileWidget.getChangeCard().getBraintreePayment().getTitle()));

        alert_dialog_description.setVisibility(mVtnUserProfileWidget.getChangeCard().getBraintreePayment().getMetaDescription().canShow() ? View.VISIBLE : View.GONE);
        alert_dialog_description.setText(VtnUtils.formatHTMLRaw(mVtnUserProfileWidget.getChangeCard().getBraintreePayment().getDescription()));

        hld_alert_dialog_btn_action_primary.setVisibility(mVtnUserProfileWidget.getChangeCard().getBraintreePayment().getMetaPrimaryActionButton().canShow() ? View.VISIBLE : View.GONE);
        btn_alert_dialog_action_primary.setText(mVtnUserProfileWidget.getChangeCard().getBraintreePayment().getPrimaryActionButton().getLabel());

        hld_alert_dialog_btn_action_secondary.setVisibility(mVtnUserProfileWidget.getChangeCard().getBraintreePayment().getMetaSecondaryActionButton().canShow() ? View.VISIBLE : View.GONE);
        btn_alert_dialog_action_secondary.setText(mVtnUserProfileWidget.getChangeCard().getBraintreePayment().getSecondaryActionButton().getLabel());

        final AlertDialog aAlertDialog = aBuilder.create();
        // Set after create, which builds the dialog and its window, and before show draws it.
        aAlertDialog.getWindow().setBackgroundDrawableResource(R.drawable.vtn_theme_card_secondary_rounded_bg);
        aAlertDialog.show();
        // Back-press and outside-touch cancelling are turned off, so the dialog closes only
        // through the close, primary or secondary controls.
        aAlertDialog.setCancelable(false);
        aAlertDialog.setCanceledOnTouchOutside(false);

        // The dummy click listener makes the view clickable so it receives touches. The touch
        // listener dismisses on the first event it sees, such as the press, and returns false so
        // normal click handling still runs.
        hld_btn_close.setOnClickListener(VtnUtils.getDummyOnClickListener());
        hld_btn_close.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                aAlertDialog.dismiss();
                return false;
            }
        });

        btn_alert_dialog_action_primary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loader is shown before the request and is hidden when a result or error arrives.
                aAlertDialog.dismiss();
                toggleLoaderVisibility(true);
                // While offline this only schedules a retry, so the loader stays visible through
                // every retry until a request finishes.
                executePrimaryAction();
            }
        });

        btn_alert_dialog_action_secondary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Uses the same dismiss-on-first-touch pattern as the close control, and the secondary
        // button takes no other action.
        btn_alert_dialog_action_secondary.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                aAlertDialog.dismiss();
                return false;
            }
        });

    }

    /**
     * Calls the primary button's data URL with its extra params. While offline it retries until the
     * network returns, and only one retry is ever pending on mHandler.
     */
    private void executePrimaryAction() {

        if(mContext==null) {
            return;
        }

        if(mVtnUserProfileWidget == null) {
            return;
        }

        // Each offline call removes any earlier retry before posting a new one 4000 ms out, so the
        // timer restarts from the latest call.
        if(!VtnUtils.isNetworkAvailable(mContext)) {

            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext==null) {
                        return;
                    }
                    executePrimaryAction();
                }
            }, 4000);

            return;

        }

        // Clearing the queued retry before fetching stops it from sending a second request later.
        mHandler.removeCallbacksAndMessages(null);

        // addExtraParams runs before fetch, so the primary button's URL params travel with the
        // request to its data URL.
        new GetPageData(mContext) {

            @Override
            protected void onResult(JSONObject json_obj) {

                if (mContext == null) {
                    return;
                }

                // Hidden here and on error.
                toggleLoaderVisibility(false);

                // The loader is hidden before parsing, so it goes away even when the response
                // carries nothing to act on.
                handleOnPrimaryAction(json_obj);
            }

            @Override
            protected void onError() {

                // Each error drops any pending retry and hides the loader.
                mHandler.removeCallbacksAndMessages(null);
                toggleLoaderVisibility(false);

            }

        }.addExtraParams(mVtnUserProfileWidget.getChangeCard().getBraintreePayment().getPrimaryActionButton().getDataURL().getUrlParams())
                .fetch(mVtnUserProfileWidget.getChangeCard().getBraintreePayment().getPrimaryActionButton().getDataURL().getDataURL());

    }

    /**
     * Drops the pending offline retry, so no request fires after the page's view is gone.
     */
    public void removePendingRetry() {
        mHandler.removeCallbacksAndMessages(null);
    }

    private void handleOnPrimaryAction(JSONObject json_obj) {

        if(mContext == null) {
            return;
        }

        if(json_obj==null) {
            return;
        }

        // Logs the whole raw JSON before any check on its shape.
        VtnLog.trace(String.valueOf(json_obj));

        // The payload must sit under a "response" key. A missing key or a non-object value gives
        // null, and the method stops with no toast and no navigation.
        JSONObject json_response = json_obj.optJSONObject("response");

        if(json_response==null) {
            return;
        }

        VtnPageData aPageData = new VtnPageData(json_response);

        // A non-empty message is toasted whether or not a success URL follows, so one response can
        // do both.
        if(!VtnUtils.isEmptyStr(aPageData.getMessage())) {
            Toast.makeText(mContext, aPageData.getMessage(), Toast.LENGTH_SHORT).show();
        }
        // Only a success URL marked as an external navigation URL is acted on, and any other
        // success URL is ignored here.
        if(aPageData.getSuccessURL()!= null){
            VtnNodeUrl aNodeUrl = aPageData.getSuccessURL();
            if (aNodeUrl.isExtNavURL()) {
                triggerToOpenExtNavURLPage(aNodeUrl);
            }
        }
    }



    private void triggerToOpenExtNavURLPage(VtnNodeUrl vtnNodeUrl) {

        if (vtnNodeUrl == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        // Rechecked here so the method stands on its own rather than relying on the check in
        // handleOnPrimaryAction.
        if (!vtnNodeUrl.isExtNavURL()) {
            return;
        }

        // An android.net.ParseException thrown inside this block is caught and ends the attempt
        // silently.
        try {

            String extURL = vtnNodeUrl.getExtNavURL();

            if (VtnUtils.isEmptyStr(extURL)) {
                return;
            }

            Uri extWebpage = Uri.parse(extURL);

            if (extWebpage == null) {
                return;
            }

            // The first attempt is a selector intent from makeMainSelectorActivity with the
            // app-browser category and the page URI. NEW_TASK is needed because it may start from
            // a non-activity Context.
            Intent browserIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
            browserIntent.setData(extWebpage);
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                mContext.startActivity(browserIntent);
            } catch (ActivityNotFoundException anfe) {

                //Unable to forward intent to any App
                Intent aIntent = new Intent(Intent.ACTION_VIEW);
                aIntent.setData(extWebpage);

                // The fallback order is a chooser of the other apps that can view the URI, then a
                // plain ACTION_VIEW. If neither finds an activity, the failure is swallowed and
                // nothing opens.
                if (!forwardToBrowser(aIntent)) {
                    try {
                        mContext.startActivity(aIntent);
                    } catch (ActivityNotFoundException ignore) {
                    }
                }
            }
        } catch (ParseException pe) {
        }
    }

    // Offers a chooser of the other apps that can view the intent's data
    private boolean forwardToBrowser(Intent intent) {
        try {
            Intent forwardIntent = new Intent();
            forwardIntent.setAction(Intent.ACTION_VIEW);
            forwardIntent.setDataAndType(intent.getData(), intent.getType());
            // Flags of 0 do not limit the query to default-category activities, so every activity
            // that can VIEW this URI is listed.
            List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(forwardIntent, 0);
            List<Intent> targetForwardIntents = new ArrayList<Intent>();
            String currentAppName = mContext.getApplicationContext().getPackageName();

            Iterator<ResolveInfo> itrOverResInfoList = resInfoList.iterator();
            while (itrOverResInfoList.hasNext()) {
                ResolveInfo resInfo = itrOverResInfoList.next();
                String extNavPageAppName = resInfo.activityInfo.packageName;

                // This app's own activities are skipped so the link leaves the app.
                if (currentAppName.equals(extNavPageAppName)) {
                    continue;
                }
                Intent targetForwardIntent = new Intent(Intent.ACTION_VIEW);
                targetForwardIntent.setDataAndType(forwardIntent.getData(), forwardIntent.getType());
                targetForwardIntent.setPackage(forwardIntent.getPackage());
                // Each target is an explicit intent naming the resolved activity, and it keeps the
                // URI and type.
                targetForwardIntent.setComponent(new ComponentName(extNavPageAppName, resInfo.activityInfo.name));
                targetForwardIntents.add(targetForwardIntent);
            }
            if (targetForwardIntents.size() > 0) {
                // For example, three resolved activities with one from this app leave two intents.
                // The first becomes the chooser's target and the second goes into
                // EXTRA_INITIAL_INTENTS, so the chooser lists both.
                Intent chooserIntent = Intent.createChooser(targetForwardIntents.remove(0), "Open with");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetForwardIntents.toArray(new Parcelable[]{}));
                try {
                    mContext.startActivity(chooserIntent);
                    return true;
                } catch (ActivityNotFoundException anfe) {
                    return false;
                }
            }
        } catch (NullPointerException ignore) {
        }
        // The result is true only when the chooser started. No other apps, a failed start or a
        // NullPointerException all give false, which lets the caller try a plain VIEW intent.
        return false;
    }

    private void toggleLoaderVisibility(boolean canShow) {

        if(mVH == null) {
            return;
        }

        // The loader holder sits on the fragment's view holder itself, not on the billing frame.
        mVH.hld_loader.setVisibility(canShow ? View.VISIBLE : View.GONE);
    }


    public void renderChangeCardForm() {
        if (mVH == null) {
            return;
        }

        if (mVtnUserProfileWidget == null) {
            return;
        }

        if (mVtnUserData == null) {
            return;
        }
        // Both sections are hidden first, so when the widget has neither Stripe nor Braintree they
        // stay hidden and nothing else is shown.
        mVH.mBillingModeUpdateFrameVH.hld_vtn_grid_layout.setVisibility(View.GONE);
        mVH.mBillingModeUpdateFrameVH.hld_payment_mode.setVisibility(View.GONE);

        // Stripe takes priority, so with both providers only the Stripe card form shows and no
        // Braintree dialog opens.
        if (mVtnUserProfileWidget.hasStripe()) {
            mVH.mBillingModeUpdateFrameVH.hld_card_form.setVisibility(View.VISIBLE);
            mVH.mBillingModeUpdateFrameVH.btn_action_primary.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.getChangeCard().labels().button_text));
            checkAndBlockPayment();
        } else if (mVtnUserProfileWidget.hasBraintreePayment()) {
            // Braintree re-shows the two sections hidden above and opens the confirmation dialog
            // over them.
            mVH.mBillingModeUpdateFrameVH.hld_vtn_grid_layout.setVisibility(View.VISIBLE);
            mVH.mBillingModeUpdateFrameVH.hld_payment_mode.setVisibility(View.VISIBLE);
            renderUpdateConfirmationAlert();
        }
    }
    public void checkAndBlockPayment() {
        VtnLog.trace("checkAndBlockPayment: ", "checkAndBlockPayment");

        if(mContext == null){
            return;
        }

        if(mVH == null){
            return;
        }

        if( mVtnUserProfileWidget == null ){
            return;
        }

        if( mVtnUserProfileWidget.getChangeCard() == null ){
            return;
        }

        if( mVtnUserProfileWidget.getChangeCard().getStripe() == null ){
            return;
        }

        if( !mVtnUserProfileWidget.getChangeCard().getStripe().hasStripeForm() ){
            return;
        }

        // Unlike the add-card version, this also needs the change-payment-method Stripe form.
        // Without it the views are left as they are.
        if( mVtnUserProfileWidget.getChangePaymentMethod() == null ){
            return;
        }

        if( mVtnUserProfileWidget.getChangePaymentMethod().getStripe() == null ){
            return;
        }

        if( !mVtnUserProfileWidget.getChangePaymentMethod().getStripe().hasStripeForm() ){
            return;
        }

        // The block flag and message come only from the change-card Stripe data, even though both
        // sections were checked above.
        toggleBlockPaymentViewVisibility(mVtnUserProfileWidget.getChangeCard().getStripe().isBlockPayment(),
                mVtnUserProfileWidget.getChangeCard().getStripe().getBlockedMessage());
    }

    public void toggleBlockPaymentViewVisibility(boolean canVisible, String message) {

        if(mContext == null){
            return;
        }

        if(mVH == null){
            return;
        }

        // canVisible true hides the Stripe form, its input form and the primary button, and shows
        // the block message. False does the reverse, and the message text is set in both cases.
        mVH.mBillingModeUpdateFrameVH.hld_strip_form.setVisibility(canVisible ? View.GONE : View.VISIBLE);
        mVH.mBillingModeUpdateFrameVH.hld_strip_input_form.setVisibility(canVisible ? View.GONE : View.VISIBLE);
        mVH.mBillingModeUpdateFrameVH.hld_btn_action_primary.setVisibility(canVisible ? View.GONE : View.VISIBLE);
        mVH.mBillingModeUpdateFrameVH.hld_block_payment_message.setVisibility(canVisible ? View.VISIBLE : View.GONE);
        mVH.mBillingModeUpdateFrameVH.label_block_payment_message.setText(VtnUtils.formatHTML(message));
    }

    public String getCurrentCardLast4Digit() {
        // A null or empty value gives "", so callers never receive null.
        if(VtnUtils.isEmptyStr(mCurrentCardLast4Digit)) {
            return "";
        }
        return mCurrentCardLast4Digit;
    }

    private void renderBillingCardList() {

        if (mVH == null) {
            return;
        }

        if (mVtnUserProfileWidget == null) {
            return;
        }

        if (mVtnUserData == null) {
            return;
        }

        // Emptying the grid first makes each render rebuild the list instead of appending to old
        // rows.
        mVH.mBillingModeUpdateFrameVH.vtn_grid_layout.removeAllViews();

        List<VtnUserCreditCard> vtnUserBillingFields = mVtnUserData.getUserCardDetails();

        if (vtnUserBillingFields != null) {

            for (int idx = 0; idx < vtnUserBillingFields.size(); idx++) {

                View aExistingCardLineItemView = mVH.mBillingModeUpdateFrameVH.vtn_grid_layout.getChildAt(idx);

                if (aExistingCardLineItemView == null) {
                    View aCardLineItemView = getUserCardLineItemView(vtnUserBillingFields.get(idx));
                    // Recorded for every card even when its row fails to build, so after two cards
                    // it holds the second card's number.
                    mCurrentCardLast4Digit = vtnUserBillingFields.get(idx).getCardNumber();

                    if (aCardLineItemView != null) {
                        mVH.mBillingModeUpdateFrameVH.vtn_grid_layout.addView(aCardLineItemView);
                    }
                }

            }
        }
    }
    private View getUserCardLineItemView(VtnUserCreditCard vtnUserCreditCard) {

        if (mVH == null) {
            return null;
        }

        if (vtnUserCreditCard == null) {
            return null;
        }

        // Inflated against the grid so it gets the grid's layout params, but not attached;
        // renderBillingCardList adds it.
        View aView = LayoutInflater.from(mContext).inflate(R.layout.vtn_user_profile_l2_line_item_credit_card,
                mVH.mBillingModeUpdateFrameVH.vtn_grid_layout,
                false);
        TextView card_number = aView.findViewById(R.id.card_number);
        TextView card_expiry_date = aView.findViewById(R.id.card_expiry_date);

        card_number.setText(vtnUserCreditCard.getCardNumber());
        // The month and year are joined with a slash, so values 07 and 27 give "Expiry
        // Date:07/27", which then goes through formatHTML.
        card_expiry_date.setText(VtnUtils.formatHTML("Expiry Date:" + vtnUserCreditCard.getCardExpiryMonth() + "/" + vtnUserCreditCard.getCardExpiryYear()));

        return aView;
    }

}
