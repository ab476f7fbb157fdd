package com.jalnelin.theme.app.venus.model.profile.v2.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.loader.content.CursorLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jalnelin.base.v2.api.filter.VtnApiVideoFilter;
import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.page.util.VtnUtilPageData;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.api.profile.VtnApiUpdateProfile;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.profile.helper.VtnProfileOptionGroupHelper;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectBilling;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectLanguage;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectPurchases;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectSubscriptions;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectUserDetails;
import com.jalnelin.theme.app.venus.model.profile.v2.adapter.VtnUserProfileV2WidgetAdapter;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.VtnProfileCropPageCallback;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage.VtnProfileCropListener;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage.VtnProfilePickListener;
import com.jalnelin.theme.app.venus.model.profile.v2.object.VtnProfileObjectAccountDeletion;
import com.jalnelin.theme.app.venus.model.profile.v2.object.VtnProfileObjectGiftCard;
import com.jalnelin.theme.app.venus.model.profile.v2.object.VtnProfileV2ObjectLibrary;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONObject;

public class VtnUserProfileV2Fragment extends Fragment implements VtnProfilePickListener, VtnProfileCropListener {

    protected Context mContext;
    private VtnUserProfileV2FragmentVH mVH;

    private VtnUserProfileV2WidgetAdapter mAdapter;
    private VtnUserProfileWidget mVtnUserProfileWidget;
    private VtnUserData mVtnUserData;

    private VtnCardClickHandler mVtnCardClickHandler;

    private VtnProfileCropPageCallback mVtnProfileCropPageCallback;
    private VtnUserProfileV2ViewManager mVtnUserProfileV2ViewManager;
    private VtnUserProfileV2UpdateForm mVtnUserProfileV2UpdateForm;
    private VtnUserProfileV2SubscriptionCancel mVtnUserProfileV2SubscriptionCancel;
    private VtnUserProfileV2SubscriptionCancelV2 mVtnUserProfileV2SubscriptionCancelV2;
    private VtnUserProfileV2LanguageUpdate      mVtnUserProfileV2LanguageUpdate;
    private VtnUserProfileV2UpdatePaymentMode   mVtnUserProfileV2UpdatePaymentMode;
    private VtnUserProfileV2UpdatePaymentDetails mVtnUserProfileV2UpdatePaymentDetails;

    private Handler mHandler = new Handler();

    private HashMap<String, VtnProfileOptionGroupHelper> mFilterGroupMap = new HashMap<>();


    private String mUserName          = "";
    private String mFirstName          = "";
    private String mLastName          = "";
    private String mUserNickname      = "";


    /**
     * Shows the overlay with the current profile image. The user data is taken from the widget if
     * it has not been set yet.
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
        Glide.with(mContext)
                .load(user_profile_image)
                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(50)))
                .into(mVH.mPageVH.overlay_profile_image);
    }

    /**
     * Needs the cancel-subscription helper. The form frame is shown first, then its reason list is
     * filled.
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
     * Unlike the first version, this does not switch frames here. It only loads page data for
     * pNodeUrl.
     */
    private void renderCancelSubscriptionPageV2(VtnNodeUrl pNodeUrl) {
        if(mContext == null)                         return;
        if(pNodeUrl == null)                         return;
        if(mVtnUserProfileWidget == null)            return;
        if(mVtnUserProfileV2ViewManager == null)     return;
        if(mVtnUserProfileV2SubscriptionCancelV2 == null) return;
            
        // A null pNodeUrl never reaches the loader because of the check above.
        mVtnUserProfileV2SubscriptionCancelV2.executePageData(pNodeUrl);
    }

    private void renderUpdateProfilePage() {
        if(mContext == null)                         return;
        if(mVtnUserProfileWidget == null)            return;
        if(mVtnUserProfileV2ViewManager == null)     return;

        // User data is taken from the widget lazily, only the first time it is needed.
        if(mVtnUserData == null) {
           mVtnUserData = mVtnUserProfileWidget.getVtnUserData();
        }

        // Each time the form opens, any old error is hidden and the fields are enabled again
        // before they are refilled.
        mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.FORM_UPDATE_PROFILE);

