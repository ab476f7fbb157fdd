/*
 * Runs a subscription-cancellation form inside a profile screen. It fetches form page data from an
 * entry URL, shows the reasons as radio buttons and checks the choice. It then opens an offer
 * dialog: the primary button sends one request and ends in onVtnClaimDiscount, and the secondary
 * button sends the cancellation with the chosen reason and ends in onVtnCancelSubscription.
 * Callers must start with executePageData(entryUrl), since the no-argument overload and every
 * retry use the URL it stores. Failed requests are retried through one shared Handler until
 * removePendingRetry clears the context.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.model.node.hybrid.form.VtnNodeOption;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.page.VtnBasePageData;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;
import com.jalnelin.base.v2.model.widget.data.hybrid.form.VtnHybridFormWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.api.profile.VtnApiCancelSubscription;
import com.jalnelin.theme.app.venus.model.widget.VtnWidget;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply the two hooks that run after a successful primary or secondary response; every
 * other step is private to this class or driven by its public entry points.
 */
abstract class VtnUserProfileV2SubscriptionCancelV2 {
    /**
     * Nulled by removePendingRetry, and most methods and callbacks check it first, so a null
     * context stops any further work.
     */
    private Context mContext;
    private final VtnUserProfileV2FragmentVH mVH;
    private VtnUserProfileWidget mVtnUserProfileWidget;
    private VtnUserProfileV2ViewManager mVtnUserProfileV2ViewManager;

    /**
     * Set only by executePageData(entryUrl) and reused by the no-argument overload and its
     * retries; while it is null, page loading does nothing.
     */
    private VtnNodeUrl mCancelSubscriptionURL;
    /**
     * An empty string means no reason is chosen. It is reset for each new entry URL, set by the
     * radio listener, checked by isValidForm and sent as the reason id.
     */
    private String cancelReasonCode = "";
    /**
     * True only while the selected option's value equals the form's othersId and the form meta
     * enables the text area. It decides whether the free-text box is required and whether its text
     * is sent.
     */
    private boolean canInputBoxActive = false;
    /**
     * Replaced by each HybridForm widget in a page response, and every render and action method
     * returns early while it is null.
     */
    private VtnHybridFormWidget mVtnHybridFormWidget;
    /**
     * One Handler is shared by every retry path, and each path clears all its messages before
     * posting, so at most one retry is pending at a time. The no-argument constructor binds it to
     * the constructing thread's Looper, so the object must be built on a Looper thread.
     */
    private Handler mHandler = new Handler();

    public VtnUserProfileV2SubscriptionCancelV2(
            Context context,
            VtnUserProfileV2FragmentVH vh,
            VtnUserProfileWidget vtnUserProfileWidget,
            VtnUserProfileV2ViewManager vtnUserProfileV2ViewManager
    ) {
        mContext = context;
        mVH = vh;
        mVtnUserProfileWidget = vtnUserProfileWidget;
        mVtnUserProfileV2ViewManager = vtnUserProfileV2ViewManager;
    }

    /**
     * Clears the previous reason and any shown error before loading, so a reopened form does not
     * pass validation with a stale reason code.
     */
    public void executePageData(VtnNodeUrl entryUrl) {
        if (mContext == null) return;

        if (entryUrl == null) return;
        mCancelSubscriptionURL = entryUrl;
        cancelReasonCode = "";
        mVH.mCancelSubscriptionFrameVH.input_cancel_reason.setError(null);
        mVH.mCancelSubscriptionFrameVH.hld_form_alert_message.setVisibility(View.GONE);
        executePageData();
    }

    /**
     * Drops every pending retry and the context, so no request fires after the page's view is
     * gone, nor a retry that a request still in flight then fails into.
     */
    public void removePendingRetry() {
        mHandler.removeCallbacksAndMessages(null);
        mContext = null;
    }

