/*
 * Drives an account page built from the first widget of type "UserProfile" that the host activity
 * supplies. The page is a list of profile sections plus form frames for editing the profile, the
 * language preference, the card, the payment method and subscription cancellation, and the view
 * manager shows one frame at a time. onCreateView inflates the layout, and setupVtnLayout binds
 * every frame's views into one holder, builds the form helpers around it, fills the list and wires
 * touch listeners. Card flows tokenize the card input with Stripe, may fetch a reCAPTCHA token,
 * post to the widget's action URL and then refetch the profile data, which replaces the widget and
 * rebuilds the list. Image pick and crop results come back through host listener interfaces, pass
 * a size and extension check, and are uploaded. Each retrying network step clears the one shared
 * Handler before it posts or fetches, so only the most recently scheduled retry stays pending.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.loader.content.CursorLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.stripe.android.Stripe;
import com.jalnelin.base.mobile.model.bridge.payment.gateway.stripe.VtnPaymentBridgeStripe;
import com.jalnelin.base.v2.api.filter.VtnApiVideoFilter;
import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.auth.user.VtnUserCreditCard;
import com.jalnelin.base.v2.model.node.popup.VtnNodePopup;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnBasePageData;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.page.util.VtnUtilPageData;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.preferences.VtnPreferences;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.payment.braintree.VtnApiReactiveSubscription;
import com.jalnelin.theme.app.venus.api.payment.stripe.VtnApiPaymentTracking;
import com.jalnelin.theme.app.venus.api.profile.VtnApiCancelSubscription;
import com.jalnelin.theme.app.venus.api.profile.VtnApiChangeCard;
import com.jalnelin.theme.app.venus.api.profile.VtnApiUpdateProfile;
import com.jalnelin.theme.app.venus.api.profile.VtnApiUploadImageFile;
import com.jalnelin.theme.app.venus.model.auth.authpage.googlerecaptcha.VtnGoogleRecaptchaUtils;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.profile.BaseUserProfileActivityImpl;
import com.jalnelin.theme.app.venus.model.profile.helper.VtnProfileOptionGroupHelper;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectBilling;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectLanguage;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectPurchases;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectSubscriptions;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectUserDetails;
import com.jalnelin.theme.app.venus.model.profile.v2.adapter.VtnUserProfileV2WidgetAdapter;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.VtnProfileCropPageCallback;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.VtnProfilePickPageCallback;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage.VtnProfileCropListener;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage.VtnProfileCropProvider;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage.VtnProfilePickListener;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage.VtnProfilePickProvider;
import com.jalnelin.theme.app.venus.model.profile.v2.footer.VtnUserProfileV2FooterTupleRender;
import com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh.VtnUserProfileV2CancelSubscriptionFrameVH;
import com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh.VtnUserProfileV2LanguageUpdateFrameVH;
import com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh.VtnUserProfileV2PageFrameVH;
import com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh.VtnUserProfileV2UpdateFrameVH;
import com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh.VtnUserProfileV2UpdatePaymentDetailsVH;
import com.jalnelin.theme.app.venus.model.profile.v2.fragment.vh.VtnUserProfileV2UpdatePaymentModeVH;
import com.jalnelin.theme.app.venus.model.profile.v2.object.VtnProfileObjectAccountDeletion;
import com.jalnelin.theme.app.venus.model.profile.v2.object.VtnProfileObjectGiftCard;
import com.jalnelin.theme.app.venus.model.profile.v2.object.VtnProfileV2ObjectLibrary;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.Token;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host is expected to implement the provider and callback interfaces checked in onAttach. Pick
 * and crop results reach profilePick_onActivityResult and profileCrop_onActivityResult only when
 * the host implements the matching provider and keeps this fragment registered as a listener.
 */
