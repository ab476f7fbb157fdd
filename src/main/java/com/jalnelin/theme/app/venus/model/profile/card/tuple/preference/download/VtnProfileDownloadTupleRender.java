/*
 * Renders a download-preference card with two parts. A summary row shows the user's current
 * preference by its option name, and a form opened by the change touch lists the profile object's
 * download-preference options as checkboxes or radio buttons. Each button is registered with a
 * per-group helper kept in mFilterGroupMap under the group's name, and those helpers supply the
 * request parameters. Update hides its button, shows the loader and sends the parameters to the
 * user-settings URL, retrying every 4000 ms while offline or after an error. A reply carrying a
 * user object with the bound user's id is handed to the subclass, and a reply with a "response"
 * object closes the form back to the summary.
 */
package com.jalnelin.theme.app.venus.model.profile.card.tuple.preference.download;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalnelin.base.v2.api.filter.VtnApiVideoFilter;
import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.node.filter.VtnNodeFilterGroup;
import com.jalnelin.base.v2.model.node.filter.VtnNodeFilterOption;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.page.util.VtnUtilPageData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.profile.helper.VtnProfileOptionGroupHelper;
import com.jalnelin.theme.app.venus.model.profile.object.VtnBaseProfileObject;
import com.jalnelin.theme.app.venus.model.profile.object.VtnProfileObjectDownload;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public abstract class VtnProfileDownloadTupleRender extends VtnBaseTupleRender {
    /**
     * Holder of the card most recently bound. The listeners set in renderCardView read this field
     * when they run.
     */
    private VtnProfileDownloadTupleVH mVH;
    private VtnUserData mVtnUserData;
    private VtnBaseProfileObject mVtnBaseProfileObject;
    /**
     * Every postDelayed here follows removeCallbacksAndMessages(null), so at most one retry is
     * queued.
     */
    private Handler mHandler = new Handler();
    /**
     * Maps a group name to the helper holding that group's buttons. It is emptied and refilled
     * each time the form is built, so it reflects only the latest bind.
     */
    private HashMap<String, VtnProfileOptionGroupHelper> mFilterGroupMap = new HashMap<>();

    public VtnProfileDownloadTupleRender(Context context) {
        super(context);
    }

    /**
     * Ignores data that is not a VtnProfileObjectDownload. The user data is read again from the
     * profile object on each bind and feeds the summary text, the initial checks and the reply's
     * id test.
     */
    public void renderCardView(View mCardView, Object objProfileData) {
        if (objProfileData instanceof VtnProfileObjectDownload) {
            mVtnBaseProfileObject = (VtnProfileObjectDownload) objProfileData;
            mVtnUserData = mVtnBaseProfileObject.getVtnUserData();

            mVH = null;
            if (mCardView.getTag() instanceof VtnProfileDownloadTupleVH) {
                mVH = (VtnProfileDownloadTupleVH) mCardView.getTag();
            }

            if (mVH == null) {
                mVH = new VtnProfileDownloadTupleVH();

                mVH.header_text = mCardView.findViewById(R.id.header_text);

                mVH.hld_download = mCardView.findViewById(R.id.hld_download);
                mVH.download = mCardView.findViewById(R.id.download);
                mVH.hld_action_download = mCardView.findViewById(R.id.hld_action_download);
                mVH.action_download = mCardView.findViewById(R.id.action_download);

                mVH.hld_form_download = mCardView.findViewById(R.id.hld_form_download);
                mVH.hld_form_item_list_download = mCardView.findViewById(R.id.hld_form_item_list_download);
                mVH.hld_form_action_download = mCardView.findViewById(R.id.hld_form_action_download);
                mVH.form_action_download = mCardView.findViewById(R.id.form_action_download);

                mVH.hld_form_loader = mCardView.findViewById(R.id.hld_form_loader);

                mVH.mGridLayout = mCardView.findViewById(R.id.vtn_options_grid_layout);

                mCardView.setTag(mVH);
            }

            // A bind hides the loader but leaves the summary and form holders as they were, so a
            // form left open stays open on rebind.
            mVH.hld_form_loader.setVisibility(View.GONE);

            mVH.header_text.setText(R.string.vstr_caps_download_preference);

            // The summary text is computed only here, at bind time.
            mVH.download.setText(getDownloadStr());

            mVH.action_download.setText(R.string.vstr_caps_change);
            mVH.hld_action_download.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mVH.hld_action_download.setOnTouchListener(
                VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Change swaps the summary for the form and shows the update button, which
                        // a previous submit may have hidden.
                        mVH.hld_form_loader.setVisibility(View.GONE);
                        mVH.hld_form_action_download.setVisibility(View.VISIBLE);
                        mVH.hld_download.setVisibility(View.GONE);
                        mVH.hld_form_download.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
            );

            mVH.form_action_download.setText(R.string.vstr_caps_update);
            mVH.hld_form_action_download.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mVH.hld_form_action_download.setOnTouchListener(
                VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        triggerDownloadPreferenceUpdate();
                        return false;
                    }
                })
            );

            setupDownloadOptionForm();
        }
    }

    /**
     * Starts from the stored preference value formatted as HTML, then replaces it with the name of
     * each option whose value equals it, so the last matching option wins. Example: a stored "hd"
     * and an option with value "hd" named "High" give "High". A value that matches no option is
     * shown as it is.
     */
    private String getDownloadStr() {
        if (mVtnBaseProfileObject == null) {
            return "";
        }

        if (mVtnUserData == null) {
            return "";
        }

        String downloadPreferenceValue = mVtnUserData.getUserDownloadPreference();
        String downloadPreferenceStr = VtnUtils.formatHTML(downloadPreferenceValue);

        List<VtnNodeFilterOption> optionList = mVtnBaseProfileObject.allDownloadPreferenceList().getOptionList();
        for(VtnNodeFilterOption vtnNodeFilterOption : optionList) {
            if ((downloadPreferenceValue != null) && (downloadPreferenceValue.equals(vtnNodeFilterOption.getValue()))) {
                downloadPreferenceStr = VtnUtils.formatHTML(vtnNodeFilterOption.getName());
            }
        }

        return downloadPreferenceStr;
    }

    /**
     * True only when the value is non-null and equals the user's stored preference. A missing
     * holder or missing user data gives false.
     */
    private boolean isActiveDownloadOption(String download_preference) {
        if (mVH == null) {
            return false;
        }

        if (mVtnUserData == null) {
            return false;
        }

        if (download_preference != null) {
            return download_preference.equals(mVtnUserData.getUserDownloadPreference());
        }

        return false;
    }

    private void setupDownloadOptionForm() {
        if (mVH == null) {
            return;
        }

        if (mVtnBaseProfileObject == null) {
            return;
        }

        // Every bind rebuilds the option buttons from scratch. The map is cleared together with
        // the grid, so helpers never keep buttons from an earlier bind.
        VtnNodeFilterGroup vtnNodeFilterGroup = mVtnBaseProfileObject.allDownloadPreferenceList();

        mFilterGroupMap.clear();
        mVH.mGridLayout.removeAllViews();

        List<VtnNodeFilterOption> optionList = vtnNodeFilterGroup.getOptionList();
        for (int i=0; i < optionList.size(); i++) {
            // The grid was just emptied, so the view at each index is null and every option is
            // inflated below.
            View view = mVH.mGridLayout.getChildAt(i);
            VtnNodeFilterOption vtnNodeFilterOption = optionList.get(i);

            if (view == null) {
                // A multi-select group gets checkboxes and any other group gets radio buttons. A
                // button starts checked if its option is marked active or its value is the user's
                // stored preference.
                if (vtnNodeFilterGroup.isMultiSelect()) {
                    view = LayoutInflater
                                .from(mContext)
                                .inflate(R.layout.vtn_filter_option_checkbox, mVH.mGridLayout, false);
                    // The view is inflated with attachToRoot false, so addView here is what places
                    // it in the grid.
                    mVH.mGridLayout.addView(view);
                    CheckBox mCheckBox = view.findViewById(R.id.checkbox);
                    TextView mLabel = view.findViewById(R.id.label);
                    mLabel.setText(VtnUtils.formatHTML(vtnNodeFilterOption.getName()));
                    mCheckBox.setChecked(vtnNodeFilterOption.isActive()
                                || isActiveDownloadOption(vtnNodeFilterOption.getValue()));
                    setupCheckBox(mCheckBox, vtnNodeFilterOption, vtnNodeFilterGroup);
                } else {
                    view = LayoutInflater
                                .from(mContext)
                                .inflate(R.layout.vtn_filter_option_radio_button, mVH.mGridLayout, false);
                    mVH.mGridLayout.addView(view);
                    RadioButton mRadioButton = view.findViewById(R.id.radio_button);
                    TextView mLabel = view.findViewById(R.id.label);
                    mLabel.setText(VtnUtils.formatHTML(vtnNodeFilterOption.getName()));
                    mRadioButton.setChecked(vtnNodeFilterOption.isActive()
                                || isActiveDownloadOption(vtnNodeFilterOption.getValue()));
                    // The checked state is set before any listener is attached, so the initial
                    // check does not reach the group helper.
                    setupRadioButton(mRadioButton, vtnNodeFilterOption, vtnNodeFilterGroup);
                }
            }
        }
    }

    /**
     * Registers the radio button with its group's helper, then passes it to that helper whenever
     * it becomes checked; unchecking does nothing. The helper is looked up by group name when the
     * change happens, so it is whichever helper the map holds at that moment.
     */
    private void setupRadioButton(RadioButton mRadioButton, VtnNodeFilterOption vtnNodeFilterOption,
                        VtnNodeFilterGroup vtnNodeFilterGroup) {

        final String groupName = vtnNodeFilterGroup.getName();

        registerFilterCompoundButton(mRadioButton, vtnNodeFilterOption, vtnNodeFilterGroup);

        mRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    VtnProfileOptionGroupHelper helper = mFilterGroupMap.get(groupName);
                    if (helper != null) {
                        helper.updateRadioButtonCheckedGroup(mRadioButton);
                    }
                }
            }
        });
    }

    /**
     * Checkboxes are registered with the group's helper but get no change listener here.
     */
    private void setupCheckBox(CheckBox mCheckBox, VtnNodeFilterOption vtnNodeFilterOption,
                        VtnNodeFilterGroup vtnNodeFilterGroup) {
        registerFilterCompoundButton(mCheckBox, vtnNodeFilterOption, vtnNodeFilterGroup);
    }

    /**
     * Finds or creates the group's helper, then gives it the group and the button with its option,
     * and also registers radio buttons as radios. The final put stores a newly created helper; for
     * an existing one it writes the same entry again.
     */
    private void registerFilterCompoundButton(CompoundButton mCompoundButton,
            VtnNodeFilterOption vtnNodeFilterOption, VtnNodeFilterGroup vtnNodeFilterGroup) {

        String groupName = vtnNodeFilterGroup.getName();
        VtnProfileOptionGroupHelper mVtnProfileOptionGroupHelper = mFilterGroupMap.get(groupName);

        if (mVtnProfileOptionGroupHelper == null) {
            mVtnProfileOptionGroupHelper = new VtnProfileOptionGroupHelper(mContext);
        }

        mVtnProfileOptionGroupHelper.setFilterGroup(vtnNodeFilterGroup);
        mVtnProfileOptionGroupHelper.addCompoundButton(mCompoundButton, vtnNodeFilterOption);

        if (mCompoundButton instanceof RadioButton) {
            mVtnProfileOptionGroupHelper.addRadioButton(
                (RadioButton) mCompoundButton, vtnNodeFilterOption);
        }

        mFilterGroupMap.put(groupName, mVtnProfileOptionGroupHelper);
    }

    /**
     * Sends without checking the selection. Hiding the update button keeps it out of reach until a
     * reply or a later change touch shows it again.
     */
    private void triggerDownloadPreferenceUpdate() {
        if (mVH == null) {
            return;
        }

        if (mVtnBaseProfileObject == null) {
            return;
        }

        mVH.hld_form_action_download.setVisibility(View.GONE);
        mVH.hld_form_loader.setVisibility(View.VISIBLE);
        executeDownloadPreferenceUpdate();
    }

    private void executeDownloadPreferenceUpdate() {
        if (mVH == null) {
            return;
        }

        if (mVtnBaseProfileObject == null) {
            return;
        }

        if (mFilterGroupMap == null) {
            return;
        }

        // Offline, the attempt is posted again every 4000 ms, replacing any queued retry, until
        // the network is available.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    executeDownloadPreferenceUpdate();
                }
            }, 4000);
            return;
        }

        // Drops any queued retry so that only this request's outcome schedules the next step.
        mHandler.removeCallbacksAndMessages(null);
        VtnApiVideoFilter mVtnApiVideoFilter = new VtnApiVideoFilter(mContext) {
            @Override
            protected void onResult(JSONObject jsonData) {
                if (mContext == null) {
                    return;
                }

                handleOnDownloadPreferenceUpdateResponse(jsonData);
            }

            @Override
            protected void onError() {
                // After an error the whole request is rebuilt after 4000 ms, reading the helpers'
                // current parameters again.
                VtnProfileDownloadTupleRender.this.mHandler.removeCallbacksAndMessages(null);
                VtnProfileDownloadTupleRender.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() { 
                        executeDownloadPreferenceUpdate();
                    }
                }, 4000);
            }
        };

        // The map is filled from a single group, so it has at most one entry and at most one
        // parameter is added. A helper whose key is null adds nothing.
        Set<String> mKeySet = mFilterGroupMap.keySet();
        if (mKeySet != null) {
            for (String name : mKeySet) {
                VtnProfileOptionGroupHelper helper = mFilterGroupMap.get(name);
                if (helper != null) {
                    String key = helper.getParamKey();
                    if (key != null) {
                        mVtnApiVideoFilter.addFilterParam(key, helper.getParamValue());
                    }
                }
            }
        }

        mVtnApiVideoFilter.fetch(mVtnBaseProfileObject.getUpdateUserSettingsURL());
    }

    /**
     * The refreshed user object goes to the subclass only when its id equals the current, non-null
     * id. The form then collapses back to the summary. A null payload returns before this; a
     * missing "response" hides the loader and shows the update button again, leaving the form open.
     */
    private void handleOnDownloadPreferenceUpdateResponse(JSONObject jsonData) {
        if (jsonData == null) {
            return;
        }

        if (mVH == null) {
            return;
        }

        if (mVtnBaseProfileObject == null) {
            return;
        }

        if (mVtnUserData == null) {
            return;
        }

        JSONObject json_response = jsonData.optJSONObject("response");
        if (json_response == null) {
            mVH.hld_form_loader.setVisibility(View.GONE);
            mVH.hld_form_action_download.setVisibility(View.VISIBLE);
            return;
        }

        VtnPageData vtnPageData = new VtnPageData(json_response);

        // Only a reply carrying a valid user object is considered for the hand-off.
        if (VtnUtilPageData.hasValidUserObj(vtnPageData)) {
            VtnUserData vtnUserData = VtnUtilPageData.getVtnUserData(vtnPageData);

            String current_userid = mVtnUserData.getUserId();
            String updated_userid = vtnUserData.getUserId();

            if ((current_userid != null) && (current_userid.equals(updated_userid))) {
                fireVtnOnUserObjectUpdated(vtnUserData);
            }
        }

        // The form closes whatever the user-object outcome. The summary text still shows the old
        // value until the next bind recomputes it.
        mVH.hld_form_loader.setVisibility(View.GONE);
        mVH.hld_form_action_download.setVisibility(View.VISIBLE);
        mVH.hld_form_download.setVisibility(View.GONE);
        mVH.hld_download.setVisibility(View.VISIBLE);
    }

    /**
     * Receives the refreshed user data only when its id matches the bound user's id.
     */
    protected abstract void fireVtnOnUserObjectUpdated(VtnUserData vtnUserData);
}
