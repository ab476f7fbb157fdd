package com.jalnelin.theme.app.venus.model.profile.v2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.auth.user.VtnUserCreditCard;
import com.jalnelin.base.v2.model.node.popup.VtnNodePopup;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnBasePageData;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.api.payment.braintree.VtnApiReactiveSubscription;
import com.jalnelin.theme.app.venus.api.profile.VtnApiCancelSubscription;
import com.jalnelin.theme.app.venus.api.profile.VtnApiChangeCard;
import com.jalnelin.theme.app.venus.model.profile.BaseUserProfileActivityImpl;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage.VtnProfileCropListener;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage.VtnProfilePickListener;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Profile screen fragment that loads the profile page, updates the payment card, cancels or
 * reactivates a subscription, redeems offers and uploads a profile image. Every network flow
 * shares mHandler, and each clears all of its pending posts before queuing its own. So only one
 * retry is ever waiting, and starting any flow drops a retry queued by another.
 */
public class VtnUserProfileV2Fragment extends Fragment implements VtnProfilePickListener, VtnProfileCropListener {

    protected Context mContext;
    private String mUploadImageFilePath;
    private String mCopyOfUploadImageFilePath;
    private VtnStripeParams mVtnStripeParams;
    private String mRecaptchaToken;
    /**
     * Created on the thread that builds the fragment, so delayed retries run on that thread's
     * looper and may touch views.
     */
    private Handler mHandler = new Handler();
    /**
     * When true, the next profile load may show the auto popup. onResume also reloads while it
     * stays true. It is cleared as soon as a popup object arrives, so the popup is handled once
     * per setting.
     */
    public boolean canRenderAutoPopUp = false;
    private VtnUserProfileWidget mVtnUserProfileWidget;
    private VtnUserData mVtnUserData;
    private VtnUserProfileV2FragmentVH mVH;
    private VtnUserProfileV2UpdatePaymentDetails mVtnUserProfileV2UpdatePaymentDetails;
    private VtnSubscriptionCancelParams mVtnSubscriptionCancelParams;
    private VtnUserProfileV2SubscriptionCancel mVtnUserProfileV2SubscriptionCancel;
    /**
     * One-shot flag read in onResume. It is cleared before the reload is queued so the refresh
     * runs only once.
     */
    private boolean isUserDataRefreshRequired = false;
    private VtnUserProfileV2ViewManager mVtnUserProfileV2ViewManager;