        mVtnUserProfileV2UpdateForm.hideErrorMessage();
        mVtnUserProfileV2UpdateForm.setFormFieldsEnabledState(true);

        // A non-empty cached value wins over the stored user data. An empty cache falls back to
        // the user data.
        if(VtnUtils.isEmptyStr(mUserName)) {
           mVH.mProfileUpdateFrameVH.input_username.setText(VtnUtils.formatHTML(mVtnUserData.getUserName()));
        } else {
           mVH.mProfileUpdateFrameVH.input_username.setText(VtnUtils.formatHTML(mUserName));
        }


        // When the last-name field is shown, the first name goes into the username input and
        // replaces the value set above.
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

        mVH.mProfileUpdateFrameVH.hld_action_change_profile_img.setVisibility(mVtnUserProfileWidget.getMetaProfilePicture().canShow() ? View.VISIBLE : View.GONE);
        mVH.mProfileUpdateFrameVH.hld_input_nickname.setVisibility(mVtnUserProfileWidget.meta_field_nickname().canShow() ? View.VISIBLE : View.GONE);

        renderUserProfileImage(mVtnUserData.getUserProfileImage());
    }

    private void renderUserProfileImage(String pUserProfileImage) {

        // Null means nothing to render. An empty string still goes on and switches to the fallback
        // holder.
        if(pUserProfileImage == null) return;

        mVH.mProfileUpdateFrameVH.hld_action_change_profile_img.setVisibility(mVtnUserProfileWidget.getMetaProfilePicture().canShow() ? View.VISIBLE : View.GONE);

        // The two holders are exclusive. An empty URL shows the fallback and hides the image
        // holder, and a non-empty URL does the reverse. Glide is still asked to load in both
        // cases.
        mVH.mProfileUpdateFrameVH.hld_profile_image_fallback.setVisibility((VtnUtils.isEmptyStr(pUserProfileImage) ? View.VISIBLE : View.GONE));
        mVH.mProfileUpdateFrameVH.hld_profile_image.setVisibility((!VtnUtils.isEmptyStr(pUserProfileImage) ? View.VISIBLE : View.GONE));

        Glide.with(mContext)
                .load(pUserProfileImage)
                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(50)))
                .into(mVH.mProfileUpdateFrameVH.profile_image);
    }

    private void renderUpdateLanguagePreferencePage(Object pObject) {

        if(mContext == null) return;

        if(mVtnUserProfileWidget == null)        return;
        if(mVtnUserProfileV2ViewManager == null) return;

        // A null language object leaves the current frame unchanged.
        if(pObject == null) return;

        mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.LANGUAGE_SETTINGS);

        mVtnUserProfileV2LanguageUpdate.setupLanguageOptionForm(pObject);
    }

    private void renderChangeCardPage() {
        
        if(mContext == null)                      return;
        if(mVtnUserProfileWidget == null)         return;
        if(mVtnUserProfileV2ViewManager == null)  return;

        // Changing a card shows the billing-details frame. Adding a card below shows the
        // payment-mode frame instead.
        mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.BILLING_DETAILS);

        mVtnUserProfileV2UpdatePaymentDetails.renderChangeCard();
    }

    private void renderAddCardPage() {

        if(mContext == null)                      return;
        if(mVtnUserProfileWidget == null)         return;
        if(mVtnUserProfileV2ViewManager == null)  return;

        mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.UPDATE_PAYMENT_MODE);

        mVtnUserProfileV2UpdatePaymentMode.renderAddCardForm();
    }

    private void renderUserProfilePage() {
        if(mAdapter == null) return;
        if(mVtnUserProfileWidget == null) return;

        if(mVtnUserData == null) {
           mVtnUserData = mVtnUserProfileWidget.getVtnUserData();
        }

        // Rows appear in the order they are added below. Each row depends on its widget flag,
        // except account deletion, which is always appended last.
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

        // The library row appears if either favourites or downloads is enabled.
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

        // Cache what was typed so reopening the form shows it instead of the stored user data.
        // Only username and nickname are cached here.
        mUserName      = username;
        mUserNickname  = nickname;

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            // When offline, retry every 4000 ms until the network returns. Clearing the handler
            // first keeps at most one retry queued. The handler is shared, so this also drops any
            // pending language-update retry or error retry.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) return;
                    onExecuteUpdateProfileFormAction();
                }
            }, 4000);
            return;
        }

        // The network is up, so drop any queued retry before sending, which keeps the same form
        // from going out twice.
        mHandler.removeCallbacksAndMessages(null);

        VtnApiUpdateProfile pApiCall = new VtnApiUpdateProfile(mContext) {
            @Override
            protected void onResult(JSONObject pObj) {
                if (mContext == null) return;
                mVtnUserProfileV2UpdateForm.handleOnAccountFormResponse(pObj);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                // An API error schedules another full submission after 2000 ms. Each retry reads
                // the input fields again, so text edited in the meantime is what gets sent.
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
     * A response only updates state if it carries a valid user object whose id equals the current
     * user's id. A null current id never matches. mVtnUserData must already be set, because its id
     * is read here.
     */
    private void onProcessUpdateProfileFormResponse(VtnPageData pVtnPageData) {
        if(pVtnPageData == null) return;
        if(VtnUtilPageData.hasValidUserObj(pVtnPageData)) {
            final VtnUserData vtnUser = VtnUtilPageData.getVtnUserData(pVtnPageData);
            final String user_session = mVtnUserData.getUserId();
            final String acc_user_id = vtnUser.getUserId();
            if((user_session != null) &&
               (user_session.equals(acc_user_id))) {
                fireVtnOnUserObjectUpdated(vtnUser);
            }
        }
    }
    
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

        // Each option group with a non-null param key adds one filter param. Groups with a null
        // param key are skipped. HashMap order means the params are added in no fixed order.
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

        pApiCall.fetch(mVtnUserProfileWidget.getUpdateUserSettingsURL());
    }

    /**
     * The cached user is replaced before the rows are rebuilt, so the rows use the new data. Only
     * then does the view return to the profile frame.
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
     * pObj is cast to VtnNodeUrl, so any other type throws ClassCastException. Nodes without a
     * route are ignored.
     */
    private void handleVtnCardClick(View view, Object pObj, Map<String, String> pVttLib) {
        if(mVtnUserProfileWidget == null) return;

        if(mVtnCardClickHandler != null) {
           VtnNodeUrl pNodeUrl = ((VtnNodeUrl)pObj);
           if(pNodeUrl.hasRoute()) {
              mVtnCardClickHandler.handleVtnCardClick(pNodeUrl, pVttLib);
           }
        } else {
            VtnLog.trace("CARD CLICK HANDLER NOT IMPLEMENTED: " + getActivity());
        }
    }

    /**
     * Asks an external crop activity for a 1:1 crop at 128x128, written back to the same URI. The
     * read and write grants let that activity open the URI.
     */
    private void performCrop(final Uri picUri) {
        Intent cropIntent;
        try {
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
             // launch time is swallowed silently.
             if(mVtnProfileCropPageCallback != null) {
                mVtnProfileCropPageCallback.startVtnProfileCropActivityForResultFromFragment(cropIntent, 1004);
             }
        } catch (ActivityNotFoundException anfe) {
            // ignored
        }
    }

    /**
     * Returns null when there is no context and "" when the query yields no cursor. Otherwise it
     * returns the DATA column of the first row.
     */
    private String getPath(Uri uri) {
        if(mContext == null) return null;
        // try to retrieve the file path from the media store
        String[] projection = { MediaStore.Images.Media.DATA };
        CursorLoader cursorLoader = new CursorLoader(mContext, uri, projection, null, null, null);
        // loadInBackground runs the query directly on the calling thread.
        Cursor cursor = cursorLoader.loadInBackground();
        if( cursor != null ){
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String s = cursor.getString(column_index);
            // The cursor is closed before returning, so only the extracted string leaves this
            // method.
            cursor.close();
            return( s );
        }
        // no cursor available
        return "";
    }
}
