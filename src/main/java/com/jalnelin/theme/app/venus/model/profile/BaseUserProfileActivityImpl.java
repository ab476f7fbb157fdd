/*
 * Hosts the user profile screen on the composite-list base, or hands it to a web view when the
 * native-page resource flag is off. The last non-null page response is kept so that hand-off can
 * pass it along as prefetched data. Fragments register pick and crop listeners here. The system
 * photo picker and the crop activity report back to this activity, which fans each result out to
 * every registered listener. Resource flags choose between two content layouts and decide whether
 * a header is inflated.
 */
package com.jalnelin.theme.app.venus.model.profile;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.activity.BaseWebViewActivity;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.VtnProfileCropPageCallback;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.VtnProfilePickPageCallback;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage.VtnProfileCropListener;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage.VtnProfileCropProvider;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage.VtnProfilePickListener;
import com.jalnelin.theme.app.venus.model.profile.v2.callback.profileImage.VtnProfilePickProvider;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.webview.BaseWebViewActivityImpl;

import java.util.HashSet;

import org.json.JSONObject;

public class BaseUserProfileActivityImpl extends AbsCompositeListActivity implements VtnProfilePickProvider, VtnProfileCropProvider, VtnProfilePickPageCallback, VtnProfileCropPageCallback {

    /**
     * Listeners told of each picked image. Because this is a set, a listener is called once per
     * result, in no fixed order.
     */
    private HashSet<VtnProfilePickListener> mVtnProfilePickListenerMap = new HashSet<>();
    /**
     * Listeners told of crop results with request code 1004, kept under the same set rules as the
     * pick listeners.
     */
    private HashSet<VtnProfileCropListener> mVtnProfileCropListenerMap = new HashSet<>();
    /**
     * Last non-null page response, which stays null until one arrives.
     */
    private JSONObject mPageDataResponse;

    @Override
    protected void handlePageDataResponse(JSONObject jsonObject) {
        // A null response keeps the earlier one but is still passed on to the base class.
        if (jsonObject != null) {
            mPageDataResponse = jsonObject;
        }

        super.handlePageDataResponse(jsonObject);
    }

    @Override
    protected void setupVtnView() {

        // With native profile pages off, the page reopens in a web view. The current intent's
        // extras are copied so it keeps the same route data. The stored response is handed over as
        // prefetched data, which is null if none has arrived yet, and this activity finishes.
        if (!mContext.getResources().getBoolean(R.bool.vtn_use_native_profile_page)) {
            VtnLog.trace("ROUTE API INTENT: ", "" + new VtnRouter(VtnRouter.getRouteDataFromActivityIntent(this)).getIntentName());
            Intent intent = getIntent();
            if (intent != null) {
                BaseWebViewActivityImpl.__PREFETCH_PAGE_DATA = mPageDataResponse;

                Intent vtnIntent = BaseWebViewActivity.getVtnIntent(this);
                vtnIntent.putExtras(intent);
                startActivity(vtnIntent);
                finish();
            }
        }

        // This is reached on both paths, so the base view setup still runs after a hand-off.
        super.setupVtnView();
    }

    @Override
    protected boolean canAllowRestrictedViewing() {
        return false;
    }

    @Override
    protected View getVtnNavigationBarView(ViewGroup container) {
        return null;
    }

    @Override
    protected View getVtnFooterView(ViewGroup container) {
        // A footer is returned only when the API config allows one on the profile page.
        return VtnBaseApiConfig.canShowFooterOnProfilePageYN(mContext) ? super.getVtnFooterView(container) : null;
    }

    @Override
    protected View getVtnTopMenuView(ViewGroup container) {
        return null;
    }

    @Override
    protected View getVtnHeaderView(ViewGroup container) {
        // With the v2 flag on, no header view is returned. Otherwise the type2 app header is
        // inflated without attaching it.
        if (mContext.getResources().getBoolean(R.bool.vtn_use_profile_page_version_v2)) {
            return null;
        }
        return getLayoutInflater().inflate(R.layout.vtn_app_header_type2, container, false);
    }