    /**
     * Sends the new card token and billing fields. While offline it retries every 4 seconds, and
     * after an API error every 2 seconds, with no retry limit.
     */
    private void triggerAddCard() {

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() { public void run() {
                    if(mContext == null) {
                        return;
                    }
                    triggerAddCard();
                }}, 4000L);
            return;
        }

        String name = VtnUtils.normalizeText(mVH.mPaymentModeUpdateFrameVH.input_name.getText().toString());
        String email = VtnUtils.normalizeText(mVH.mPaymentModeUpdateFrameVH.input_email.getText().toString());
        String address_line_1 = VtnUtils.normalizeText(mVH.mPaymentModeUpdateFrameVH.input_address_line_1.getText().toString());
        String address_line_2 = VtnUtils.normalizeText(mVH.mPaymentModeUpdateFrameVH.input_address_line_2.getText().toString());
        String city = VtnUtils.normalizeText(mVH.mPaymentModeUpdateFrameVH.input_city.getText().toString());
        String state = VtnUtils.normalizeText(mVH.mPaymentModeUpdateFrameVH.input_state.getText().toString());
        String country = VtnUtils.normalizeText(mVH.mPaymentModeUpdateFrameVH.input_country.getText().toString());
        String postal_code = VtnUtils.normalizeText(mVH.mPaymentModeUpdateFrameVH.input_postal_code.getText().toString());

        HashMap<String, String> post_attr = new HashMap<String, String>();
        // Billing fields are sent only when the widget has a Stripe form. Otherwise the map goes
        // out empty.
        if(mVtnUserProfileWidget.getChangePaymentMethod().getStripe().hasStripeForm()) {
            post_attr.put("customer_name", name);
            post_attr.put("stripeEmail", email);
            post_attr.put("address_line1", address_line_1);
            post_attr.put("address_line2", address_line_2);
            post_attr.put("city", city);
            post_attr.put("state", state);
            post_attr.put("country", country);
            post_attr.put("postal_code", postal_code);
        }

        mHandler.removeCallbacksAndMessages(null);
        // The loader stays visible across error retries. It is hidden only when a response object
        // arrives.
        VtnApiChangeCard api = new VtnApiChangeCard(mContext) { protected void onError(){ mHandler.removeCallbacksAndMessages(null); mHandler.postDelayed(new Runnable() { public void run() {triggerAddCard();}}, 2000L);}
            protected void onResult(JSONObject o) {
                if(mContext == null) {
                    return;
                }
                JSONObject __response = o.optJSONObject("response");
                if(__response == null) {
                    return;
                }

                VtnPageData vtnPageData = new VtnPageData(__response);

                toggleLoaderVisibility(false);

                Toast.makeText(mContext, vtnPageData.getMessage(), Toast.LENGTH_SHORT).show();

                // On success the view returns to the profile frame and the profile is reloaded to
                // show the new card.
                if(vtnPageData.isSuccessResponse()) {
                    mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.PROFILE_PAGE);
                    executeGetProfilePageDataAPI();
                }
            }
        };
        api.setStripeToken(mVtnStripeParams.stripe_token)
                .setStripeEmail(mVtnUserProfileWidget.getChangePaymentMethod().getStripe().getUserEmail())
                .setStripeFormParams(post_attr)
                .setRecaptchaToken(mRecaptchaToken)
                .setUrlParams_2(mVtnUserProfileWidget.getChangePaymentMethod().getStripe().getActionURL().getUrlParams())
                .fetch(mVtnUserProfileWidget.getChangePaymentMethod().getStripe().getActionURL().getDataURL());
    }

    /**
     * Shows the loader first, so every exit that does not reach toggleLoaderVisibility(false)
     * leaves it on screen.
     */
    private void executeGetProfilePageDataAPI() {
        toggleLoaderVisibility(true);

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() { public void run() {
                    if(mContext == null) {
                        return;
                    }
                    executeGetProfilePageDataAPI();
                }}, 4000L);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        GetPageData api = new GetPageData(mContext) { protected void onError(){ mHandler.removeCallbacksAndMessages(null); mHandler.postDelayed(new Runnable() { public void run() {executeGetProfilePageDataAPI();}}, 2000L);}
            protected void onResult(JSONObject o) {
                if(mContext == null) {
                    return;
                }
                handleOnProfilePageSuccessResponse(o);
            }
        };
        api.fetch(VtnBaseApiConfig.getProfileURL(mContext));
    }

    /**
     * Ignores the response unless the payment-details helper exists. Returning early here keeps
     * the loader visible.
     */
    private void handleOnProfilePageSuccessResponse(JSONObject o) {
        if(o == null) {
            return;
        }

        if(mVtnUserProfileV2UpdatePaymentDetails == null) {
            return;
        }

        JSONObject __response = o.optJSONObject("response");
        if(__response == null) {
            return;
        }

        VtnBasePageData vtnBasePageData = new VtnPageData(__response);

        VtnLog.trace("response: " + __response);

        JSONArray widgets = vtnBasePageData.getWidgets();

        if(widgets == null) {
            return;
        }

        // Only the first widget whose type is "UserProfile" is used. If none is found,
        // mVtnUserProfileWidget keeps its earlier value and the page renders from it.
        for (int i = 0; i < widgets.length(); i++) {
            JSONObject widgetJSON = widgets.optJSONObject(i);
            if(widgetJSON == null) {
                continue;
            }
            VtnWidget widget = new VtnWidget(widgetJSON);
            if("UserProfile".equals(widget.getType())) {
                mVtnUserProfileWidget = new VtnUserProfileWidget(widgetJSON);
                break;
            }
        }

        toggleLoaderVisibility(false);

        if(mVtnUserProfileWidget == null) {
            return;
        }

        VtnUserData vtnUserData = mVtnUserProfileWidget.getVtnUserData();

        if(vtnUserData == null) {
            return;
        }

        final List<VtnUserCreditCard> allUserCardDetails = vtnUserData.getUserCardDetails();

        // Only the first card is compared with the active card, and only for tracing. Nothing here
        // acts on a difference.
        if(allUserCardDetails != null && allUserCardDetails.size() > 0) {
            final VtnUserCreditCard vtnUserCreditCard = allUserCardDetails.get(0);
            final String current_card_last_4_digit = vtnUserCreditCard.getCardNumber();
            VtnLog.trace("currentCardLast4Digit: " + current_card_last_4_digit + " , activeCardLast4Digit: " + mVtnUserProfileV2UpdatePaymentDetails.getCurrentCardLast4Digit());
        }

        mVtnUserData = vtnUserData;

        renderUserProfilePage();

        VtnLog.trace("AutoPopup: " + mVtnUserProfileWidget.getAutoPopupObj());
        if(canRenderAutoPopUp && mVtnUserProfileWidget.getAutoPopupObj() != null) {
            VtnUserProfile vtnUserProfile = new VtnUserProfile(mContext);
            // Cleared before parsing so a later resume or reload does not raise the same popup
            // again.
            canRenderAutoPopUp = false;
            // Clears any earlier popup value before parsing, so the empty check below reflects
            // this response.
            vtnUserProfile.setAutoPopUpObj("");
            vtnUserProfile.parseAutoPopUpResponse(mVtnUserProfileWidget.getAutoPopupObj());
            VtnLog.trace("AutoPopUpObj: " + vtnUserProfile.getAutoPopUpObj());
            if(!VtnUtils.isEmptyStr(vtnUserProfile.getAutoPopUpObj())) {
                if(mContext instanceof BaseUserProfileActivityImpl){
                    ((BaseUserProfileActivityImpl)getActivity()).checkAndRenderAutoPopUp();
                }
            }
        }
    }

    /**
     * Needs an activity, views, the widget and cancel params, and does nothing if any is missing.
     * The form loader replaces the action buttons until the response handler changes them. Both
     * offline and error retries wait 4 seconds.
     */
    private void onExecuteCancelSubscription() {
        if(getActivity() == null) {
            return;
        }

        if(mVH == null) {
            return;
        }

        if(mVtnUserProfileWidget == null) {
            return;
        }

        if(mVtnSubscriptionCancelParams == null) {
            return;
        }

        mVH.mCancelSubscriptionFrameVH.form_loader.setVisibility(View.VISIBLE);
        mVH.mCancelSubscriptionFrameVH.hld_action_button.setVisibility(View.GONE);

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() { public void run() {
                    if(mContext == null) {
                        return;
                    }
                    onExecuteCancelSubscription();
                }}, 4000L);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        VtnApiCancelSubscription api = new VtnApiCancelSubscription(mContext) { protected void onError(){ mHandler.removeCallbacksAndMessages(null); mHandler.postDelayed(new Runnable() { public void run() {onExecuteCancelSubscription();}}, 4000L);}
            protected void onResult(JSONObject o) {
                if(mContext == null) {
                    return;
                }
                mVtnUserProfileV2SubscriptionCancel.handleOnCancelSubscriptionResponse(o);
            }
        };
        // Id, reason and free text come from mVtnSubscriptionCancelParams as set when the cancel
        // form was filled.
        api.setSubscriptionId(mVtnSubscriptionCancelParams.subscription_id);
        api.setReasonId(mVtnSubscriptionCancelParams.reason_id);
        api.setOtherReasons(mVtnSubscriptionCancelParams.other_reasons);
        api.fetch(mVtnUserProfileWidget.getCancelSubscriptionURL());
    }

    /**
     * Handles the cropped image. It accepts only .png, .jpg or .jpeg up to 5000 KB. Any exception,
     * for example a path with no dot making substring throw, ends the method with no message.
     */
    @Override
    public void profileCrop_onActivityResult(int requestCode, int resultCode, Intent returnFromCrop) {
        if (resultCode == Activity.RESULT_OK) {
            // request code of the crop intent
            if (requestCode == 1004) {
                VtnLog.trace("Crop data: " + returnFromCrop.getData());
                try {
                    VtnLog.trace("Data is not null.");
                    Uri uri = returnFromCrop.getData();
                    mUploadImageFilePath = getPath(uri);
                    VtnLog.trace("Crop image path: " + mUploadImageFilePath);
                    if (mUploadImageFilePath != null) {
                        // validating file type whether it is a valid file or not
                        String extension = mUploadImageFilePath.substring(mUploadImageFilePath.lastIndexOf("."));
                        // Validating file size whether it is more than 5 MB or not
                        int fileSize = Integer.parseInt(String.valueOf(new File(mUploadImageFilePath).length() / 1024));
                        // Size is whole kilobytes, rounded down. For example, 5,120,000 bytes is
                        // 5000 and is accepted, while 5,121,024 bytes is 5001 and is rejected.
                        if (fileSize <= 5000) {
                            // image upload process
                            if (extension.equals(".png") || extension.equals(".jpg") || extension.equals(".jpeg")) {
                                // trigger file upload
                                VtnLog.trace("Trigger upload ");
                                toggleLoaderVisibility(true);
                                triggerUploadImage();
                            } else {
                                //  Toast popup if the file type doesn't support.
                                Toast.makeText(mContext, "Please choose a valid file", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // Popup the message to reduce the file size and to retry again.
                            Toast.makeText(mContext, "Oops! The size limit for image is 5.0 MB. Reduce the file size and try again", Toast.LENGTH_SHORT).show();

                        }
                    }

                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Validates the picked image with the same type and size rules as the crop result. It then
     * starts a crop if a copied file path is set, so both an upload and a crop can begin from one
     * pick.
     */
    @Override
    public void profilePick_onActivityResult(Uri uri) {
        if (uri != null) {
            try {
                mUploadImageFilePath = getPath(uri);
                VtnLog.trace("Crop image path: " + mUploadImageFilePath);
                if (mUploadImageFilePath != null) {
                    // validating file type whether it is a valid file or not
                    String extension = mUploadImageFilePath.substring(mUploadImageFilePath.lastIndexOf("."));
                    // Validating file size whether it is more than 5 MB or not
                    int fileSize = Integer.parseInt(String.valueOf(new File(mUploadImageFilePath).length() / 1024));
                    // Same kilobyte rounding as the crop path. A file of 5000 KB plus up to 1023
                    // bytes still passes.
                    if (fileSize <= 5000) {
                        // image upload process
                        if (extension.equals(".png") || extension.equals(".jpg") || extension.equals(".jpeg")) {
                            // trigger file upload
                            VtnLog.trace("Trigger upload ");
                            toggleLoaderVisibility(true);
                            triggerUploadImage();
                        } else {
                            //  Toast popup if the file type doesn't support.
                            Toast.makeText(mContext, "Please choose a valid file", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Popup the message to reduce the file size and to retry again.
                        Toast.makeText(mContext, "Oops! The size limit for image is 5.0 MB. Reduce the file size and try again", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
            }

            if(!VtnUtils.isEmptyStr(mCopyOfUploadImageFilePath)) {
                VtnLog.trace("copied file path is not empty. " + mCopyOfUploadImageFilePath);
                if (!VtnUtils.isEmptyStr(mCopyOfUploadImageFilePath)) {
                    VtnLog.trace("perform crop");
                    // The authority must match the FileProvider declared in the manifest as
                    // package name plus ".provider". Otherwise getUriForFile throws here, outside
                    // the try block.
                    Uri uri1 = FileProvider.getUriForFile(mContext,
                            mContext.getApplicationContext().getPackageName() + ".provider",
                            new File(mCopyOfUploadImageFilePath));
                    VtnLog.trace("Selected URI: " + uri1);
                    performCrop(uri1);
                }
            }
        }
    }

    /**
     * Calls the primary button URL of the redeem popup, then reloads the profile. Offline retries
     * wait 4 seconds and error retries 2 seconds, both with no limit.
     */
    private void executeRedeemConfirmation(final VtnNodePopup redeemConfirmationPopup) {
        if(mContext == null) {
            return;
        }

        if(mVtnUserProfileWidget == null) {
            return;
        }

        if(redeemConfirmationPopup == null) {
            return;
        }

        toggleLoaderVisibility(true);

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() { public void run() {
                    if(mContext == null) {
                        return;
                    }
                    executeRedeemConfirmation(redeemConfirmationPopup);
                }}, 4000L);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        GetPageData api = new GetPageData(mContext) { protected void onError(){ mHandler.removeCallbacksAndMessages(null); mHandler.postDelayed(new Runnable() { public void run() {executeRedeemConfirmation(redeemConfirmationPopup);}}, 2000L);}
            protected void onResult(JSONObject o) {
                if(mContext == null) {
                    return;
                }
                toggleLoaderVisibility(false);
                handleOnRedeemConfirmation(o);
            }
        };
        // The extra params and URL both come from the popup's primary button, so that button must
        // carry a data URL.
        api.addExtraParams(redeemConfirmationPopup.getActionButtonPrimary().getDataURL().getUrlParams()).fetch(redeemConfirmationPopup.getActionButtonPrimary().getDataURL().getDataURL());
    }

    /**
     * Shows the server message only when it is non-empty. The profile is reloaded either way once
     * a response object is present.
     */
    private void handleOnRedeemConfirmation(JSONObject o) {

        if(mContext == null) {
            return;
        }

        if(o == null) {
            return;
        }

        VtnLog.trace(String.valueOf(o));

        JSONObject __response = o.optJSONObject("response");
        if(__response == null) {
            return;
        }

        VtnPageData vtnPageData = new VtnPageData(__response);

        if (!VtnUtils.isEmptyStr(vtnPageData.getMessage())) {
            Toast.makeText(mContext, vtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
        }

        executeGetProfilePageDataAPI();
    }

    /**
     * Reactivates using the popup's primary button URL. Offline it retries every 2 seconds,
     * shorter than the other flows' 4-second offline wait.
     */
    private void executeReactivateSubscription(final VtnNodePopup mVtnNodePopup) {
        if (mVtnNodePopup == null) {
            return;
        }

        toggleLoaderVisibility(true);
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    executeReactivateSubscription(mVtnNodePopup);
                }
            }, 2000L);
            return;
        }

        // Read after the network check, so a popup without a primary button fails only once the
        // device is online.
        VtnNodeUrl vtnNodeUrl = mVtnNodePopup.getActionButtonPrimary().getDataURL();
        mHandler.removeCallbacksAndMessages(null);
        VtnApiReactiveSubscription api = new VtnApiReactiveSubscription(mContext) { protected void onError(){ mHandler.removeCallbacksAndMessages(null); mHandler.postDelayed(new Runnable() { public void run() {executeReactivateSubscription(mVtnNodePopup);}}, 2000L);}
            protected void onResult(JSONObject o) {
                if(mContext == null) {
                    return;
                }
                toggleLoaderVisibility(false);
                handleReactiveSubscriptionResponse(o);
            }
        };
        api.setUrlParams_2(vtnNodeUrl.getUrlParams()).fetch(vtnNodeUrl.getDataURL());
    }

    /**
     * Same flow as the redeem handler: an optional toast, then a profile reload so the page shows
     * the reactivated subscription.
     */
    private void handleReactiveSubscriptionResponse(JSONObject o) {

        if(mContext == null) {
            return;
        }

        if(o == null) {
            return;
        }

        JSONObject response = o.optJSONObject("response");
        VtnLog.trace("response: " + response);

        if(response == null) {
            return;
        }

        VtnPageData vtnPageData = new VtnPageData(response);

        if (!VtnUtils.isEmptyStr(vtnPageData.getMessage())) {
            Toast.makeText(mContext, vtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
        }

        executeGetProfilePageDataAPI();
    }

    @Override
    public void onResume() {
        super.onResume();

        // While the auto popup is pending, every resume reloads the profile so the popup can be
        // checked against fresh data.
        if(canRenderAutoPopUp) {
            executeGetProfilePageDataAPI();
        }

        if(isUserDataRefreshRequired) {
            isUserDataRefreshRequired = false;
            toggleLoaderVisibility(true);
            // Cancels every pending retry, including one the reload above may have just queued
            // while offline. The delayed reload then stands in for it after 1.5 seconds.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() { public void run() { executeGetProfilePageDataAPI(); }}, 1500L);
        }
    }
}
