/*
 * Shows a static page built from widgets supplied by the host activity and, when the list's
 * primary button is pressed, runs a consent-tool check before switching to a success frame.
 * onAttach picks up whichever callbacks the host implements. onCreateView inflates the layout, and
 * setupVtnLayout finds the message widget, binds its labels, builds and fills the list adapter and
 * adds a footer. checkAndExecuteCMP either opens the consent tool or calls
 * toggleCookieSuccessPage, which schedules updateGDPRPurposeConsent one second later.
 * mIsVtnOnCMPExecuted carries state into onResume, so the check runs again once the tool has been
 * shown.
 */
package com.jalnelin.theme.app.venus.model.staticWebPage.l2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sibboventures.sibbocmp2.SibboCMP;
import com.jalnelin.base.mobile.model.bridge.library.cmp.VtnCmpUtils;
import com.jalnelin.base.mobile.model.bridge.library.cmp.sibbo.VtnLibraryBridgeCMPSibbo;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.base.v2.model.widget.data.hybrid.base.VtnHybridBaseWidget;
import com.jalnelin.base.v2.model.widget.data.message.VtnMessageWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.util.gdpr.VtnGDPRUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.staticWebPage.l2.fragment.adapter.VtnStaticPageL2WidgetAdapter;
import com.jalnelin.theme.app.venus.model.staticWebPage.l2.fragment.footer.VtnStaticPageL2FooterTupleRender;
import com.jalnelin.theme.app.venus.model.staticWebPage.property.VtnStaticPageProperty;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnStaticPageL2Fragment extends Fragment {
    private String TAG = getClass().getSimpleName();
    protected Context mContext;

    private View mRootView;

    private VtnStaticPageL2FragmentVH mVH;
    private VtnStaticPageL2WidgetAdapter mAdapter;

    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;
    private VtnNavUrlHandler mVtnNavUrlHandler;
    private VtnCardClickHandler mVtnCardClickHandler;

    private VtnMessageWidget mVtnMessageWidget;
    /**
     * Holds the single delayed consent update posted by toggleCookieSuccessPage; it is cleared
     * before each new post and in onDestroyView, so at most one update is pending.
     */
    private Handler mHandler = new Handler();

    private VtnLibraryBridgeCMPSibbo mVtnLibraryBridgeCMPSibbo;
    /**
     * Set to true once the consent tool reports it was displayed, and never set back to false in
     * this class. From then on checkAndExecuteCMP skips the tool and goes straight to the success
     * page.
     */
    private boolean mIsVtnOnCMPExecuted = false;

    public VtnStaticPageL2Fragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Most methods check mContext before doing anything; onDetach nulls it so that work posted
        // earlier returns without acting.
        mContext = context;

        // Each callback is optional: if the host does not implement an interface, its field stays
        // null. Methods check the field for null before use, and setupVtnLayout checks
        // mVtnWidgetProvider before any method reads it.
        if(context instanceof VtnWidgetProvider) mVtnWidgetProvider = (VtnWidgetProvider)context;
        if(context instanceof VtnPageDataProvider) mVtnPageDataProvider = (VtnPageDataProvider)context;
        if(context instanceof VtnAppPageMetaDataProvider) mVtnAppPageMetaDataProvider = (VtnAppPageMetaDataProvider)context;
        if(context instanceof VtnCardClickHandler) mVtnCardClickHandler = (VtnCardClickHandler)context;
        if(context instanceof VtnNavUrlHandler) mVtnNavUrlHandler = (VtnNavUrlHandler)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending consent update so it cannot run after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Keeps the first entry of type "MessageWidget" and stops there; for types
     * [HybridPosterWidget, MessageWidget, MessageWidget] the second entry is kept. If nothing
     * matches, mVtnMessageWidget keeps its previous value.
     */
    private void getMessageWidget() {
        JSONArray vtnWidgetsArr = mVtnWidgetProvider.getWidgets();

        if(vtnWidgetsArr == null) return ;

        VtnWidget vtnWidget;
        for(int i =0; i < vtnWidgetsArr.length(); i++) {
            JSONObject vtnWidgetObj = vtnWidgetsArr.optJSONObject(i);
            // optJSONObject returns null for entries that are not objects, so those entries are
            // skipped.
            if(vtnWidgetObj == null) continue;

            vtnWidget = new VtnWidget(vtnWidgetObj);

            if("MessageWidget".equals(vtnWidget.getType())) {
                mVtnMessageWidget = new VtnMessageWidget(vtnWidgetObj);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_static_page_l2, container, false);
        // Binding happens right after inflation; if any guard in setupVtnLayout fails, the
        // inflated view is returned unbound.
        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout() {
        if(mRootView == null) return ;
        if(mContext == null) return ;
        if(mVtnWidgetProvider == null) return ;

        // Cancels any pending consent update before the layout is rebuilt.
        mHandler.removeCallbacksAndMessages(null);

        if(mVtnPageDataProvider == null) {
            return ;
        }

        if(mVtnPageDataProvider.getPageData() == null) {
            return;
        }

        // Must run before the data binding below, because the labels, the page title, the footer
        // and the card clicks all depend on mVtnMessageWidget.
        getMessageWidget();

        mRootView.setVisibility(View.VISIBLE);

        // checkAndExecuteCMP and updateGDPRPurposeConsent use this bridge to ask whether the
        // consent library is available.
        mVtnLibraryBridgeCMPSibbo = new VtnLibraryBridgeCMPSibbo(mContext);

        if(mVtnMessageWidget != null) {
            VtnLog.trace(String.valueOf(mVtnMessageWidget.getWidgetJSONObject()));
        }

        mVH = new VtnStaticPageL2FragmentVH();
        mVH.listView = mRootView.findViewById(R.id.listview);

        mVH.hld_main_frame = mRootView.findViewById(R.id.hld_main_frame);
        mVH.hld_success_frame = mRootView.findViewById(R.id.hld_success_frame);

        mVH.hld_btn_action_primary = mRootView.findViewById(R.id.hld_btn_action_primary);
        mVH.btn_action_primary = mRootView.findViewById(R.id.btn_action_primary);

        mVH.hld_loader = mRootView.findViewById(R.id.hld_loader);
        mVH.hld_form_title = mRootView.findViewById(R.id.hld_form_title);
        mVH.label_form_title = mRootView.findViewById(R.id.label_form_title);


        // --- Data Binding ----
        if(mVtnMessageWidget != null) {
            // Labels come from the message widget's success fields; without a message widget, the
            // title and button keep their layout defaults.
            mVH.label_form_title.setText(VtnUtils.formatHTML(mVtnMessageWidget.labels().success_message_title));
            mVH.label_form_title.setTextSize(VtnStaticPageProperty.getStaticWebPage_L1_Title_TextSize(mVtnMessageWidget));
            mVH.btn_action_primary.setText(VtnUtils.formatHTML(mVtnMessageWidget.labels().success_button_text));
        }

        // Order matters: renderWidgets fills the adapter created here, and the footer and
        // listeners read the mVH set above.
        setupVtnListAdapter();
        renderWidgets();
        addStaticPageFooterView();
        renderVtnLayout();
        setupVtnListeners();
    }

    private void setupVtnListeners() {
        if(mVH == null) return ;

        // The click listener does nothing; the action comes from the wrapped touch listener, which
        // finishes the host activity.
        mVH.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(getActivity() != null) {
                    getActivity().finish();
                }
                return false;
            }
        }));
    }

    private void setupVtnListAdapter() {
        if(mRootView == null) return ;
        if(mContext == null) return ;
        if(mVH == null) return ;
        if(mVH.listView == null) return ;

        // The adapter starts empty; renderWidgets supplies its items.
        List<VtnBaseWidget> vtnWidgetObjList = new ArrayList<>();

        mAdapter = new VtnStaticPageL2WidgetAdapter(getActivity(), vtnWidgetObjList) {
            @Override
            protected void onVtnCardClicked(View view, Object
                    extraData, Map<String, String> urlParams) {
                VtnStaticPageL2Fragment.this.handleVtnCardClick(view, extraData, urlParams);
            }

            @Override
            protected void onVtnPrimaryButtonClicked(View view) {
                // The adapter's primary button starts the consent flow, unlike btn_action_primary,
                // which finishes the activity.
                VtnStaticPageL2Fragment.this.checkAndExecuteCMP();
            }
        };

        mVH.listView.setAdapter(mAdapter);

        // Sets the page title only when both the metadata provider and a message widget exist.
        if(mVtnAppPageMetaDataProvider != null) {
            if(mVtnMessageWidget != null) {
                mVtnAppPageMetaDataProvider.setVtnAppPageTitle(mVtnMessageWidget.getTitle());
            }
        }

    }

    /**
     * Rebuilds the list from the provider. Message widgets are included only if getMessageWidget
     * found one, every "HybridPosterWidget" is included, and all other types are dropped. For
     * example, [MessageWidget, Banner, HybridPosterWidget] with a message widget found gives two
     * items, in source order.
     */
    private  void renderWidgets() {
        JSONArray vtnWidgetsArr = mVtnWidgetProvider.getWidgets();

        if(vtnWidgetsArr == null) return ;

        List<VtnBaseWidget> vtnWidgetObjList = new ArrayList<>();

        VtnWidget vtnWidget;
        for(int i =0; i < vtnWidgetsArr.length(); i++) {
            JSONObject vtnWidgetObj = vtnWidgetsArr.optJSONObject(i);
            if(vtnWidgetObj == null) continue;

            vtnWidget = new VtnWidget(vtnWidgetObj);

            if(mVtnMessageWidget != null) {
                if ("MessageWidget".equals(vtnWidget.getType())) {
                    // Adds every matching entry, not only the first one kept in mVtnMessageWidget.
                    vtnWidgetObjList.add(new VtnMessageWidget(vtnWidgetObj));
                }
            }

            if("HybridPosterWidget".equals(vtnWidget.getType())) {
                vtnWidgetObjList.add(new VtnHybridBaseWidget(vtnWidgetObj));
            }
        }

        mAdapter.reloadWidgetItems(vtnWidgetObjList);
    }


    private void addStaticPageFooterView() {
        if(mRootView == null) return ;
        if(mContext == null) return ;
        if(mVH == null) return ;
        if(mVH.listView == null) return ;
        if(mVtnMessageWidget == null) return;

        // The footer is rendered from the message widget and appended below the list items.
        VtnStaticPageL2FooterTupleRender vtnStaticPageL2FooterTupleRender = new VtnStaticPageL2FooterTupleRender(mContext);
        View tupleView = vtnStaticPageL2FooterTupleRender.getCardView(mVH.listView);
        vtnStaticPageL2FooterTupleRender.renderCardView(tupleView, mVtnMessageWidget);
        mVH.listView.addFooterView(tupleView);
    }

    /**
     * Forwards the click only when a message widget exists and the host handles card clicks.
     * extraData is cast to VtnNodeUrl, and a URL with no route is ignored.
     */
    private void handleVtnCardClick(View view, Object extraData, Map<String, String> urlParams) {
        if(mVtnMessageWidget == null) return ;
        if(mVtnCardClickHandler != null) {
            VtnNodeUrl vtnNodeUrl = (VtnNodeUrl)extraData;
            if(vtnNodeUrl.hasRoute()) {
                mVtnCardClickHandler.handleVtnCardClick(vtnNodeUrl, urlParams);
            }
        }
    }

    private void renderVtnLayout() {
    }

    /**
     * Acts only when CMP is enabled and the library is available; otherwise the button press does
     * nothing. It shows the loader, then either opens the consent tool or shows the success page.
     */
    private void checkAndExecuteCMP() {
        if(VtnCmpUtils.isCmpEnabled(mContext)) {

            if(mVtnLibraryBridgeCMPSibbo.isAvailable()) {
                toggleLoaderVisibility(true);
                SibboCMP sibboCMP = new SibboCMP(mContext);
                Handler handler =
                        new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                VtnLog.trace("SIBBO", "MSG: " + msg);

                                // msg.obj reports whether the tool was displayed. If it was, the
                                // flag is set and the flow resumes in onResume; if not, the
                                // success page is shown at once.
                                Boolean isShowed = (Boolean) msg.obj;
                                VtnLog.trace("SIBBO", "isShowed: " + isShowed);

                                if (isShowed) {
                                    VtnStaticPageL2Fragment.this.mIsVtnOnCMPExecuted = true;
                                } else {
                                    VtnStaticPageL2Fragment.this.toggleCookieSuccessPage();
                                }
                            }
                        };

                VtnLog.trace("SIBBO", "CMPConsent" + VtnGDPRUtils.get_IABTCF_TCString(mContext));
                VtnLog.trace("SIBBO", "Purpose Consent" + VtnGDPRUtils.canStoreAndAccessInformation(mContext));

                // On the first press with GDPR applying, this is true and the tool opens. On the
                // later call from onResume the flag is true, so this is false and the success page
                // is shown.
                boolean isGDPRExists =
                        (
                                VtnGDPRUtils.isGDPRApplies(mContext) &&
                                        !mIsVtnOnCMPExecuted
                        );

                if(isGDPRExists == true) {
                    sibboCMP.showConsentTool(Boolean.TRUE, handler);
                } else {
                    toggleCookieSuccessPage();
                }
            }
        }
    }

    private void toggleLoaderVisibility(boolean toDisplay) {
        if(mVH == null) return ;
        mVH.hld_loader.setVisibility(toDisplay?View.VISIBLE:View.GONE);
    }

    /**
     * Hides the loader and the main frame, shows the success frame, and schedules one consent
     * update 1000 ms later. Earlier pending callbacks are removed first, so repeated calls do not
     * stack.
     */
    private void toggleCookieSuccessPage() {
        if(mVH == null) return ;
        toggleLoaderVisibility(false);
        mVH.hld_main_frame.setVisibility(View.GONE);
        mVH.hld_success_frame.setVisibility(View.VISIBLE);

        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the update if the fragment was detached during the delay.
                if(mContext == null) return ;
                VtnStaticPageL2Fragment.this.updateGDPRPurposeConsent();
            }
        }, 1000);
    }

    /**
     * Acts only when CMP is enabled, the library is available, GDPR applies and the stored TC
     * string is non-empty. It logs out an authenticated user and clears their stored data when
     * storage consent is missing. The same happens when storage consent is given but the
     * "google_info" vendor consent is declined. With both granted, nothing changes.
     */
    private void updateGDPRPurposeConsent() {
        if(VtnCmpUtils.isCmpEnabled(mContext)) {
            // ----- Update GDPR Status -----
            if(mVtnLibraryBridgeCMPSibbo.isAvailable()) {
                SibboCMP sibboCMP = new SibboCMP(mContext);
                boolean isGDPRApplies = VtnGDPRUtils.isGDPRApplies(mContext);
                String gdprCMPConsent = VtnGDPRUtils.get_IABTCF_TCString(mContext);
                if (isGDPRApplies == true && !VtnUtils.isEmptyStr(gdprCMPConsent)) {
                    // Setup Log
                    VtnLog.setup(mContext, false);

                    // Google Info consent
                    VtnGDPRUtils.setGoogleInfoConsent(sibboCMP.isThirdDataConsentVendorStatus("google_info"));
                    // getGoogleInfoConsent reads back the value that was just stored from the
                    // library.
                    VtnLog.trace("SIBBO", "Google Info - Status: " + VtnGDPRUtils.getGoogleInfoConsent());

                    if(VtnGDPRUtils.canStoreAndAccessInformation(mContext)) {
                        if(VtnGDPRUtils.getGoogleInfoConsent()) {
                            // ## Google Info consent accepted ##

                        } else {
                            // ## Google Info consent declined ##
                            VtnUserProfile vtnUserProfile = new VtnUserProfile(mContext);
                            if(vtnUserProfile.isAuth()) {
                                vtnUserProfile.logout();
                                vtnUserProfile.clearStoredDataOnCMPRequest();
                            }
                        }

                    } else {
                        // ## GDPR Purpose - Storage Consent not accepted
                        VtnUserProfile vtnUserProfile = new VtnUserProfile(mContext);
                        if(vtnUserProfile.isAuth()) {
                            // --- Clear user profile ---
                            vtnUserProfile.logout();
                            vtnUserProfile.clearStoredDataOnCMPRequest();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-check consent once the consent tool has been shown
        if(mIsVtnOnCMPExecuted) {
            // After the consent tool closes and the fragment resumes, the check runs again;
            // because the flag is set, the tool is skipped and the success page is shown.
            checkAndExecuteCMP();
        }
    }
}
