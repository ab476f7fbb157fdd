/*
 * Hosts a payment page screen. It picks its header and content layouts from the route's intent
 * name, a resource flag and the page widgets, leaves the footer, navigation bar and top menu
 * empty, and closes itself on a navigation click. Payment fragments start external activities
 * through startVtnActivityForResultFromFragment, so the results come back to this activity. They
 * must register per-provider listeners before that call. onActivityResult then forwards each
 * result to the listener set that matches its request code, and listeners stay registered until
 * their remove method is called.
 */
package com.jalnelin.theme.app.venus.model.payment.page;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.api.routing.VtnBaseRouter;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;
import com.jalnelin.theme.app.venus.model.payment.page.callback.VtnPaymentPageCallback;
import com.jalnelin.theme.app.venus.model.payment.page.callback.VtnStripeCallback;
import com.jalnelin.theme.app.venus.model.payment.page.callback.braintree.VtnBrainTreePaymentListener;
import com.jalnelin.theme.app.venus.model.payment.page.callback.braintree.VtnBrainTreePaymentProvider;
import com.jalnelin.theme.app.venus.model.payment.page.callback.digistore24.VtnDigiStore24PaymentListener;
import com.jalnelin.theme.app.venus.model.payment.page.callback.digistore24.VtnDigiStore24PaymentProvider;
import com.jalnelin.theme.app.venus.model.payment.page.callback.paytm.VtnPaytmPaymentListener;
import com.jalnelin.theme.app.venus.model.payment.page.callback.paytm.VtnPaytmPaymentProvider;
import com.jalnelin.theme.app.venus.model.payment.page.callback.razorPay.VtnRazorPayPaymentListener;
import com.jalnelin.theme.app.venus.model.payment.page.callback.razorPay.VtnRazorPayPaymentProvider;
import com.jalnelin.theme.app.venus.model.payment.page.v4.fragment.flutterwave.VtnFlutterWavePaymentListener;
import com.jalnelin.theme.app.venus.model.payment.page.v4.fragment.flutterwave.VtnFlutterWavePaymentProvider;
import com.jalnelin.theme.app.venus.model.router.VtnRouter;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the page callback and as the provider for every payment listener type it implements,
 * so one activity instance owns all the listener sets.
 */
public class BasePaymentPageActivityImpl extends AbsCompositeListActivity implements VtnPaymentPageCallback, VtnStripeCallback, VtnRazorPayPaymentProvider, VtnPaytmPaymentProvider, VtnDigiStore24PaymentProvider, VtnBrainTreePaymentProvider, VtnFlutterWavePaymentProvider {

    /**
     * Each set keeps at most one of any equal listeners and changes only through the add and
     * remove methods below; HashSet iteration gives listeners of one kind no defined notification
     * order.
     */
    private HashSet<VtnRazorPayPaymentListener> mRazorPayPaymentListenerMap=new HashSet<>();
    private HashSet<VtnPaytmPaymentListener> mPaytmPaymentListenerMap=new HashSet<>();
    private HashSet<VtnDigiStore24PaymentListener> mVtnDigiStore24PaymentListenerMap=new HashSet<>();
    private HashSet<VtnBrainTreePaymentListener> mVtnBrainTreePaymentListenerMap=new HashSet<>();
    private HashSet<VtnFlutterWavePaymentListener> mFlutterWavePaymentListenerMap=new HashSet<>();

    @Override
    protected View getVtnHeaderView(ViewGroup vtnRootView) {
        // When the v4 custom page flag is set, the page has no header; the same flag selects the
        // v4 content layout for PAYMENT_PAGE_V2 below.
        if(getResources().getBoolean(R.bool.vtn_can_use_custom_payment_page_v4)) {
            return null;
        }
        // Inflated with attachToRoot false, so the root's layout params apply but the view is not
        // attached here.
        return getLayoutInflater().inflate(R.layout.vtn_app_header_type2, vtnRootView, false);
    }

    @Override
    public void onVtnNavigationButtonClicked(Fragment fragment) {
        // A navigation click from any fragment closes the whole page before the app transition is
        // applied.
        finish();
        VtnAppAnimation.overridePendingTransition(this);
    }


    @Nullable
    @Override
    protected View getVtnFooterView(ViewGroup vtnRootView) {
        // Payment pages supply no footer; the navigation bar and top menu below likewise return
        // null.
        return null;
    }

    @Nullable
    @Override
    protected View getVtnNavigationBarView(ViewGroup vtnRootView) {
        return null;
    }

    @Nullable
    @Override
    protected View getVtnTopMenuView(ViewGroup vtnRootView) {
        return null;
    }

