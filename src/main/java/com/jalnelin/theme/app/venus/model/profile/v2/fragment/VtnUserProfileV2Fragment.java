package com.jalnelin.theme.app.venus.model.profile.v2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import com.stripe.android.Stripe;
import com.jalnelin.base.mobile.model.bridge.payment.gateway.stripe.VtnPaymentBridgeStripe;
import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.profile.helper.VtnProfileOptionGroupHelper;
import com.jalnelin.theme.app.venus.model.profile.v2.adapter.VtnUserProfileV2WidgetAdapter;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.VtnProfileCropPageCallback;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.VtnProfilePickPageCallback;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage.VtnProfileCropListener;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage.VtnProfileCropProvider;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage.VtnProfilePickListener;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage.VtnProfilePickProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Profile page fragment. It collects its callbacks from the host context and listens for profile
 * image pick and crop results.
 */
public class VtnUserProfileV2Fragment extends Fragment implements
        VtnProfilePickListener,
        VtnProfileCropListener {

    private String TAG = getClass().getSimpleName();

    protected Context mContext;
    private View mRootView;
    private VtnUserData mVtnUserData;
    private Stripe mStripe;
    private VtnPaymentBridgeStripe mVtnPaymentBridgeStripe;
    private VtnStripeParams mVtnStripeParams;
    private VtnSubscriptionCancelParams mVtnSubscriptionCancelParams;
    private String mRecaptchaToken;

    /**
     * This Handler is bound to the Looper of the thread that creates the fragment.
     */
    private Handler mHandler = new Handler();

    private VtnUserProfileV2ViewManager mVtnUserProfileV2ViewManager;
    private VtnUserProfileV2FragmentVH mVH;

    private VtnUserProfileV2LanguageUpdate mVtnUserProfileV2LanguageUpdate;
    private VtnUserProfileV2SubscriptionCancel mVtnUserProfileV2SubscriptionCancel;
    private VtnUserProfileV2SubscriptionCancelV2 mVtnUserProfileV2SubscriptionCancelV2;
    private VtnUserProfileV2UpdateForm mVtnUserProfileV2UpdateForm;
    private VtnUserProfileV2UpdatePaymentDetails mVtnUserProfileV2UpdatePaymentDetails;
    private VtnUserProfileV2UpdatePaymentMode mVtnUserProfileV2UpdatePaymentMode;

    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;
    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnNavUrlHandler mVtnNavUrlHandler;
    private VtnProfilePickProvider mVtnProfilePickProvider;
    private VtnProfilePickPageCallback mVtnProfilePickPageCallback;
    private VtnProfileCropProvider mVtnProfileCropProvider;
    private VtnProfileCropPageCallback mVtnProfileCropPageCallback;

    private VtnUserProfileWidget mVtnUserProfileWidget;

    private HashMap<String, VtnProfileOptionGroupHelper> mFilterGroupMap = new HashMap<>();

    public boolean canRenderAutoPopUp = false;

    private String mUserName = "";
    private String mFirstName = "";
    private String mLastName = "";
    private String mUserNickname = "";

    private boolean isUserDataRefreshRequired = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host may implement any subset of these interfaces. Each one it lacks leaves its
        // field null.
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
        // Registering as a listener here must stay paired with the removal in onDetach, or the
        // provider keeps a reference to a detached fragment.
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
    private String mCopyOfUploadImageFilePath;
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
        super.onDetach();

        // Dropping the context here keeps the fragment from holding on to the host after detach.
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
        // against the destroyed view.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Picks the first widget whose type is "UserProfile". If none matches, or the list is null,
     * mVtnUserProfileWidget keeps its previous value.
     */
    private void getUserProfileWidget() {
        JSONArray widgets = mVtnWidgetProvider.getWidgets();
        if(widgets==null) {
            return;
        }
        for(int i=0; i < widgets.length(); i++) {
            JSONObject wgtObj = widgets.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if(wgtObj==null) {
                continue;
            }

            VtnWidget wgt = new VtnWidget(wgtObj);
            // The constant is compared first, so a widget with a null type simply does not match.
            if("UserProfile".equals(wgt.getType())) {
                mVtnUserProfileWidget = new VtnUserProfileWidget(wgtObj);
                break;
            }
        }
    }

    private VtnUserProfileV2WidgetAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with attachToRoot false is required here, because the fragment manager adds
        // the returned view to the container itself.
        mRootView = inflater.inflate(R.layout.vtn_user_profile_page_l2, container, false);
        setupVtnLayout();
        return mRootView;
    }

}