    @Override
    public void onVtnNavigationButtonClicked(Fragment navigationBarFragment) {
        // The transition override must follow finish to apply to this exit.
        finish();
        VtnAppAnimation.overridePendingTransition(this);
    }

    @Override
    protected View getVtnContentView(ViewGroup container) {
        // This uses the same v2 flag as the header, so the l2 content layout always comes with no
        // header view.
        if (mContext.getResources().getBoolean(R.bool.vtn_use_profile_page_version_v2)) {
            return getLayoutInflater().inflate(R.layout.vtn_user_profile_page_fragment_content_l2, container, false);
        }
        return getLayoutInflater().inflate(R.layout.vtn_user_profile_page_fragment_content, container, false);
    }

    @Override
    public void addVtnProfileCropListener(VtnProfileCropListener objVtnProfileCropListener) {
        // A null listener is ignored, and one already present is not added again.
        if (objVtnProfileCropListener != null) {
            if (!mVtnProfileCropListenerMap.contains(objVtnProfileCropListener)) {
                mVtnProfileCropListenerMap.add(objVtnProfileCropListener);
            }
        }
    }

    @Override
    public void removeVtnProfileCropListener(VtnProfileCropListener objVtnProfileCropListener) {
        // Removing a null or absent listener does nothing.
        if (objVtnProfileCropListener != null) {
            if (mVtnProfileCropListenerMap.contains(objVtnProfileCropListener)) {
                mVtnProfileCropListenerMap.remove(objVtnProfileCropListener);
            }
        }
    }

    @Override
    public void addVtnProfilePickListener(VtnProfilePickListener objVtnProfilePickListener) {
        // The same rules as for crop listeners apply: null and repeats are ignored.
        if (objVtnProfilePickListener != null) {
            if (!mVtnProfilePickListenerMap.contains(objVtnProfilePickListener)) {
                mVtnProfilePickListenerMap.add(objVtnProfilePickListener);
            }
        }
    }

    @Override
    public void removeVtnProfilePickListener(VtnProfilePickListener objVtnProfilePickListener) {
        if (objVtnProfilePickListener != null) {
            if (mVtnProfilePickListenerMap.contains(objVtnProfilePickListener)) {
                mVtnProfilePickListenerMap.remove(objVtnProfilePickListener);
            }
        }
    }

    /**
     * Registration happens during construction because the Activity Result API requires it before
     * the activity starts; registering later throws. A null uri means the picker closed without a
     * choice, so no listener is told.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMedia = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
        if (uri != null) {
            VtnLog.debug("DEBUG: PhotoPicker Selected URI: " + uri);
            if (mVtnProfilePickListenerMap != null) {
                for (VtnProfilePickListener objVtnProfilePickListener : mVtnProfilePickListenerMap) {
                    objVtnProfilePickListener.profilePick_onActivityResult(uri);
                }
            }
        } else {
            VtnLog.debug("DEBUG: PhotoPicker No media selected");
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VtnLog.trace("USER PROFILE: " + "requestCode: " + requestCode + " resultCode: " + resultCode);

        // 1004: request code of the profile image crop activity
        if (requestCode == 1004) {
            if (data != null) {
                if (mVtnProfileCropListenerMap != null) {
                    for (VtnProfileCropListener objVtnProfileCropListener : mVtnProfileCropListenerMap) {
                        objVtnProfileCropListener.profileCrop_onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    @Override
    public void startVtnProfileCropActivityForResultFromFragment(Intent intent, int requestCode) {
        try {
            // When no activity handles the intent the error is swallowed, so no result ever
            // reaches onActivityResult for that request.
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    public void startVtnProfilePickActivityForResultFromFragment() {
        // Opens the system photo picker for images only. The choice arrives in the callback
        // registered with pickMedia.
        if (pickMedia != null) {
            pickMedia.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType((ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE))
                    .build());
        }
    }

    @Override
    public void finish() {
        try {
            // A failure while invalidating the activity stack is ignored so the activity still
            // finishes.
            VtnActivityManager.reqInvalidateActivityStack();
        } catch (Exception ignored) {
        }
        super.finish();
    }
}
