package com.jalnelin.theme.app.venus.model.profile.v2.fragment;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.Stripe;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.Token;
import com.jalnelin.base.mobile.model.bridge.payment.gateway.stripe.VtnPaymentBridgeStripe;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.preferences.VtnPreferences;
import com.jalnelin.theme.app.venus.api.payment.stripe.VtnApiPaymentTracking;
import com.jalnelin.theme.app.venus.api.profile.VtnApiChangeCard;
import com.jalnelin.theme.app.venus.api.profile.VtnApiUploadImageFile;
import com.jalnelin.theme.app.venus.model.auth.authpage.googlerecaptcha.VtnGoogleRecaptchaUtils;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage.VtnProfileCropListener;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage.VtnProfilePickListener;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Profile screen fragment that changes the saved card or payment method through Stripe, with
 * optional reCAPTCHA, reports failed card tokens to a payment tracking URL, and uploads a new
 * profile image. Every retry loop here shares mHandler, so starting or retrying one flow cancels
 * any retry another flow has pending.
 */
public class VtnUserProfileV2Fragment
        extends Fragment
        implements VtnProfilePickListener,
                   VtnProfileCropListener {

    private String TAG = getClass().getSimpleName();
    protected Context mContext;
    /**
     * Made with no arguments, so it posts to the looper of the thread that creates the fragment.
     * All delayed retries and their UI calls run there.
     */
    private Handler mHandler = new Handler();

    private VtnUserProfileV2FragmentVH mVH;
    private VtnUserProfileWidget mVtnUserProfileWidget;
    private VtnUserProfileV2ViewManager mVtnUserProfileV2ViewManager;
    private VtnUserProfileV2UpdatePaymentDetails mVtnUserProfileV2UpdatePaymentDetails;

    private String mRecaptchaToken;
    private Stripe mStripe;
    private VtnPaymentBridgeStripe mVtnPaymentBridgeStripe;
    private VtnStripeParams mVtnStripeParams;

    public boolean canRenderAutoPopUp = false;

    private String mUploadImageFilePath;
    

    /**
     * Null-safe so late callbacks from Stripe, reCAPTCHA or the APIs can still call it once the
     * view holder is gone.
     */
    public void toggleLoaderVisibility(boolean aIsVisible) {
        if( mVH == null ) {
            return;
        }
        mVH.hld_loader.setVisibility(aIsVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Tokenises the card from the billing frame with the change-card publishable key. If the card
     * input gives no CardParams, nothing happens and the loader is never shown.
     */
    private void createStripeCardToken() {
        if( mVtnPaymentBridgeStripe == null ) {
            return;
        }
        if( mVtnPaymentBridgeStripe.isAvailable() == false ) {
            return;
        }
        if( getActivity() == null ) {
            return;
        }
        if( mContext == null ) {
            return;
        }
        if( mVH == null ) {
            return;
        }
        if( mVtnUserProfileWidget == null ) {
            return;
        }
        CardParams lCardData = mVH.mBillingModeUpdateFrameVH.vtn_stripe_cardInputWidget.getCardParams();
        if( lCardData != null ) {
            toggleLoaderVisibility(true);
            // A new Stripe client is built on every attempt, so the key always matches the current
            // widget data.
            mStripe = new Stripe(mContext, mVtnUserProfileWidget.getChangeCard().getStripe().getPublishableKey());
            mStripe.createCardToken(lCardData, new ApiResultCallback<Token>() {
                @Override
                public void onSuccess(Token result) {
                    // Only the token type is logged, never the token id.
                    String lR = "";
                    if (result != null) {
                        lR += " , " + result.getType();
                    }
                    VtnLog.trace("onSuccess: " + lR);
                    VtnStripeParams lStripeParams = new VtnStripeParams();
                    if (result != null) {
                        // stripe_token stays unset when Stripe returns no token. The params are
                        // still passed on.
                        lStripeParams.stripe_token = result.getId();
                    }
                    // Hidden only briefly: sendStripeCardToken shows the loader again straight
                    // away.
                    toggleLoaderVisibility(false);
                    sendStripeCardToken(lStripeParams);
                }

                @Override
                public void onError(Exception e) {
                    VtnLog.trace("onError: " + e.getMessage());
                    toggleLoaderVisibility(false);
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    // Only a failed tokenisation is reported to the tracking URL. A token that is
                    // created skips tracking.
                    triggerPaymentTrackingAPI();
                }
            });
        }
    }

    /**
     * Same as createStripeCardToken, but reads the payment frame's card input and the
     * change-payment-method key, and failures go to the matching tracking call.
     */
    private void createStripeCardTokenForUpdatePayment() {
        if( mVtnPaymentBridgeStripe == null ) {
            return;
        }
        if( mVtnPaymentBridgeStripe.isAvailable() == false ) {
            return;
        }
        if( getActivity() == null ) {
            return;
        }
        if( mContext == null ) {
            return;
        }
        if( mVH == null ) {
            return;
        }
        if( mVtnUserProfileWidget == null ) {
            return;
        }
        CardParams lCardData = mVH.mPaymentModeUpdateFrameVH.vtn_stripe_cardInputWidget.getCardParams();
        if( lCardData != null ) {
            toggleLoaderVisibility(true);
            mStripe = new Stripe(mContext, mVtnUserProfileWidget.getChangePaymentMethod().getStripe().getPublishableKey());
            mStripe.createCardToken(lCardData, new ApiResultCallback<Token>() {
                @Override
                public void onSuccess(Token result) {
                    String lR = "";
                    if (result != null) {
                        lR += " , " + result.getType();
                    }
                    VtnLog.trace("onSuccess: " + lR);
                    VtnStripeParams lStripeParams = new VtnStripeParams();
                    if (result != null) {
                        lStripeParams.stripe_token = result.getId();
                    }
                    toggleLoaderVisibility(false);
                    sendStripeCardToken(lStripeParams);
                }

                @Override
                public void onError(Exception e) {
                    VtnLog.trace("onError: " + e.getMessage());
                    toggleLoaderVisibility(false);
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    triggerPaymentTrackingAPIForUpdatePayment();
                }
            });
        }
    }

    /**
     * Reports a failed card tokenisation for the change-card config. Runs only when that config
     * has a Stripe form. While offline it retries every 4000 ms, and after a failed request it
     * retries after 4000 ms, until it gets a result or mContext is null.
     */
    private void triggerPaymentTrackingAPI() {
        if( getActivity() == null ) {
            return;
        }
        if( mContext == null ) {
            return;
        }
        if( mVtnUserProfileWidget == null ) {
            return;
        }
        if( mVtnUserProfileWidget.getChangeCard() == null ) {
            return;
        }
        if( mVtnUserProfileWidget.getChangeCard().getStripe() == null ) {
            return;
        }
        if( mVtnUserProfileWidget.getChangeCard().getStripe().hasStripeForm() == false ) {
            return;
        }
        if( mVtnUserProfileV2UpdatePaymentDetails == null ) {
            return;
        }
        toggleLoaderVisibility(true);
        if (VtnUtils.isNetworkAvailable(mContext) == false) {
            // Cancels every pending retry on the shared handler, not only this method's own, so
            // only one delayed retry is queued at a time.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    triggerPaymentTrackingAPI();
                }
            }, 4000);
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        new VtnApiPaymentTracking(getActivity()) {
            @Override
            protected void onResult(JSONObject aResult) {
                toggleLoaderVisibility(false);
                JSONObject aData = aResult.optJSONObject("response");
                VtnLog.trace("response: " + aData);
                if (aData == null) {
                    return;
                }
                VtnPageData lPageData = new VtnPageData(aData);
                // A successful tracking response changes nothing on screen. An error response
                // shows its message and blocks the payment view with the same message.
                if (lPageData.isErrorResponse()) {
                    Toast.makeText(mContext, lPageData.getMessage(), Toast.LENGTH_SHORT).show();
                    mVtnUserProfileV2UpdatePaymentDetails.toggleBlockPaymentViewVisibility(true, lPageData.getMessage());
                }
            }

            @Override
            protected void onError() {
                VtnUserProfileV2Fragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnUserProfileV2Fragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) {
                            return;
                        }
                        triggerPaymentTrackingAPI();
                    }
                }, 4000);
            }
        }.fetch(mVtnUserProfileWidget.getChangeCard().getStripe().getPaymentTrackingUrl());
    }

    /**
     * Same as triggerPaymentTrackingAPI, but reads the change-payment-method config.
     */
    private void triggerPaymentTrackingAPIForUpdatePayment() {
        if( getActivity() == null ) {
            return;
        }
        if( mContext == null ) {
            return;
        }
        if( mVtnUserProfileWidget == null ) {
            return;
        }
        if( mVtnUserProfileWidget.getChangePaymentMethod() == null ) {
            return;
        }
        if( mVtnUserProfileWidget.getChangePaymentMethod().getStripe() == null ) {
            return;
        }
        if( mVtnUserProfileWidget.getChangePaymentMethod().getStripe().hasStripeForm() == false ) {
            return;
        }
        if( mVtnUserProfileV2UpdatePaymentDetails == null ) {
            return;
        }
        toggleLoaderVisibility(true);
        if (VtnUtils.isNetworkAvailable(mContext) == false) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    triggerPaymentTrackingAPIForUpdatePayment();
                }
            }, 4000);
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        new VtnApiPaymentTracking(getActivity()) {
            @Override
            protected void onResult(JSONObject aResult) {
                toggleLoaderVisibility(false);
                JSONObject aData = aResult.optJSONObject("response");
                VtnLog.trace("response: " + aData);
                if (aData == null) {
                    return;
                }
                VtnPageData lPageData = new VtnPageData(aData);
                if (lPageData.isErrorResponse()) {
                    Toast.makeText(mContext, lPageData.getMessage(), Toast.LENGTH_SHORT).show();
                    mVtnUserProfileV2UpdatePaymentDetails.toggleBlockPaymentViewVisibility(true, lPageData.getMessage());
                }
            }

            @Override
            protected void onError() {
                VtnUserProfileV2Fragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnUserProfileV2Fragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) {
                            return;
                        }
                        triggerPaymentTrackingAPIForUpdatePayment();
                    }
                }, 4000);
            }
        }.fetch(mVtnUserProfileWidget.getChangePaymentMethod().getStripe().getPaymentTrackingUrl());
    }

    /**
     * The params are stored in a field because triggerChangeCard runs later, after reCAPTCHA or on
     * a retry, and reads the token from there. The change-card reCAPTCHA flag is checked first and
     * wins even when the token came from the payment frame. Only when neither flag is set does it
     * go straight to triggerChangeCard.
     */
    private void sendStripeCardToken(VtnStripeParams aStripeParams) {
        if (mVtnUserProfileWidget == null) {
            return;
        }
        if (aStripeParams == null) {
            return;
        }
        mVtnStripeParams = aStripeParams;
        toggleLoaderVisibility(true);
        if (mVtnUserProfileWidget.getChangeCard().getStripe().canEnableRecaptchaYN() == true) {
            createRecaptchaToken();
            return;
        }
        if (mVtnUserProfileWidget.getChangePaymentMethod().getStripe().canEnableRecaptchaYN() == true) {
            createRecaptchaTokenForUpdatePayment();
            return;
        }
        triggerChangeCard();
    }

    /**
     * Gets a reCAPTCHA token with the change-card public key, then submits the card change. If a
     * guard fails it returns without hiding the loader that sendStripeCardToken showed.
     */
    private void createRecaptchaToken() {
        if( getActivity() == null ) {
            return;
        }
        if( mVtnUserProfileWidget == null ) {
            return;
        }
        if (mVtnUserProfileWidget.getChangeCard().getStripe() == null) {
            return;
        }
        if (mVtnUserProfileWidget.getChangeCard().getStripe().canEnableRecaptchaYN() == false) {
            return;
        }
        if (mVtnUserProfileWidget.getChangeCard().getStripe().getRecaptcha() == null) {
            return;
        }
        if( VtnUtils.isEmptyStr(mVtnUserProfileWidget.getChangeCard().getStripe().getRecaptcha().getPublicKey())) {
            return;
        }
        new VtnGoogleRecaptchaUtils(getActivity()) {
            @Override
            public void Success(String aToken) {
                VtnLog.trace(VtnUserProfileV2Fragment.this.TAG, "Recaptcha Token Created!");
                VtnUserProfileV2Fragment.this.mRecaptchaToken = aToken;
                toggleLoaderVisibility(true);
                triggerChangeCard();
            }

            @Override
            public void Error() {
                VtnLog.trace(VtnUserProfileV2Fragment.this.TAG, "Recaptcha Token Error!");
                // Replaces the stored token so an earlier one is not sent again. The card change
                // is not submitted on this path.
                VtnUserProfileV2Fragment.this.mRecaptchaToken = "";
                toggleLoaderVisibility(false);
            }

            @Override
            public void hideLoaderView() {
                toggleLoaderVisibility(false);
            }
        }.getRecaptchaToken(mVtnUserProfileWidget.getChangeCard().getStripe().getRecaptcha().getPublicKey(), getActivity());
    }

    /**
     * Same as createRecaptchaToken, but uses the change-payment-method key and goes on to
     * triggerAddCard.
     */
    private void createRecaptchaTokenForUpdatePayment() {
        if( getActivity() == null ) {
            return;
        }
        if( mVtnUserProfileWidget == null ) {
            return;
        }
        if (mVtnUserProfileWidget.getChangePaymentMethod().getStripe() == null) {
            return;
        }
        if (mVtnUserProfileWidget.getChangePaymentMethod().getStripe().canEnableRecaptchaYN() == false) {
            return;
        }
        if (mVtnUserProfileWidget.getChangePaymentMethod().getStripe().getRecaptcha() == null) {
            return;
        }
        if( VtnUtils.isEmptyStr(mVtnUserProfileWidget.getChangePaymentMethod().getStripe().getRecaptcha().getPublicKey())) {
            return;
        }
        new VtnGoogleRecaptchaUtils(getActivity()) {
            @Override
            public void Success(String aToken) {
                VtnLog.trace(VtnUserProfileV2Fragment.this.TAG, "Recaptcha Token Created!");
                VtnUserProfileV2Fragment.this.mRecaptchaToken = aToken;
                toggleLoaderVisibility(true);
                triggerAddCard();
            }

            @Override
            public void Error() {
                VtnLog.trace(VtnUserProfileV2Fragment.this.TAG, "Recaptcha Token Error!");
                VtnUserProfileV2Fragment.this.mRecaptchaToken = "";
                toggleLoaderVisibility(false);
            }

            @Override
            public void hideLoaderView() {
                toggleLoaderVisibility(false);
            }
        }.getRecaptchaToken(mVtnUserProfileWidget.getChangePaymentMethod().getStripe().getRecaptcha().getPublicKey(), getActivity());
    }

    /**
     * Submits the token, billing form fields and reCAPTCHA token to the change-card action URL.
     * While offline it retries every 4000 ms. After a failed request it retries after 2000 ms. The
     * form is read again on each attempt, so edits made between retries are sent.
     */
    private void triggerChangeCard() {
        if (VtnUtils.isNetworkAvailable(mContext) == false) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    triggerChangeCard();
                }
            }, 4000);
            return;
        }
        String lName = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_name.getText().toString());
        String lEmail = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_email.getText().toString());
        String lAddressLine1 = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_address_line_1.getText().toString());
        String lAddressLine2 = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_address_line_2.getText().toString());
        String lCity = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_city.getText().toString());
        String lState = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_state.getText().toString());
        String lCountry = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_country.getText().toString());
        String lPostalCode = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_postal_code.getText().toString());
        HashMap<String, String> lStripeFormParams = new HashMap<String, String>();
        // Without a Stripe form the map stays empty, and only the token, email and reCAPTCHA token
        // are sent.
        if (mVtnUserProfileWidget.getChangeCard().getStripe().hasStripeForm() == true) {
            lStripeFormParams.put("customer_name", lName);
            lStripeFormParams.put("stripeEmail", lEmail);
            lStripeFormParams.put("address_line1", lAddressLine1);
            lStripeFormParams.put("address_line2", lAddressLine2);
            lStripeFormParams.put("city", lCity);
            lStripeFormParams.put("state", lState);
            lStripeFormParams.put("country", lCountry);
            lStripeFormParams.put("postal_code", lPostalCode);
        }
        mHandler.removeCallbacksAndMessages(null);
        new VtnApiChangeCard(mContext) {
            @Override
            protected void onResult(JSONObject aResult) {
                if (mContext == null) {
                    return;
                }
                JSONObject aData = aResult.optJSONObject("response");
                if (aData == null) {
                    return;
                }
                VtnPageData lPageData = new VtnPageData(aData);
                toggleLoaderVisibility(false);
                // The server message is shown whether or not the change succeeded.
                Toast.makeText(mContext,lPageData.getMessage(),Toast.LENGTH_SHORT).show();
                if (lPageData.isSuccessResponse() == true) {
                    mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.PROFILE_PAGE);
                    // Set before the profile data is fetched again, so the refreshed page can show
                    // its automatic pop-up.
                    canRenderAutoPopUp = true;
                    executeGetProfilePageDataAPI();
                }
            }

            @Override
            protected void onError() {
                VtnUserProfileV2Fragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnUserProfileV2Fragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        triggerChangeCard();
                    }
                }, 2000);
            }
        }.setStripeToken(mVtnStripeParams.stripe_token)
                .setStripeEmail(mVtnUserProfileWidget.getChangeCard().getStripe().getUserEmail())
                .setStripeFormParams(lStripeFormParams)
                .setRecaptchaToken(mRecaptchaToken)
                .fetch(mVtnUserProfileWidget.getChangeCard().getStripe().getActionURL().getDataURL());
    }


    /**
     * Uploads the image at mUploadImageFilePath to the profile image upload API. While offline it
     * retries every 4000 ms. After a failed request it retries after 2000 ms.
     */
    private void triggerUploadImage()  {
        if (VtnUtils.isEmptyStr(mUploadImageFilePath) == true) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (mVtnUserProfileWidget == null) {
            return;
        }
        if (mVtnUserProfileWidget.getProfileImageNode() == null) {
            return;
        }
        if (VtnUtils.isEmptyStr(mVtnUserProfileWidget.getProfileImageNode().getUploadApi()) == true) {
            return;
        }
        if (VtnUtils.isNetworkAvailable(mContext) == false) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if( mContext == null ) {
                        return;
                    }
                    triggerUploadImage();
                }
            },4000);
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        VtnApiUploadImageFile lUploadImageUrl = new VtnApiUploadImageFile(mContext) {
            @Override
            protected void onResult(JSONObject aResult) {
                if( VtnUserProfileV2Fragment.this.mContext == null ) {
                    return;
                }
                VtnLog.trace("result: "+aResult);
                JSONObject aData = aResult.optJSONObject("response");
                if (aData == null) {
                    return;
                }
                VtnPageData lPageData = new VtnPageData(aData);
                Toast.makeText(VtnUserProfileV2Fragment.this.mContext, lPageData.getMessage(), Toast.LENGTH_SHORT).show();
                // On success the loader is left as it is while the profile data is fetched again.
                // Only the failure branch hides it here.
                if (lPageData.isSuccessResponse() == true) {
                    // An empty string is passed on when the response data has no "image" key.
                    String lImage = lPageData.getData().optString("image","");
                    renderUserProfileImage(lImage);
                    // Clear the cached navbar so it is rebuilt with the new image
                    String key = "__NAVBAR_CACHE"+(new VtnUserProfile(VtnUserProfileV2Fragment.this.mContext)).getUserId();
                    VtnPreferences.putString(VtnUserProfileV2Fragment.this.mContext, key, "");
                    executeGetProfilePageDataAPI();
                } else {
                    toggleLoaderVisibility(false);
                }
            }

            @Override
            protected void onError() {
                VtnUserProfileV2Fragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnUserProfileV2Fragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        triggerUploadImage();
                    }
                }, 2000);
            }
        };
        lUploadImageUrl.setImageFile(mUploadImageFilePath);
        lUploadImageUrl.fetchAPI(mVtnUserProfileWidget.getProfileImageNode().getUploadApi());
    }
}
