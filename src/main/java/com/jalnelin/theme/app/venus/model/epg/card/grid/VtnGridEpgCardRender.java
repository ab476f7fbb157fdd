/*
 * Renders one EPG programme cell inside a channel's grid, showing its time range, title and
 * status, or only an error message when the data says there is no schedule. getCardView inflates
 * the cell layout, and renderCardView fills an inflated or reused cell. The child views are looked
 * up once and kept in a VtnGridEpgCardVH set as the cell's tag, so later renders of a recycled
 * cell skip findViewById. Touches on a cell whose programme is active go to fireOnVtnCardClicked,
 * which subclasses override to decide what a click does.
 */
package com.jalnelin.theme.app.venus.model.epg.card.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnelin.base.v2.model.data.epg.VtnChannelEpgCardData;
import com.jalnelin.base.v2.model.data.epg.VtnNoEpgCardData;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseCardRender;

public abstract class VtnGridEpgCardRender extends VtnBaseCardRender {

    /**
     * Constructor: Initialize the class object with context
     * @param context
     */
    public VtnGridEpgCardRender(final Context context) {
        super(context);
    }

    /**
     * To return the EPG card view
     * @param parentView
     * @return
     */
    @Override
    protected View getCardView(final ViewGroup parentView) {
        // Passing the parent with attachToRoot false applies the parent's layout params but leaves
        // adding the view to the caller.
        View childView = LayoutInflater.from(mContext).inflate(R.layout.vtn_card_grid_epg, parentView, false);
        return childView;
    }

    /**
     * To update the card specific UI with the ui object
     * @param mCardView
     * @param object
     */
    @Override
    public void renderCardView(final View mCardView, final Object object) {
        VtnGridEpgCardVH mVtnGridEpgCardVH = null;
        // The instanceof check means a tag of any other type, or none, is treated as a cell that
        // has not been set up yet.
        if(mCardView.getTag() instanceof VtnGridEpgCardVH) {
            mVtnGridEpgCardVH = (VtnGridEpgCardVH)mCardView.getTag();
        }
        if(mVtnGridEpgCardVH == null) {
            mVtnGridEpgCardVH = new VtnGridEpgCardVH();
            mVtnGridEpgCardVH.time = (TextView)mCardView.findViewById(R.id.time);
            mVtnGridEpgCardVH.name = (TextView)mCardView.findViewById(R.id.name);
            mVtnGridEpgCardVH.status = (TextView)mCardView.findViewById(R.id.status);
            mVtnGridEpgCardVH.hld_border_1 = mCardView.findViewById(R.id.hld_border_1);
            mVtnGridEpgCardVH.hld_border_2 = mCardView.findViewById(R.id.hld_border_2);
            mCardView.setTag(mVtnGridEpgCardVH);
        }

        // Cells are reused, so texts are cleared first; otherwise the previous programme's values
        // would remain wherever this render sets nothing.
        mVtnGridEpgCardVH.time.setText("");
        mVtnGridEpgCardVH.name.setText("");
        mVtnGridEpgCardVH.status.setText("");

        if(object instanceof VtnChannelEpgCardData) {
            final VtnChannelEpgCardData mVtnChannelEpgCardData = (VtnChannelEpgCardData)object;
            // Visibility is set back explicitly because an earlier VtnNoEpgCardData render of this
            // same cell may have hidden these views.
            mVtnGridEpgCardVH.hld_border_1.setVisibility(View.VISIBLE);
            mVtnGridEpgCardVH.hld_border_2.setVisibility(View.VISIBLE);
            mVtnGridEpgCardVH.time.setVisibility(View.VISIBLE);
            mVtnGridEpgCardVH.status.setVisibility(View.VISIBLE);

            mVtnGridEpgCardVH.time.setText(getProgramTime(mVtnChannelEpgCardData));
            mVtnGridEpgCardVH.name.setText(VtnUtils.formatHTML(mVtnChannelEpgCardData.getTitle()));

            // The status colour is the secondary text colour unless the programme is active, in
            // which case the accent colour is used.
            int status_color = R.color.textColorSecondary;
            if(mVtnChannelEpgCardData.isActiveYN()) {
                status_color = R.color.apexColorAccent;
            }

            String status = "";
            if(mVtnChannelEpgCardData.isUpNextYN()) {
                status = mContext.getString(R.string.vstr_up_next);
            }
            // The active check runs after the up-next check, so it wins: a programme flagged both
            // up next and active shows the playing-now text.
            if(mVtnChannelEpgCardData.isActiveYN()) {
                status = mContext.getString(R.string.vstr_playing_now);
            }

            mVtnGridEpgCardVH.status.setText(VtnUtils.formatHTML(status));
            mVtnGridEpgCardVH.status.setTextColor(mContext.getResources().getColor(status_color));

            // The active flag is captured when the cell is rendered, so a touch is handled
            // according to the state at that time, not at touch time.
            final boolean mIsCardClickable = mVtnChannelEpgCardData.isActiveYN();
            mCardView.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mCardView.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    VtnLog.trace("GridEpgCardRender: clickable: " + mIsCardClickable);
                    if(mIsCardClickable) {
                        fireOnVtnCardClicked(mCardView,
                                mVtnChannelEpgCardData.getPrimaryActionButton().getNavURL(),
                                mVtnChannelEpgCardData.getPrimaryActionButton().getNavURL().getUrlParams());
                    }
                    // Returning false leaves the touch event unconsumed.
                    return false;
                }
            }));

        } else if(object instanceof VtnNoEpgCardData){
            // Only the title view stays visible here, and it carries the error message; the
            // borders, time and status views are removed from layout with GONE.
            final VtnNoEpgCardData mVtnNoEpgCardData = (VtnNoEpgCardData)object;

            mVtnGridEpgCardVH.name.setText(VtnUtils.formatHTML(mVtnNoEpgCardData.labels().error_message));
            mVtnGridEpgCardVH.hld_border_1.setVisibility(View.GONE);
            mVtnGridEpgCardVH.hld_border_2.setVisibility(View.GONE);
            mVtnGridEpgCardVH.time.setVisibility(View.GONE);
            mVtnGridEpgCardVH.status.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the time label by joining the start and end strings with " - " and skipping any part
     * isEmptyStr rejects: start "10:00" and end "11:00" give "10:00 - 11:00", a null end gives
     * "10:00", and both empty give "".
     */
    private String getProgramTime(VtnChannelEpgCardData mVtnChannelEpgCardData) {
        String program_time = "";
        String start_time = mVtnChannelEpgCardData.getStart();
        if(!isEmptyStr(start_time)) {
            if(!isEmptyStr(program_time)) {
                program_time += " - ";
            }
            program_time += VtnUtils.formatHTML(start_time);
        }

        String end_time = mVtnChannelEpgCardData.getEnd();
        if(!isEmptyStr(end_time)) {
            if(!isEmptyStr(program_time)) {
                program_time += " - ";
            }
            program_time += VtnUtils.formatHTML(end_time);
        }

        return(program_time);
    }

    /**
     * Treats null, the empty string and the text "null" in any letter case as empty, so a literal
     * "null" coming from the data never reaches the label.
     */
    protected boolean isEmptyStr(final String str) {
        if((str == null) || "".equals(str) || "null".equalsIgnoreCase(str)) {
            return (true);
        }
        return false;
    }
}
