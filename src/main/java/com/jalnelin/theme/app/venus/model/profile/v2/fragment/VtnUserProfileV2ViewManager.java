/*
 * Fills the user-profile screen's views from a widget's configuration, switches which of six
 * content frames is visible, and shows a server-defined popup. The popup's primary button runs a
 * network fetch. While that fetch runs, the fragment's loader is shown, and retries are queued on
 * one shared Handler. The reply's "response" object may carry a toast message and an external
 * success URL. That URL is opened through a browser selector, then a chooser that excludes this
 * app, then a plain view intent. renderPopUp leads to executePrimaryAction, then
 * handleOnPrimaryActionResponse, then triggerToOpenExtNavURLPage; updateLabels and togglePageFrame
 * stand alone.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.fragment;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.model.node.popup.VtnNodePopup;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VtnUserProfileV2ViewManager {
    /**
     * Each value maps to one frame root in togglePageFrame: BILLING_DETAILS shows
     * mBillingModeUpdateFrameVH and UPDATE_PAYMENT_MODE shows mPaymentModeUpdateFrameVH.
     */
    public enum PAGE_FRAME { PROFILE_PAGE, FORM_UPDATE_PROFILE, LANGUAGE_SETTINGS, BILLING_DETAILS, UPDATE_PAYMENT_MODE, FORM_CANCEL_SUBSCRIPTION };
    private final Context mContext;
    private final VtnUserProfileV2Fragment mVtnUserProfileV2Fragment;
    private final VtnUserProfileV2FragmentVH mVH;
    private final VtnUserProfileWidget mVtnUserProfileWidget;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so
     * construction must happen on a looper thread. Both retry paths share it, and each clears its
     * whole queue before posting, so an offline retry and an error retry replace one another.
     */
    private final Handler mHandler = new Handler();

    /**
     * Stores the references without checks; the popup methods below return early when the context
     * or fragment is null.
     */
    public VtnUserProfileV2ViewManager(Context context, VtnUserProfileV2FragmentVH vh, VtnUserProfileWidget vtnUserProfileWidget, VtnUserProfileV2Fragment vtnUserProfileV2Fragment) {
        mContext = context;
        mVH = vh;
        mVtnUserProfileWidget = vtnUserProfileWidget;
        mVtnUserProfileV2Fragment = vtnUserProfileV2Fragment;
    }

    /**
     * Writes every frame's labels, hints and field visibility in one pass, whatever frame is
     * showing, so it can run before or after togglePageFrame. Most text goes through formatHTML,
     * but the username, last-name and nickname help texts are set raw.
     */
    public void updateLabels() {
        // Only the header falls back to a built-in string (vstr_profile) when the widget label is
        // empty; other labels are set as given.
        mVH.mProfileContentVH.mHeaderVH.label_header_text.setText(VtnUtils.isEmptyStr(mVtnUserProfileWidget.labels().profile) ? mContext.getResources().getText(R.string.vstr_profile) : mVtnUserProfileWidget.labels().profile);
        mVH.mProfileUpdateFrameVH.mHeaderVH.label_header_text.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().edit_profile));
        mVH.mProfileUpdateFrameVH.label_change_profile_img.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().change_profile_photo));
        mVH.mProfileUpdateFrameVH.label_section_title.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().account_details));
        mVH.mProfileUpdateFrameVH.hld_input_username.setVisibility(mVtnUserProfileWidget.meta_field_name().canShow() ? View.VISIBLE : View.GONE);
        mVH.mProfileUpdateFrameVH.hld_input_last_name.setVisibility(mVtnUserProfileWidget.meta_field_last_name().canShow() ? View.VISIBLE : View.GONE);
        mVH.mProfileUpdateFrameVH.hld_input_nickname.setVisibility(mVtnUserProfileWidget.meta_field_nickname().canShow() ? View.VISIBLE : View.GONE);
        // The old, new and confirm password holders all follow the single meta_field_password
        // flag, so the three are shown or hidden together.
        mVH.mProfileUpdateFrameVH.hld_input_old_password.setVisibility(mVtnUserProfileWidget.meta_field_password().canShow() ? View.VISIBLE : View.GONE);
        mVH.mProfileUpdateFrameVH.hld_input_new_password.setVisibility(mVtnUserProfileWidget.meta_field_password().canShow() ? View.VISIBLE : View.GONE);
        mVH.mProfileUpdateFrameVH.hld_input_confirm_password.setVisibility(mVtnUserProfileWidget.meta_field_password().canShow() ? View.VISIBLE : View.GONE);
        mVH.mProfileUpdateFrameVH.input_username.setHint(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().name));
        mVH.mProfileUpdateFrameVH.input_last_name.setHint(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().last_name));
        // Field-label visibility comes from a theme resource boolean shared by every field, while
        // help-text visibility comes from the widget's canShowHelpTextYN.
        mVH.mProfileUpdateFrameVH.label_username.setVisibility(mContext.getResources().getBoolean(R.bool.vtn_form_hybrid_can_show_input_field_label) ? View.VISIBLE : View.GONE);
        mVH.mProfileUpdateFrameVH.label_username.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().name));
        mVH.mProfileUpdateFrameVH.help_text_username.setVisibility(mVtnUserProfileWidget.canShowHelpTextYN() ? View.VISIBLE : View.GONE);
        mVH.mProfileUpdateFrameVH.help_text_username.setText(mVtnUserProfileWidget.labels().name_help_text);
        mVH.mProfileUpdateFrameVH.label_last_name.setVisibility(mContext.getResources().getBoolean(R.bool.vtn_form_hybrid_can_show_input_field_label) ? View.VISIBLE : View.GONE);
        mVH.mProfileUpdateFrameVH.label_last_name.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().last_name));
        mVH.mProfileUpdateFrameVH.help_text_last_name.setVisibility(mVtnUserProfileWidget.canShowHelpTextYN() ? View.VISIBLE : View.GONE);
        mVH.mProfileUpdateFrameVH.help_text_last_name.setText(mVtnUserProfileWidget.labels().last_name_help_text);
        mVH.mProfileUpdateFrameVH.input_nickname.setHint(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().nickname));
        mVH.mProfileUpdateFrameVH.label_nickname.setVisibility(mContext.getResources().getBoolean(R.bool.vtn_form_hybrid_can_show_input_field_label) ? View.VISIBLE : View.GONE);
        mVH.mProfileUpdateFrameVH.label_nickname.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().nickname));
        mVH.mProfileUpdateFrameVH.help_text_nickname.setVisibility(mVtnUserProfileWidget.canShowHelpTextYN() ? View.VISIBLE : View.GONE);
        mVH.mProfileUpdateFrameVH.help_text_nickname.setText(mVtnUserProfileWidget.labels().nickname_help_text);
        mVH.mProfileUpdateFrameVH.input_new_password.setHint(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().password));
        mVH.mProfileUpdateFrameVH.label_new_password.setVisibility(mContext.getResources().getBoolean(R.bool.vtn_form_hybrid_can_show_input_field_label) ? View.VISIBLE : View.GONE);
        mVH.mProfileUpdateFrameVH.label_new_password.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().password));
        mVH.mProfileUpdateFrameVH.help_text_new_password.setVisibility(mVtnUserProfileWidget.canShowHelpTextYN() ? View.VISIBLE : View.GONE);
        mVH.mProfileUpdateFrameVH.help_text_new_password.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().password_help_text));
        mVH.mProfileUpdateFrameVH.input_old_password.setHint(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().old_password));
        mVH.mProfileUpdateFrameVH.label_old_password.setVisibility(mContext.getResources().getBoolean(R.bool.vtn_form_hybrid_can_show_input_field_label) ? View.VISIBLE : View.GONE);
        mVH.mProfileUpdateFrameVH.label_old_password.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().old_password));
        mVH.mProfileUpdateFrameVH.help_text_old_password.setVisibility(mVtnUserProfileWidget.canShowHelpTextYN() ? View.VISIBLE : View.GONE);
        mVH.mProfileUpdateFrameVH.help_text_old_password.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().old_password_help_text));
        mVH.mProfileUpdateFrameVH.input_confirm_password.setHint(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().retype_password));
        mVH.mProfileUpdateFrameVH.label_confirm_password.setVisibility(mContext.getResources().getBoolean(R.bool.vtn_form_hybrid_can_show_input_field_label) ? View.VISIBLE : View.GONE);
        mVH.mProfileUpdateFrameVH.label_confirm_password.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().retype_password));
        mVH.mProfileUpdateFrameVH.help_text_confirm_password.setVisibility(mVtnUserProfileWidget.canShowHelpTextYN() ? View.VISIBLE : View.GONE);
        mVH.mProfileUpdateFrameVH.help_text_confirm_password.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().retype_password_help_text));
        mVH.mProfileUpdateFrameVH.action_button.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().update_profile));
        mVH.mLanguageUpdateFrameVH.mHeaderVH.label_header_text.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().languages));
        // This button text comes from an app string resource, not from the widget labels.
        mVH.mLanguageUpdateFrameVH.action_button.setText(VtnUtils.formatHTML(mContext.getResources().getString(R.string.vstr_caps_change_language)));
        mVH.mBillingModeUpdateFrameVH.mHeaderVH.label_header_text.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().update_payment_mode));
        mVH.mBillingModeUpdateFrameVH.label_section_title.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().billing_details));
        // Both billing frames use the same billing_details label as their section title.
        mVH.mPaymentModeUpdateFrameVH.label_section_title.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().billing_details));
        mVH.mCancelSubscriptionFrameVH.mHeaderVH.label_header_text.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().subscriptions));
        mVH.mCancelSubscriptionFrameVH.label_section_title.setText(VtnUtils.formatHTML(mVtnUserProfileWidget.labels().cancel_subscription_message));
    }

    /**
     * All six flags start false and the switch sets at most one, so one frame ends up VISIBLE and
     * the rest GONE. For example, LANGUAGE_SETTINGS leaves only mLanguageUpdateFrameVH.root
     * visible. A null argument throws NullPointerException at the switch.
     */
    public void togglePageFrame(PAGE_FRAME page_frame) {
        boolean showProfileFrame = false;
        boolean showFormUpdateProfileFrame = false;
        boolean showLanguageSettingsFrame = false;
        boolean showBillingDetailsFrame = false;
        boolean showUpdatePaymentModeFrame = false;
        boolean showFormCancelSubscriptionFrame = false;

        switch(page_frame) {
            case PROFILE_PAGE:
                showProfileFrame = true;
                break;
            case FORM_UPDATE_PROFILE:
                showFormUpdateProfileFrame = true;
                break;
            case LANGUAGE_SETTINGS:
                showLanguageSettingsFrame = true;
                break;
            case BILLING_DETAILS:
                showBillingDetailsFrame = true;
                break;
            case UPDATE_PAYMENT_MODE:
                showUpdatePaymentModeFrame = true;
                break;
            case FORM_CANCEL_SUBSCRIPTION:
                showFormCancelSubscriptionFrame = true;
                break;
        }
        // GONE rather than INVISIBLE, so hidden frames take no layout space.
        mVH.mProfileContentVH.root.setVisibility(showProfileFrame ? View.VISIBLE : View.GONE);
        mVH.mProfileUpdateFrameVH.root.setVisibility(showFormUpdateProfileFrame ? View.VISIBLE : View.GONE);
        mVH.mLanguageUpdateFrameVH.root.setVisibility(showLanguageSettingsFrame ? View.VISIBLE : View.GONE);
        mVH.mCancelSubscriptionFrameVH.root.setVisibility(showFormCancelSubscriptionFrame ? View.VISIBLE : View.GONE);
        mVH.mBillingModeUpdateFrameVH.root.setVisibility(showBillingDetailsFrame ? View.VISIBLE : View.GONE);
        mVH.mPaymentModeUpdateFrameVH.root.setVisibility(showUpdatePaymentModeFrame ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a custom dialog from the popup node and returns silently if the context, popup or
     * fragment is missing. The dialog closes only through its own buttons.
     */
    public void renderPopUp(final VtnNodePopup mVtnNodePopup) {
        if(mContext == null) { return; }
        if(mVtnNodePopup == null) { return; }
        if(mVtnUserProfileV2Fragment == null) { return; }

        AlertDialog.Builder mAlertDialogBuilder = new android.app.AlertDialog.Builder(mContext);
        // Inflated with no parent; the dialog takes the view through setView below.
        View alertLayout = LayoutInflater.from(mContext).inflate(R.layout.vtn_auto_pop_up_alert_dialog, null, false);

        TextView section_title = alertLayout.findViewById(R.id.section_title);
        View hld_btn_close = alertLayout.findViewById(R.id.hld_btn_close);
        TextView title = alertLayout.findViewById(R.id.title);
        TextView description = alertLayout.findViewById(R.id.description);
        TextView sub_line = alertLayout.findViewById(R.id.sub_line);
        View hld_action_primary = alertLayout.findViewById(R.id.hld_btn_action_primary);
        Button action_primary = alertLayout.findViewById(R.id.btn_action_primary);
        View hld_action_secondary = alertLayout.findViewById(R.id.hld_btn_action_secondary);
        Button action_secondary = alertLayout.findViewById(R.id.btn_action_secondary);

        mAlertDialogBuilder.setView(alertLayout);

        section_title.setText(VtnUtils.formatHTML(mVtnNodePopup.getTitle()));
        // The separate title view stays hidden; the popup's title goes into section_title instead.
        title.setVisibility(View.GONE);
        // Description and subline are hidden when empty, but their text is still set.
        description.setVisibility(!VtnUtils.isEmptyStr(mVtnNodePopup.getDescription()) ? View.VISIBLE : View.GONE);
        description.setText(VtnUtils.formatHTML(mVtnNodePopup.getDescription()));
        sub_line.setVisibility(!VtnUtils.isEmptyStr(mVtnNodePopup.getSubline()) ? View.VISIBLE : View.GONE);
        sub_line.setText(VtnUtils.formatHTML(mVtnNodePopup.getSubline()));
        // Button holders follow the meta canShow flags, yet both labels are read regardless, so
        // getActionButtonPrimary and getActionButtonSecondary are dereferenced even when their
        // button is hidden.
        hld_action_primary.setVisibility(mVtnNodePopup.metaActionButtonPrimary().canShow() ? View.VISIBLE : View.GONE);
        action_primary.setText(mVtnNodePopup.getActionButtonPrimary().getLabel());
        hld_action_secondary.setVisibility(mVtnNodePopup.metaActionButtonSecondary().canShow() ? View.VISIBLE : View.GONE);
        action_secondary.setText(mVtnNodePopup.getActionButtonSecondary().getLabel());

        final AlertDialog mAlertDialog = mAlertDialogBuilder.create();
        // The background is set on the created dialog's window before it is shown.
        mAlertDialog.getWindow().setBackgroundDrawableResource(R.drawable.vtn_theme_card_secondary_rounded_bg);
        mAlertDialog.show();
        // With cancel and outside-touch disabled, neither back nor a tap outside closes the
        // dialog, leaving the close, primary and secondary buttons as the only exits.
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);

        // The click listener is a placeholder; the touch listener does the work. It dismisses on
        // the first touch event received and returns false, so the event still passes on to normal
        // click handling.
        hld_btn_close.setOnClickListener(VtnUtils.getDummyOnClickListener());
        hld_btn_close.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mAlertDialog.dismiss();
                return false;
            }
        });

        action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        action_primary.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mAlertDialog.dismiss();
                // The primary button dismisses and then starts the fetch; the secondary button
                // below only dismisses.
                executePrimaryAction(mVtnNodePopup);
                return false;
            }
        });

        action_secondary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        action_secondary.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mAlertDialog.dismiss();
                return false;
            }
        });
    }

    /**
     * Shows the loader, then either queues an offline retry or starts the fetch. The loader stays
     * visible until onResult hides it, so it remains on through every retry.
     */
    private void executePrimaryAction(final VtnNodePopup mVtnNodePopup) {
        if(mContext == null) { return; }
        if(mVtnUserProfileWidget == null) { return; }
        if(mVtnUserProfileV2Fragment == null) { return; }
        if(mVtnNodePopup == null) { return; }
        mVtnUserProfileV2Fragment.toggleLoaderVisibility(true);
        if(!VtnUtils.isNetworkAvailable(mContext)) {
            // Offline: retry later
            mHandler.removeCallbacksAndMessages(null);
            // Re-checks connectivity every 4000 ms by calling this method again, which reposts
            // while still offline. The isAdded check stops the loop once the fragment leaves its
            // activity.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext == null) { return; }
                    if(!mVtnUserProfileV2Fragment.isAdded()) { return; }
                    executePrimaryAction(mVtnNodePopup);
                }
            }, 4000L);
            return;
        }
        // Clears any queued retry before fetching, so a stale retry cannot fire a second request
        // after this one.
        mHandler.removeCallbacksAndMessages(null);
        // onResult hides the loader before parsing, so it is cleared even when the reply is later
        // ignored.
        final GetPageData mGetPageData = new GetPageData(mContext) {
            @Override
            protected void onResult(JSONObject mJsonResp) {
                if(mContext == null) { return; }
                mVtnUserProfileV2Fragment.toggleLoaderVisibility(false);
                handleOnPrimaryActionResponse(mJsonResp);
            }

            @Override
            protected void onError() {
                // A failed fetch retries every 2000 ms with no limit while the fragment stays added,
                // and the loader stays visible throughout. Clearing the queue first keeps at most
                // one retry pending.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!mVtnUserProfileV2Fragment.isAdded()) { return; }
                        executePrimaryAction(mVtnNodePopup);
                    }
                }, 2000L);
            }
        };
        // Both the extra parameters and the target URL come from the primary button's data URL,
        // and the parameters are added before fetch is called.
        mGetPageData.addExtraParams(mVtnNodePopup.getActionButtonPrimary().getDataURL().getUrlParams());
        mGetPageData.fetch(mVtnNodePopup.getActionButtonPrimary().getDataURL().getDataURL());
    }

    /**
     * Expects the payload under the "response" key. The whole reply is logged first; a null reply
     * or a missing or non-object "response" ends the method silently.
     */
    private void handleOnPrimaryActionResponse(JSONObject mJsonResp) {
        if(mContext == null) { return; }
        if(mJsonResp == null) { return; }

        VtnLog.trace(String.valueOf(mJsonResp));
        mJsonResp = mJsonResp.optJSONObject("response");

        if(mJsonResp == null) { return; }
        VtnPageData mVtnPageData = new VtnPageData(mJsonResp);

        // A toast shows only when the server message is non-empty.
        if(!VtnUtils.isEmptyStr(mVtnPageData.getMessage())) {
            Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Only an external-navigation success URL leads to action; any other success URL is
        // ignored. The fragment's canRenderAutoPopUp flag is set before the URL is opened.
        if(mVtnPageData.getSuccessURL() != null) {
            VtnNodeUrl mNodeUrl = mVtnPageData.getSuccessURL();
            if(mNodeUrl.isExtNavURL()) {
                mVtnUserProfileV2Fragment.canRenderAutoPopUp = true;
                triggerToOpenExtNavURLPage(mNodeUrl);
            }
        }
    }

    /**
     * Opens the URL in three stages: the browser selector intent, then a chooser of other apps,
     * then a plain ACTION_VIEW start. Every failure is swallowed, so nothing reaches the user if
     * no app handles it.
     */
    private void triggerToOpenExtNavURLPage(final VtnNodeUrl mNodeUrl) {
        if(mNodeUrl == null) { return; }
        if(mContext == null) { return; }
        if(!mNodeUrl.isExtNavURL()) { return; }

        try {
            String ext_nav_url = mNodeUrl.getExtNavURL();
            if(!VtnUtils.isEmptyStr(ext_nav_url)) {
                Uri uri = Uri.parse(ext_nav_url);
                if(uri != null) {
                    // Prefer the default browser app; fall back to any app that can view the URL
                    Intent sendIntent = Intent.makeMainSelectorActivity("android.intent.action.MAIN", "android.intent.category.APP_BROWSER");
                    sendIntent.setData(uri);
                    // NEW_TASK is required because mContext may not be an Activity, and starting
                    // an activity from a non-Activity context needs this flag.
                    sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        mContext.startActivity(sendIntent);
                    } catch (ActivityNotFoundException e) {
                        // Fallback when no default browser matches: forwardToBrowser tries the
                        // chooser, and only if it returns false is the plain intent started
                        // directly.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(uri);
                        if(!forwardToBrowser(browserIntent)) {
                            try {
                                mContext.startActivity(browserIntent);
                            } catch (ActivityNotFoundException e1) {}
                        }
                    }
                }
            }
        } catch (ParseException e) {}
    }

    // Shows a chooser of the other apps that can view the intent's data, excluding this app
    @SuppressWarnings("rawtypes")
    private boolean forwardToBrowser(final Intent mIntent) {
        try {
            Intent mainIntent = new Intent();
            mainIntent.setAction(Intent.ACTION_VIEW);
            mainIntent.setDataAndType(mIntent.getData(),mIntent.getType());
            // Lists every activity that can view the data; flags 0 applies no extra filtering.
            List<ResolveInfo> appList = mContext.getPackageManager().queryIntentActivities(mainIntent, 0);
            List intentList = new ArrayList();
            String mPackageName = mContext.getApplicationContext().getPackageName();

            for (ResolveInfo appInfo : appList) {
                String packageName = appInfo.activityInfo.packageName;
                // Entries from this app's own package are skipped, so the link cannot reopen
                // inside this app.
                if (!mPackageName.equals(packageName)) {
                    String packageClass = appInfo.activityInfo.name;
                    Intent targetIntent = new Intent(Intent.ACTION_VIEW);
                    targetIntent.setDataAndType(mainIntent.getData(), mainIntent.getType());
                    // mainIntent never gets a package, so this sets null; the explicit component
                    // on the next line picks the target.
                    targetIntent.setPackage(mainIntent.getPackage());
                    targetIntent.setComponent(new ComponentName(packageName, packageClass));
                    intentList.add(targetIntent);
                }
            }

            // The first matching intent becomes the chooser's target and the rest go in
            // EXTRA_INITIAL_INTENTS. For example, three matching apps give one target plus two
            // initial intents. An empty list falls through to false, so the caller starts the
            // plain intent.
            if (intentList.size() > 0) {
                Intent chooserIntent = Intent.createChooser((Intent) intentList.remove(0), "Open with");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[])intentList.toArray(new Parcelable[0]));
                try {
                    mContext.startActivity(chooserIntent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        } catch (NullPointerException e) {}

        return false;
    }
}
