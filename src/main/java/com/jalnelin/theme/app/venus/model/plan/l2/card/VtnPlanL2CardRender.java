/*
 * Renders a plan card from a VtnPlanObjectPlanCard's plan node. It binds name, duration,
 * description and a purchase button into views cached in the card's tag. A tap on the purchase
 * button either reports the plan at once through fireOnVtnCardClicked or first shows a
 * confirmation dialog built from the plan's popup. The adapter subclasses this renderer
 * anonymously to route that hook to its own callbacks.
 */
package com.jalnelin.theme.app.venus.model.plan.l2.card;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelin.base.v2.model.node.plan.VtnNodePlan;
import com.jalnelin.base.v2.model.node.popup.VtnNodePopup;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseCardRender;
import com.jalnelin.theme.app.venus.model.plan.l2.object.VtnPlanObjectPlanCard;

public abstract class VtnPlanL2CardRender extends VtnBaseCardRender {

    public VtnPlanL2CardRender(Context context){
        super(context);
    }

    /**
     * Inflated with attachToRoot false, so the caller attaches the view.
     */
    protected View getCardView(ViewGroup parent){
        return LayoutInflater.from(mContext).inflate(
                R.layout.vtn_card_plan_l2,
                parent,
                false
        );
    }

    /**
     * Objects of any other type leave the card view untouched.
     */
    public void renderCardView(final View cardView, Object vtnCardObject){
        if((vtnCardObject instanceof VtnPlanObjectPlanCard)){
            final VtnNodePlan mVtnNodePlan = ((VtnPlanObjectPlanCard)vtnCardObject).getVtnNodePlan();

            VtnPlanL2CardVH planL2CardVH = null;
            // The view holder is cached in the card's tag, so ids are looked up only on the first
            // render of a given view. A tag of any other type is replaced.
            if (cardView.getTag() instanceof VtnPlanL2CardVH) {
                planL2CardVH = (VtnPlanL2CardVH) cardView.getTag();
            }
            if(planL2CardVH == null) {
                planL2CardVH = new VtnPlanL2CardVH();
                planL2CardVH.hld_card_content = cardView.findViewById(R.id.hld_card_content);
                planL2CardVH.hld_plan_name = cardView.findViewById(R.id.hld_plan_name);
                planL2CardVH.plan_name = (TextView) cardView.findViewById(R.id.plan_name);
                planL2CardVH.hld_plan_duration = cardView.findViewById(R.id.hld_plan_duration);
                planL2CardVH.plan_duration = (TextView) cardView.findViewById(R.id.plan_duration);
                planL2CardVH.hld_plan_description = cardView.findViewById(R.id.hld_plan_description);
                planL2CardVH.plan_description = (TextView) cardView.findViewById(R.id.plan_description);
                planL2CardVH.hld_btn_action_primary = cardView.findViewById(R.id.hld_btn_action_primary);
                planL2CardVH.btn_action_primary = (Button) cardView.findViewById(R.id.btn_action_primary);
                cardView.setTag(planL2CardVH);
            }

            // Name and button label go through formatHTML, while duration, description and
            // footnote use formatHTMLRaw.
            planL2CardVH.plan_duration.setText(
                    VtnUtils.formatHTMLRaw(mVtnNodePlan.getPlanDuration())
            );
            planL2CardVH.plan_name.setText(
                    VtnUtils.formatHTML(mVtnNodePlan.getPlanName())
            );

            String planDescription = mVtnNodePlan.getPlanDescription();
            // Text is set even when empty, so a reused view never keeps an earlier plan's
            // description.
            planL2CardVH.plan_description.setText(
                    VtnUtils.formatHTMLRaw(planDescription)
            );
            planL2CardVH.hld_plan_description.setVisibility(
                    (!VtnUtils.isEmptyStr(planDescription))?View.VISIBLE:View.GONE
            );

            // A purchased plan hides the button holder, but the label and listeners below are
            // still bound.
            planL2CardVH.hld_btn_action_primary.setVisibility(
                    (mVtnNodePlan.isUserPurchased())?View.GONE:View.VISIBLE
            );
            planL2CardVH.btn_action_primary.setText(
                    VtnUtils.formatHTML(mVtnNodePlan.getPurchaseButtonLabel())
            );
            planL2CardVH.btn_action_primary.setOnClickListener(
                    VtnUtils.getDummyOnClickListener()
            );
            // The purchase action sits in this touch listener, wrapped by
            // VtnUtils.getTouchUpListener, while the click listener is only a placeholder.
            planL2CardVH.btn_action_primary.setOnTouchListener(
                VtnUtils.getTouchUpListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Purchase state is read at tap time from the node captured when the
                            // card was bound. For example, an unpurchased plan with a popup opens
                            // the dialog. One without a popup reports
                            // fireOnVtnCardClicked(cardView, plan, null).
                            if (!mVtnNodePlan.isUserPurchased()) {
                                if(mVtnNodePlan.hasPopup()){
                                    getChangePlanAlertDialogView(mVtnNodePlan);
                                } else {
                                    fireOnVtnCardClicked(cardView, mVtnNodePlan, null);
                                }
                            }
                            // The inner listener reports the touch as not consumed.
                            return false;
                        }
                    }
                )
            );
        }
    }

    /**
     * Shows nothing and returns null when the plan is null or has no popup. Otherwise it builds,
     * shows and returns the dialog's content view, and the caller in renderCardView ignores that
     * return value.
     */
    private View getChangePlanAlertDialogView(final VtnNodePlan mVtnNodePlan){
        if(mVtnNodePlan == null) {
            return null;
        }
        if(!mVtnNodePlan.hasPopup()){
            return null;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View mChangePlanAlertDialog = inflater.inflate(R.layout.vtn_plan_list_l2_change_plan_alert_dialog, null, false);

        // These params go only on the title, giving it a top margin of 20 pixels.
        LinearLayout.LayoutParams dialogTitleLinearLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialogTitleLinearLayout.setMargins(0, 20, 0, 0);

        TextView titleTextView = (TextView)mChangePlanAlertDialog.findViewById(R.id.change_plan_alert_dialog_title);
        TextView sublineTextView = (TextView)mChangePlanAlertDialog.findViewById(R.id.change_plan_alert_dialog_subline);
        TextView footnoteTextView = (TextView)mChangePlanAlertDialog.findViewById(R.id.change_plan_alert_dialog_footnote);
        TextView alertTextView = (TextView)mChangePlanAlertDialog.findViewById(R.id.change_plan_alert_dialog_alert_text);

        VtnNodePopup mPopup = mVtnNodePlan.getPopup();

        // Each text view is shown only when its meta flag allows it and its text is non-empty. For
        // example, a title with canShow true but an empty string stays GONE.
        titleTextView.setVisibility(
                (mPopup.metaTitle().canShow() && !VtnUtils.isEmptyStr(mPopup.getTitle()))?View.VISIBLE:View.GONE
        );
        titleTextView.setLayoutParams(dialogTitleLinearLayout);
        titleTextView.setText(
                VtnUtils.formatHTML(mPopup.getTitle())
        );

        sublineTextView.setVisibility(
                (mPopup.metaSubline().canShow() && !VtnUtils.isEmptyStr(mPopup.getSubline()))?View.VISIBLE:View.GONE
        );
        sublineTextView.setText(
                VtnUtils.formatHTML(mPopup.getSubline())
        );
        footnoteTextView.setVisibility(
                (mPopup.metaFootnote().canShow() && !VtnUtils.isEmptyStr(mPopup.getFootnote()))?View.VISIBLE:View.GONE
        );
        footnoteTextView.setText(
                VtnUtils.formatHTMLRaw(mPopup.getFootnote())
        );
        // LinkMovementMethod makes the footnote's links tappable, and Linkify.ALL adds web, email,
        // phone and map links found in its text.
        footnoteTextView.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(footnoteTextView, Linkify.ALL);

        alertTextView.setVisibility(
                (mPopup.metaAlertText().canShow() && !VtnUtils.isEmptyStr(mPopup.getAlertText()))?View.VISIBLE:View.GONE
        );
        alertTextView.setText(
                VtnUtils.formatHTML(mPopup.getAlertText())
        );

        builder.setView(mChangePlanAlertDialog);
        // Confirming reports the plan through fireOnVtnCardClicked, with the dialog's content view
        // as the clicked view. AlertDialog buttons dismiss the dialog by default.
        builder.setPositiveButton(mPopup.getActionButtonPrimary().getLabel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fireOnVtnCardClicked(mChangePlanAlertDialog, mVtnNodePlan, null);
            }
        });

        // The secondary button only hides the content view, and the default button handling closes
        // the dialog.
        builder.setNegativeButton(mPopup.getActionButtonSecondary().getLabel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mChangePlanAlertDialog.setVisibility(View.GONE);
            }
        });

        // The window background is set before show so the dialog first appears with the rounded
        // card background.
        AlertDialog dialog = builder.create();
        //Changing the background
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.vtn_theme_card_secondary_rounded_bg);
        dialog.show();

        return mChangePlanAlertDialog;
    }

}
