/*
 * Binds hybrid card data onto a poster layout with six sections: title, sub line, description,
 * footnote, a primary button and a primary action row. renderCardView drops anything that is not
 * VtnHybridCardData and caches view lookups in a holder kept as the card view's tag. It then sets
 * each section's visibility, text, alignment, size and padding from the data's meta entries and
 * VtnHybridPosterProperty. Taps go up through fireOnVtnCardClicked, except on a button flagged as
 * an external-URL button. That tap goes through triggerToOpenExtNavURLPage and, if needed,
 * forwardToBrowser to launch a viewer activity.
 */
package com.jalnelin.render.lib.hybrid.poster.l3.base;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Parcelable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelin.base.v2.model.data.hybrid.VtnHybridCardData;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.model.card.VtnBaseCardRender;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.poster.property.VtnHybridPosterProperty;

import java.util.ArrayList;
import java.util.List;

public abstract class VtnHybridPosterL3BaseRender extends VtnBaseCardRender {
    public VtnHybridPosterL3BaseRender(Context ctx) {
        super(ctx);
    }

    @Override
    protected View getCardView(ViewGroup parent, VtnBaseWidget widget) {
        // Inflated without attaching, so the parent only supplies layout params and the caller
        // adds the view itself.
        return LayoutInflater.from(mContext).inflate(R.layout.vtn_poster_hybrid_l3_base, parent, false);
    }

    /**
     * mFrameLayoutParams is created only when a fresh holder is built and stays null until then;
     * mLinearLayoutParams is created again on every bind.
     */
    private FrameLayout.LayoutParams mFrameLayoutParams = null;
    private LinearLayout.LayoutParams mLinearLayoutParams = null;

    @Override
    public void renderCardView(View cardItemView, Object cardData) {
        VtnHybridCardData data;
        VtnHybridPosterL3BaseVH vh = null;

        // Any other model, including null, ends the bind with the view left as it was.
        if (cardData instanceof VtnHybridCardData){
            data = (VtnHybridCardData) cardData;
        } else {
            return;
        }

        // A missing tag or a tag of another type counts as no holder, so a fresh one is built
        // below.
        if (cardItemView.getTag() instanceof VtnHybridPosterL3BaseVH){
            vh = (VtnHybridPosterL3BaseVH)cardItemView.getTag();
        }

        if (vh == null){
            vh = new VtnHybridPosterL3BaseVH();
            mFrameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mLinearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // These lookups run once per card view; later binds of the same view reuse the stored
            // references.
            vh.hld_card_content = cardItemView.findViewById(R.id.hld_card_content);
            vh.hld_title = cardItemView.findViewById(R.id.hld_title);
            vh.title = (TextView) cardItemView.findViewById(R.id.title);
            vh.hld_sub_line = cardItemView.findViewById(R.id.hld_sub_line);
            vh.sub_line = (TextView) cardItemView.findViewById(R.id.sub_line);
            vh.hld_description = cardItemView.findViewById(R.id.hld_description);
            vh.description = (TextView) cardItemView.findViewById(R.id.description);
            vh.hld_footnote = cardItemView.findViewById(R.id.hld_footnote);
            vh.footnote = (TextView) cardItemView.findViewById(R.id.footnote);
            vh.hld_btn_action_primary = cardItemView.findViewById(R.id.hld_btn_action_primary);
            vh.btn_action_primary = (TextView) cardItemView.findViewById(R.id.btn_action_primary);
            vh.hld_action_primary = cardItemView.findViewById(R.id.hld_action_primary);
            vh.label_action_primary = (TextView) cardItemView.findViewById(R.id.label_action_primary);

            // Storing the holder as the tag is what lets the next bind of this view skip the
            // lookups above.
            cardItemView.setTag(vh);
        }

        // Each bind gets its own params object; the button holder's gravity comes from the card
        // data on each bind.
        mLinearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mLinearLayoutParams != null) {
            // This is layout gravity: it places the button holder within its parent. The text
            // calls below use setGravity, which aligns text inside each view.
            mLinearLayoutParams.gravity = VtnHybridPosterProperty.getHybridPoster_L3_ButtonAlignment(data);
            vh.hld_btn_action_primary.setLayoutParams(mLinearLayoutParams);
        }

