/*
 * Hosts the payment confirmation page on the composite list activity. It inflates the type 2
 * header and supplies no navigation bar, picks one of two content layouts from a boolean resource,
 * hides the search icon, and closes itself with the app's transition when the navigation button is
 * pressed.
 */
package com.jalnelin.theme.app.venus.model.payment.confirm;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.animation.VtnAppAnimation;
import com.jalnelin.theme.app.venus.model.compositeList.AbsCompositeListActivity;

public class BasePaymentConfirmPageActivityImpl extends AbsCompositeListActivity {

    @Override
    protected View getVtnHeaderView(ViewGroup root) {
        return getLayoutInflater().inflate(R.layout.vtn_app_header_type2, root, false);
    }

    @Override
    protected View getVtnNavigationBarView(ViewGroup root) {
        return null;
    }

    @Override
    protected View getVtnContentView(ViewGroup root) {
        // The L2 content layout is used when the resource is true and the default one otherwise,
        // and this check runs each time the content view is built.
        if (mContext.getResources().getBoolean(R.bool.vtn_use_confirm_payment_page_l2)) {
            return getLayoutInflater().inflate(R.layout.vtn_payment_confirm_fragment_content_l2, root, false);
        }
        return getLayoutInflater().inflate(R.layout.vtn_payment_confirm_fragment_content, root, false);
    }

    @Override
    public void onVtnNavigationButtonClicked(Fragment fragment) {
        finish();
        VtnAppAnimation.overridePendingTransition(this);
    }

    @Override
    public boolean hideVtnAppSearchIcon() {
        return true;
    }
}
