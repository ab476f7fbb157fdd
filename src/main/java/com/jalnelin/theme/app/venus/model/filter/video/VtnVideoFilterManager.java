/*
 * Builds a filter panel from a video filter widget and sends the chosen options to a filter API,
 * retrying on failure. Call buildFilterWidget first, then renderFilterWidget; after that, lifting
 * a finger from the apply button runs applyFilters. Rendering inflates one group view per filter
 * group and one checkbox or radio button per option, and registers each button in a
 * VtnFilterGroupHelper keyed by group name. triggerFilters reads those helpers to build the
 * request parameters. Subclasses supply notifyRequestLoading, called once per apply, and
 * processFilterResult, which receives the response JSON. One Handler holds any pending retry.
 */
package com.jalnelin.theme.app.venus.model.filter.video;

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
import com.jalnelin.base.v2.model.node.filter.VtnNodeFilterGroup;
import com.jalnelin.base.v2.model.node.filter.VtnNodeFilterOption;
import com.jalnelin.base.v2.model.widget.data.filter.VtnVideoFilterWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public abstract class VtnVideoFilterManager {

    private Context mContext;

    private ViewGroup mGridFilterHld;

    private View mFilterSection;
    private ViewGroup mContentSection;
    private View mBtnApplyFilter;

    private VtnVideoFilterWidget mVtnVideoFilterWidget = null;
    private List<VtnNodeFilterGroup> mVtnNodeFilterGroupList = new ArrayList<VtnNodeFilterGroup>();

    /**
     * Keyed by group name, so groups sharing a name share one helper, and the group registered
     * last becomes that helper's key source.
     */
    private HashMap<String, VtnFilterGroupHelper> mFilterGroupMap = new HashMap<String, VtnFilterGroupHelper>();

    /**
     * Bound to the Looper of the thread that constructs the manager, so retries run on that
     * thread. Constructing it on a thread without a Looper throws.
     */
    private Handler mHandler = new Handler();
    /**
     * Read only in onError and cleared by applyFilters.
     */
    private boolean mIsCancelled = false;

    public VtnVideoFilterManager(Context aContext) {
        mContext = aContext;
    }

    /**
     * Stops pending retries and keeps a request still in flight from scheduling new ones. Call
     * when the screen is left; the next apply starts requests again.
     */
    public void cancelFilterRequests() {
        mIsCancelled = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    //1. :::BUILD(EXTRACT) THE VtnNodeFilterGroupList FROM THE FILTER WIDGET:::
    public void buildFilterWidget(VtnVideoFilterWidget aVtnVideoFilterWidget) {
        mVtnVideoFilterWidget = aVtnVideoFilterWidget;
        mVtnNodeFilterGroupList = aVtnVideoFilterWidget.getFilterList();
        if(aVtnVideoFilterWidget.hasSortByFilter()==true) {
            // Inserted at index 0 so the sort-by group renders first in the panel.
            mVtnNodeFilterGroupList.add(0, aVtnVideoFilterWidget.getSortByFilterNode());
        }
    }

    public boolean hasValidFilterWidgets() {
        // Returns false before buildFilterWidget, because the list starts empty.
        return (mVtnNodeFilterGroupList.size() > 0 );
    }

    //2. ::RENDER THE FILTER WIDGETS AND ADD TRIGGER::
    public  void renderFilterWidget(ViewGroup aGridFilterHld) {
        mGridFilterHld = aGridFilterHld;
        // With no groups, the holder is stored but left untouched, so an earlier panel stays
        // visible.
        if(hasValidFilterWidgets() == false) {
            return;
        }

        // A fresh map drops the helpers from a previous render, whose buttons are no longer shown.
        mFilterGroupMap = new HashMap<String, VtnFilterGroupHelper>();

        renderFilterSection();
        for (VtnNodeFilterGroup vVtnNodeFilterGroup : mVtnNodeFilterGroupList) {
            renderFilterView(vVtnNodeFilterGroup);
        }
    }

    private void renderFilterSection() {
        // Clearing first keeps repeated renders from stacking panels in the holder.
        mGridFilterHld.removeAllViews();
        mFilterSection = LayoutInflater.from(mContext).inflate(R.layout.vtn_filter_section, mGridFilterHld, false);
        mGridFilterHld.addView(mFilterSection);

        mContentSection     = (ViewGroup) mFilterSection.findViewById(R.id.content);
        mBtnApplyFilter = mFilterSection.findViewById(R.id.btn_apply_filter);

        // This must follow the findViewById above, because the listeners attach to
        // mBtnApplyFilter.
        setupListeners();
    }

    private void setupListeners() {
        // The empty click listener makes the view clickable. The view then consumes ACTION_DOWN in
        // its own touch handling and so still receives the ACTION_UP that the touch listener
        // reacts to.
        mBtnApplyFilter.setOnClickListener(getDummyOnClickListener());
        mBtnApplyFilter.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                applyFilters();
                // Returning false lets the view's normal touch handling continue, including
                // pressed state and the empty click.
                return false;
            }
        }));
    }

    private void renderFilterView(VtnNodeFilterGroup aVtnNodeFilterGroup) {
        View vFilterGridWidget = LayoutInflater.from(mContext).inflate(R.layout.vtn_filter_group, mContentSection, false);
        mContentSection.addView(vFilterGridWidget);

        TextView    vTitle              = (TextView)    vFilterGridWidget.findViewById(R.id.title);
        GridLayout  vOptionsGridLayout  = (GridLayout)  vFilterGridWidget.findViewById(R.id.vtn_options_grid_layout);
        View        vHldSwipeIcon       = vFilterGridWidget.findViewById(R.id.hld_swipe_icon);

        vTitle.setText(VtnUtils.formatHTML(aVtnNodeFilterGroup.getText()));

        // After this clear, getChildAt returns null for every index, so each option below gets a
        // new view.
        vOptionsGridLayout.removeAllViews();

        List<VtnNodeFilterOption> vVtnNodeFilterOptionList = aVtnNodeFilterGroup.getOptionList();

        // The swipe hint is changed only when the column-count resource exceeds 3; otherwise it
        // keeps its layout default. Example: 4 columns with 5 options shows it, and 4 columns with
        // 3 options hides it.
        if(mContext.getResources().getInteger(R.integer.vtn_video_filter_column_count) > 3) {
            vHldSwipeIcon.setVisibility((vVtnNodeFilterOptionList.size()>3)?View.VISIBLE:View.GONE);
        }

        for (int vIndex = 0; vIndex < vVtnNodeFilterOptionList.size(); vIndex++) {
            View vOptionLocalView = vOptionsGridLayout.getChildAt(vIndex);
            VtnNodeFilterOption vVtnNodeFilterOption = vVtnNodeFilterOptionList.get(vIndex);

            if(vOptionLocalView == null) {
                if(aVtnNodeFilterGroup.isMultiSelect() == true) {
                    // mContentSection is passed only to supply layout params; the view is attached
                    // to the options grid.
                    View vFilterWidget = LayoutInflater.from(mContext).inflate(R.layout.vtn_filter_option_checkbox, mContentSection, false);
                    vOptionsGridLayout.addView(vFilterWidget);

                    CheckBox vCheckBox  = vFilterWidget.findViewById(R.id.checkbox);
                    TextView vLabel     = vFilterWidget.findViewById(R.id.label);

                    vLabel.setText(VtnUtils.formatHTML(vVtnNodeFilterOption.getName()));
                    // The initial state is set before setupCheckBox runs, so no listener sees it.
                    vCheckBox.setChecked(vVtnNodeFilterOption.isActive());

                    setupCheckBox(vCheckBox, vVtnNodeFilterOption, aVtnNodeFilterGroup);
                }
                else {
                    View vFilterWidget = LayoutInflater.from(mContext).inflate(R.layout.vtn_filter_option_radio_button, mContentSection, false);
                    vOptionsGridLayout.addView(vFilterWidget);

                    RadioButton vRadioButton = vFilterWidget.findViewById(R.id.radio_button);
                    TextView vLabel = vFilterWidget.findViewById(R.id.label);

                    vLabel.setText(VtnUtils.formatHTML(vVtnNodeFilterOption.getName()));
                    // The initial check comes before setupRadioButton attaches its listener. Other
                    // buttons are therefore not unchecked here, and several radio buttons marked
                    // active all stay checked until the user picks one.
                    vRadioButton.setChecked(vVtnNodeFilterOption.isActive());

                    setupRadioButton(vRadioButton, vVtnNodeFilterOption, aVtnNodeFilterGroup);
                }
            }
        }
    }

    private void setupRadioButton(RadioButton aRadioButton, VtnNodeFilterOption aVtnNodeFilterOption, VtnNodeFilterGroup aVtnNodeFilterGroup) {
        final String          vFilterGroupName = aVtnNodeFilterGroup.getName();
        // A final copy is needed so the anonymous listener can refer to this button.
        final RadioButton        mRadioButton = aRadioButton;

        registerFilterCompundButton(mRadioButton, aVtnNodeFilterOption, aVtnNodeFilterGroup);

        mRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton aCompoundButton, boolean aIsChecked) {
                // Only a newly checked button acts. The false events caused by unchecking the
                // others are ignored.
                if(aIsChecked == true) {
                    // The helper is looked up at event time, so the map built by the latest render
                    // is used.
                    VtnFilterGroupHelper vVtnFilterGroupHelper = mFilterGroupMap.get(vFilterGroupName);
                    if(vVtnFilterGroupHelper != null) {
                        vVtnFilterGroupHelper.updateRadioButtonCheckedGroup(mRadioButton);
                    }
                }
            }
        });
    }

    private void setupCheckBox(CheckBox aCheckBox, VtnNodeFilterOption aVtnNodeFilterOption, VtnNodeFilterGroup aVtnNodeFilterGroup) {
        registerFilterCompundButton(aCheckBox, aVtnNodeFilterOption, aVtnNodeFilterGroup);
    }

    private void registerFilterCompundButton(CompoundButton aCompoundButton, VtnNodeFilterOption aVtnNodeFilterOption, VtnNodeFilterGroup aVtnNodeFilterGroup) {
        String vFilterGroupName = aVtnNodeFilterGroup.getName();
        VtnFilterGroupHelper vVtnFilterGroupHelper = mFilterGroupMap.get(vFilterGroupName);

        if(vVtnFilterGroupHelper == null) {
            vVtnFilterGroupHelper = new VtnFilterGroupHelper(mContext);
        }
        // This runs for each option, so the group object set last wins when several share a name.
        vVtnFilterGroupHelper.setFilterGroup(aVtnNodeFilterGroup);
        vVtnFilterGroupHelper.addCompoundButton(aCompoundButton, aVtnNodeFilterOption);
        if(aCompoundButton instanceof RadioButton) {
            RadioButton vRadioButton = (RadioButton) aCompoundButton;
            vVtnFilterGroupHelper.addRadioButton(vRadioButton, aVtnNodeFilterOption);
        }

        mFilterGroupMap.put(vFilterGroupName, vVtnFilterGroupHelper);
    }

    /**
     * Forwards only ACTION_UP and returns false for every other action. ACTION_UP reaches the view
     * that got ACTION_DOWN even when the finger lifts outside it, so applying does not require
     * releasing over the button.
     */
    private View.OnTouchListener getTouchUpListener(View.OnTouchListener aOnTouchListener) {
        final View.OnTouchListener mOnTouchListener = aOnTouchListener;
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent!=null) {
                    if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        return mOnTouchListener.onTouch(view, motionEvent);
                    }
                }
                return false;
            }
        };
    }

    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                //DUMMY
            }
        };
    }

    private void applyFilters() {
        // Clearing the flag lets error retries run again after an earlier cancelFilterRequests.
        mIsCancelled = false;
        notifyRequestLoading();
        triggerFilters();
    }

    //4. ::::FILTER TRIGGER LISTENERS::::
    protected abstract void notifyRequestLoading();
    protected abstract void processFilterResult(JSONObject aRespJSONObj);

    private void triggerFilters() {
        // With no network, this replaces any pending retry and checks again every 2000 ms until
        // the network is available. notifyRequestLoading is not repeated.
        if(VtnUtils.isNetworkAvailable(mContext) == false) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    triggerFilters();
                }
            }, 2000);
            return;
        }

        // Drops any queued retry so it cannot start a second request alongside this one.
        mHandler.removeCallbacksAndMessages(null);

        VtnApiVideoFilter vVtnApiVideoFilter = new VtnApiVideoFilter(mContext) {
            @Override
            protected void onResult(JSONObject aRespJSONObj) {
                // There is no cancellation check here: a response arriving after
                // cancelFilterRequests is still passed to processFilterResult.
                processFilterResult(aRespJSONObj);
            }

            @Override
            protected void onError() {
                // Only one retry is kept queued. It runs after 4000 ms unless cancelFilterRequests
                // has set the flag.
                mHandler.removeCallbacksAndMessages(null);
                if(mIsCancelled == true) {
                    return;
                }
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        triggerFilters();
                    }
                }, 4000);
            }
        };

        // Each registered group adds one parameter: its name as key and its checked values joined
        // by commas. When nothing in the group is checked, the value is an empty string, and it is
        // still passed to addFilterParam.
        Set<String> vFilterFrpuNameSet=mFilterGroupMap.keySet();
        if(vFilterFrpuNameSet!=null) {
            VtnFilterGroupHelper vVtnFilterGroupHelper = null;
            for(String vFilterFrpuName:vFilterFrpuNameSet) {
                vVtnFilterGroupHelper = mFilterGroupMap.get(vFilterFrpuName);
                if(vVtnFilterGroupHelper != null) {
                    String vParamKey = vVtnFilterGroupHelper.getParamKey();
                    if(vParamKey != null) {
                        vVtnApiVideoFilter.addFilterParam(vParamKey, vVtnFilterGroupHelper.getParamValue());
                    }
                }
            }
        }
        // Reaching here needs a render with groups, which only follows buildFilterWidget, so the
        // widget is set.
        vVtnApiVideoFilter.fetch(mVtnVideoFilterWidget.getActionURL());
    }
}