        // Each holder is shown or gone by its meta canShow flag, but the text is set either way,
        // so a hidden section still holds this bind's data.
        vh.hld_title.setVisibility((data.metaTitle().canShow())?View.VISIBLE:View.GONE);
        vh.title.setText(VtnUtils.formatHTML(data.getTitle()));
        vh.title.setGravity(VtnHybridPosterProperty.getHybridPoster_L3_TitleAlignment(data));
        // setTextSize with a single number reads it as scaled pixels (sp).
        vh.title.setTextSize(VtnHybridPosterProperty.getHybridPoster_L3_Title_TextSize(data));

        // Only the exact string "wide" adds padding. The values are raw pixels, not scaled by
        // density: 54 left and right for the title, 32 for the sub line and description. Any other
        // value leaves the existing padding as it is.
        if (data.metaTitle().textMargin().equals("wide")){
            vh.title.setPadding(54, 0, 54, 0);
        }

        vh.hld_sub_line.setVisibility((data.metaSubLine().canShow())?View.VISIBLE:View.GONE);
        vh.sub_line.setText(VtnUtils.formatHTMLRaw(data.subLine().getFormattedText()));
        // LinkMovementMethod lets links in the formatted sub line respond to taps; the footnote
        // below gets the same.
        vh.sub_line.setMovementMethod(LinkMovementMethod.getInstance());
        vh.sub_line.setGravity(VtnHybridPosterProperty.getHybridPoster_L3_SubLineAlignment(data));
        vh.sub_line.setTextSize(VtnHybridPosterProperty.getHybridPoster_L3_SubLine_TextSize(data));
        if (data.metaSubLine().textMargin().equals("wide")){
            vh.sub_line.setPadding(32, 0, 32, 0);
        }

        vh.hld_description.setVisibility((data.metaDescription().canShow())?View.VISIBLE:View.GONE);
        vh.description.setText(VtnUtils.formatHTML(data.getDescription()));
        vh.description.setGravity(VtnHybridPosterProperty.getHybridPoster_L3_DescriptionAlignment(data));
        vh.description.setTextSize(VtnHybridPosterProperty.getHybridPoster_L3_Description_TextSize(data));

        if (data.metaDescription().textMargin().equals("wide")){
            vh.description.setPadding(32, 0, 32, 0);
        }

        vh.hld_footnote.setVisibility((data.metaFootNote().canShow())?View.VISIBLE:View.GONE);
        vh.footnote.setText(VtnUtils.formatHTMLRaw(data.getFootNote()));
        vh.footnote.setMovementMethod(LinkMovementMethod.getInstance());


