/*
 * Builds three single-choice dialogs for the day, month and year parts of a date in the
 * registration form and shows them on request. setupView must run first: each render method shows
 * its dialog only if setup created it, which happens only when the matching list is non-empty and
 * the context, view holder and widget are non-null. Picking an item writes it into the form's text
 * view, turns that text and its icon to the primary text color and dismisses the dialog. Only the
 * month choice is kept in a field; day and year live only in the views.
 */
package com.jalnelin.theme.app.venus.model.auth.authpage.register.l3.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.jalnelin.base.v2.model.node.month.VtnNodeMonth;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import java.util.Arrays;
import java.util.List;

public class VtnRegisterL3FieldDate  {

    private final Context mContext;
    private final VtnRegisterL3FragmentVH mVH;
    private final VtnHybridFormWidget mVtnHybridFormWidget;

    private String mSelectedMonth;

    public VtnRegisterL3FieldDate(Context context, VtnRegisterL3FragmentVH vh, VtnHybridFormWidget vtnHybridFormWidget) {
        mContext = context;
        mVH = vh;
        mVtnHybridFormWidget = vtnHybridFormWidget;
    }

    /**
     * The year dialog is skipped when the widget's meta says year selection can be disabled, so
     * renderYearDialog then does nothing.
     */
    public void setupView() {
        setupDateList();
        setupMonthList();
        if(!mVtnHybridFormWidget.meta_field_dateDropDown().canDisableYearSelection()) {
            setupYearList();
        }
    }

    public void renderMonthDialog() {
        if (mMonthSelectDialog != null) {
            mMonthSelectDialog.show();
        }
    }

    public void renderDateDialog() {
        if (mDateSelectDialog != null) {
            mDateSelectDialog.show();
        }
    }

    public void renderYearDialog() {
        if (mYearSelectDialog != null) {
            mYearSelectDialog.show();
        }
    }

    /**
     * Stays null until setupMonthList builds it, which is what renderMonthDialog checks before
     * showing it.
     */
    private AlertDialog mMonthSelectDialog;

    private void setupMonthList() {
        if (mVH == null) { return; }
        if (mContext == null) { return; }
        if (mVtnHybridFormWidget == null) { return; }

        // Names and values come from the same list in the same order, so the index the dialog
        // reports picks the matching node: with names [January, February], a tap on index 1 shows
        // February and stores that node's month value.
        List<VtnNodeMonth> mVtnNodeMonthList = mVtnHybridFormWidget.field_dateDropDown().getMonthList();
        if (mVtnNodeMonthList.size() > 0) {
            String[] mMonthName = new String[mVtnNodeMonthList.size()];
            for (int i=0; i<mVtnNodeMonthList.size(); i++) {
                mMonthName[i] = mVtnNodeMonthList.get(i).getMonthName();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mVtnHybridFormWidget.field_dateDropDown().field_SelectionPlaceHolders().getMonthPlaceholder());
            // add a list
            builder.setSingleChoiceItems(mMonthName, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String month = Arrays.asList(mMonthName).get(which);
                    // The month value, not the shown name, is what getSelectedMonth later returns.
                    mSelectedMonth = mVtnNodeMonthList.get(which).getMonthValue();
                    mVH.mFormAccountVH.month.setText(VtnUtils.formatHTML(month));
                    mVH.mFormAccountVH.month.setTextColor(mContext.getResources().getColor(R.color.textColorPrimary));
                    mVH.mFormAccountVH.month_icon.setTextColor(mContext.getResources().getColor(R.color.textColorPrimary));
                    // The listener reads mMonthSelectDialog at click time, after builder.create
                    // below has assigned it.
                    mMonthSelectDialog.dismiss();
                }
            });

            mMonthSelectDialog = builder.create();
        }
    }

    private AlertDialog mDateSelectDialog;

    private void setupDateList() {
        if (mVH == null) { return; }
        if (mContext == null) { return; }
        if (mVtnHybridFormWidget == null) { return; }

        // The widget's day strings are copied as they are into the array the dialog shows; the
        // picked day is written only to the date view and not stored in a field.
        List<String> dateList = mVtnHybridFormWidget.getDateList();
        if (dateList.size() > 0) {
            String[] mDateList = new String[dateList.size()];
            for (int i=0; i<dateList.size(); i++) {
                mDateList[i] = dateList.get(i);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mVtnHybridFormWidget.field_dateDropDown().field_SelectionPlaceHolders().getDayPlaceholder());
            // add a list
            builder.setSingleChoiceItems(mDateList, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String date = Arrays.asList(mDateList).get(which);
                    mVH.mFormAccountVH.date.setText(VtnUtils.formatHTML(date));
                    mVH.mFormAccountVH.date.setTextColor(mContext.getResources().getColor(R.color.textColorPrimary));
                    mVH.mFormAccountVH.date_icon.setTextColor(mContext.getResources().getColor(R.color.textColorPrimary));
                    mDateSelectDialog.dismiss();
                }
            });

            mDateSelectDialog = builder.create();
        }
    }

    private AlertDialog mYearSelectDialog;

    private void setupYearList() {
        if (mVH == null) { return; }
        if (mContext == null) { return; }
        if (mVtnHybridFormWidget == null) { return; }

        List<String> yearList = mVtnHybridFormWidget.getYearList();
        if (yearList.size() > 0) {
            String[] mYearList = new String[yearList.size()];
            for (int i=0; i<yearList.size(); i++) {
                mYearList[i] = yearList.get(i);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // Unlike day and month, the year title comes straight from the dropdown field rather
            // than from its placeholder group.
            builder.setTitle(mVtnHybridFormWidget.field_dateDropDown().getYearPlaceholder());
            // add a list
            builder.setSingleChoiceItems(mYearList, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String year = Arrays.asList(mYearList).get(which);
                    mVH.mFormAccountVH.year.setText(VtnUtils.formatHTML(year));
                    mVH.mFormAccountVH.year.setTextColor(mContext.getResources().getColor(R.color.textColorPrimary));
                    mVH.mFormAccountVH.year_icon.setTextColor(mContext.getResources().getColor(R.color.textColorPrimary));
                    mYearSelectDialog.dismiss();
                }
            });

            mYearSelectDialog = builder.create();
        }
    }

    /**
     * Returns the stored month value, or an empty string when no month has been picked yet.
     */
    public String getSelectedMonth() {
        if (VtnUtils.isEmptyStr(mSelectedMonth)) {
            return "";
        }
        return mSelectedMonth;
    }
}
