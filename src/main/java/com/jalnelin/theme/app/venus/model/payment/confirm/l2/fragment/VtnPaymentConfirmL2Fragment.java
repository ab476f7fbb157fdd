/*
 * Shows the L2 payment confirmation page, with a title and message from the first
 * PaymentConfirmation widget in the host's widget list, then closes the host activity
 * automatically three seconds after rendering. Setup follows the same path as the default
 * confirmation fragment, but it binds more views and sets both the title and the message. The
 * delayed close and the continue button do the same thing: each asks VtnActivityManager to
 * invalidate the activity stack and then finishes the activity, so whichever comes first closes
 * the page.
 */
package com.jalnelin.theme.app.venus.model.payment.confirm.l2.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.widget.data.payment.confirm.VtnPaymentConfirmationWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.lib.preferences.VtnPreferences;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;
import com.jalnelin.theme.app.venus.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.venus.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.venus.model.header.callback.VtnAppPageMetaDataProvider;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnPaymentConfirmL2Fragment extends Fragment {
    private String TAG=getClass().getSimpleName();

    /**
     * Carries the single pending auto-close runnable; setupVtnLayout,
     * triggerInvalidateActivityStack and onDestroyView all clear it.
     */
    private Handler mHandler;
    
    protected Context mContext;

    private View mRootView;
    private VtnPaymentConfirmL2FragmentVH mVH;

    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;
    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    private VtnPaymentConfirmationWidget mVtnPaymentConfirmationWidget;

    public VtnPaymentConfirmL2Fragment() {
        mHandler=new Handler();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext=context;
        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider=(VtnWidgetProvider)context;
        }
        if (context instanceof VtnPageDataProvider) {
            mVtnPageDataProvider=(VtnPageDataProvider)context;
        }
        if (context instanceof VtnAppPageMetaDataProvider) {
            mVtnAppPageMetaDataProvider=(VtnAppPageMetaDataProvider)context;
        }
        if (context instanceof VtnCardClickHandler) {
            mVtnCardClickHandler=(VtnCardClickHandler)context;
        }
        if (context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler=(VtnNavUrlHandler)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext=null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the pending close here stops the runnable from finishing the activity after the
        // view is gone, for example when the user leaves within the three seconds.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The first match wins: entries that are not JSON objects are skipped, and the loop breaks at
     * the first PaymentConfirmation type; with no match or a null list, the field keeps its
     * previous value.
     */
    private void getPaymentConfirmWidget() {
        JSONArray widgetList=mVtnWidgetProvider.getWidgets();
        if (widgetList==null) return;

        for(int i=0;i<widgetList.length();i++) {
            JSONObject widget=widgetList.optJSONObject(i);
            if (widget==null) continue;
            VtnWidget vtnWidget=new VtnWidget(widget);
            String widgetType=vtnWidget.getType();
            if ("PaymentConfirmation".equals(widgetType)) {
                mVtnPaymentConfirmationWidget=new VtnPaymentConfirmationWidget(widget);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView=inflater.inflate(R.layout.vtn_payment_confirm_page_l2, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Needs the root view, context and widget provider before clearing the handler, and then page
     * data; if the widget is missing, the root is set to GONE and no timer, title or listener is
     * set up.
     */
    private void setupVtnLayout() {
        if (mRootView==null) return;
        if (mContext==null) return;
        if (mVtnWidgetProvider==null) return;

        mHandler.removeCallbacksAndMessages(null);

        if (mVtnPageDataProvider==null) return;
        if (mVtnPageDataProvider.getPageData()==null) return;

        getPaymentConfirmWidget();
        if (mVtnPaymentConfirmationWidget==null) {
            mRootView.setVisibility(View.GONE); 
            return;
        }
        mRootView.setVisibility(View.VISIBLE); 

        // mVH is built only for a visible page, and renderVtnLayout and setupVtnListeners each
        // return early while it is null.
        mVH=new VtnPaymentConfirmL2FragmentVH();
        mVH.hld_title=mRootView.findViewById(R.id.hld_title);
        mVH.title=mRootView.findViewById(R.id.title);
        mVH.hld_message=mRootView.findViewById(R.id.hld_message);
        mVH.message=mRootView.findViewById(R.id.message);
        mVH.hld_loader=mRootView.findViewById(R.id.hld_loader);
        mVH.hld_btn_continue=mRootView.findViewById(R.id.hld_btn_continue);
        mVH.btn_continue=mRootView.findViewById(R.id.btn_continue);

        if ((mVtnAppPageMetaDataProvider!=null) && (mVtnPaymentConfirmationWidget!=null)) {
            mVtnAppPageMetaDataProvider.setVtnAppPageTitle(mVtnPaymentConfirmationWidget.getTitle());
        }

        // renderVtnLayout also starts the three second close, so the timer begins here, before the
        // continue listener is attached and the nav bar expiry is written.
        renderVtnLayout();
        setupVtnListeners();
        invalidateNavBarCachedResponse();
    }

    private void invalidateNavBarCachedResponse() {
        // The key embeds the user id as text, so each user's nav bar entry is zeroed separately;
        // for example, users 7 and 42 get different keys.
        String userID = String.valueOf(new VtnUserProfile(mContext).getUserId());
        // The nav bar API's per-user expiry key, e.g. "<package>.VTN_CACHE.NAVBAR_API_42_EXPIRY".
        String expiryTktKey=mContext.getPackageName()+".VTN_CACHE.NAVBAR_API_"+userID+"_EXPIRY";

        VtnPreferences.putLong(mContext, expiryTktKey, 0L);
    }

    private void renderVtnLayout() {
        if (mRootView==null) return;
        if (mContext==null) return;
        if (mVH==null) return;
        if (mVtnPaymentConfirmationWidget==null) return;

        // Both the payment title and the message go through VtnUtils.formatHTML, while the
        // widget's separate title was already sent to the page header.
        mVH.title.setText(VtnUtils.formatHTML(mVtnPaymentConfirmationWidget.getPaymentTitle()));
        mVH.message.setText(VtnUtils.formatHTML(mVtnPaymentConfirmationWidget.getPaymentMessage()));
        triggerInvalidateActivityStack();
    }

    /**
     * Clears any earlier post first so at most one close is pending, then posts it 3000 ms later;
     * rendered at t=0, the activity finishes at t=3000 ms unless the view is destroyed first.
     */
    private void triggerInvalidateActivityStack() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may be detached by the time the delay ends, and in that case the
                // null check skips the whole close.
                if (getActivity() != null) {
                    VtnActivityManager.reqInvalidateActivityStack();
                    getActivity().finish();
                    VtnAppAnimation.overridePendingTransition(getActivity());
                }
            }
        }, 3000);
    }

    private void setupVtnListeners() {
        if (mRootView==null) return;
        if (mContext==null) return;
        if (mVH==null) return;

        // Same wiring as the default fragment: the action runs from the click listener.
        mVH.btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    VtnActivityManager.reqInvalidateActivityStack();
                    getActivity().finish();
                    VtnAppAnimation.overridePendingTransition(getActivity());
                }
            }
        });
    }

}