public class VtnUserProfileV2Fragment extends Fragment implements
        VtnProfilePickListener,
        VtnProfileCropListener {

    /**
     * Used as the log tag in the reCAPTCHA callbacks. getClass() returns the runtime class, so a
     * subclass logs under its own simple name.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Set in onAttach and nulled in onDetach. Most asynchronous callbacks and delayed runnables
     * check it first and stop when it is null, so work that finishes after detach does nothing.
     */
    protected Context mContext;
    private View mRootView;
    private VtnUserData mVtnUserData;
    /**
     * Replaced on each tokenization with a client built from the publishable key of the flow in
     * use: change card or change payment method.
     */
    private Stripe mStripe;
    /**
     * Created in setupVtnLayout before any listener is attached. isAvailable() decides whether the
     * card widgets are bound, whether the Stripe address forms render, and whether the primary
     * buttons do anything.
     */
    private VtnPaymentBridgeStripe mVtnPaymentBridgeStripe;
    /**
     * Both card flows share this field. It holds the token from the last successful tokenization
     * until triggerChangeCard or triggerAddCard reads it, including on their delayed retries.
     */
    private VtnStripeParams mVtnStripeParams;
    /**
     * Recreated on each setup pass. The adapter's cancel click fills subscription_id, the cancel
     * helper fills the reason fields, and onExecuteCancelSubscription reads all three when it
     * builds the request.
     */
    private VtnSubscriptionCancelParams mVtnSubscriptionCancelParams;
    /**
     * Null until a reCAPTCHA attempt finishes. Success stores the token and an error stores "".
     * Both card APIs send whatever value is current, so the token from an earlier attempt is sent
     * again when no new reCAPTCHA runs.
     */
    private String mRecaptchaToken;

    /**
     * The only Handler used for retries. Because each action clears all its callbacks before it
     * posts or fetches, starting one action cancels a retry another action had queued. The
     * no-argument constructor binds it to the looper of the thread that builds the fragment.
     */
    private Handler mHandler = new Handler();

    /**
     * Built in setupVtnLayout with this fragment passed in. togglePageFrame on it switches between
     * the profile list and the form frames, and the fragment calls it after each successful form
     * action to return to PROFILE_PAGE.
     */
    private VtnUserProfileV2ViewManager mVtnUserProfileV2ViewManager;
    /**
     * Rebuilt on every setup pass. Helpers built in an earlier pass keep the holder they were
     * given.
     *
     * Holds two separate form frames. mBillingModeUpdateFrameVH belongs to the change-card flow
     * and mPaymentModeUpdateFrameVH to the change-payment-method flow, so keep reads and writes on
     * the frame that matches the widget section in use.
     */
    private VtnUserProfileV2FragmentVH mVH;

    /**
     * The helpers are rebuilt on every setup pass with the current context, holder and widget.
     * Each later reassignment of mVtnUserProfileWidget leaves them holding the widget object they
     * were constructed with.
     */
    private VtnUserProfileV2LanguageUpdate mVtnUserProfileV2LanguageUpdate;
    private VtnUserProfileV2SubscriptionCancel mVtnUserProfileV2SubscriptionCancel;
    private VtnUserProfileV2SubscriptionCancelV2 mVtnUserProfileV2SubscriptionCancelV2;
    private VtnUserProfileV2UpdateForm mVtnUserProfileV2UpdateForm;
    private VtnUserProfileV2UpdatePaymentDetails mVtnUserProfileV2UpdatePaymentDetails;
    private VtnUserProfileV2UpdatePaymentMode mVtnUserProfileV2UpdatePaymentMode;

    /**
     * Each host interface field is set only when the attached context implements that interface,
     * and stays null otherwise. Code that uses one checks for null first, except where noted.
     */
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;
    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnNavUrlHandler mVtnNavUrlHandler;
    private VtnProfilePickProvider mVtnProfilePickProvider;
    private VtnProfilePickPageCallback mVtnProfilePickPageCallback;
    private VtnProfileCropProvider mVtnProfileCropProvider;
    private VtnProfileCropPageCallback mVtnProfileCropPageCallback;

    /**
     * First parsed from the host's widget list, then replaced each time a profile refetch returns
     * a "UserProfile" widget. Renders that read this field after a refetch use the new data, while
     * the helpers keep the old object.
     */
    private VtnUserProfileWidget mVtnUserProfileWidget;

    /**
     * Replaced by the language helper when a preference update is triggered.
     * onExecuteLanguagePreferenceUpdate turns each group's param key and value into a filter
     * parameter.
     */
    private HashMap<String, VtnProfileOptionGroupHelper> mFilterGroupMap = new HashMap<>();

    /**
     * Set true after a successful card change and consumed by handleOnProfilePageSuccessResponse,
     * which clears it only when the refetched widget carries an auto popup object. While it stays
     * true, each onResume refetches the profile page.
     */
    public boolean canRenderAutoPopUp = false;

    /**
     * Values typed at the last profile submit. renderUpdateProfilePage prefers a non-empty cached
     * value over the user data when it refills the form, so reopening the form shows what was
     * submitted. onExecuteUpdateProfileFormAction sets mUserName and mUserNickname.
     */
    private String mUserName = "";
    private String mFirstName = "";
    private String mLastName = "";
    private String mUserNickname = "";

    /**
     * Checked and cleared in onResume. When true, a delayed profile refetch is scheduled.
     */
    private boolean isUserDataRefreshRequired = false;

    /**
     * Only the pick and crop providers get a listener registration here. onDetach removes both, so
     * the host stops calling back into a detached fragment.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }
        if (context instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider) context;
        }
        if (context instanceof VtnAppPageMetaDataProvider) {
            mVtnAppPageMetaDataProvider = (VtnAppPageMetaDataProvider) context;
        }
        if(context instanceof VtnCardClickHandler) {
            mVtnCardClickHandler = (VtnCardClickHandler) context;
        }
        if(context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }
        if(context instanceof VtnProfilePickProvider) {
            mVtnProfilePickProvider = (VtnProfilePickProvider) context;
            mVtnProfilePickProvider.addVtnProfilePickListener(this);
        }
        if(context instanceof VtnProfileCropProvider) {
            mVtnProfileCropProvider = (VtnProfileCropProvider) context;
            mVtnProfileCropProvider.addVtnProfileCropListener(this);
        }
        if(context instanceof VtnProfilePickPageCallback) {
            mVtnProfilePickPageCallback = (VtnProfilePickPageCallback) context;
        }
        if(context instanceof VtnProfileCropPageCallback) {
            mVtnProfileCropPageCallback = (VtnProfileCropPageCallback) context;
        }
    }

    /* START_VTN_USER_PROFILE_IMAGE */
    private String mUploadImageFilePath;
    /**
     * When this path is non-empty after a pick, profilePick_onActivityResult turns it into a
     * FileProvider URI and launches the crop step on it.
     */
    private String mCopyOfUploadImageFilePath;
    /**
     * Set when the pick page is launched from the change-image button and cleared on pause.
     */
    private boolean isProfileImagePickRequested = false;
    /* END_VTN_USER_PROFILE_IMAGE */

    @Override
    public void onPause() {
        super.onPause();
        /* START_VTN_USER_PROFILE_IMAGE */
        if(isProfileImagePickRequested) {
            isProfileImagePickRequested = false;
        }
        /* END_VTN_USER_PROFILE_IMAGE */
    }

    @Override
    public void onDetach() {
        // Clearing mContext makes the pending retry runnables and API callbacks that check it
        // return early after detach.
        super.onDetach();

        mContext = null;

        if(mVtnProfilePickProvider!=null) {
            mVtnProfilePickProvider.removeVtnProfilePickListener(this);
        }

        if(mVtnProfileCropProvider!=null) {
            mVtnProfileCropProvider.removeVtnProfileCropListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending callback and message, so nothing posted earlier runs
        // against the destroyed view; the payment-details and subscription-cancel helpers drop
        // their own pending retries too.
        mHandler.removeCallbacksAndMessages(null);
        if(mVtnUserProfileV2UpdatePaymentDetails != null) {
            mVtnUserProfileV2UpdatePaymentDetails.removePendingRetry();
        }
        if(mVtnUserProfileV2SubscriptionCancelV2 != null) {
            mVtnUserProfileV2SubscriptionCancelV2.removePendingRetry();
        }
    }

    /**
     * Takes the first entry whose type is "UserProfile" and skips non-object entries. When no
     * entry matches, mVtnUserProfileWidget keeps its previous value, so a widget from an earlier
     * pass can survive.
     */
    private void getUserProfileWidget() {
        JSONArray widgets = mVtnWidgetProvider.getWidgets();
        if(widgets==null) {
            return;
        }
        for(int i=0; i < widgets.length(); i++) {
            JSONObject wgtObj = widgets.optJSONObject(i);
            if(wgtObj==null) {
                continue;
            }

            // A VtnWidget is built only to read the type. The matching JSON is parsed again as the
            // full profile widget.
            VtnWidget wgt = new VtnWidget(wgtObj);
            if("UserProfile".equals(wgt.getType())) {
                mVtnUserProfileWidget = new VtnUserProfileWidget(wgtObj);
                break;
            }
        }
    }

    /**
     * Created in setupVtnLayListAdapter with an empty list and filled later by
     * renderUserProfilePage through reloadWidgetItems.
     */
    private VtnUserProfileV2WidgetAdapter mAdapter;

    /**
     * Inflated without attaching to the container. Setup runs at once, so the returned view is
     * already bound, or hidden when no profile widget exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_user_profile_page_l2, container, false);
        setupVtnLayout();
        return mRootView;
    }


    /**
     * Each guard returns without touching the view, so a missing provider or missing page data
     * leaves the inflated layout as it is. Only a missing profile widget hides the root.
     */
    private void setupVtnLayout() {
        if(mRootView == null) {
            return;
        }

        if(mContext == null) {
            return;
        }

        if(mVtnWidgetProvider == null) {
            return;
        }

        // Clears retries queued by an earlier pass before rebuilding. This happens before the
        // page-data checks, so the retries are dropped even when setup stops there.
        mHandler.removeCallbacksAndMessages(null);
        if(mVtnPageDataProvider == null) {
            return;
        }

        if(mVtnPageDataProvider.getPageData() == null) {
            return;
        }

        // Without a profile widget there is nothing to render, so the whole page is hidden rather
        // than shown empty.
        getUserProfileWidget();
        if(mVtnUserProfileWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        // A new holder and new cancel parameters are created for each pass, so no state from a
        // previous view is reused.
        mVH = new VtnUserProfileV2FragmentVH();
        mVtnSubscriptionCancelParams = new VtnSubscriptionCancelParams();

        mRootView.setVisibility(View.VISIBLE);
        mVH.hld_loader = mRootView.findViewById(R.id.hld_loader);
        mVH.mPageVH.hld_page_background = mRootView.findViewById(R.id.hld_page_background);
        mVH.mPageVH.mask_page_background = mRootView.findViewById(R.id.mask_page_background);
        mVH.mPageVH.hld_page_content = mRootView.findViewById(R.id.hld_page_content);
        mVH.mPageVH.hld_overlay_profile_image = mRootView.findViewById(R.id.hld_overlay_profile_image);
        mVH.mPageVH.overlay_profile_image = mRootView.findViewById(R.id.overlay_profile_image);

        // Each frame root is looked up from the page root once. The views inside each frame are
        // then looked up from that frame's own root, because the frames reuse the same ids, such
        // as hld_btn_back and action_button. A lookup from the page root would return the first
        // frame's view.
        mVH.mProfileContentVH.root = mRootView.findViewById(R.id.frame_profile_page);
        mVH.mProfileUpdateFrameVH.root = mRootView.findViewById(R.id.frame_form_profile_update);
        mVH.mLanguageUpdateFrameVH.root = mRootView.findViewById(R.id.frame_form_language_update);
        mVH.mBillingModeUpdateFrameVH.root = mRootView.findViewById(R.id.frame_form_update_payment_details);
        mVH.mPaymentModeUpdateFrameVH.root = mRootView.findViewById(R.id.frame_form_update_payment_mode);
        mVH.mCancelSubscriptionFrameVH.root = mRootView.findViewById(R.id.frame_form_cancel_subscription);

        // The profile list frame has only a header and the list view. Everything else on the page
        // is rendered by the adapter.
        VtnUserProfileV2PageFrameVH profileContentVH = mVH.mProfileContentVH;
        profileContentVH.mHeaderVH.hld_btn_back = profileContentVH.root.findViewById(R.id.hld_btn_back);
        profileContentVH.mHeaderVH.hld_label_header_text = profileContentVH.root.findViewById(R.id.hld_label_header_text);
        profileContentVH.mHeaderVH.label_header_text = profileContentVH.root.findViewById(R.id.label_header_text);
        profileContentVH.listview = profileContentVH.root.findViewById(R.id.listview);

        /// UPDATE PROFILE -- USERNAME + PROFILE IMAGE
        VtnUserProfileV2UpdateFrameVH profileUpdateFrameVH = mVH.mProfileUpdateFrameVH;
        profileUpdateFrameVH.mHeaderVH.hld_btn_back =
            profileUpdateFrameVH.root.findViewById(R.id.hld_btn_back);
        profileUpdateFrameVH.mHeaderVH.hld_label_header_text =
            profileUpdateFrameVH.root.findViewById(R.id.hld_label_header_text);
        profileUpdateFrameVH.mHeaderVH.label_header_text =
            profileUpdateFrameVH.root.findViewById(R.id.label_header_text);
        profileUpdateFrameVH.form_loader =
            profileUpdateFrameVH.root.findViewById(R.id.form_loader);

        profileUpdateFrameVH.hld_form_alert_message =
            profileUpdateFrameVH.root.findViewById(R.id.hld_form_alert_message);
        profileUpdateFrameVH.form_alert_message =
            profileUpdateFrameVH.root.findViewById(R.id.form_alert_message);
        profileUpdateFrameVH.hld_action_change_profile_img =
            profileUpdateFrameVH.root.findViewById(R.id.hld_action_change_profile_img);
        profileUpdateFrameVH.label_change_profile_img =
            profileUpdateFrameVH.root.findViewById(R.id.label_change_profile_img);
        profileUpdateFrameVH.hld_section_title =
            profileUpdateFrameVH.root.findViewById(R.id.hld_section_title);
        profileUpdateFrameVH.label_section_title =
            profileUpdateFrameVH.root.findViewById(R.id.label_section_title);

        profileUpdateFrameVH.hld_input_username =
            profileUpdateFrameVH.root.findViewById(R.id.hld_input_username);
        profileUpdateFrameVH.input_username =
            profileUpdateFrameVH.root.findViewById(R.id.input_username);
        profileUpdateFrameVH.label_username =
            profileUpdateFrameVH.root.findViewById(R.id.label_username);
        profileUpdateFrameVH.help_text_username =
            profileUpdateFrameVH.root.findViewById(R.id.help_text_username);

        profileUpdateFrameVH.hld_input_last_name =
            profileUpdateFrameVH.root.findViewById(R.id.hld_input_last_name );
        profileUpdateFrameVH.input_last_name =
            profileUpdateFrameVH.root.findViewById(R.id.input_last_name );
        profileUpdateFrameVH.label_last_name =
            profileUpdateFrameVH.root.findViewById(R.id.label_last_name );
        profileUpdateFrameVH.help_text_last_name =
            profileUpdateFrameVH.root.findViewById(R.id.help_text_last_name );

        profileUpdateFrameVH.hld_input_nickname =
            profileUpdateFrameVH.root.findViewById(R.id.hld_input_nickname  );
        profileUpdateFrameVH.input_nickname =
            profileUpdateFrameVH.root.findViewById(R.id.input_nickname  );
        profileUpdateFrameVH.label_nickname =
            profileUpdateFrameVH.root.findViewById(R.id.label_nickname  );
        profileUpdateFrameVH.help_text_nickname =
            profileUpdateFrameVH.root.findViewById(R.id.help_text_nickname  );

        profileUpdateFrameVH.hld_input_new_password =
            profileUpdateFrameVH.root.findViewById(R.id.hld_input_new_password);
        profileUpdateFrameVH.input_new_password =
            profileUpdateFrameVH.root.findViewById(R.id.input_new_password);
        profileUpdateFrameVH.help_text_new_password =
            profileUpdateFrameVH.root.findViewById(R.id.help_text_new_password);
        profileUpdateFrameVH.label_new_password =
            profileUpdateFrameVH.root.findViewById(R.id.label_new_password);

        profileUpdateFrameVH.hld_input_old_password =
            profileUpdateFrameVH.root.findViewById(R.id.hld_input_old_password);
        profileUpdateFrameVH.input_old_password =
            profileUpdateFrameVH.root.findViewById(R.id.input_old_password);
        profileUpdateFrameVH.label_old_password =
            profileUpdateFrameVH.root.findViewById(R.id.label_old_password);
        profileUpdateFrameVH.help_text_old_password =
            profileUpdateFrameVH.root.findViewById(R.id.help_text_old_password);

        profileUpdateFrameVH.hld_input_confirm_password =
            profileUpdateFrameVH.root.findViewById(R.id.hld_input_confirm_password);
        profileUpdateFrameVH.input_confirm_password =
            profileUpdateFrameVH.root.findViewById(R.id.input_confirm_password);
        profileUpdateFrameVH.label_confirm_password =
            profileUpdateFrameVH.root.findViewById(R.id.label_confirm_password);
        profileUpdateFrameVH.help_text_confirm_password =
            profileUpdateFrameVH.root.findViewById(R.id.help_text_confirm_password);

        profileUpdateFrameVH.hld_action_button =
            profileUpdateFrameVH.root.findViewById(R.id.hld_action_button);
        profileUpdateFrameVH.action_button =
            profileUpdateFrameVH.root.findViewById(R.id.action_button);

        profileUpdateFrameVH.hld_profile_image_fallback =
            profileUpdateFrameVH.root.findViewById(R.id.hld_profile_image_fallback);
        profileUpdateFrameVH.hld_profile_image =
            profileUpdateFrameVH.root.findViewById(R.id.hld_profile_image);
        profileUpdateFrameVH.profile_image =
            profileUpdateFrameVH.root.findViewById(R.id.profile_image);
        profileUpdateFrameVH.hld_overlay_profile_image =
            profileUpdateFrameVH.root.findViewById(R.id.hld_overlay_profile_image);
        profileUpdateFrameVH.overlay_profile_image =
            profileUpdateFrameVH.root.findViewById(R.id.overlay_profile_image);

        /// LANGUAGE UPDATE
        VtnUserProfileV2LanguageUpdateFrameVH languageUpdateFrameVH = mVH.mLanguageUpdateFrameVH;
        languageUpdateFrameVH.mHeaderVH.hld_btn_back =
            languageUpdateFrameVH.root.findViewById(R.id.hld_btn_back);
        languageUpdateFrameVH.mHeaderVH.hld_label_header_text =
            languageUpdateFrameVH.root.findViewById(R.id.hld_label_header_text);
        languageUpdateFrameVH.mHeaderVH.label_header_text =
            languageUpdateFrameVH.root.findViewById(R.id.label_header_text);
        languageUpdateFrameVH.hld_form_item_list_language =
            languageUpdateFrameVH.root.findViewById(R.id.hld_form_item_list_language);
        languageUpdateFrameVH.vtn_options_grid_layout =
            languageUpdateFrameVH.root.findViewById(R.id.vtn_options_grid_layout);
        languageUpdateFrameVH.hld_action_button =
            languageUpdateFrameVH.root.findViewById(R.id.hld_action_button);
        languageUpdateFrameVH.action_button =
            languageUpdateFrameVH.root.findViewById(R.id.action_button);
        languageUpdateFrameVH.form_loader =
            languageUpdateFrameVH.root.findViewById(R.id.form_loader);

        /// UPDATE BILLING MODE
        VtnUserProfileV2UpdatePaymentDetailsVH billingModeUpdateFrameVH = mVH.mBillingModeUpdateFrameVH;
        billingModeUpdateFrameVH.mHeaderVH.hld_btn_back =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_btn_back);
        billingModeUpdateFrameVH.mHeaderVH.hld_label_header_text =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_label_header_text);
        billingModeUpdateFrameVH.mHeaderVH.label_header_text =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_header_text);

        billingModeUpdateFrameVH.label_section_title =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_section_title);

        billingModeUpdateFrameVH.hld_active_card =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_active_card);
        billingModeUpdateFrameVH.vtn_grid_layout =
            billingModeUpdateFrameVH.root.findViewById(R.id.vtn_grid_layout);

        billingModeUpdateFrameVH.label_payment_mode =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_payment_mode);
        billingModeUpdateFrameVH.hld_payment_mode =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_payment_mode);

        billingModeUpdateFrameVH.hld_vtn_grid_layout =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_vtn_grid_layout);
        billingModeUpdateFrameVH.hld_card_form =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_card_form);

        billingModeUpdateFrameVH.hld_btn_action_primary =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_btn_action_primary);
        billingModeUpdateFrameVH.btn_action_primary =
            billingModeUpdateFrameVH.root.findViewById(R.id.btn_action_primary);

        billingModeUpdateFrameVH.hld_terms_agree =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_terms_agree);
        billingModeUpdateFrameVH.label_terms_agree =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_terms_agree);

        /// UPDATE PAYMENT MODE
        VtnUserProfileV2UpdatePaymentModeVH paymentModeUpdateFrameVH = mVH.mPaymentModeUpdateFrameVH;
        paymentModeUpdateFrameVH.mHeaderVH.hld_btn_back =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_btn_back);
        paymentModeUpdateFrameVH.mHeaderVH.hld_label_header_text =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_label_header_text);
        paymentModeUpdateFrameVH.mHeaderVH.label_header_text =
            paymentModeUpdateFrameVH.root.findViewById(R.id.label_header_text);

        paymentModeUpdateFrameVH.label_section_title =
            paymentModeUpdateFrameVH.root.findViewById(R.id.label_section_title);
        paymentModeUpdateFrameVH.hld_action_update_payment_method =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_action_update_payment_method);
        paymentModeUpdateFrameVH.action_update_payment_method =
            paymentModeUpdateFrameVH.root.findViewById(R.id.action_update_payment_method);

        paymentModeUpdateFrameVH.hld_card_form =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_card_form);

        paymentModeUpdateFrameVH.hld_btn_action_primary =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_btn_action_primary);
        paymentModeUpdateFrameVH.btn_action_primary =
            paymentModeUpdateFrameVH.root.findViewById(R.id.btn_action_primary);

        paymentModeUpdateFrameVH.hld_terms_agree =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_terms_agree);
        paymentModeUpdateFrameVH.label_terms_agree =
            paymentModeUpdateFrameVH.root.findViewById(R.id.label_terms_agree);

        paymentModeUpdateFrameVH.hld_input_name =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_input_name);
        paymentModeUpdateFrameVH.label_name =
            paymentModeUpdateFrameVH.root.findViewById(R.id.label_name);
        paymentModeUpdateFrameVH.input_name =
            paymentModeUpdateFrameVH.root.findViewById(R.id.input_name);

        paymentModeUpdateFrameVH.hld_input_email =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_input_email);
        paymentModeUpdateFrameVH.label_email =
            paymentModeUpdateFrameVH.root.findViewById(R.id.label_email);
        paymentModeUpdateFrameVH.input_email =
            paymentModeUpdateFrameVH.root.findViewById(R.id.input_email);

        paymentModeUpdateFrameVH.hld_input_address_line_1 =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_input_address_line_1);
        paymentModeUpdateFrameVH.label_address_line_1 =
            paymentModeUpdateFrameVH.root.findViewById(R.id.label_address_line_1);
        paymentModeUpdateFrameVH.input_address_line_1 =
            paymentModeUpdateFrameVH.root.findViewById(R.id.input_address_line_1);

        paymentModeUpdateFrameVH.hld_input_address_line_2 =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_input_address_line_2);
        paymentModeUpdateFrameVH.label_address_line_2 =
            paymentModeUpdateFrameVH.root.findViewById(R.id.label_address_line_2);
        paymentModeUpdateFrameVH.input_address_line_2 =
            paymentModeUpdateFrameVH.root.findViewById(R.id.input_address_line_2);

        paymentModeUpdateFrameVH.hld_input_city =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_input_city);
        paymentModeUpdateFrameVH.label_city =
            paymentModeUpdateFrameVH.root.findViewById(R.id.label_city);
        paymentModeUpdateFrameVH.input_city =
            paymentModeUpdateFrameVH.root.findViewById(R.id.input_city);

        paymentModeUpdateFrameVH.hld_input_state =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_input_state);
        paymentModeUpdateFrameVH.label_state =
            paymentModeUpdateFrameVH.root.findViewById(R.id.label_state);
        paymentModeUpdateFrameVH.input_state =
            paymentModeUpdateFrameVH.root.findViewById(R.id.input_state);

        paymentModeUpdateFrameVH.hld_input_country =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_input_country);
        paymentModeUpdateFrameVH.label_country =
            paymentModeUpdateFrameVH.root.findViewById(R.id.label_country);
        paymentModeUpdateFrameVH.input_country =
            paymentModeUpdateFrameVH.root.findViewById(R.id.input_country);

        paymentModeUpdateFrameVH.hld_input_postal_code =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_input_postal_code);
        paymentModeUpdateFrameVH.label_postal_code =
            paymentModeUpdateFrameVH.root.findViewById(R.id.label_postal_code);
        paymentModeUpdateFrameVH.input_postal_code =
            paymentModeUpdateFrameVH.root.findViewById(R.id.input_postal_code);

        paymentModeUpdateFrameVH.hld_strip_input_form =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_strip_input_form);
        paymentModeUpdateFrameVH.hld_strip_form =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_stripe_form);

        paymentModeUpdateFrameVH.hld_block_payment_message =
            paymentModeUpdateFrameVH.root.findViewById(R.id.hld_block_payment_message);
        paymentModeUpdateFrameVH.label_block_payment_message =
            paymentModeUpdateFrameVH.root.findViewById(R.id.label_block_payment_message);

        /// CANCEL SUBSCRIPTION
        VtnUserProfileV2CancelSubscriptionFrameVH cancelSubscriptionFrameVH = mVH.mCancelSubscriptionFrameVH;
        cancelSubscriptionFrameVH.mHeaderVH.hld_btn_back =
            cancelSubscriptionFrameVH.root.findViewById(R.id.hld_btn_back);
        cancelSubscriptionFrameVH.mHeaderVH.hld_label_header_text =
            cancelSubscriptionFrameVH.root.findViewById(R.id.hld_label_header_text);
        cancelSubscriptionFrameVH.mHeaderVH.label_header_text =
            cancelSubscriptionFrameVH.root.findViewById(R.id.label_header_text);

        cancelSubscriptionFrameVH.hld_section_title =
            cancelSubscriptionFrameVH.root.findViewById(R.id.hld_section_title);
        cancelSubscriptionFrameVH.label_section_title =
            cancelSubscriptionFrameVH.root.findViewById(R.id.label_section_title);

        cancelSubscriptionFrameVH.input_cancel_reason =
            cancelSubscriptionFrameVH.root.findViewById(R.id.input_cancel_reason);
        cancelSubscriptionFrameVH.hld_cancel_reason =
            cancelSubscriptionFrameVH.root.findViewById(R.id.hld_cancel_reason);
        cancelSubscriptionFrameVH.cancel_reason_radio_group =
            cancelSubscriptionFrameVH.root.findViewById(R.id.cancel_reason_radio_group);

        cancelSubscriptionFrameVH.hld_action_button =
            cancelSubscriptionFrameVH.root.findViewById(R.id.hld_action_button);
        cancelSubscriptionFrameVH.action_button =
            cancelSubscriptionFrameVH.root.findViewById(R.id.action_button);
        cancelSubscriptionFrameVH.hld_form_alert_message =
            cancelSubscriptionFrameVH.root.findViewById(R.id.hld_form_alert_message);
        cancelSubscriptionFrameVH.form_alert_message =
            cancelSubscriptionFrameVH.root.findViewById(R.id.form_alert_message);
        cancelSubscriptionFrameVH.form_loader =
            cancelSubscriptionFrameVH.root.findViewById(R.id.form_loader);

        billingModeUpdateFrameVH.hld_input_name =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_input_name);
        billingModeUpdateFrameVH.label_name =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_name);
        billingModeUpdateFrameVH.input_name =
            billingModeUpdateFrameVH.root.findViewById(R.id.input_name);

        billingModeUpdateFrameVH.hld_input_email =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_input_email);
        billingModeUpdateFrameVH.label_email =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_email);
        billingModeUpdateFrameVH.input_email =
            billingModeUpdateFrameVH.root.findViewById(R.id.input_email);

        billingModeUpdateFrameVH.hld_input_address_line_1 =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_input_address_line_1);
        billingModeUpdateFrameVH.label_address_line_1 =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_address_line_1);
        billingModeUpdateFrameVH.input_address_line_1 =
            billingModeUpdateFrameVH.root.findViewById(R.id.input_address_line_1);

        billingModeUpdateFrameVH.hld_input_address_line_2 =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_input_address_line_2);
        billingModeUpdateFrameVH.label_address_line_2 =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_address_line_2);
        billingModeUpdateFrameVH.input_address_line_2 =
            billingModeUpdateFrameVH.root.findViewById(R.id.input_address_line_2);

        billingModeUpdateFrameVH.hld_input_city =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_input_city);
        billingModeUpdateFrameVH.label_city =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_city);
        billingModeUpdateFrameVH.input_city =
            billingModeUpdateFrameVH.root.findViewById(R.id.input_city);

        billingModeUpdateFrameVH.hld_input_state =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_input_state);
        billingModeUpdateFrameVH.label_state =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_state);
        billingModeUpdateFrameVH.input_state =
            billingModeUpdateFrameVH.root.findViewById(R.id.input_state);

        billingModeUpdateFrameVH.hld_input_country =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_input_country);
        billingModeUpdateFrameVH.label_country =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_country);
        billingModeUpdateFrameVH.input_country =
            billingModeUpdateFrameVH.root.findViewById(R.id.input_country);

        billingModeUpdateFrameVH.hld_input_postal_code =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_input_postal_code);
        billingModeUpdateFrameVH.label_postal_code =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_postal_code);
        billingModeUpdateFrameVH.input_postal_code =
            billingModeUpdateFrameVH.root.findViewById(R.id.input_postal_code);

        billingModeUpdateFrameVH.hld_strip_input_form =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_strip_input_form);
        billingModeUpdateFrameVH.hld_strip_form =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_stripe_form);

        billingModeUpdateFrameVH.hld_block_payment_message =
            billingModeUpdateFrameVH.root.findViewById(R.id.hld_block_payment_message);
        billingModeUpdateFrameVH.label_block_payment_message =
            billingModeUpdateFrameVH.root.findViewById(R.id.label_block_payment_message);



        // The card input widgets are bound only when the Stripe bridge reports itself available.
        // Otherwise vtn_stripe_cardInputWidget stays null in both payment frames, and the Stripe
        // form rendering and tokenization below are skipped.
        try {
            mVtnPaymentBridgeStripe = new VtnPaymentBridgeStripe(mContext);
            if (mVtnPaymentBridgeStripe.isAvailable()) {
                billingModeUpdateFrameVH.vtn_stripe_cardInputWidget =
                        billingModeUpdateFrameVH.root.findViewById(R.id.vtn_stripe_cardInputWidget);
                // The postal code field on each card widget follows the zip-code flag of its own
                // flow: change card for the billing frame, change payment method for the
                // payment-mode frame.
                billingModeUpdateFrameVH.vtn_stripe_cardInputWidget.setPostalCodeEnabled(
                    (mVtnUserProfileWidget
                        .getChangeCard()
                        .getStripe()
                        .isZipCodeEnable()));
                paymentModeUpdateFrameVH.vtn_stripe_cardInputWidget =
                        paymentModeUpdateFrameVH.root.findViewById(R.id.vtn_stripe_cardInputWidget);
                paymentModeUpdateFrameVH.vtn_stripe_cardInputWidget.setPostalCodeEnabled(
                    (mVtnUserProfileWidget
                        .getChangePaymentMethod()
                        .getStripe()
                        .isZipCodeEnable()));
                // Advanced fraud signals are a global setting in the Stripe SDK, so enabling it
                // here affects every later Stripe call in the process.
                Stripe.setAdvancedFraudSignalsEnabled(true);
            }
        }
        catch (NoClassDefFoundError e) {
            // Stripe SDK is not on the classpath
        }

        // The anonymous subclasses send the helpers' hooks back into fragment methods. The helper
        // validates and triggers the form, and the fragment makes the network call and applies the
        // returned user data.
        mVtnUserProfileV2UpdateForm =
            new VtnUserProfileV2UpdateForm(mContext, mVH, mVtnUserProfileWidget) {
                @Override
                public void executeUpdateProfileFormAction() {
                    VtnUserProfileV2Fragment.this.onExecuteUpdateProfileFormAction();
                }

                @Override
                protected void processUpdateProfileFormResponse(VtnPageData pageData) {
                    VtnUserProfileV2Fragment.this.onProcessUpdateProfileFormResponse(pageData);
                }
            };

        // The helper passes its option groups up here. A null map stops the update before any
        // request is built.
        mVtnUserProfileV2LanguageUpdate =
            new VtnUserProfileV2LanguageUpdate(mContext, mVH, mVtnUserProfileWidget) {
                @Override
                public void executeLanguagePreferenceUpdate(
                        HashMap<String, VtnProfileOptionGroupHelper> filterGroupMap) {
                    VtnUserProfileV2Fragment.this.mFilterGroupMap = filterGroupMap;
                    if(VtnUserProfileV2Fragment.this.mFilterGroupMap == null) {
                        return;
                    }
                    VtnUserProfileV2Fragment.this.onExecuteLanguagePreferenceUpdate();
                }

                @Override
                protected void processOnLanguagePreferenceUpdate(VtnPageData pageData) {
                    VtnUserProfileV2Fragment.this.onProcessUpdateProfileFormResponse(pageData);
                }
            };

        // These two helpers are used without overrides. The fragment calls them directly to render
        // their forms and show the blocked-payment message.
        mVtnUserProfileV2UpdatePaymentDetails =
            new VtnUserProfileV2UpdatePaymentDetails(mContext, mVH, mVtnUserProfileWidget) {
            };

        mVtnUserProfileV2UpdatePaymentMode =
            new VtnUserProfileV2UpdatePaymentMode(mContext, mVH, mVtnUserProfileWidget) {
            };

        // The cancel helper supplies the chosen reason and free text, which are stored next to the
        // subscription id set earlier by the adapter's cancel click. When the helper has processed
        // the response, the page returns to the profile list and refetches.
        mVtnUserProfileV2SubscriptionCancel =
            new VtnUserProfileV2SubscriptionCancel(mContext, mVH, mVtnUserProfileWidget) {
                @Override
                public void executeCancelSubscription(String reason_id, String other_reason) {
                    VtnUserProfileV2Fragment.this.mVtnSubscriptionCancelParams.reason_id = reason_id;
                    VtnUserProfileV2Fragment.this.mVtnSubscriptionCancelParams.other_reasons = other_reason;
                    VtnUserProfileV2Fragment.this.onExecuteCancelSubscription();
                }

                @Override
                protected void processOnCancelSubscription(
                        VtnPageData pageData) {
                    VtnUserProfileV2Fragment.this.mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.PROFILE_PAGE);
                    VtnUserProfileV2Fragment.this.executeGetProfilePageDataAPI();
                }
            };

        // The view manager must exist before the V2 cancel helper below, because that helper is
        // constructed with it.
        mVtnUserProfileV2ViewManager =
            new VtnUserProfileV2ViewManager(mContext,
                        mVH,
                        mVtnUserProfileWidget,
                        this
                );
        mVtnUserProfileV2ViewManager.updateLabels();

        // Both outcomes, claiming the discount and cancelling, return to the profile list and
        // refetch, so the list reflects the new subscription state.
        mVtnUserProfileV2SubscriptionCancelV2 =
            new VtnUserProfileV2SubscriptionCancelV2(mContext,
                        mVH,
                        mVtnUserProfileWidget,
                        mVtnUserProfileV2ViewManager) {
                        @Override
                        protected void onVtnClaimDiscount() {
                            if(VtnUserProfileV2Fragment.this.mVtnUserProfileV2ViewManager == null) {
                                return;
                            }
                            VtnUserProfileV2Fragment.this.mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.PROFILE_PAGE);
                            VtnUserProfileV2Fragment.this.executeGetProfilePageDataAPI();
                        }

                        @Override
                        protected void onVtnCancelSubscription() {
                            if(VtnUserProfileV2Fragment.this.mVtnUserProfileV2ViewManager == null) {
                                return;
                            }
                            VtnUserProfileV2Fragment.this.mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.PROFILE_PAGE);
                            VtnUserProfileV2Fragment.this.executeGetProfilePageDataAPI();
                        }
                    };

        // The order matters. renderUserProfilePage returns early when mAdapter is null, the footer
        // needs the list view that now has an adapter, and the listeners use helpers that must
        // already exist.
        setupVtnListAdapter();

        renderUserProfilePage();
        renderUserProfileFooterTuple();
        renderStripeForm();
        renderAddCardStripeForm();

        setupVtnListeners();

    }

    /**
     * Each call adds another footer view. setupVtnLayout calls it once per freshly inflated
     * layout, so each list gets one footer.
     */
    private void renderUserProfileFooterTuple() {
        if(mRootView == null) {
            return;
        }
        if(mContext == null) {
            return;
        }
        if(mVH == null) {
            return;
        }
        if(mVH.mProfileContentVH.listview == null) {
            return;
        }
        if(mVtnUserProfileWidget == null) {
            return;
        }
        // The footer renderer builds its view against the list view as parent and fills it from
        // the same profile widget as the list rows.
        VtnUserProfileV2FooterTupleRender mVtnUserProfileV2FooterTupleRender = new VtnUserProfileV2FooterTupleRender(mContext);
        View footerView = mVtnUserProfileV2FooterTupleRender.getCardView(mVH.mProfileContentVH.listview);
        mVtnUserProfileV2FooterTupleRender.renderCardView(footerView, mVtnUserProfileWidget);
        mVH.mProfileContentVH.listview.addFooterView(footerView);
    }

    /**
     * Each touch lambda reads the holder and helper fields at the time of the touch, not at the
     * time it was attached.
     */
    private void setupVtnListeners() {
        if(mRootView == null) {
            return;
        }
        if(mContext == null) {
            return;
        }
        if(mVH == null) {
            return;
        }
        // Clicks are swallowed by a dummy listener; actions run on touch-up.
        mVH.mProfileContentVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Back on the main profile frame closes the hosting activity instead of switching frames.
        mVH.mProfileContentVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener((v, event) -> {
            if(getActivity() != null) {
                getActivity().finish();
            }
            return true;
        }));
        mVH.mProfileUpdateFrameVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // The three password fields are cleared on back, so a half-typed password is not shown the
        // next time the update form opens.
        mVH.mProfileUpdateFrameVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener((v, event) -> {
            if(mVtnUserProfileV2ViewManager != null) {
                mVH.mProfileUpdateFrameVH.input_new_password.getText().clear();
                mVH.mProfileUpdateFrameVH.input_confirm_password.getText().clear();
                mVH.mProfileUpdateFrameVH.input_old_password.getText().clear();
                mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.PROFILE_PAGE);
            }
            return true;
        }));
        mVH.mProfileUpdateFrameVH.hld_action_change_profile_img.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // The flag is set only when the host offers a pick callback, so without one the button
        // does nothing.
        mVH.mProfileUpdateFrameVH.hld_action_change_profile_img.setOnTouchListener(VtnUtils.getTouchUpListener((v, event) -> {
            if(mVtnProfilePickPageCallback != null) {
                isProfileImagePickRequested = true;
                mVtnProfilePickPageCallback.startVtnProfilePickActivityForResultFromFragment();
            }
            return true;
        }));
        mVH.mProfileUpdateFrameVH.action_button.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // The profile update request is sent only after the form helper's own validation passes.
        // The helper then calls back into onExecuteUpdateProfileFormAction.
        mVH.mProfileUpdateFrameVH.action_button.setOnTouchListener(VtnUtils.getTouchUpListener((v, event) -> {
            if(mVtnUserProfileV2UpdateForm.isValidFormFields()) {
                mVtnUserProfileV2UpdateForm.triggerAccountFormAction();
            }
            return false;
        }));
        mVH.mLanguageUpdateFrameVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mLanguageUpdateFrameVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener((v, event) -> {
            if(mVtnUserProfileV2ViewManager != null) {
                mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.PROFILE_PAGE);
            }
            return true;
        }));
        mVH.mLanguageUpdateFrameVH.action_button.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mLanguageUpdateFrameVH.action_button.setOnTouchListener(VtnUtils.getTouchUpListener((v, event) -> {
            mVtnUserProfileV2LanguageUpdate.triggerLanguagePreferenceUpdate();
            return false;
        }));
        mVH.mBillingModeUpdateFrameVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mBillingModeUpdateFrameVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener((v, event) -> {
            if(mVtnUserProfileV2ViewManager != null) {
                mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.PROFILE_PAGE);
            }
            return true;
        }));
        // Tapping the payment-mode holder asks the payment-details helper to render the
        // change-card form inside the billing frame.
        mVH.mBillingModeUpdateFrameVH.hld_payment_mode.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mBillingModeUpdateFrameVH.hld_payment_mode.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mVtnUserProfileV2UpdatePaymentDetails != null) {
                    mVtnUserProfileV2UpdatePaymentDetails.renderChangeCardForm();
                }
                return false;
            }
        }));
        mVH.mBillingModeUpdateFrameVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Without a Stripe address form the card is tokenized at once. With one, the address
        // fields must pass isValidStripeFormFields first. When the Stripe bridge is unavailable,
        // the tap does nothing.
        mVH.mBillingModeUpdateFrameVH.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mVtnPaymentBridgeStripe.isAvailable()) {
                    if(mVtnUserProfileWidget.getChangeCard().getStripe().hasStripeForm() == false) {
                        createStripeCardToken();
                    } else {
                        if(isValidStripeFormFields()) {
                            createStripeCardToken();
                        }
                    }
                }
                return false;
            }
        }));
        mVH.mPaymentModeUpdateFrameVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mPaymentModeUpdateFrameVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener((v, event) -> {
            if(mVtnUserProfileV2ViewManager != null) {
                mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.PROFILE_PAGE);
            }
            return true;
        }));
        mVH.mPaymentModeUpdateFrameVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        // Same decision as the billing frame's primary button, but it reads the
        // change-payment-method configuration and validates the payment-mode frame's fields.
        mVH.mPaymentModeUpdateFrameVH.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mVtnPaymentBridgeStripe.isAvailable()) {
                    if (mVtnUserProfileWidget.getChangePaymentMethod().getStripe().hasStripeForm() == false) {
                        createStripeCardTokenForUpdatePayment();
                    } else {
                        if (isValidStripeFormFieldsForUpdatePayment()) {
                            createStripeCardTokenForUpdatePayment();
                        }
                    }
                }
                return false;
            }
        }));
        mVH.mCancelSubscriptionFrameVH.mHeaderVH.hld_btn_back.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mCancelSubscriptionFrameVH.mHeaderVH.hld_btn_back.setOnTouchListener(VtnUtils.getTouchUpListener((v, event) -> {
            if(mVtnUserProfileV2ViewManager != null) {
                mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.PROFILE_PAGE);
            }
            return true;
        }));
    }

    /**
     * The adapter starts with an empty list and receives its rows in renderUserProfilePage. Each
     * button callback it exposes routes to the matching render or request method here. The page
     * title is set from the widget after the adapter is attached.
     */
    private void setupVtnListAdapter() {
        if(mRootView == null) {
            return;
        }
        if(mContext == null) {
            return;
        }
        if(mVH == null) {
            return;
        }
        if(mVH.mProfileContentVH.listview == null) {
            return;
        }
        if(mVtnUserProfileWidget == null) {
            return;
        }
        // Raw types are used because the list mixes profile section objects of different classes.
        ArrayList category_list = new ArrayList<>();
        mAdapter = new VtnUserProfileV2WidgetAdapter(mContext, category_list ) {

            @Override
            protected void onVtnCardClicked(View view, Object obj, Map<String, String> map) {
                VtnUserProfileV2Fragment.this.handleVtnCardClick(view, obj, map);
            }

            @Override
            protected void OnVtnEditProfileBtnClicked(View view, Object obj, Map<String, String> map) {
                VtnUserProfileV2Fragment.this.renderUpdateProfilePage();
            }

            @Override
            protected void OnVtnProfileImageClicked(View view, Object obj, Map<String, String> map) {
                // The overlay is shown with the current user's image. Touching it hides it again,
                // and the touch is not consumed.
                VtnUserProfileV2Fragment.this.renderProfileImagePreview(obj);
                VtnUserProfileV2Fragment.this.mVH.mPageVH.hld_overlay_profile_image.setOnClickListener(VtnUtils.getDummyOnClickListener());
                VtnUserProfileV2Fragment.this.mVH.mPageVH.hld_overlay_profile_image.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        VtnUserProfileV2Fragment.this.mVH.mPageVH.hld_overlay_profile_image.setVisibility(View.GONE);
                        return false;
                    }
                });
            }

            @Override
            protected void OnVtnLanguageChangeBtnClicked(View view, Object obj, Map<String, String> map) {
                VtnUserProfileV2Fragment.this.renderUpdateLanguagePreferencePage(obj);
            }

            @Override
            protected void OnVtnChangeCardBtnClicked(View view, Object obj, Map<String, String> map) {
                VtnUserProfileV2Fragment.this.renderChangeCardPage();
            }

            // The PayPal popup is shown only when the whole chain of view manager, widget,
            // change-card node and popup is present. Any null link makes the tap do nothing.
            @Override
            protected void OnVtnPaypalPaymentUpdateBtnClicked(View view, Object obj, Map<String, String> map) {
                if(VtnUserProfileV2Fragment.this.mVtnUserProfileV2ViewManager == null) {
                    return;
                }
                if(VtnUserProfileV2Fragment.this.mVtnUserProfileWidget == null) {
                    return;
                }
                if(VtnUserProfileV2Fragment.this.mVtnUserProfileWidget.getChangeCard() == null) {
                    return;
                }
                if(VtnUserProfileV2Fragment.this.mVtnUserProfileWidget.getChangeCard().getPayPalChangeCardPopUp() == null) {
                    return;
                }
                VtnUserProfileV2Fragment.this.mVtnUserProfileV2ViewManager.renderPopUp(VtnUserProfileV2Fragment.this.mVtnUserProfileWidget.getChangeCard().getPayPalChangeCardPopUp());
            }

            @Override
            protected void OnVtnUpdatePaymentModeBtnClicked(View view, Object obj, Map<String, String> map) {
                VtnUserProfileV2Fragment.this.renderAddCardPage();
            }

            @Override
            protected void OnVtnCancelCardClicked(String cancelSubscriptionURL, String subscription_id) {
                // The subscription id is stored before the page is rendered. The URL is not kept.
                mVtnSubscriptionCancelParams.subscription_id = subscription_id;
                renderCancelSubscriptionPage();
            }

            @Override
            protected void OnVtnCancelCardClickedV2(VtnNodeUrl mVtnNodeUrl) {
                renderCancelSubscriptionPageV2(mVtnNodeUrl);
            }

            @Override
            protected void OnVtnRedeemConfirmation(VtnNodePopup mVtnNodePopup) {
                executeRedeemConfirmation(mVtnNodePopup);
            }

            @Override
            protected void OnVtnReactivateSubscription(VtnNodePopup mVtnNodePopup) {
                executeReactivateSubscription(mVtnNodePopup);
            }
        };
        // The page title is pushed to the host only when it implements the metadata provider.
        mVH.mProfileContentVH.listview.setAdapter(mAdapter);
        if(mVtnAppPageMetaDataProvider != null) {
            mVtnAppPageMetaDataProvider.setVtnAppPageTitle(mVtnUserProfileWidget.getTitle());
        }
    }

    /**
     * Returns false at once when the change-card config has no Stripe form. Callers check
     * hasStripeForm before calling, so in practice this runs only for forms that exist.
     */
    private boolean isValidStripeFormFields() {
        if(mVtnUserProfileWidget == null) {
            return false;
        }
        if(mVtnUserProfileWidget.getChangeCard().getStripe().hasStripeForm() == false) {
            return false;
        }
        VtnHybridFormWidget formWidget = mVtnUserProfileWidget.getChangeCard().getStripe().getStripeForm();
        // Errors from an earlier attempt are cleared first, so only fields that still fail show a
        // message.
        mVH.mBillingModeUpdateFrameVH.input_name.setError(null);
        mVH.mBillingModeUpdateFrameVH.input_email.setError(null);
        mVH.mBillingModeUpdateFrameVH.input_address_line_1.setError(null);
        mVH.mBillingModeUpdateFrameVH.input_address_line_2.setError(null);
        mVH.mBillingModeUpdateFrameVH.input_city.setError(null);
        mVH.mBillingModeUpdateFrameVH.input_state.setError(null);
        mVH.mBillingModeUpdateFrameVH.input_country.setError(null);
        mVH.mBillingModeUpdateFrameVH.input_postal_code.setError(null);
        String name = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_name.getText().toString());
        String email = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_email.getText().toString());
        String address_1 = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_address_line_1.getText().toString());
        String address_2 = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_address_line_2.getText().toString());
        String city = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_city.getText().toString());
        String state = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_state.getText().toString());
        String country = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_country.getText().toString());
        String postal_code = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_postal_code.getText().toString());
        // Every invalid field gets its error; the first message found is shown as a toast.
        String errorMsg = null;
        // Example: name and city empty and email "a@b" judged invalid. Name, email and city each
        // show their own error, the toast shows the name's required message because it was set
        // first, and focus ends on email because its requestFocus runs last.
        if(VtnUtils.isEmptyStr(name)) {
            errorMsg = formWidget.field_name().getRequiredMessage();
            mVH.mBillingModeUpdateFrameVH.input_name.setError(errorMsg);
            mVH.mBillingModeUpdateFrameVH.input_name.requestFocus();
        }
        if(VtnUtils.isEmptyStr(email)) {
            String tmpMsg = formWidget.field_email().getRequiredMessage();
            if(errorMsg == null) {
                errorMsg = tmpMsg;
            }
            mVH.mBillingModeUpdateFrameVH.input_email.setError(tmpMsg);
        } else {
            // A non-empty but invalid email uses the widget's enter_valid_email label, or the app
            // string when that label is empty, rather than the field's required message.
            if(VtnUtils.isValidEmail(email) == false) {
                String tmpMsg = mVtnUserProfileWidget.labels().enter_valid_email;
                if(VtnUtils.isEmptyStr(tmpMsg)) {
                    tmpMsg = mContext.getString(R.string.vstr_please_enter_valid_email);
                }
                if(errorMsg == null) {
                    errorMsg = tmpMsg;
                }
                mVH.mBillingModeUpdateFrameVH.input_email.setError(tmpMsg);
                mVH.mBillingModeUpdateFrameVH.input_email.requestFocus();
            }
        }
        if(VtnUtils.isEmptyStr(address_1)) {
            String tmpMsg = formWidget.field_address_line_1().getRequiredMessage();
            if(errorMsg == null) {
                errorMsg = tmpMsg;
            }
            mVH.mBillingModeUpdateFrameVH.input_address_line_1.setError(tmpMsg);
        }
        if(formWidget.meta_field_address_line_2().isRequired()) {
            if (VtnUtils.isEmptyStr(address_2)) {
                String tmpMsg = formWidget.field_address_line_2().getRequiredMessage();
                if(errorMsg == null) {
                    errorMsg = tmpMsg;
                }
                mVH.mBillingModeUpdateFrameVH.input_address_line_2.setError(tmpMsg);
            }
        }
        if(VtnUtils.isEmptyStr(city)) {
            String tmpMsg = formWidget.field_city().getRequiredMessage();
            if(errorMsg == null) {
                errorMsg = tmpMsg;
            }
            mVH.mBillingModeUpdateFrameVH.input_city.setError(tmpMsg);
        }
        if(VtnUtils.isEmptyStr(state)) {
            String tmpMsg = formWidget.field_state().getRequiredMessage();
            if(errorMsg == null) {
                errorMsg = tmpMsg;
            }
            mVH.mBillingModeUpdateFrameVH.input_state.setError(tmpMsg);
        }
        if(VtnUtils.isEmptyStr(country)) {
            String tmpMsg = formWidget.field_country().getRequiredMessage();
            if(errorMsg == null) {
                errorMsg = tmpMsg;
            }
            mVH.mBillingModeUpdateFrameVH.input_country.setError(tmpMsg);
        }
        if(VtnUtils.isEmptyStr(postal_code)) {
            String tmpMsg = formWidget.field_postal_code().getRequiredMessage();
            if(errorMsg == null) {
                errorMsg = tmpMsg;
            }
            mVH.mBillingModeUpdateFrameVH.input_postal_code.setError(tmpMsg);
        }
        // Any error at all blocks tokenization. The method returns true only when no field
        // produced a message.
        if(errorMsg != null) {
            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // Marks every empty or invalid field and toasts the first error found.
    private boolean isValidStripeFormFieldsForUpdatePayment()
    {
        // Same rules as isValidStripeFormFields, applied to the payment-mode frame and the
        // change-payment-method form config.
        if(mVtnUserProfileWidget==null) return false;
        if(!mVtnUserProfileWidget.getChangePaymentMethod().getStripe().hasStripeForm()) return false;

        VtnHybridFormWidget vtnStripeFormWidget = mVtnUserProfileWidget.getChangePaymentMethod().getStripe().getStripeForm();

        String error_msg = null;

        mVH.mPaymentModeUpdateFrameVH.input_name.setError(null);
        mVH.mPaymentModeUpdateFrameVH.input_email.setError(null);

        mVH.mPaymentModeUpdateFrameVH.input_address_line_1.setError(null);
        mVH.mPaymentModeUpdateFrameVH.input_address_line_2.setError(null);
        mVH.mPaymentModeUpdateFrameVH.input_city.setError(null);
        mVH.mPaymentModeUpdateFrameVH.input_state.setError(null);
        mVH.mPaymentModeUpdateFrameVH.input_country.setError(null);
        mVH.mPaymentModeUpdateFrameVH.input_postal_code.setError(null);

        String name = VtnUtils.normalizeText(mVH.mPaymentModeUpdateFrameVH.input_name.getText().toString());
        String email = VtnUtils.normalizeText(mVH.mPaymentModeUpdateFrameVH.input_email.getText().toString());

        String address_1 = VtnUtils.normalizeText(mVH.mPaymentModeUpdateFrameVH.input_address_line_1.getText().toString());
        String address_2 = VtnUtils.normalizeText(mVH.mPaymentModeUpdateFrameVH.input_address_line_2.getText().toString());
        String city = VtnUtils.normalizeText(mVH.mPaymentModeUpdateFrameVH.input_city.getText().toString());
        String state = VtnUtils.normalizeText(mVH.mPaymentModeUpdateFrameVH.input_state.getText().toString());
        String country = VtnUtils.normalizeText(mVH.mPaymentModeUpdateFrameVH.input_country.getText().toString());
        String postal_code = VtnUtils.normalizeText(mVH.mPaymentModeUpdateFrameVH.input_postal_code.getText().toString());

        // Example: all fields empty. Each field gets its required message, the toast shows the
        // name message, and focus goes to name because the invalid-email branch, which also
        // requests focus, is skipped for an empty email.
        if(VtnUtils.isEmptyStr(name)){
            if(error_msg==null) error_msg  = vtnStripeFormWidget.field_name().getRequiredMessage();
            mVH.mPaymentModeUpdateFrameVH.input_name.setError(vtnStripeFormWidget.field_name().getRequiredMessage());
            mVH.mPaymentModeUpdateFrameVH.input_name.requestFocus();
        }

        if(VtnUtils.isEmptyStr(email)){
            if(error_msg==null) error_msg  = vtnStripeFormWidget.field_email().getRequiredMessage();
            mVH.mPaymentModeUpdateFrameVH.input_email.setError(vtnStripeFormWidget.field_email().getRequiredMessage());
        } else if(!VtnUtils.isValidEmail(email)) {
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

        if(error_msg!=null) {
            Toast.makeText(mContext, error_msg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Fills the billing frame's Stripe address form from the change-card form config. It does
     * nothing when Stripe is unavailable or the config has no form.
     */
    private void renderStripeForm() {
        if(mRootView == null) return;
        if(mContext == null) return;
        if(mVH == null) return;

        // Called from setupVtnLayout after the bridge has been created, so the bridge is expected
        // to be non-null here.
        if(!mVtnPaymentBridgeStripe.isAvailable()){
            return;
        }

        if(mVtnUserProfileWidget==null) return;
        if(!mVtnUserProfileWidget.getChangeCard().getStripe().hasStripeForm()) return;

        if(mVtnUserProfileWidget.getChangeCard().getStripe().hasStripeForm()) {
            mVH.mBillingModeUpdateFrameVH.hld_strip_input_form.setVisibility(View.VISIBLE);
        }

        VtnHybridFormWidget vtnStripeFormWidget = mVtnUserProfileWidget.getChangeCard().getStripe().getStripeForm();

        // The same four steps repeat for each field. The holder shows only when meta canShow is
        // true, the label hides when its text is empty, the label text is formatted as HTML, and
        // the hint comes from the placeholder.
        mVH.mBillingModeUpdateFrameVH.hld_input_name.setVisibility(vtnStripeFormWidget.meta_field_name().canShow() ? View.VISIBLE : View.GONE);
        mVH.mBillingModeUpdateFrameVH.label_name.setVisibility(VtnUtils.isEmptyStr(vtnStripeFormWidget.field_name().getLabel())?View.GONE:View.VISIBLE);
        mVH.mBillingModeUpdateFrameVH.label_name.setText(VtnUtils.formatHTML(vtnStripeFormWidget.field_name().getLabel()));
        mVH.mBillingModeUpdateFrameVH.input_name.setHint(vtnStripeFormWidget.field_name().getPlaceHolder());
        // A prefill value is written only when non-empty, so an empty config value never clears
        // text already in the field.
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
     * Mirror of renderStripeForm for the payment-mode frame, driven by the change-payment-method
     * form config, with the same per-field visibility, label, hint and prefill rules.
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
            mVH.mPaymentModeUpdateFrameVH.hld_strip_input_form.setVisibility(View.VISIBLE);
        }

        VtnHybridFormWidget vtnStripeFormWidget = mVtnUserProfileWidget.getChangePaymentMethod().getStripe().getStripeForm();

        mVH.mPaymentModeUpdateFrameVH.hld_input_name.setVisibility(vtnStripeFormWidget.meta_field_name().canShow() ? View.VISIBLE : View.GONE);
        mVH.mPaymentModeUpdateFrameVH.label_name.setVisibility(VtnUtils.isEmptyStr(vtnStripeFormWidget.field_name().getLabel())?View.GONE:View.VISIBLE);
        mVH.mPaymentModeUpdateFrameVH.label_name.setText(VtnUtils.formatHTML(vtnStripeFormWidget.field_name().getLabel()));
        mVH.mPaymentModeUpdateFrameVH.input_name.setHint(vtnStripeFormWidget.field_name().getPlaceHolder());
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


    /**
     * The clicked object is not used. The image always comes from mVtnUserData, which is filled
     * lazily from the widget the first time it is needed.
     */
    private void renderProfileImagePreview(Object pObj) {
        if(mContext == null) return;
        if(mVtnUserProfileWidget == null) return;
        if(mVtnUserProfileV2ViewManager == null) return;
        if(mVtnUserData == null) {
            mVtnUserData = mVtnUserProfileWidget.getVtnUserData();
        }
        mVH.mPageVH.hld_overlay_profile_image.setVisibility(View.VISIBLE);
        String user_profile_image = mVtnUserData.getUserProfileImage();
        // Glide applies CenterCrop and then RoundedCorners with a 50-pixel radius, so the preview
        // is cropped to fill the view before its corners are rounded.
        Glide.with(mContext)
                .load(user_profile_image)
                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(50)))
                .into(mVH.mPageVH.overlay_profile_image);
    }

    /**
     * The frame is switched before the reason list is rendered, so the helper fills a frame that
     * is already visible.
     */
    private void renderCancelSubscriptionPage() {
        if(mContext == null)                         return;
        if(mVtnUserProfileWidget == null)            return;
        if(mVtnUserProfileV2ViewManager == null)     return;
        if(mVtnUserProfileV2SubscriptionCancel == null) return;
            
        mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.FORM_CANCEL_SUBSCRIPTION);
        mVtnUserProfileV2SubscriptionCancel.renderReasonList();
    }


    /**
     * No frame is toggled here. The V2 helper loads the cancel page data from the given URL and
     * drives the view manager it was given.
     */
    private void renderCancelSubscriptionPageV2(VtnNodeUrl pNodeUrl) {
        if(mContext == null)                         return;
        if(pNodeUrl == null)                         return;
        if(mVtnUserProfileWidget == null)            return;
        if(mVtnUserProfileV2ViewManager == null)     return;
        if(mVtnUserProfileV2SubscriptionCancelV2 == null) return;
            
        mVtnUserProfileV2SubscriptionCancelV2.executePageData(pNodeUrl);
    }

    /**
     * Refills the update form each time it opens. Error messages are hidden and the fields are
     * enabled again, so a previous failed or in-flight submit does not leave the form locked.
     */
    private void renderUpdateProfilePage() {
        if(mContext == null)                         return;
        if(mVtnUserProfileWidget == null)            return;
        if(mVtnUserProfileV2ViewManager == null)     return;

        if(mVtnUserData == null) {
           mVtnUserData = mVtnUserProfileWidget.getVtnUserData();
        }

        mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.FORM_UPDATE_PROFILE);

        mVtnUserProfileV2UpdateForm.hideErrorMessage();
        mVtnUserProfileV2UpdateForm.setFormFieldsEnabledState(true);

        // A cached non-empty value typed at the last submit wins over the server's user data.
        // Example: after submitting "Sam", the field shows "Sam" even before the refetch returns.
        if(VtnUtils.isEmptyStr(mUserName)) {
           mVH.mProfileUpdateFrameVH.input_username.setText(VtnUtils.formatHTML(mVtnUserData.getUserName()));
        } else {
           mVH.mProfileUpdateFrameVH.input_username.setText(VtnUtils.formatHTML(mUserName));
        }


        // When the last-name field is shown, input_username is overwritten with the first name, so
        // the username input then holds the first name and input_last_name holds the last name.
        if(mVtnUserProfileWidget.meta_field_last_name().canShow()) {

           if(VtnUtils.isEmptyStr(mFirstName)) {
              mVH.mProfileUpdateFrameVH.input_username.setText(VtnUtils.formatHTML(mVtnUserData.getFirstName()));
           } else {
              mVH.mProfileUpdateFrameVH.input_username.setText(VtnUtils.formatHTML(mFirstName));
           }

           if(VtnUtils.isEmptyStr(mLastName)) {
              mVH.mProfileUpdateFrameVH.input_last_name.setText(VtnUtils.formatHTML(mVtnUserData.getLastName()));
           } else {
              mVH.mProfileUpdateFrameVH.input_last_name.setText(VtnUtils.formatHTML(mLastName));
           }

        }

        if(VtnUtils.isEmptyStr(mUserNickname)) {
           mVH.mProfileUpdateFrameVH.input_nickname.setText(VtnUtils.formatHTML(mVtnUserData.getUserNickname()));
        } else {
           mVH.mProfileUpdateFrameVH.input_nickname.setText(VtnUtils.formatHTML(mUserNickname));
        }

        // Visibility of the change-image action and the nickname field follows the widget's meta
        // flags each time the form opens.
        mVH.mProfileUpdateFrameVH.hld_action_change_profile_img.setVisibility(mVtnUserProfileWidget.getMetaProfilePicture().canShow() ? View.VISIBLE : View.GONE);
        mVH.mProfileUpdateFrameVH.hld_input_nickname.setVisibility(mVtnUserProfileWidget.meta_field_nickname().canShow() ? View.VISIBLE : View.GONE);

        renderUserProfileImage(mVtnUserData.getUserProfileImage());
    }

    /**
     * A null image returns before any view changes. An empty string shows the fallback holder and
     * hides the image holder, while Glide is still asked to load it into the hidden view.
     */
    private void renderUserProfileImage(String pUserProfileImage) {

        if(pUserProfileImage == null) return;

        mVH.mProfileUpdateFrameVH.hld_action_change_profile_img.setVisibility(mVtnUserProfileWidget.getMetaProfilePicture().canShow() ? View.VISIBLE : View.GONE);

        mVH.mProfileUpdateFrameVH.hld_profile_image_fallback.setVisibility((VtnUtils.isEmptyStr(pUserProfileImage) ? View.VISIBLE : View.GONE));
        mVH.mProfileUpdateFrameVH.hld_profile_image.setVisibility((!VtnUtils.isEmptyStr(pUserProfileImage) ? View.VISIBLE : View.GONE));

        Glide.with(mContext)
                .load(pUserProfileImage)
                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(50)))
                .into(mVH.mProfileUpdateFrameVH.profile_image);
    }

    /**
     * A null row object stops the method before the frame is switched, so the language frame never
     * opens without options to fill.
     */
    private void renderUpdateLanguagePreferencePage(Object pObject) {

        if(mContext == null) return;

        if(mVtnUserProfileWidget == null)        return;
        if(mVtnUserProfileV2ViewManager == null) return;

        if(pObject == null) return;

        mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.LANGUAGE_SETTINGS);

        mVtnUserProfileV2LanguageUpdate.setupLanguageOptionForm(pObject);
    }

    /**
     * Switches to the billing frame and has the payment-details helper render the current card.
     */
    private void renderChangeCardPage() {
        
        if(mContext == null)                      return;
        if(mVtnUserProfileWidget == null)         return;
        if(mVtnUserProfileV2ViewManager == null)  return;

        mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.BILLING_DETAILS);

        mVtnUserProfileV2UpdatePaymentDetails.renderChangeCard();
    }

    /**
     * Switches to the payment-mode frame and has the payment-mode helper render the add-card form.
     */
    private void renderAddCardPage() {

        if(mContext == null)                      return;
        if(mVtnUserProfileWidget == null)         return;
        if(mVtnUserProfileV2ViewManager == null)  return;

        mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.UPDATE_PAYMENT_MODE);

        mVtnUserProfileV2UpdatePaymentMode.renderAddCardForm();
    }

    /**
     * Builds the list rows in a fixed order. Each section is added only when its widget flag
     * allows it, and account deletion is always added last. The adapter's items are then replaced
     * in one call.
     */
    private void renderUserProfilePage() {
        if(mAdapter == null) return;
        if(mVtnUserProfileWidget == null) return;

        if(mVtnUserData == null) {
           mVtnUserData = mVtnUserProfileWidget.getVtnUserData();
        }

        List obj_list = new ArrayList<>();

        if(mVtnUserProfileWidget.canShowUserInfo()) {
           obj_list.add(new VtnProfileObjectUserDetails(mVtnUserProfileWidget, mVtnUserData));
        }

        if(mVtnUserProfileWidget.canShowSubscriptionInfo()) {
           obj_list.add(new VtnProfileObjectSubscriptions(mVtnUserProfileWidget, mVtnUserData));
        }

        if(mVtnUserProfileWidget.canShowMembershipInfo()) {
           obj_list.add(new VtnProfileObjectPurchases(mVtnUserProfileWidget, mVtnUserData));
        }

        // The library section shows when either the favourite or the download action is enabled.
        if(mVtnUserProfileWidget.getMetaActionFavourite().canShow() ||
           mVtnUserProfileWidget.getMetaActionDownload().canShow()) {
           obj_list.add(new VtnProfileV2ObjectLibrary(mVtnUserProfileWidget, mVtnUserData));
        }

        if(mVtnUserProfileWidget.canShowLanguagePreference()) {
           obj_list.add(new VtnProfileObjectLanguage(mVtnUserProfileWidget, mVtnUserData));
        }

        if(mVtnUserProfileWidget.canShowBillingInfo()) {
           obj_list.add(new VtnProfileObjectBilling(mVtnUserProfileWidget, mVtnUserData));
        }

        if(mVtnUserProfileWidget.canShowGiftCardsInfo()) {
           obj_list.add(new VtnProfileObjectGiftCard(mVtnUserProfileWidget, mVtnUserData));
        }
        
        obj_list.add(new VtnProfileObjectAccountDeletion(mVtnUserProfileWidget, mVtnUserData));

        mAdapter.reloadWidgetItems(obj_list);
    }


    /**
     * Reads the form fields each time it runs, so a retry after a delay sends whatever is in the
     * fields by then. No network waits 4 seconds and API errors wait 2 seconds before running the
     * whole method again.
     */
    private void onExecuteUpdateProfileFormAction() {

        if (getActivity() == null) return;
        if (mVH == null)           return;
        if (mVtnUserProfileWidget == null) return;

        final String username     = VtnUtils.normalizeText(mVH.mProfileUpdateFrameVH.input_username.getText().toString());
        final String last_name    = VtnUtils.normalizeText(mVH.mProfileUpdateFrameVH.input_last_name.getText().toString());
        final String nickname     = VtnUtils.normalizeText(mVH.mProfileUpdateFrameVH.input_nickname.getText().toString());
        final String old_password = VtnUtils.normalizeText(mVH.mProfileUpdateFrameVH.input_old_password.getText().toString());
        final String new_password = VtnUtils.normalizeText(mVH.mProfileUpdateFrameVH.input_new_password.getText().toString());
        final String confirm_password = VtnUtils.normalizeText(mVH.mProfileUpdateFrameVH.input_confirm_password.getText().toString());

        // The username and nickname are cached before the network check, so they are kept even
        // when the request is still waiting to be sent.
        mUserName      = username;
        mUserNickname  = nickname;

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) return;
                    onExecuteUpdateProfileFormAction();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);

        // The form helper parses the response. It calls back into
        // processUpdateProfileFormResponse, which leads to onProcessUpdateProfileFormResponse.
        VtnApiUpdateProfile pApiCall = new VtnApiUpdateProfile(mContext) {
            @Override
            protected void onResult(JSONObject pObj) {
                if (mContext == null) return;
                mVtnUserProfileV2UpdateForm.handleOnAccountFormResponse(pObj);
            }

            // The error retry has no mContext check of its own, but the method's getActivity()
            // guard stops it once the fragment is detached.
            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onExecuteUpdateProfileFormAction();
                    }
                }, 2000);
            }
        };

        pApiCall.setName(username)
             .setLastName(last_name)
             .setNickname(nickname)
             .setOldPassword(old_password)
             .setNewPassword(confirm_password)
             .fetch(mVtnUserProfileWidget.getUpdateProfileURL());
    }


    /**
     * Applies returned user data only when it belongs to the current user. A different id, or a
     * null current id, leaves the page unchanged.
     */
    private void onProcessUpdateProfileFormResponse(VtnPageData pVtnPageData) {
        if(pVtnPageData == null) return;
        if(VtnUtilPageData.hasValidUserObj(pVtnPageData)) {
            final VtnUserData vtnUser = VtnUtilPageData.getVtnUserData(pVtnPageData);
            final String user_session = mVtnUserData.getUserId();
            final String acc_user_id = vtnUser.getUserId();
            // Example: a current id "17" and a returned id "17" update the page. A returned id
            // "18" is ignored.
            if((user_session != null) &&
               (user_session.equals(acc_user_id))) {
                fireVtnOnUserObjectUpdated(vtnUser);
            }
        }
    }
    
    /**
     * Same retry pattern as the profile update: wait 4 seconds when offline and 4 seconds after an
     * API error, then rerun the whole method, which rebuilds the parameters from the current map.
     */
    private void onExecuteLanguagePreferenceUpdate() {
        if (getActivity() == null) return;
        if (mVH == null)           return;
        if(mVtnUserProfileWidget == null) return;

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) return;
                    onExecuteLanguagePreferenceUpdate();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);

        VtnApiVideoFilter pApiCall = new VtnApiVideoFilter(mContext) {
            @Override
            protected void onResult(JSONObject pObj) {
                if (mContext == null) return;
                mVtnUserProfileV2LanguageUpdate.handleOnLanguagePreferenceUpdateResponse(pObj);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onExecuteLanguagePreferenceUpdate();
                    }
                }, 4000);
            }
        };

        // One filter parameter is added per group that has a non-null helper and param key.
        // HashMap iteration order is not defined, so the order of the parameters is not either.
        Set<String> list = mFilterGroupMap.keySet();
        if(list != null) {
            for(String key : list) {
                VtnProfileOptionGroupHelper obj = mFilterGroupMap.get(key);
                if(obj != null) {
                    final String param_key = obj.getParamKey();
                    if(param_key != null) {
                        pApiCall.addFilterParam(param_key, obj.getParamValue());
                    }
                }
            }
        }

        // The request goes to the widget's user-settings URL, and its result is handed to the
        // language helper.
        pApiCall.fetch(mVtnUserProfileWidget.getUpdateUserSettingsURL());
    }

    /**
     * Replaces the stored user data, rebuilds the list rows from it, and returns to the profile
     * frame.
     */
    private void fireVtnOnUserObjectUpdated(VtnUserData pUserData) {
        if(pUserData == null) return;
        this.mVtnUserData = pUserData;

        //Update User Profile Page
        renderUserProfilePage();

        //Toggle to user profile page
        mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.PROFILE_PAGE);
    }

    /**
     * The clicked object is cast to VtnNodeUrl, so the adapter must pass one. Only URLs that have
     * a route reach the host's card click handler.
     */
    private void handleVtnCardClick(View view, Object pObj, Map<String, String> pParams) {
        if(mVtnUserProfileWidget == null) return;

        if(mVtnCardClickHandler != null) {
           // Any other object type throws ClassCastException here.
           VtnNodeUrl pNodeUrl = ((VtnNodeUrl)pObj);
           if(pNodeUrl.hasRoute()) {
              mVtnCardClickHandler.handleVtnCardClick(pNodeUrl, pParams);
           }
        } else {
            VtnLog.trace("CARD CLICK HANDLER NOT IMPLEMENTED: " + getActivity());
        }
    }

    /**
     * Builds a square crop request: aspect 1 to 1, output 128 by 128 pixels. The output is written
     * back to the input URI, and read and write URI permission is granted so the crop app can open
     * and overwrite it.
     */
    private void performCrop(final Uri picUri) {
        Intent cropIntent;
        try {
            // The outer try only builds the intent and starts nothing, so the launch error is
            // handled by the second try.
            cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setDataAndType(picUri, "image/*");
            cropIntent.putExtra("crop", true);
            cropIntent.putExtra("aspectX", 1);
            cropIntent.putExtra("aspectY", 1);
            cropIntent.putExtra("outputX", 128);
            cropIntent.putExtra("outputY", 128);
            cropIntent.putExtra("return-data", true);
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (ActivityNotFoundException anfe) {
            //display an error message
            String errorMessage = "Whoops - your device doesn't support the crop action!";
            Toast toast = Toast.makeText(mContext, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        try {
             // Launching only happens through the callback, so nothing starts when it is null.
             // Whoever handles the result must match request code 1004. A missing crop activity at
             // launch time shows an error message.
             if(mVtnProfileCropPageCallback != null) {
                mVtnProfileCropPageCallback.startVtnProfileCropActivityForResultFromFragment(cropIntent, 1004);
             }
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(mContext, "Whoops - your device doesn't support the crop action!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resolves a content URI to a file path through the media store DATA column. loadInBackground
     * runs the query on the calling thread. It returns null when detached and "" when no cursor
     * comes back.
     */
    private String getPath(Uri uri) {
        if(mContext == null) return null;
        // try to retrieve the file path from the media store
        String[] projection = { MediaStore.Images.Media.DATA };
        CursorLoader cursorLoader = new CursorLoader(mContext, uri, projection, null, null, null);
        // With an empty cursor moveToFirst returns false and getString throws. The cursor is still
        // closed by the finally block, and both callers catch the exception.
        Cursor cursor = cursorLoader.loadInBackground();
        if( cursor != null ){
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return( cursor.getString(column_index) );
            } finally {
                cursor.close();
            }
        }
        // no cursor available
        return "";
    }
    

    /**
     * The only guard is the holder, so it is safe to call from callbacks after setup but does
     * nothing before the first setup pass.
     */
    public void toggleLoaderVisibility(boolean aIsVisible) {
        if( mVH == null ) {
            return;
        }
        mVH.hld_loader.setVisibility(aIsVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Tokenizes the billing frame's card input with the change-card publishable key. A null result
     * from getCardParams means the card input is not complete, so no token is requested and the
     * loader is not shown.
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
            // A new Stripe client is created per attempt, so a change of publishable key in a
            // refetched widget takes effect on the next attempt.
            mStripe = new Stripe(mContext, mVtnUserProfileWidget.getChangeCard().getStripe().getPublishableKey());
            mStripe.createCardToken(lCardData, new ApiResultCallback<Token>() {
                @Override
                public void onSuccess(Token result) {
                    String lR = "";
                    if (result != null) {
                        lR += " , " + result.getType();
                    }
                    VtnLog.trace("onSuccess: " + lR);
                    // A null token still produces parameters, with a null stripe_token, and the
                    // send step continues with them.
                    VtnStripeParams lStripeParams = new VtnStripeParams();
                    if (result != null) {
                        lStripeParams.stripe_token = result.getId();
                    }
                    toggleLoaderVisibility(false);
                    sendStripeCardToken(lStripeParams);
                }

                // A tokenization failure shows the SDK message and reports to the payment tracking
                // endpoint. That endpoint may block further payments through the helper.
                @Override
                public void onError(Exception e) {
                    VtnLog.trace("onError: " + e.getMessage());
                    toggleLoaderVisibility(false);
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    triggerPaymentTrackingAPI();
                }
            });
        }
    }

    /**
     * Mirror of createStripeCardToken for the payment-mode frame, using the change-payment-method
     * publishable key and ending in the add-card send path.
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
                    sendStripeCardTokenForUpdatePayment(lStripeParams);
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
     * Reports a failed billing-frame tokenization. It runs only when the change-card config has a
     * Stripe form. Offline and API errors both retry after 4 seconds, and the loader stays shown
     * while it waits.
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
            // Only an error response changes the page. Its message is toasted, and the
            // payment-details helper shows it in the blocked-payment view.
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
                        triggerPaymentTrackingAPI();
                    }
                }, 4000);
            }
        }.fetch(mVtnUserProfileWidget.getChangeCard().getStripe().getPaymentTrackingUrl());
    }

    /**
     * Same tracking report for the change-payment-method flow. Its retries and checks match the
     * billing version, and an error response goes to the payment-mode helper's blocked-payment
     * view.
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
                    mVtnUserProfileV2UpdatePaymentMode.toggleBlockPaymentViewVisibility(true, lPageData.getMessage());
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
     * a retry, and reads the token from there. The change-card reCAPTCHA flag is checked first.
     * Only when neither flag is set does it go straight to triggerChangeCard.
     */
    private void sendStripeCardToken(VtnStripeParams aStripeParams) {
        if (mVtnUserProfileWidget == null) {
            return;
        }
        if (aStripeParams == null) {
            return;
        }
        mVtnStripeParams = aStripeParams;
        // The loader is turned on here and left on through reCAPTCHA and the card API. The API
        // result or a reCAPTCHA error hides it.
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
     * Stores the token and runs reCAPTCHA only when the change-payment-method flag asks for it.
     * Otherwise it goes straight to the add-card request.
     */
    private void sendStripeCardTokenForUpdatePayment(VtnStripeParams aStripeParams) {
        if (mVtnUserProfileWidget == null) {
            return;
        }
        if (aStripeParams == null) {
            return;
        }
        mVtnStripeParams = aStripeParams;
        toggleLoaderVisibility(true);
        if (mVtnUserProfileWidget.getChangePaymentMethod().getStripe().canEnableRecaptchaYN() == true) {
            createRecaptchaTokenForUpdatePayment();
            return;
        }
        triggerAddCard();
    }

    /**
     * Requires the change-card Stripe config, its reCAPTCHA flag, the reCAPTCHA node and a
     * non-empty public key. If any is missing it returns without calling triggerChangeCard.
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
        // The utility gets both the public key and the activity. Success stores the token and
        // sends the card change, while an error stores "" and only hides the loader.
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
     * Mirror of createRecaptchaToken for the change-payment-method config. On success it calls
     * triggerAddCard instead of triggerChangeCard.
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
     * Posts the stored Stripe token, the configured user email, the billing address and the
     * reCAPTCHA token to the change-card action URL. Offline waits 4 seconds and API errors wait 2
     * seconds before retrying the whole method.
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
        // The fields are read on each run, so a retry sends the current contents of the billing
        // frame.
        String lName = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_name.getText().toString());
        String lEmail = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_email.getText().toString());
        String lAddressLine1 = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_address_line_1.getText().toString());
        String lAddressLine2 = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_address_line_2.getText().toString());
        String lCity = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_city.getText().toString());
        String lState = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_state.getText().toString());
        String lCountry = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_country.getText().toString());
        String lPostalCode = VtnUtils.normalizeText(mVH.mBillingModeUpdateFrameVH.input_postal_code.getText().toString());
        HashMap<String, String> lStripeFormParams = new HashMap<String, String>();
        // Without a Stripe form the address map stays empty and is still passed to the request.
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
                // The loader is hidden only after a response object is found. A result without
                // "response" returns before that point.
                JSONObject aData = aResult.optJSONObject("response");
                if (aData == null) {
                    return;
                }
                VtnPageData lPageData = new VtnPageData(aData);
                toggleLoaderVisibility(false);
                Toast.makeText(mContext,lPageData.getMessage(),Toast.LENGTH_SHORT).show();
                // Success returns to the profile list, arms the auto popup check, and refetches.
                // Any response, success or not, first toasts its message.
                if (lPageData.isSuccessResponse() == true) {
                    mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.PROFILE_PAGE);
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
     * Uploads the file at mUploadImageFilePath to the widget's upload API. It does nothing when
     * the path, the profile image node or its upload API is empty.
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
        // Offline waits 4 seconds and API errors wait 2 seconds. Each retry reruns the checks and
        // uploads the path stored at that time.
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
                // On success the new image URL from the response data is shown in the update form.
                // A missing "image" key yields "", which shows the fallback holder.
                if (lPageData.isSuccessResponse() == true) {
                    String lImage = lPageData.getData().optString("image","");
                    renderUserProfileImage(lImage);
                    // Clear the cached navbar so it is rebuilt with the new image
                    String key = VtnUserProfileV2Fragment.this.mContext.getPackageName()+".VTN_CACHE.NAVBAR_API_"+(new VtnUserProfile(VtnUserProfileV2Fragment.this.mContext)).getUserId();
                    // Example: package "com.example" and user id "42" give the key
                    // "com.example.VTN_CACHE.NAVBAR_API_42", which is overwritten with an empty
                    // string.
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

    /**
     * Posts the stored token, payment-method email, address fields and reCAPTCHA token to the
     * change-payment-method action URL, also sending that URL's own parameters. Unlike
     * triggerChangeCard it does not arm the auto popup.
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

        // The address map is filled only when the change-payment-method config has a Stripe form.
        // Otherwise it is sent empty.
        HashMap<String, String> post_attr = new HashMap<String, String>();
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
        // API errors clear the handler and retry after 2 seconds. Offline runs retry after 4
        // seconds.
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

                if(vtnPageData.isSuccessResponse()) {
                    mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.PROFILE_PAGE);
                    executeGetProfilePageDataAPI();
                }
            }
        };
        // setUrlParams_2 carries the action URL's parameters alongside the form fields. fetch then
        // uses the URL's data address.
        api.setStripeToken(mVtnStripeParams.stripe_token)
                .setStripeEmail(mVtnUserProfileWidget.getChangePaymentMethod().getStripe().getUserEmail())
                .setStripeFormParams(post_attr)
                .setRecaptchaToken(mRecaptchaToken)
                .setUrlParams_2(mVtnUserProfileWidget.getChangePaymentMethod().getStripe().getActionURL().getUrlParams())
                .fetch(mVtnUserProfileWidget.getChangePaymentMethod().getStripe().getActionURL().getDataURL());
    }

    /**
     * Refetches the profile page from the base config's profile URL. The loader is shown before
     * the network check, so it stays shown during offline waits of 4 seconds and after API errors
     * until the 2-second retry succeeds.
     */
    private void executeGetProfilePageDataAPI() {
        toggleLoaderVisibility(true);

        // Each caller that ends a form action routes here, so only one refetch chain is queued at
        // a time because the shared Handler is cleared first.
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
     * Applies a refetched profile page. It needs the payment-details helper and a "response"
     * object, takes the first "UserProfile" widget from it, and rebuilds the list from that
     * widget's user data.
     */
    private void handleOnProfilePageSuccessResponse(JSONObject o) {
        if(o == null) {
            return;
        }

        // Returns before any view change when setup never built the helpers.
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

        // When no widget in the response matches, the previous widget stays in place and is used
        // below.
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

        // The loader is hidden only after the widget scan. The early returns above leave it as it
        // was.
        toggleLoaderVisibility(false);

        if(mVtnUserProfileWidget == null) {
            return;
        }

        VtnUserData vtnUserData = mVtnUserProfileWidget.getVtnUserData();

        if(vtnUserData == null) {
            return;
        }

        // Only the first card is read, and only for a trace that compares its number with the
        // helper's current last four digits.
        final List<VtnUserCreditCard> allUserCardDetails = vtnUserData.getUserCardDetails();

        if(allUserCardDetails != null && allUserCardDetails.size() > 0) {
            final VtnUserCreditCard vtnUserCreditCard = allUserCardDetails.get(0);
            final String current_card_last_4_digit = vtnUserCreditCard.getCardNumber();
            VtnLog.trace("currentCardLast4Digit: " + current_card_last_4_digit + " , activeCardLast4Digit: " + mVtnUserProfileV2UpdatePaymentDetails.getCurrentCardLast4Digit());
        }

        // The user data and list are updated even when the auto popup branch below does nothing.
        mVtnUserData = vtnUserData;

        renderUserProfilePage();

        VtnLog.trace("AutoPopup: " + mVtnUserProfileWidget.getAutoPopupObj());
        // Needs both the armed flag and a popup object. The flag is cleared before parsing, so one
        // successful card change triggers at most one popup attempt.
        if(canRenderAutoPopUp && mVtnUserProfileWidget.getAutoPopupObj() != null) {
            VtnUserProfile vtnUserProfile = new VtnUserProfile(mContext);
            canRenderAutoPopUp = false;
            // The stored popup is emptied first, so after parsing getAutoPopUpObj is non-empty
            // only when this response supplied one.
            vtnUserProfile.setAutoPopUpObj("");
            vtnUserProfile.parseAutoPopUpResponse(mVtnUserProfileWidget.getAutoPopupObj());
            VtnLog.trace("AutoPopUpObj: " + vtnUserProfile.getAutoPopUpObj());
            if(!VtnUtils.isEmptyStr(vtnUserProfile.getAutoPopUpObj())) {
                // The popup is delegated to the activity only when the context is a
                // BaseUserProfileActivityImpl.
                if(mContext instanceof BaseUserProfileActivityImpl){
                    ((BaseUserProfileActivityImpl)getActivity()).checkAndRenderAutoPopUp();
                }
            }
        }
    }

    /**
     * Sends the stored subscription id, reason id and free-text reasons to the widget's cancel
     * URL. The form loader shows and the action button hides before the network check, so they
     * stay that way during retries. Offline runs and API errors both retry after 4 seconds.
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
        // The result goes to the cancel helper, which later calls processOnCancelSubscription to
        // go back to the profile list and refetch.
        VtnApiCancelSubscription api = new VtnApiCancelSubscription(mContext) { protected void onError(){ mHandler.removeCallbacksAndMessages(null); mHandler.postDelayed(new Runnable() { public void run() {onExecuteCancelSubscription();}}, 4000L);}
            protected void onResult(JSONObject o) {
                if(mContext == null) {
                    return;
                }
                mVtnUserProfileV2SubscriptionCancel.handleOnCancelSubscriptionResponse(o);
            }
        };
        // These values are read from the shared params on each run, so a retry sends whatever is
        // stored by then.
        api.setSubscriptionId(mVtnSubscriptionCancelParams.subscription_id);
        api.setReasonId(mVtnSubscriptionCancelParams.reason_id);
        api.setOtherReasons(mVtnSubscriptionCancelParams.other_reasons);
        api.fetch(mVtnUserProfileWidget.getCancelSubscriptionURL());
    }

    /**
     * Handles only RESULT_OK with request code 1004, the code used by performCrop. Any exception
     * inside the try, such as a path without a dot, is swallowed, and nothing happens.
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
                    // getPath returns "" when there is no cursor. lastIndexOf then gives -1, and
                    // substring throws, which the catch ignores.
                    mUploadImageFilePath = getPath(uri);
                    VtnLog.trace("Crop image path: " + mUploadImageFilePath);
                    if (mUploadImageFilePath != null) {
                        // validating file type whether it is a valid file or not
                        String extension = mUploadImageFilePath.substring(mUploadImageFilePath.lastIndexOf("."));
                        // Validating file size whether it is more than 5 MB or not
                        int fileSize = Integer.parseInt(String.valueOf(new File(mUploadImageFilePath).length() / 1024));
                        // Size is whole kilobytes by integer division, with a limit of 5000.
                        // Example: 5,120,000 bytes gives 5000 and passes, while 5,121,024 bytes
                        // gives 5001 and is rejected. The size is checked before the extension.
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
     * Applies the same path, size and extension rules as the crop result to a picked URI, then
     * starts a crop when mCopyOfUploadImageFilePath is non-empty. A null URI does nothing.
     */
    @Override
    public void profilePick_onActivityResult(Uri uri) {
        if (uri != null) {
            try {
                // Extensions are matched case-sensitively, so ".png", ".jpg" and ".jpeg" pass
                // while ".PNG" gets the invalid-file toast.
                mUploadImageFilePath = getPath(uri);
                VtnLog.trace("Crop image path: " + mUploadImageFilePath);
                if (mUploadImageFilePath != null) {
                    // validating file type whether it is a valid file or not
                    String extension = mUploadImageFilePath.substring(mUploadImageFilePath.lastIndexOf("."));
                    // Validating file size whether it is more than 5 MB or not
                    int fileSize = Integer.parseInt(String.valueOf(new File(mUploadImageFilePath).length() / 1024));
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

            // The crop step runs after the validation block whatever its outcome, including when
            // the upload was already triggered or an exception was swallowed.
            if(!VtnUtils.isEmptyStr(mCopyOfUploadImageFilePath)) {
                VtnLog.trace("copied file path is not empty. " + mCopyOfUploadImageFilePath);
                if (!VtnUtils.isEmptyStr(mCopyOfUploadImageFilePath)) {
                    VtnLog.trace("perform crop");
                    // The authority is the application package name plus ".provider", so a
                    // FileProvider with that authority must be declared for the copied file's
                    // location.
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
     * Calls the popup's primary button URL with that URL's parameters, then toasts any message and
     * refetches the profile. Offline waits 4 seconds and API errors wait 2 seconds before retrying
     * with the same popup.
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

        // The loader is shown before the network check and hidden only when a result arrives, so
        // it stays shown during retries.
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
        // Both the extra parameters and the address come from the same primary button data URL.
        api.addExtraParams(redeemConfirmationPopup.getActionButtonPrimary().getDataURL().getUrlParams()).fetch(redeemConfirmationPopup.getActionButtonPrimary().getDataURL().getDataURL());
    }

    /**
     * Any parsed response triggers a refetch, whether it is a success or an error. An empty
     * message skips the toast.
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
     * Calls the popup's primary button URL through the reactivation API. Offline runs and API
     * errors both retry after 2 seconds, and the offline runnable has no detached-context check.
     */
    private void executeReactivateSubscription(final VtnNodePopup mVtnNodePopup) {
        if (mVtnNodePopup == null) {
            return;
        }

        toggleLoaderVisibility(true);
        // A null mContext is passed to the network check here, because this method has no context
        // guard of its own.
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

        // The primary button must carry a data URL. Its parameters and address are both taken from
        // it.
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
        api.setUrlParams(vtnNodeUrl.getUrlParams()).fetch(vtnNodeUrl.getDataURL());
    }

    /**
     * Same handling as the redeem response: toast any message, then refetch the profile whether
     * the call succeeded or not.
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

    /**
     * Refetches when an auto popup is still armed, and schedules a delayed refetch when a user
     * data refresh was requested.
     */
    @Override
    public void onResume() {
        super.onResume();

        // This rerun is what lets a card change made before leaving the screen still show its
        // popup after coming back.
        if(canRenderAutoPopUp) {
            executeGetProfilePageDataAPI();
        }

        if(isUserDataRefreshRequired) {
            isUserDataRefreshRequired = false;
            toggleLoaderVisibility(true);
            // Clearing the Handler here drops any offline retry that the refetch above queued,
            // leaving only this 1.5-second refetch pending.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() { public void run() { executeGetProfilePageDataAPI(); }}, 1500L);
        }
    }

}
