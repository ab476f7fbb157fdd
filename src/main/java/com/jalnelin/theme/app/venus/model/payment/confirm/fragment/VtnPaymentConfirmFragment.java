/*
 * Shows a payment confirmation message taken from the host activity's widget list and lets the
 * user leave with a continue button. onAttach reads the host activity as up to five optional
 * callback interfaces. onCreateView then inflates the page and runs setupVtnLayout, which finds
 * the first PaymentConfirmation widget and hides the page if there is none. Otherwise it binds the
 * views, sets the page title, renders the message, wires the button and writes a zero expiry for
 * the current user's nav bar cache key.
 */
package com.jalnelin.theme.app.venus.model.payment.confirm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

public class VtnPaymentConfirmFragment extends Fragment {
    private String TAG=getClass().getSimpleName();

    /**
     * Built with Handler(), so it posts to the looper of the thread that constructs the fragment;
     * setupVtnLayout and onDestroyView clear every pending callback and message on it.
     */
    private Handler mHandler;
    
    /**
     * Set in onAttach and cleared in onDetach; the setup, render and listener methods return early
     * while it is null.
     */
    protected Context mContext;

    private View mRootView;
    private VtnPaymentConfirmFragmentVH mVH;

    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnAppPageMetaDataProvider mVtnAppPageMetaDataProvider;
    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    /**
     * Stays null until getPaymentConfirmWidget finds a matching entry, and a null value makes
     * setupVtnLayout hide the whole page.
     */
    private VtnPaymentConfirmationWidget mVtnPaymentConfirmationWidget;

    public VtnPaymentConfirmFragment() {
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
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Walks the list in order, skips entries that are not JSON objects and keeps the first
     * PaymentConfirmation type. For example, if index 0 is a string, index 1 is another type and
     * index 2 matches, the loop stops at 2. A null list or no match leaves the field unchanged,
     * and the caller must already have checked the widget provider for null.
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
        mRootView=inflater.inflate(R.layout.vtn_payment_confirm_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Runs only when the root view, context and widget provider exist, and after the handler is
     * cleared it also needs page data; if any of these is missing, the view is returned as
     * inflated, with no text or listener.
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

        // mVH is built only once a widget is found, and renderVtnLayout and setupVtnListeners both
        // return early while it is null.
        mVH=new VtnPaymentConfirmFragmentVH();
        mVH.message=mRootView.findViewById(R.id.message);
        mVH.btn_continue=mRootView.findViewById(R.id.btn_continue);

        if ((mVtnAppPageMetaDataProvider!=null) && (mVtnPaymentConfirmationWidget!=null)) {
            mVtnAppPageMetaDataProvider.setVtnAppPageTitle(mVtnPaymentConfirmationWidget.getTitle());
        }

        // The text and the listener both need mVH from above, and the cache key write comes last,
        // so it happens only for a visible page.
        renderVtnLayout();
        setupVtnListeners();
        invalidateNavBarCachedResponse();
    }

    private void invalidateNavBarCachedResponse() {
        String userID = String.valueOf(new VtnUserProfile(mContext).getUserId());
        // The key is the nav bar API's per-user expiry key, e.g. "<package>.VTN_CACHE.NAVBAR_API_42_EXPIRY".
        String expiryTktKey=mContext.getPackageName()+".VTN_CACHE.NAVBAR_API_"+userID+"_EXPIRY";

        VtnPreferences.putLong(mContext, expiryTktKey, 0L);
    }

    private void renderVtnLayout() {
        if (mRootView==null) return;
        if (mContext==null) return;
        if (mVH==null) return;
        if (mVtnPaymentConfirmationWidget==null) return;

        mVH.message.setText(VtnUtils.formatHTML(mVtnPaymentConfirmationWidget.getPaymentMessage()));
    }

    /**
     * setOnClickListener also marks the view clickable, so the button gets the full touch
     * sequence. The continue button runs its action from its own click listener instead.
     */
    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                
            }
        };
    }

    /**
     * Wraps another touch listener and forwards only ACTION_UP events to it, returning that
     * listener's result; any other action, or a null event, returns false, so the event is not
     * consumed and normal handling continues.
     */
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent!=null && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    return mOnTouchListener.onTouch(view,motionEvent);
                }
                return false;
            }
        };
    }

    private void setupVtnListeners() {
        if (mRootView==null) return;
        if (mContext==null) return;
        if (mVH==null) return;

        mVH.btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity() is null once the fragment is detached, so a late click does
                // nothing; otherwise the stack invalidation is requested before finish, and the
                // transition override is applied after it.
                if (getActivity() != null) {
                    VtnActivityManager.reqInvalidateActivityStack();
                    getActivity().finish();
                    VtnAppAnimation.overridePendingTransition(getActivity());
                }
            }
        });
    }

}
