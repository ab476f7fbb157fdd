/*
 * Shows a social login page with two sign-in buttons, driven by the first HybridForm widget the
 * host supplies. onAttach picks up optional callbacks from the host, and onCreateView inflates the
 * layout and runs setupVtnLayout, which finds the form widget, binds views and hands them to
 * VtnSocialLoginL1ViewManager for visibility and text. setupVtnListeners then wires each button so
 * a touch passes that button's action URL to the auth callback. Missing providers or page data
 * stop setup early; a missing form hides the page.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.socialLogin.l1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.auth.authpage.callback.VtnAuthPageCallback;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnSocialLoginL1Fragment extends Fragment {
    protected String TAG = this.getClass().getSimpleName();
    protected final Handler mHandler = new Handler();

    private Context mContext;
    private View mRootView;

    private VtnAuthPageCallback    mVtnAuthPageCallback;
    private VtnWidgetProvider      mVtnWidgetProvider;
    private VtnPageDataProvider    mVtnPageDataProvider;
    private VtnNavUrlHandler       mVtnNavUrlHandler;

    private VtnHybridFormWidget    mVtnHybridFormWidget;
    private VtnSocialLoginL1FragmentVH mVH;
    private VtnSocialLoginL1ViewManager mVtnSocialLoginL1ViewManager;

    /**
     * Context is stored before super.onAttach. Each interface is tested separately, so the host
     * may implement any subset; the ones it lacks stay null and later guards or null checks skip
     * the related work.
     */
    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);

        if (context instanceof VtnAuthPageCallback) {
            mVtnAuthPageCallback = (VtnAuthPageCallback) context;
        }

        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }
        if (context instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider) context;
        }
        if (context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }
    }

    /**
     * Clearing the context makes later setupVtnLayout or setupVtnListeners calls return
     * immediately.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Walks the provider's widgets in order, skipping entries that are not JSON objects, and keeps
     * the first whose type is exactly "HybridForm"; for types Banner, HybridForm, HybridForm the
     * first form wins. Needs mVtnWidgetProvider non-null, which setupVtnLayout checks first; if
     * nothing matches, the field is left as it was.
     */
    private void getFormWidget() {
        JSONArray _widgets = mVtnWidgetProvider.getWidgets();
        if (_widgets == null) {
            return;
        }
        for (int i = 0; i < _widgets.length(); i++) {
            JSONObject _wgt = _widgets.optJSONObject(i);
            if (_wgt == null) {
                continue;
            }
            VtnWidget _w = new VtnWidget(_wgt);
            if ("HybridForm".equals(_w.getType())) {
                mVtnHybridFormWidget = new VtnHybridFormWidget(_wgt);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view for its container to add;
        // setup runs before returning, so the view may come back hidden.
        mRootView = inflater.inflate(R.layout.vtn_auth_social_login_l1_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Each guard returns without touching visibility, so missing root, context, providers or page
     * data leave the inflated layout as is with no listeners. Pending handler callbacks are
     * dropped once the widget provider is known, even if page data then turns out missing.
     */
    private void setupVtnLayout() {
        if (mRootView == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (mVtnWidgetProvider == null) {
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        if (mVtnPageDataProvider == null) {
            return;
        }
        if (mVtnPageDataProvider.getPageData() == null) {
            return;
        }

        getFormWidget();
        // No form widget means nothing to show, so the whole page is hidden and no holder is
        // built.
        if (mVtnHybridFormWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }
        mVH = new VtnSocialLoginL1FragmentVH();

        mRootView.setVisibility(View.VISIBLE);
        mVH.mPageVH.hld_page_background   = mRootView.findViewById(R.id.hld_page_background);
        mVH.mPageVH.mask_page_background  = mRootView.findViewById(R.id.mask_page_background);
        mVH.mPageVH.hld_page_content      = mRootView.findViewById(R.id.hld_page_content);

        // Main fields are looked up inside the hld_base_content subtree, while the page fields
        // above come from the whole root.
        mVH.mMainVH.root                  = mRootView.findViewById(R.id.hld_base_content);
        mVH.mMainVH.hld_form_title        = mVH.mMainVH.root.findViewById(R.id.hld_form_title);
        mVH.mMainVH.label_form_title      = mVH.mMainVH.root.findViewById(R.id.label_form_title);
        mVH.mMainVH.hld_form_sub_title    = mVH.mMainVH.root.findViewById(R.id.hld_form_sub_title);
        mVH.mMainVH.label_form_sub_title  = mVH.mMainVH.root.findViewById(R.id.label_form_sub_title);

        mVH.mMainVH.hld_btn_facebook      = mVH.mMainVH.root.findViewById(R.id.hld_btn_facebook);
        mVH.mMainVH.btn_facebook          = mVH.mMainVH.root.findViewById(R.id.btn_facebook);
        mVH.mMainVH.label_facebook        = mVH.mMainVH.root.findViewById(R.id.label_facebook);
        mVH.mMainVH.hld_form_or           = mVH.mMainVH.root.findViewById(R.id.hld_form_or);
        mVH.mMainVH.label_form_or         = mVH.mMainVH.root.findViewById(R.id.label_form_or);
        mVH.mMainVH.hld_btn_gmail         = mVH.mMainVH.root.findViewById(R.id.hld_btn_gmail);
        mVH.mMainVH.btn_gmail             = mVH.mMainVH.root.findViewById(R.id.btn_gmail);
        mVH.mMainVH.label_gmail           = mVH.mMainVH.root.findViewById(R.id.label_gmail);

        // Every main field must be bound before this point, because setupFields and updateLabels
        // call methods on them directly; visibility is set first, then text, then listeners.
        mVtnSocialLoginL1ViewManager = new VtnSocialLoginL1ViewManager(mContext, mVH, mVtnHybridFormWidget);
        mVtnSocialLoginL1ViewManager.setupFields();
        mVtnSocialLoginL1ViewManager.updateLabels();

        setupVtnListeners();
    }

    private void setupVtnListeners() {
        if (mRootView == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (mVH == null) {
            return;
        }

        // A click listener from VtnUtils is set alongside the touch listener; the login call
        // itself is made from the touch listener that VtnUtils.getTouchUpListener wraps.
        mVH.mMainVH.hld_btn_facebook.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mMainVH.hld_btn_facebook.setOnTouchListener(
                VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The URL is read from field_action_facebook at touch time, separate from
                        // field_link_facebook that supplies the label; with no auth callback the
                        // touch does nothing. Returning false reports the event as not consumed to
                        // the wrapper.
                        if (mVtnAuthPageCallback != null) {
                            mVtnAuthPageCallback.facebookLogin(
                                    mVtnHybridFormWidget.field_action_facebook().getUrl().getDataURL()
                            );
                        }
                        return false;
                    }
                })
        );

        mVH.mMainVH.hld_btn_gmail.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mMainVH.hld_btn_gmail.setOnTouchListener(
                VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Same pattern as the Facebook button, calling googleLogin with the URL of
                        // field_action_gmail.
                        if (mVtnAuthPageCallback != null) {
                            mVtnAuthPageCallback.googleLogin(
                                    mVtnHybridFormWidget.field_action_gmail().getUrl().getDataURL()
                            );
                        }
                        return false;
                    }
                })
        );
    }
}