    /**
     * Returns true at the first widget whose type is MessageWidget; a null widget array gives
     * false and null entries are skipped. Example: widgets [Text, null, MessageWidget] → index 0
     * fails, index 1 is skipped, index 2 matches and the loop breaks with true.
     */
    private boolean canShowAlertMessagePage() {
        boolean show=false;
        JSONArray jsonArrWids = getWidgets();
        if(jsonArrWids == null) {
            return show;
        }
        for (int wIdx = 0; wIdx < jsonArrWids.length(); wIdx++) {
            JSONObject jsonObjWid = jsonArrWids.optJSONObject(wIdx);
            if(jsonObjWid == null) {
                continue;
            }
            VtnWidget vtnWid = new VtnWidget(jsonObjWid);
            // Constant-first equals yields false instead of throwing when a widget's type is null.
            if("MessageWidget".equals(vtnWid.getType())) {
                show = true;
                break;
            }
        }
        return show;
    }

    @Override
    protected View getVtnContentView(ViewGroup vtnRootView) {

        // The router is built from the launching intent's route data but is only consulted when no
        // message widget is present.
        VtnBaseRouter vtnRouter = new VtnRouter(VtnRouter.getRouteDataFromActivityIntent(mActivity));
        // A message widget overrides every payment layout, whatever the intent name.
        if (canShowAlertMessagePage()) {
            return getLayoutInflater().inflate(R.layout.vtn_landing_message_page_fragment_content, vtnRootView, false);
        } else {

            VtnLog.debug("getIntentName: "+vtnRouter.getIntentName());
            // Example: PAYMENT_PAGE_V2 with the v4 flag true gives the v4 layout, and with it
            // false the v2 layout; any name other than V2 or V3 falls to the default layout.
            switch (vtnRouter.getIntentName()) {
                case "PAYMENT_PAGE_V3": {
                    return getLayoutInflater().inflate(R.layout.vtn_payment_v3_page_fragment_content, vtnRootView, false);
                }
                case "PAYMENT_PAGE_V2": {
                    if(getResources().getBoolean(R.bool.vtn_can_use_custom_payment_page_v4)) {
                        return getLayoutInflater().inflate(R.layout.vtn_payment_v4_page_fragment_content, vtnRootView, false);
                    } else {
                        return getLayoutInflater().inflate(R.layout.vtn_payment_v2_page_fragment_content, vtnRootView, false);
                    }
                }
                default: {
                    return getLayoutInflater().inflate(R.layout.vtn_payment_page_fragment_content, vtnRootView, false);
                }
            }
        }
    }

    @Override
    public boolean hideVtnAppSearchIcon() {
        // Payment pages never show the search icon.
        return true;
    }

    /**
     * Null is ignored, and a listener equal to one already held is not added a second time.
     */
    @Override
    public void addVtnRazorPayPaymentListener(VtnRazorPayPaymentListener razorPayPaymentListener) {
        if(razorPayPaymentListener != null) {
            if(!mRazorPayPaymentListenerMap.contains(razorPayPaymentListener)){
                mRazorPayPaymentListenerMap.add(razorPayPaymentListener);
            }
        }
    }

    /**
     * A null listener, or one not held, leaves the set unchanged.
     */
    @Override
    public void removeVtnRazorPayPaymentListener(VtnRazorPayPaymentListener razorPayPaymentListener) {
        if(razorPayPaymentListener != null) {
            if(mRazorPayPaymentListenerMap.contains(razorPayPaymentListener)){
                mRazorPayPaymentListenerMap.remove(razorPayPaymentListener);
            }
        }
    }

    /**
     * Same null and duplicate rules, applied to the VtnPaytmPaymentListener set.
     */
    @Override
    public void addVtnPaytmPaymentListener(VtnPaytmPaymentListener paytmPaymentListener) {
        if(paytmPaymentListener != null) {
            if(!mPaytmPaymentListenerMap.contains(paytmPaymentListener)){
                mPaytmPaymentListenerMap.add(paytmPaymentListener);
            }
        }
    }

