/*
 * Tracks the option buttons of one filter group and turns their checked state into a request
 * parameter. Buttons are registered with their options through addCompoundButton or
 * addRadioButton. getParamKey returns the group's name, and getParamValue joins the values of the
 * checked options with commas. updateRadioButtonCheckedGroup unchecks every other registered radio
 * button, which gives single-choice behavior without a RadioGroup.
 */
package com.jalnelin.theme.app.venus.model.filter.video;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.jalnelin.base.v2.model.node.filter.VtnNodeFilterGroup;
import com.jalnelin.base.v2.model.node.filter.VtnNodeFilterOption;

import java.util.HashMap;
import java.util.HashSet;

public class VtnFilterGroupHelper {

    private Context mContext;
    private VtnNodeFilterGroup mVtnNodeFilterGroup;

    /**
     * These are hash sets, so registering the same button twice keeps one entry. Iteration order,
     * and so the order of values in getParamValue, need not match registration order.
     */
    HashSet<RadioButton> mRadioButtonList      = new HashSet<RadioButton>();
    HashSet<CompoundButton> mCompoundButtonList = new HashSet<CompoundButton>();
    HashMap<CompoundButton, VtnNodeFilterOption> mOptionsMap = new HashMap<CompoundButton, VtnNodeFilterOption>();

    public VtnFilterGroupHelper(Context aContext) {
        mContext = aContext;
    }

    public void setFilterGroup(VtnNodeFilterGroup aVtnNodeFilterGroup) {
        mVtnNodeFilterGroup = aVtnNodeFilterGroup;
    }

    /**
     * A radio button that was already passed to addCompoundButton can pass through here again
     * harmlessly: the set ignores the duplicate and the map entry is overwritten.
     */
    public  void addRadioButton(RadioButton aRadioButton, VtnNodeFilterOption aVtnNodeFilterOption) {
        mRadioButtonList.add(aRadioButton);
        addCompoundButton(aRadioButton, aVtnNodeFilterOption);
    }

    /**
     * Unchecking a button fires its checked-change listener with false. The manager's listener
     * ignores that, so this does not recurse.
     */
    public void updateRadioButtonCheckedGroup(RadioButton aRadioButton) {
        for(RadioButton vRadioButton : mRadioButtonList) {
            if(vRadioButton.equals(aRadioButton) == false) {
                vRadioButton.setChecked(false);
            }
        }
    }

    public  void addCompoundButton(CompoundButton aCompoundButton, VtnNodeFilterOption aVtnNodeFilterOption) {
        mCompoundButtonList.add(aCompoundButton);
        mOptionsMap.put(aCompoundButton, aVtnNodeFilterOption);
    }

    /**
     * Returns null until setFilterGroup is called; the manager skips groups whose key is null.
     */
    public String getParamKey() {
        return (mVtnNodeFilterGroup!=null)?mVtnNodeFilterGroup.getName():null;
    }

    /**
     * Buttons with no mapped option are skipped. Example: checked options with values a and c give
     * "a,c". When nothing is checked the result is an empty string, not null.
     */
    public String getParamValue() {
        String vParamValue = "";
        for(CompoundButton vCompoundButton : mCompoundButtonList) {
            VtnNodeFilterOption vVtnNodeFilterOption = mOptionsMap.get(vCompoundButton);
            if(vVtnNodeFilterOption!=null && vCompoundButton.isChecked()==true) {
                if("".equals(vParamValue) == false) {
                    vParamValue+=",";
                }
                vParamValue+=vVtnNodeFilterOption.getValue();
            }
        }
        return vParamValue;
    }
}
