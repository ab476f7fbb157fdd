/*
 * Shows a support info page built from the host's widget list. When the view is created, the
 * fragment looks for the first widget of type "HybridForm". If it finds one, it fills in the
 * title, the send-feedback button label and a list of label/value rows: app version, OS release,
 * device manufacturer and, for a signed-in user with an email, that email. Touching the button
 * asks the host's form callback to show the support form. The host is captured in onAttach, so the
 * view setup depends on onAttach having run first; mContext is cleared again on detach.
 */
package com.jalnelin.theme.app.venus.model.support.fragment.info;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.utils.card.VtnUtilAppVersionCardData;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.support.callback.VtnSupportFormCallback;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;
import com.jalnelin.theme.app.venus.model.widget.callback.VtnWidgetProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnSupportInfoFragment extends Fragment {

    private String TAG = this.getClass().getSimpleName();

    private Handler mHandler = new Handler();
    /**
     * Set only when the host context implements VtnWidgetProvider; if it stays null, no widget is
     * found and the page stays blank.
     */
    private VtnWidgetProvider mVtnWidgetProvider;
    /**
     * Set only when the host implements VtnSupportFormCallback; if it is null, the feedback button
     * does nothing.
     */
    private VtnSupportFormCallback mVtnSupportFormCallback;
    /**
     * Null until getHybridFormWidget finds a matching entry; every render step reads its labels
     * and user details.
     */
    private VtnHybridFormWidget mVtnHybridFormWidget;

    private View mRootView;
    private VtnSupportInfoFragmentVH mFragmentVH;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so that later steps can return early once onDetach has set it back to null.
        this.mContext = context;

        if (context instanceof VtnWidgetProvider) {
            this.mVtnWidgetProvider = (VtnWidgetProvider) context;
        }

        if (context instanceof VtnSupportFormCallback) {
            this.mVtnSupportFormCallback = (VtnSupportFormCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, setupVtnLayout and renderInfoSection return without touching views.
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes anything still queued on this fragment's handler once the view is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Walks the provider's JSON array in order and keeps only the first "HybridForm" entry,
     * because the loop breaks on it. Entries that are not JSON objects are skipped. If nothing
     * matches, the field keeps its previous value, which is null on the first call.
     */
    private void getHybridFormWidget() {

        if (mVtnWidgetProvider == null) {
            return;
        }

        JSONArray widgets = mVtnWidgetProvider.getWidgets();
        if (widgets == null) {
            return;
        }

        for (int i = 0; i < widgets.length(); i++) {
            JSONObject wItem = widgets.optJSONObject(i);
            if (wItem == null) {
                continue;
            }

            // Each entry is wrapped generically only to read its type; the match is then wrapped
            // again as a VtnHybridFormWidget.
            VtnWidget vtnWidget = new VtnWidget(wItem);
            if ("HybridForm".equals(vtnWidget.getType())) {
                mVtnHybridFormWidget = new VtnHybridFormWidget(wItem);
                break;
            }
        }
    }


    //-----------------------------------------------------------------------------
    // INIT Page 

    protected Context mContext;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned root itself.
        mRootView = inflater.inflate(R.layout.vtn_support_info_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Each early return leaves the inflated layout empty, with no view holder created.
     */
    private void setupVtnLayout() {
        if (mRootView == null) {
            return;
        }

        if (mContext == null) {
            return;
        }

        getHybridFormWidget();
        // A page without a HybridForm widget has nothing to show here.
        if (mVtnHybridFormWidget == null) {
            return;
        }

        // The holder exists only when a form widget was found, so renderInfoSection and
        // setupVtnListeners use it as their guard.
        mFragmentVH = new VtnSupportInfoFragmentVH();
        mFragmentVH.btn_send_feedback = mRootView.findViewById(R.id.btn_send_feedback);
        mFragmentVH.vtn_support_info_hld = mRootView.findViewById(R.id.vtn_support_info_hld);
        mFragmentVH.title = mRootView.findViewById(R.id.title);

        // The title goes through formatHTMLRaw, while the row labels and values use formatHTML.
        mFragmentVH.title.setText(VtnUtils.formatHTMLRaw(getVtnTitle()));
        mFragmentVH.btn_send_feedback.setText(mVtnHybridFormWidget.labels().send_feedback);

        renderInfoSection();
        setupVtnListeners();
    }

    private String getVtnTitle() {
        return mVtnHybridFormWidget.getTitle();
    }

    /**
     * Builds two parallel lists in which index i pairs a label with its value. For example, a
     * signed-in user with an email gets four rows: app version, OS release, manufacturer and
     * email. Without that, only the first three rows appear.
     */
    private void renderInfoSection() {

        if (mContext == null) {
            return;
        }

        if (mFragmentVH == null) {
            return;
        }

        List<String> labels = new ArrayList<String>();
        List<String> values = new ArrayList<String>();

        String label_app_version = mVtnHybridFormWidget.labels().app_version;
        String value_app_version = (
            new VtnUtilAppVersionCardData(mContext)
        ).getAppVersionString();

        labels.add(
            label_app_version
        );
        values.add(
            value_app_version
        );

        String label_version = mVtnHybridFormWidget.labels().version;
        // Build.VERSION.RELEASE is the user-visible Android release string of the device.
        String value_version = Build.VERSION.RELEASE ;

        labels.add(
            label_version
        );
        values.add(
            value_version
        );

        String label_device = mVtnHybridFormWidget.labels().device;
        // Only the manufacturer is shown, not the model.
        String value_device = Build.MANUFACTURER ;

        labels.add(
            label_device
        );
        values.add(
            value_device
        );

        // The email row is added only when the profile reports a signed-in user and the widget's
        // email is non-empty.
        VtnUserProfile userProfile = new VtnUserProfile(mContext);
        if ((mVtnHybridFormWidget != null) && (userProfile.isAuth())) {
            if (!VtnUtils.isEmptyStr(
                    mVtnHybridFormWidget.getUserDetails().getUserEmail()
            )) {
                String label_email = mVtnHybridFormWidget.labels().email;
                String value_email = mVtnHybridFormWidget.getUserDetails().getUserEmail();

                labels.add(
                    label_email
                );
                values.add(
                    value_email
                );
            }
        }

        // The holder is cleared first so that a repeated render replaces the rows instead of
        // adding them again.
        mFragmentVH.vtn_support_info_hld.removeAllViews();
        ViewGroup info_list = mFragmentVH.vtn_support_info_hld;

        for (int i = 0 ; i < labels.size(); i++) {

            String label = labels.get(i);
            String value = values.get(i);

            // The parent is passed only for layout params; the row is attached explicitly on the
            // next step.
            View itemView = LayoutInflater.from(mContext).inflate(
                R.layout.vtn_support_info_item,
                info_list,
                false
            );

            mFragmentVH.vtn_support_info_hld.addView(itemView);

            TextView labelView = itemView.findViewById(R.id.label);
            TextView valueView = itemView.findViewById(R.id.value);

            labelView.setText(
                VtnUtils.formatHTML(label)
            );

            valueView.setText(
                VtnUtils.formatHTML(value)
            );

        }

    }

    /**
     * The click listener comes from getDummyOnClickListener; the real action is in the touch
     * listener wrapped by getTouchUpListener.
     */
    private void setupVtnListeners() {

        if (mFragmentVH == null) {
            return;
        }

        mFragmentVH.btn_send_feedback.setOnClickListener(
            VtnUtils.getDummyOnClickListener()
        );
        mFragmentVH.btn_send_feedback.setOnTouchListener(
            VtnUtils.getTouchUpListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    if (mVtnSupportFormCallback != null) {
                        mVtnSupportFormCallback.toggleVtnSupportFormVisibility(true);
                    }

                    // Returns false to the wrapping listener after asking the host to show the
                    // form.
                    return false;
                }
            })
        );
    }

}