    @Override
    public void removeVtnPaytmPaymentListener(VtnPaytmPaymentListener paytmPaymentListener) {
        if(paytmPaymentListener != null) {
            if(mPaytmPaymentListenerMap.contains(paytmPaymentListener)){
                mPaytmPaymentListenerMap.remove(paytmPaymentListener);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The base class handles the result first, before any payment listener is called.
        super.onActivityResult(requestCode, resultCode, data);

        // Each result is traced; a code other than 1002, 1003, 2000 or 4199 is handled only by the
        // base class.
        VtnLog.trace("PAYMENT PAGE AFR: requestCode: "+requestCode+" resultCode: "+resultCode);

        // Paytm
        if (requestCode == 1002) {
            // Request code 1002 reaches VtnPaytmPaymentListener objects only when a result Intent
            // is present; with null data, none of them is called.
            if (data != null) {
                if(mPaytmPaymentListenerMap != null) {
                    Iterator<VtnPaytmPaymentListener> itr = mPaytmPaymentListenerMap.iterator();
                    while (itr.hasNext()) {
                        // A callback must not add or remove listeners of its own kind, because the
                        // set is iterated directly and its iterator would throw
                        // ConcurrentModificationException.
                        itr.next().paytm_onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }

        // DigiStore24
        if (requestCode == 1003) {
            // Request code 1003 reaches every VtnDigiStore24PaymentListener even when data is
            // null, so listeners must handle a null Intent; the same holds for codes 2000 and 4199
            // below.
            if(mVtnDigiStore24PaymentListenerMap != null) {
                Iterator<VtnDigiStore24PaymentListener> itr = mVtnDigiStore24PaymentListenerMap.iterator();
                while(itr.hasNext()) {
                    itr.next().digi_store24_onActivityResult(requestCode, resultCode, data);
                }
            }
        }

        // Braintree
        if(requestCode == 2000) {
            if(mVtnBrainTreePaymentListenerMap != null) {
                Iterator<VtnBrainTreePaymentListener> itr = mVtnBrainTreePaymentListenerMap.iterator();
                while(itr.hasNext()) {
                    itr.next().braintree_onActivityResult(requestCode, resultCode, data);
                }
            }
        }
        // Flutterwave
        if(requestCode == 4199) {
            if(mFlutterWavePaymentListenerMap != null) {
                Iterator<VtnFlutterWavePaymentListener> itr = mFlutterWavePaymentListenerMap.iterator();
                while(itr.hasNext()) {
                    itr.next().flutterWave_onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }


    /**
     * A listener must be added before the flow is started with code 1003 to receive its result.
     */
    @Override
    public void addVtnDigiStore24PaymentListener(VtnDigiStore24PaymentListener digiStore24PaymentListener) {
        if(digiStore24PaymentListener != null) {
            if(!mVtnDigiStore24PaymentListenerMap.contains(digiStore24PaymentListener)){
                mVtnDigiStore24PaymentListenerMap.add(digiStore24PaymentListener);
            }
        }
    }

    @Override
    public void removeVtnDigiStore24PaymentListener(VtnDigiStore24PaymentListener digiStore24PaymentListener) {
        if(digiStore24PaymentListener != null) {
            if(mVtnDigiStore24PaymentListenerMap.contains(digiStore24PaymentListener)){
                mVtnDigiStore24PaymentListenerMap.remove(digiStore24PaymentListener);
            }
        }
    }

    /**
     * Fragments call this so the activity starts the flow and receives the result in its
     * onActivityResult, where the request code selects the listener set.
     */
    @Override
    public void startVtnActivityForResultFromFragment(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // The failure is logged with its request code and rethrown, so the calling fragment
            // must still catch ActivityNotFoundException.
            VtnLog.debug("No activity found for payment requestCode: "+requestCode+" "+e.getMessage());
            throw e;
        }
    }


    @Override
    public void addVtnBrainTreePaymentListener(VtnBrainTreePaymentListener brainTreePaymentListener) {
        // Null and already-held listeners are ignored, as for the other providers.
        if(brainTreePaymentListener != null) {
            if(!mVtnBrainTreePaymentListenerMap.contains(brainTreePaymentListener)){
                mVtnBrainTreePaymentListenerMap.add(brainTreePaymentListener);
            }
        }
    }

    @Override
    public void removeVtnBrainTreePaymentListener(VtnBrainTreePaymentListener brainTreePaymentListener) {
        if(brainTreePaymentListener != null) {
            if(mVtnBrainTreePaymentListenerMap.contains(brainTreePaymentListener)){
                mVtnBrainTreePaymentListenerMap.remove(brainTreePaymentListener);
            }
        }
    }

    @Override
    public void addVtnFlutterWavePaymentListener(VtnFlutterWavePaymentListener flutterWavePaymentListener) {
        if(flutterWavePaymentListener != null) {
            if(!mFlutterWavePaymentListenerMap.contains(flutterWavePaymentListener)){
                mFlutterWavePaymentListenerMap.add(flutterWavePaymentListener);
            }
        }
    }

    /**
     * Once removed, a listener no longer receives code 4199 results.
     */
    @Override
    public void removeFlutterWavePaymentListener(VtnFlutterWavePaymentListener flutterWavePaymentListener) {
        if(flutterWavePaymentListener != null) {
            if(mFlutterWavePaymentListenerMap.contains(flutterWavePaymentListener)){
                mFlutterWavePaymentListenerMap.remove(flutterWavePaymentListener);
            }
        }
    }
}