    /**
     * Shows the loader before the network check, so the loader stays up while offline retries
     * repeat every 4000 ms.
     */
    public void executePageData() {
        if (mContext == null) return;
        if (mCancelSubscriptionURL == null) return;
        toggleLoaderVisibility(true);

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            // Clearing first replaces any retry already queued, including a pending action retry,
            // so the loops never run side by side.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) return;
                    executePageData();
                }
            }, 4000);
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        GetPageData getSubscriptionCancellationData = new GetPageData(mContext) {
            @Override
            protected void onResult(JSONObject resp) {
                // A response that arrives after removePendingRetry is dropped here, before the
                // view is touched.
                if (mContext == null) return;
                toggleLoaderVisibility(false);
                handleOnPageDataResponse(resp);
            }

            @Override
            protected void onError() {
                // The 2000 ms retry does not check the context itself; it relies on the check at
                // the top of executePageData.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        executePageData();
                    }
                }, 2000);
            }
        };
        // Both the extra params and the fetched address come from the stored entry URL.
        getSubscriptionCancellationData
                .addExtraParams(mCancelSubscriptionURL.getUrlParams())
                .fetch(mCancelSubscriptionURL.getDataURL());
    }

    /**
     * Reads the "response" object and scans its widgets for type "HybridForm". Each match replaces
     * the form widget and renders again, so with several HybridForm widgets the last one is what
     * stays on screen.
     */
    private void handleOnPageDataResponse(JSONObject resp) {
        if (resp == null) return;
        JSONObject respObject = resp.optJSONObject("response");
        if (respObject == null) return;

        VtnBasePageData pageData = new VtnPageData(respObject);
        VtnLog.trace("result: " + resp);
        JSONArray widgets = pageData.getWidgets();
        for (int iterator = 0; iterator < widgets.length(); iterator++) {
            JSONObject mWObj = widgets.optJSONObject(iterator);
            if (mWObj == null) continue;
            VtnWidget mWdgt = new VtnWidget(mWObj);
            if ("HybridForm".equals(mWdgt.getType())) {
                mVtnHybridFormWidget = new VtnHybridFormWidget(mWObj);
                renderPageView();
            }
        }
    }

    /**
     * Switches the profile view to the cancel-subscription frame and hides the free-text box until
     * an "others" reason is picked.
     */
    private void renderPageView() {
        if (mVH == null) return;
        if (mContext == null) return;
        if (mVtnUserProfileWidget == null) return;
        if (mVtnHybridFormWidget == null) return;
        mVtnUserProfileV2ViewManager.togglePageFrame(VtnUserProfileV2ViewManager.PAGE_FRAME.FORM_CANCEL_SUBSCRIPTION);
        mVH.mCancelSubscriptionFrameVH.input_cancel_reason.setVisibility(View.GONE);
        mVH.mCancelSubscriptionFrameVH.label_section_title.setText(mVtnHybridFormWidget.getTitle());
        mVH.mCancelSubscriptionFrameVH.label_section_title.setMaxLines(10);

        renderReasonList();
    }

    /**
     * Rebuilds the radio list from field_feedback's options. It returns without drawing anything
     * if field_feedback is null.
     */
    public void renderReasonList() {
        if (mVH == null) return;
        if (mContext == null) return;
        if (mVtnUserProfileWidget == null) return;
        if (mVtnHybridFormWidget == null) return;
        if (mVtnHybridFormWidget.field_feedback() == null) return;
        // Clearing first keeps repeated renders from stacking duplicate buttons.
        mVH.mCancelSubscriptionFrameVH.cancel_reason_radio_group.removeAllViews();
        final List<VtnNodeOption> mReasonList = mVtnHybridFormWidget.field_feedback().getOptions();
        for (int iterator = 0; iterator < mReasonList.size(); iterator++) {
            // Each listener captures the option index, so it can look up that option's value when
            // checked.
            final int finalI = iterator;
            RadioButton rdbtn_reason = new RadioButton(mContext);
            // Generated ids keep each dynamically added button distinct in the group.
            rdbtn_reason.setId(View.generateViewId());
            rdbtn_reason.setText(mReasonList.get(iterator).getLabel());
            rdbtn_reason.setTextSize(14);
            rdbtn_reason.setTextColor(mContext.getResources().getColor(R.color.vtss_on_brand_emphasis_low));

            rdbtn_reason.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // Only the checked event changes state; the uncheck event from the previously
                    // selected button is ignored.
                    if (checked) {
                        cancelReasonCode = mReasonList.get(finalI).getValue();
                        mVH.mCancelSubscriptionFrameVH.input_cancel_reason.setError(null);
                        mVH.mCancelSubscriptionFrameVH.hld_form_alert_message.setVisibility(View.GONE);


                        // The box is hidden and marked inactive on every selection, then reopened
                        // only for the others option. For example, picking the others option and
                        // then another reason leaves canInputBoxActive false, so typed text is
                        // neither required nor sent.
                        mVH.mCancelSubscriptionFrameVH.input_cancel_reason.setVisibility(View.GONE);
                        canInputBoxActive = false;

                        // The empty check keeps an empty othersId from matching an option whose
                        // value is also empty.
                        if ((!VtnUtils.isEmptyStr(mVtnHybridFormWidget.meta_field_feedback().othersId())) &&
                                mVtnHybridFormWidget.meta_field_feedback().othersId().equals(cancelReasonCode)) {
                            canInputBoxActive = mVtnHybridFormWidget.meta_field_feedback().enableOthersTextArea();
                            mVH.mCancelSubscriptionFrameVH.input_cancel_reason.setFocusable(canInputBoxActive);
                            mVH.mCancelSubscriptionFrameVH.input_cancel_reason.setFocusableInTouchMode(canInputBoxActive);
                            mVH.mCancelSubscriptionFrameVH.input_cancel_reason.setClickable(canInputBoxActive);
                            mVH.mCancelSubscriptionFrameVH.input_cancel_reason.setVisibility(
                                    canInputBoxActive ?
                                            View.VISIBLE :
                                            View.GONE
                            );
                        }
                    }
                }
            });
            mVH.mCancelSubscriptionFrameVH.cancel_reason_radio_group.addView(rdbtn_reason);
        }

        mVH.mCancelSubscriptionFrameVH.action_button.setText(
                mVtnHybridFormWidget.proceed_button_label().getLabel());
        // The click listener is a placeholder; the real handling is the touch listener wrapped by
        // VtnUtils.getTouchUpListener.
        mVH.mCancelSubscriptionFrameVH.action_button.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mVH.mCancelSubscriptionFrameVH.action_button.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The offer dialog opens only after validation passes, so no request is sent
                // without a reason.
                if (isValidForm()) {
                    renderOfferPopup();
                }
                return false;
            }
        }));
    }

    /**
     * Returns false and shows the alert banner when no reason is chosen, or when the free-text box
     * is active but blank after normalisation. In that second case the message also appears as an
     * inline error on the box. On success it hides the banner.
     */
    private boolean isValidForm() {
        if (mVH == null) return false;
        if (mContext == null) return false;
        if (mVtnUserProfileWidget == null) return false;
        if (mVtnHybridFormWidget == null) return false;

        // Clearing the old inline error first means a now-valid box does not keep showing it.
        mVH.mCancelSubscriptionFrameVH.input_cancel_reason.setError(null);
        String otherReasons = VtnUtils.normalizeText(
                mVH.mCancelSubscriptionFrameVH.input_cancel_reason.getText().toString()
        );

        String errorMsg = null;
        if (VtnUtils.isEmptyStr(cancelReasonCode)) {
            errorMsg = mVtnHybridFormWidget.field_feedback().getRequiredMessage();
        } else if (canInputBoxActive && VtnUtils.isEmptyStr(otherReasons)) {
            errorMsg = mVtnHybridFormWidget.field_feedback().getOthersFeedbackMessage();
            mVH.mCancelSubscriptionFrameVH.input_cancel_reason.setError(errorMsg);
        }
        if (errorMsg != null) {
            mVH.mCancelSubscriptionFrameVH.hld_form_alert_message.setVisibility(View.VISIBLE);
            mVH.mCancelSubscriptionFrameVH.form_alert_message.setVisibility(View.VISIBLE);
            mVH.mCancelSubscriptionFrameVH.form_alert_message.setBackgroundResource(R.drawable.vtn_theme_rounded_bg_form_error);
            mVH.mCancelSubscriptionFrameVH.form_alert_message.setText(errorMsg);
            return false;
        }

        mVH.mCancelSubscriptionFrameVH.hld_form_alert_message.setVisibility(View.GONE);
        return true;
    }

    private void renderOfferPopup() {
        if (mVH == null) return;
        if (mContext == null) return;
        if (mVtnUserProfileWidget == null) return;
        if (mVtnHybridFormWidget == null) return;
        if (mVtnHybridFormWidget.field_offer() == null) return;
        // Builds a dialog from field_offer and returns early if the form has no offer field. Its
        // primary and secondary buttons lead to the two actions, and the close area only dismisses
        // it.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.vtn_subscription_cancel_offer_popup, null, false);
        TextView section_title = (TextView) dialogView.findViewById(R.id.section_title);
        View hld_btn_close = dialogView.findViewById(R.id.hld_btn_close);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView description = (TextView) dialogView.findViewById(R.id.description);
        TextView sub_line = (TextView) dialogView.findViewById(R.id.sub_line);

        View hld_btn_action_primary = dialogView.findViewById(R.id.hld_btn_action_primary);
        Button btn_action_primary = (Button) dialogView.findViewById(R.id.btn_action_primary);

        View hld_btn_action_secondary = dialogView.findViewById(R.id.hld_btn_action_secondary);
        Button btn_action_secondary = (Button) dialogView.findViewById(R.id.btn_action_secondary);

        mBuilder.setView(dialogView);
        section_title.setText("Cancel Confirmation");
        title.setText(mVtnHybridFormWidget.field_offer().getTitle());

        // The description and sub-line are hidden when empty and otherwise rendered as HTML.
        description.setVisibility(
                VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_offer().getDescription()) ?
                        View.GONE :
                        View.VISIBLE
        );
        description.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_offer().getDescription()));

        sub_line.setVisibility(
                VtnUtils.isEmptyStr(mVtnHybridFormWidget.field_offer().getSubLine()) ?
                        View.GONE :
                        View.VISIBLE
        );
        sub_line.setText(VtnUtils.formatHTML(mVtnHybridFormWidget.field_offer().getSubLine()));


        btn_action_primary.setText(mVtnHybridFormWidget.getPrimaryActionButton().getLabel());

        btn_action_secondary.setText(mVtnHybridFormWidget.getSecondaryActionButton().getLabel());

        final AlertDialog mAlertDialog = mBuilder.create();
        mAlertDialog.getWindow().setBackgroundDrawableResource(R.drawable.vtn_theme_card_secondary_rounded_bg);

        mAlertDialog.show();
        // Once this is set, the back key and outside taps cannot close the dialog, so the close
        // area and the two buttons are the only ways out.
        mAlertDialog.setCancelable(false);
        mAlertDialog.setCanceledOnTouchOutside(false);
        hld_btn_close.setOnClickListener(VtnUtils.getDummyOnClickListener());
        hld_btn_close.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mAlertDialog.dismiss();
                return false;
            }
        });

        // Visibility is set on the button's holder, using the form meta's canShow flag.
        hld_btn_action_primary.setVisibility(
                mVtnHybridFormWidget.metaPrimaryActionButton().canShow() ?
                        View.VISIBLE : View.GONE
        );
        btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        btn_action_primary.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Dismisses first and shows the loader, which stays up until a response arrives.
                // executePrimaryAction itself never shows it.
                mAlertDialog.dismiss();
                toggleLoaderVisibility(true);
                executePrimaryAction();
                return false;
            }
        });
        // Same visibility pattern as the primary holder, driven by the secondary meta.
        hld_btn_action_secondary.setVisibility(
                mVtnHybridFormWidget.metaSecondaryActionButton().canShow() ?
                        View.VISIBLE : View.GONE
        );
        btn_action_secondary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        btn_action_secondary.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mAlertDialog.dismiss();
                toggleLoaderVisibility(true);
                executeSecondaryAction();
                return false;
            }
        });

    }

    /**
     * Sends the request named by the primary button's data URL. It retries after 4000 ms while
     * offline and after 2000 ms on error.
     */
    private void executePrimaryAction() {
        if (mContext == null) return;
        if (mVtnUserProfileWidget == null) return;

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) return;
                    executePrimaryAction();
                }
            }, 4000);
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        GetPageData getPrimaryActionData = new GetPageData(mContext) {
            @Override
            protected void onResult(JSONObject resp) {
                if (mContext == null) return;
                toggleLoaderVisibility(false);
                handleOnPrimaryAction(resp);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        executePrimaryAction();
                    }
                }, 2000);
            }
        };
        // Both params and address come from the primary button's data URL, not the entry URL.
        getPrimaryActionData
                .addExtraParams(mVtnHybridFormWidget.getPrimaryActionButton().getDataURL().getUrlParams())
                .fetch(mVtnHybridFormWidget.getPrimaryActionButton().getDataURL().getDataURL());
    }

    /**
     * Shows any non-empty server message as a toast, then calls the subclass hook. A response
     * without a "response" object returns before the hook runs.
     */
    private void handleOnPrimaryAction(JSONObject jsonResponse) {
        if (mContext == null) return;

        if (jsonResponse == null) return;
        VtnLog.trace(String.valueOf(jsonResponse));
        JSONObject respObject = jsonResponse.optJSONObject("response");
        if (respObject == null) return;

        VtnPageData mPageData = new VtnPageData(respObject);
        if (!VtnUtils.isEmptyStr(mPageData.getMessage())) {
            Toast.makeText(mContext, mPageData.getMessage(), Toast.LENGTH_SHORT).show();
        }

        onVtnClaimDiscount();
    }

    protected abstract void onVtnClaimDiscount();

    /**
     * Posts the cancellation with the current reason code, plus the free text only when the box is
     * active. Both values are read again on each retry, so a retry sends whatever is selected at
     * that moment. Error retries here wait 4000 ms.
     */
    private void executeSecondaryAction() {
        if (mVH == null) return;
        if (mVtnUserProfileWidget == null) return;
        toggleLoaderVisibility(true);

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) return;
                    executeSecondaryAction();
                }
            }, 4000);
            return;
        }
        // The text is read only while the box is active; otherwise an empty string is sent, even
        // if the hidden box still holds text.
        final String otherReasons = canInputBoxActive ? VtnUtils.normalizeText(
                mVH.mCancelSubscriptionFrameVH.input_cancel_reason.getText().toString()
        ) : "";

        mHandler.removeCallbacksAndMessages(null);
        VtnApiCancelSubscription getSecondaryActionData = new VtnApiCancelSubscription(mContext) {
            @Override
            protected void onResult(JSONObject resp) {
                if (mContext == null) return;
                toggleLoaderVisibility(false);
                handleOnSecondaryActionResponse(resp);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        executeSecondaryAction();
                    }
                }, 4000);
            }
        };
        // The reason code is sent as entered; isValidForm already required it to be non-empty
        // before the dialog could open.
        getSecondaryActionData
                .addExtraParams(mVtnHybridFormWidget.getSecondaryActionButton().getDataURL().getUrlParams())
                .setReasonId(cancelReasonCode)
                .setOtherReasons(otherReasons)
                .fetch(mVtnHybridFormWidget.getSecondaryActionButton().getDataURL().getDataURL());
    }

    /**
     * Handles the cancellation reply: it shows any non-empty message as a toast, then calls
     * onVtnCancelSubscription. It returns without calling the hook when the context, the reply or
     * its "response" object is null.
     */
    public void handleOnSecondaryActionResponse(JSONObject jsonResponse) {
        if (mContext == null) return;

        if (jsonResponse == null) return;
        VtnLog.trace(String.valueOf(jsonResponse));
        JSONObject respObject = jsonResponse.optJSONObject("response");
        if (respObject == null) return;

        VtnPageData mPageData = new VtnPageData(respObject);
        if (!VtnUtils.isEmptyStr(mPageData.getMessage())) {
            Toast.makeText(mContext, mPageData.getMessage(), Toast.LENGTH_SHORT).show();
        }

        onVtnCancelSubscription();
    }

    protected abstract void onVtnCancelSubscription();

    /**
     * Uses GONE rather than INVISIBLE when hiding, so the hidden loader takes no layout space.
     */
    private void toggleLoaderVisibility(boolean showLoader) {
        if (mVH == null) return;
        mVH.hld_loader.setVisibility(showLoader ? View.VISIBLE : View.GONE);
    }
}
