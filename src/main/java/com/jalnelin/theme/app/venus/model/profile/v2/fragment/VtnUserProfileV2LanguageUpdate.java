/*
 * Builds a language preference form from the profile widget's language filter group and passes the
 * selections to a subclass to submit. setupLanguageOptionForm adds a checkbox row per option for
 * multi-select groups, or a radio row otherwise. It pre-checks options that are active or among
 * the user's active languages, and registers each button in a per-group
 * VtnProfileOptionGroupHelper kept in mFilterGroupMap. triggerLanguagePreferenceUpdate swaps the
 * action button for a loader and passes that map to executeLanguagePreferenceUpdate.
 * handleOnLanguagePreferenceUpdateResponse restores the button and sends a success reply to
 * processOnLanguagePreferenceUpdate.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.node.filter.VtnNodeFilterGroup;
import com.jalnelin.base.v2.model.node.filter.VtnNodeFilterOption;
import com.jalnelin.base.v2.model.node.language.VtnNodeLanguage;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.profile.helper.VtnProfileOptionGroupHelper;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

abstract class VtnUserProfileV2LanguageUpdate {

    private final Context mContext;
    private final VtnUserProfileV2FragmentVH mVH;
    private VtnUserProfileWidget mVtnUserProfileWidget;
    private VtnUserData mVtnUserData;
    /**
     * Maps a filter group name to the helper that tracks that group's buttons. It is cleared and
     * rebuilt on each form setup and passed whole to executeLanguagePreferenceUpdate.
     */
    private HashMap<String, VtnProfileOptionGroupHelper> mFilterGroupMap;

    public VtnUserProfileV2LanguageUpdate(Context context,
                                          VtnUserProfileV2FragmentVH vh,
                                          VtnUserProfileWidget vtnUserProfileWidget) {
        mFilterGroupMap = new HashMap<>();
        mContext = context;
        mVH =vh;
        mVtnUserProfileWidget=vtnUserProfileWidget;
    }

    public void setupLanguageOptionForm(Object o) {

        if(mVH==null) {
            return;
        }

        if(mVtnUserProfileWidget==null) {
            return;
        }

        if(o==null) {
            return;
        }

        // Only a VtnUserData argument replaces the stored user. Any other non-null object keeps
        // the previous user, whose active languages still drive pre-checking.
        if(o instanceof VtnUserData) {
            mVtnUserData=(VtnUserData)o;
        }

        VtnNodeFilterGroup languageFilterGroup=mVtnUserProfileWidget.allLanguageList();
        // The map and the grid are cleared together, so the helpers hold only the buttons added in
        // this pass.
        mFilterGroupMap.clear();
        mVH.mLanguageUpdateFrameVH.vtn_options_grid_layout.removeAllViews();

        List<VtnNodeFilterOption> optionList = languageFilterGroup.getOptionList();
        for (int i = 0; i < optionList.size(); i++) {
            // The grid was just emptied, so getChildAt returns null for every index and a row is
            // inflated for each option.
            View itemView = mVH.mLanguageUpdateFrameVH.vtn_options_grid_layout.getChildAt(i);
            VtnNodeFilterOption option = optionList.get(i);
            if(itemView==null) {
                if(languageFilterGroup.isMultiSelect()) {
                    View view = LayoutInflater.from(mContext)
                            .inflate(R.layout.vtn_filter_option_checkbox_l2 ,
                                    mVH.mLanguageUpdateFrameVH.vtn_options_grid_layout, false);
                    mVH.mLanguageUpdateFrameVH.vtn_options_grid_layout.addView(view);
                    CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
                    TextView mLabel = (TextView) view.findViewById(R.id.label);
                    mLabel.setText(VtnUtils.formatHTML(option.getName()));
                    // A box is checked if the option itself is active or its value matches one of
                    // the user's active languages. For example, option value "en" with user
                    // languages [fr, en] starts checked.
                    mCheckBox.setChecked(option.isActive() ? true : isActiveLanguageOption(option.getValue()) ? true : false);
                    setupCheckBox(mCheckBox, option, languageFilterGroup);
                } else {
                    View view = LayoutInflater.from(mContext)
                            .inflate(R.layout.vtn_filter_option_radio_button_l2,
                                    mVH.mLanguageUpdateFrameVH.vtn_options_grid_layout, false);
                    mVH.mLanguageUpdateFrameVH.vtn_options_grid_layout.addView(view);
                    RadioButton mRadioButton = (RadioButton) view.findViewById(R.id.radio_button);
                    TextView mLabel = (TextView) view.findViewById(R.id.label);
                    mLabel.setText(VtnUtils.formatHTML(option.getName()));
                    // setChecked runs before the listener is attached, so pre-checking does not
                    // call updateRadioButtonCheckedGroup.
                    mRadioButton.setChecked(option.isActive() ? true : isActiveLanguageOption(option.getValue()) ? true : false);
                    setupRadioButton(mRadioButton, option, languageFilterGroup);
                }
            }
        }
    }

    private void setupRadioButton(final RadioButton mRadioButton,
                                 final VtnNodeFilterOption option,
                                 final VtnNodeFilterGroup filterGroup) {
        final String groupName = filterGroup.getName();
        registerFilterCompoundButton(mRadioButton, option, filterGroup);
        // Only a newly checked radio acts. The group's helper is looked up by name when the click
        // happens and updated with this button.
        mRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    VtnProfileOptionGroupHelper mFilterGroupHelper = mFilterGroupMap.get(groupName);
                    if (mFilterGroupHelper != null) {
                        mFilterGroupHelper.updateRadioButtonCheckedGroup(mRadioButton);
                    }
                }
            }
        });
    }

    private void registerFilterCompoundButton(CompoundButton mBtnAction,
                                             VtnNodeFilterOption option,
                                             VtnNodeFilterGroup filterGroup) {
        String groupName = filterGroup.getName();
        VtnProfileOptionGroupHelper mFilterGroupHelper = mFilterGroupMap.get(groupName);
        // The first button of a group creates its helper, and later buttons of the same group
        // reuse it. setFilterGroup is applied again each time.
        if(mFilterGroupHelper==null) {
            mFilterGroupHelper = new VtnProfileOptionGroupHelper(mContext);
        }
        mFilterGroupHelper.setFilterGroup(filterGroup);
        mFilterGroupHelper.addCompoundButton(mBtnAction, option);
        // Radio buttons are also added through addRadioButton, on top of addCompoundButton.
        if(mBtnAction instanceof RadioButton) {
            mFilterGroupHelper.addRadioButton((RadioButton)mBtnAction, option);
        }
        mFilterGroupMap.put(groupName, mFilterGroupHelper);
    }

    private void setupCheckBox(CheckBox mCheckBox,
                              VtnNodeFilterOption option,
                              VtnNodeFilterGroup filterGroup) {
        // Checkboxes are only registered with the helper; unlike radio buttons, they get no change
        // listener here.
        registerFilterCompoundButton(mCheckBox, option, filterGroup);
    }

    /**
     * Returns false when the view holder, widget, user, value or active-language list is missing.
     * Otherwise it returns true on the first exact, case-sensitive match of value against a
     * language's value.
     */
    private boolean isActiveLanguageOption(String value) {
        if(mVH==null) {
            return false;
        }

        if(mVtnUserProfileWidget==null) {
            return false;
        }

        if(mVtnUserData==null) {
            return false;
        }
        if(value==null) {
            return false;
        }
        List<VtnNodeLanguage> language=mVtnUserData.getUserActiveLanguages();
        if(language==null) {
            return false;
        }
        for(VtnNodeLanguage node : language) {
            if(value.equals(node.getValue())) {
                return true;
            }
        }
        return false;
    }

    public void triggerLanguagePreferenceUpdate() {
        if(mVH==null) {
            return;
        }

        if(mVtnUserProfileWidget==null) {
            return;
        }
        // The button is hidden and the loader shown before delegating, so the button cannot be
        // tapped again until the response handler restores it.
        mVH.mLanguageUpdateFrameVH.hld_action_button.setVisibility(View.GONE);
        mVH.mLanguageUpdateFrameVH.form_loader.setVisibility(View.VISIBLE);
        executeLanguagePreferenceUpdate(mFilterGroupMap);
    }

    /**
     * The loader and button are restored first; missing response data then returns.
     */
    public void handleOnLanguagePreferenceUpdateResponse(JSONObject response) {

        if(mContext==null) {
            return;
        }

        mVH.mLanguageUpdateFrameVH.form_loader.setVisibility(View.GONE);
        mVH.mLanguageUpdateFrameVH.hld_action_button.setVisibility(View.VISIBLE);

        if(response==null) {
            return;
        }

        VtnLog.trace(String.valueOf(response));

        // Only the nested "response" object is parsed; a reply without it is ignored once the UI
        // is restored.
        JSONObject resObj=response.optJSONObject("response");
        if(resObj==null) {
            return;
        }

        VtnPageData vtnPageData=new VtnPageData(resObj);

        // An error reply shows its message as a short toast. A reply that is neither error nor
        // success does nothing more.
        if(vtnPageData.isErrorResponse()) {
            Toast toast=Toast.makeText(mContext, vtnPageData.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        } else if(vtnPageData.isSuccessResponse()) {
            processOnLanguagePreferenceUpdate(vtnPageData);
        }

    }

    /**
     * Receives the field itself, not a copy, so it holds the buttons from the latest
     * setupLanguageOptionForm.
     */
    public abstract void executeLanguagePreferenceUpdate(HashMap<String, VtnProfileOptionGroupHelper> filterGroupMap);
    /**
     * Called by handleOnLanguagePreferenceUpdateResponse for success replies.
     */
    protected abstract void processOnLanguagePreferenceUpdate(VtnPageData vtnPageData);
}