        vh.hld_btn_action_primary.setVisibility((data.metaActionButtonPrimary().canShow())?View.VISIBLE:View.GONE);
        vh.btn_action_primary.setText(VtnUtils.formatHTML(data.getActionButtonPrimary().getLabel()));
        // Any setOnClickListener call also marks the view clickable. Without that, the view would
        // stop receiving the touch sequence after the down event, and the touch-up listener would
        // never see the up.
        vh.btn_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        vh.btn_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener((v, m) ->{
            // The flag is read at tap time from the data captured by this bind; a flagged button
            // opens a link instead of reporting a card click.
            if (data.getActionButtonPrimary().isExtNavUrlButton()) {
                triggerToOpenExtNavURLPage(data);
            } else {
                // The NavURL object itself is passed as the data model, with its URL params as the
                // event data.
                fireOnVtnCardClicked(cardItemView, data.getActionButtonPrimary().getNavURL(), data.getActionButtonPrimary().getNavURL().getUrlParams());
            }
            return false;
        }));

        vh.hld_action_primary.setVisibility((data.metaActionPrimary().canShow())?View.VISIBLE:View.GONE);
        vh.label_action_primary.setText(VtnUtils.formatHTML(data.getActionPrimary().getLabel()));
        vh.hld_action_primary.setOnClickListener(VtnUtils.getDummyOnClickListener());
        vh.hld_action_primary.setOnTouchListener(VtnUtils.getTouchUpListener((v, m) ->{
            // The action row reports the action object and its URL params; cardItemView is the
            // source view for both kinds of tap.
            fireOnVtnCardClicked(cardItemView, data.getActionPrimary(), data.getActionPrimary().getUrlParams());
            return false;
        }));
    }


    /**
     * Opens the button's external URL in a separate activity. It stops silently on null data, a
     * null context, a button not flagged as external, an empty URL or a ParseException.
     */
    private void triggerToOpenExtNavURLPage(VtnHybridCardData data){
            if (data == null) {
                return;
            }

            if (mContext == null) {
                return;
            }

            if (!data.getActionButtonPrimary().isExtNavUrlButton()) {
                return;
            }

            try {
                String ext_nav_url = data.getActionButtonPrimary().getExtNavURL().getExtNavURL();
                if (!VtnUtils.isEmptyStr(ext_nav_url)) {
                    Uri uri = Uri.parse(ext_nav_url);
                    if (uri != null) {
                        // The first attempt names one fixed browser activity by explicit
                        // component; if that activity is not installed, startActivity throws and
                        // the catch below falls back.
                        ComponentName componentName = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        intent.setComponent(componentName);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not
                        // an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // The fallback is an implicit VIEW intent for the same URI. The
                            // chooser from forwardToBrowser is tried first, then this intent is
                            // started directly; if nothing handles it, the tap ends with no page
                            // opened.
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (!forwardToBrowser(intent)) {
                                try {
                                    mContext.startActivity(intent);
                                } catch (ActivityNotFoundException ex) {
                                }
                            }
                        }
                    }
                }
            } catch (ParseException e) {
            }
    }

    /**
     * Builds a chooser of every activity that can VIEW the intent's data, leaving out those in
     * this app's own package. Returns true only when that chooser was started. An empty list, a
     * failed start or a NullPointerException all give false.
     */
    private boolean forwardToBrowser(Intent intent) {
        try {
            Intent browserIntent = new Intent();
            browserIntent.setAction(Intent.ACTION_VIEW);
            browserIntent.setDataAndType(intent.getData(), intent.getType());
            // Flags 0 means no MATCH_DEFAULT_ONLY filter, so handlers without the DEFAULT category
            // are listed too.
            List<ResolveInfo> activities = mContext.getPackageManager().queryIntentActivities(browserIntent, 0);
            ArrayList<Intent> viewIntents = new ArrayList<>();
            String thisPackageName = mContext.getApplicationContext().getPackageName();
            for (ResolveInfo currentInfo : activities) {
                String packageName = currentInfo.activityInfo.packageName;
                // Leaving out this app's package keeps the chooser from sending the link back into
                // this app.
                if (!thisPackageName.equals(packageName)) {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setDataAndType(browserIntent.getData(), browserIntent.getType());
                    viewIntent.setPackage(browserIntent.getPackage());
                    // Each entry is made explicit by component, so picking it launches that exact
                    // activity.
                    viewIntent.setComponent(new ComponentName(packageName, currentInfo.activityInfo.name));
                    viewIntents.add(viewIntent);
                }
            }
            if (viewIntents.size() > 0) {
                // Example: handlers in packages A, B and this app leave intents for A and B. A's
                // becomes the chooser target and B's goes into EXTRA_INITIAL_INTENTS, so the
                // chooser offers both.
                Intent chooserIntent = Intent.createChooser(viewIntents.remove(0), "Open with");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, viewIntents.toArray(new Parcelable[viewIntents.size()]));
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mContext.startActivity(chooserIntent);
                    return true;
                } catch (ActivityNotFoundException ex) {
                }
            }
        } catch (NullPointerException e) {
        }
        // A false result makes the caller start the plain implicit intent instead.
        return false;
    }
}
