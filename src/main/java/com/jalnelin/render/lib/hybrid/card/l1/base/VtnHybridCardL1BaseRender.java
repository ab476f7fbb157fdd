/*
 * Binds a hybrid card data model onto a card view inflated from one layout, and wires the card's
 * touch actions. renderCardView builds a view holder once, keeps it in the view's tag and reuses
 * it on later binds. It then sets the thumbnail, each text row, the tags and callouts, the
 * live-window state, the optional extended icon glyphs, the watchlist buttons and the content
 * frame, in that order, because later steps override visibilities that earlier ones set. Live tags
 * are rechecked through one static Handler shared by every instance, with at most one pending
 * recheck per view holder. Watchlist taps update local records before the network request and undo
 * them in onError, and subclasses hear the outcome through two abstract callbacks. External links
 * try the default browser, then a chooser that leaves out this app, then a plain view intent.
 */
package com.jalnelin.render.lib.hybrid.card.l1.base;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalnelin.app.view.VtnAbsFontIcon;
import com.jalnelin.app.view.VtnFontIcon;
import com.jalnelin.base.v2.api.watchlist.VtnApiAddToWatchlist;
import com.jalnelin.base.v2.api.watchlist.VtnApiDeleteFromWatchlist;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.data.hybrid.VtnHybridCardData;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.model.card.VtnBaseCardRender;
import com.jalnelin.render.lib.hybrid.R;
import com.jalnelin.render.lib.hybrid.card.property.VtnHybridCardProperty;
import com.jalnelin.render.lib.hybrid.card.utils.VtnHybridCardUtils;
import com.jalnelin.render.lib.watchlist.VtnHybridCardWatchListUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Hybrid Card Render: L1
 */
public abstract class VtnHybridCardL1BaseRender extends VtnBaseCardRender {

    /**
     * Shared by every view this instance binds, and replaced by a new object before each multi-row
     * layout step. It stays null until this instance has built a holder itself, which the null
     * checks in renderCardView rely on.
     */
    private LinearLayout.LayoutParams mLinearLayoutParams;

    private FrameLayout.LayoutParams mFrameLayoutParams;
    private FrameLayout.LayoutParams mFrameLayoutParamsForOverlayIcon;

    /**
     * When true, renderCardView keeps the sub line holder visible even when neither sub line would
     * show. It is public and starts false, so whoever creates the render has to set it.
     */
    public boolean isGridRender = false;

    /**
     * Static, so one Handler serves every instance and every card. Rechecks are posted with the
     * view holder as token, so one card's pending recheck can be cancelled without touching the
     * others.
     */
    private static Handler mLiveHandler;

    /**
     * The context goes to the base render, and the methods below read it back as the inherited
     * mContext for inflation, resources and starting activities.
     */
    public VtnHybridCardL1BaseRender(final Context context) {
        super(context);
    }

    @Override
    protected View getCardView(final ViewGroup parent, final VtnBaseWidget widget) {
         // The widget argument is not read. Inflating against parent with attachToRoot false gives
         // the root the parent's layout params but leaves attaching it to the caller.
         return LayoutInflater.from(mContext).inflate(R.layout.vtn_card_hybrid_l1_r16x9, parent, false);
    }

    /**
     * Any model other than VtnHybridCardData leaves the view untouched. The order of steps
     * matters: the live-indicator handling must follow the plain tag visibilities it overrides,
     * and the extended icon block must follow both, because it sets the icon holders once more.
     */
    @Override
    public void renderCardView(final View mCardView, final Object dataModel) {
        if (!(dataModel instanceof VtnHybridCardData)) { return; }

        final VtnHybridCardData mVtnHybridCardData = (VtnHybridCardData)dataModel;

        // The holder is taken from the view tag only when it has this type. A recycled view
        // carrying any other tag gets a fresh holder, which then replaces that tag.
        VtnHybridCardL1BaseVH mCardVH = null;
        if(mCardView.getTag() instanceof VtnHybridCardL1BaseVH) {
            mCardVH = (VtnHybridCardL1BaseVH)mCardView.getTag();
        }

        // Runs only on the first bind of a view; every later bind skips the view lookups and reads
        // the cached holder.
        if(mCardVH==null) {

            // Created only when a new holder is built; later renders by this instance reuse the
            // frame params.
            mLinearLayoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

            mFrameLayoutParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            mFrameLayoutParamsForOverlayIcon = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

            // The casts assume the layout defines each id with a matching view class. A mismatch
            // throws ClassCastException here on the first bind, and a missing id leaves a null
            // field that fails later, when it is used.
            mCardVH = new VtnHybridCardL1BaseVH();
            mCardVH.image= (ImageView)mCardView.findViewById(R.id.image);
            mCardVH.hld_over_line = mCardView.findViewById(R.id.hld_over_line);
            mCardVH.over_line = (TextView)mCardView.findViewById(R.id.over_line);

            mCardVH.hld_title = mCardView.findViewById(R.id.hld_title);
            mCardVH.title = (TextView)mCardView.findViewById(R.id.title);

            mCardVH.hld_sub_line = mCardView.findViewById(R.id.hld_sub_line);
            mCardVH.sub_line = (TextView)mCardView.findViewById(R.id.sub_line);

            mCardVH.hld_tag_primary = mCardView.findViewById(R.id.hld_tag_primary);
            mCardVH.hld_tag_primary_text = mCardView.findViewById(R.id.hld_tag_primary_text);
            mCardVH.tag_primary_text = (TextView)mCardView.findViewById(R.id.tag_primary_text);
            mCardVH.hld_tag_primary_icon = mCardView.findViewById(R.id.hld_tag_primary_icon);
            mCardVH.tag_primary_icon = (TextView)mCardView.findViewById(R.id.tag_primary_icon);
            mCardVH.tag_primary_image = (ImageView)mCardView.findViewById(R.id.tag_primary_image);

            mCardVH.hld_tag_secondary = mCardView.findViewById(R.id.hld_tag_secondary);
            mCardVH.hld_tag_secondary_text = mCardView.findViewById(R.id.hld_tag_secondary_text);
            mCardVH.tag_secondary_text = (TextView)mCardView.findViewById(R.id.tag_secondary_text);
            mCardVH.hld_tag_secondary_icon = mCardView.findViewById(R.id.hld_tag_secondary_icon);
            mCardVH.tag_secondary_icon = (TextView)mCardView.findViewById(R.id.tag_secondary_icon);
            mCardVH.tag_secondary_image = (ImageView)mCardView.findViewById(R.id.tag_secondary_image);

            mCardVH.hld_callout_primary = mCardView.findViewById(R.id.hld_callout_primary);
            mCardVH.hld_callout_primary_text = mCardView.findViewById(R.id.hld_callout_primary_text);
            mCardVH.callout_primary_text = (TextView)mCardView.findViewById(R.id.callout_primary_text);
            mCardVH.hld_callout_primary_icon = mCardView.findViewById(R.id.hld_callout_primary_icon);
            mCardVH.callout_primary_icon = (TextView)mCardView.findViewById(R.id.callout_primary_icon);
            mCardVH.callout_primary_image = (ImageView)mCardView.findViewById(R.id.callout_primary_image);

            mCardVH.hld_callout_secondary = mCardView.findViewById(R.id.hld_callout_secondary);
            mCardVH.hld_callout_secondary_text = mCardView.findViewById(R.id.hld_callout_secondary_text);
            mCardVH.callout_secondary_text = (TextView)mCardView.findViewById(R.id.callout_secondary_text);
            mCardVH.hld_callout_secondary_icon = mCardView.findViewById(R.id.hld_callout_secondary_icon);
            mCardVH.callout_secondary_icon = (TextView)mCardView.findViewById(R.id.callout_secondary_icon);
            mCardVH.callout_secondary_image = (ImageView)mCardView.findViewById(R.id.callout_secondary_image);

            mCardVH.hld_watchlist = mCardView.findViewById(R.id.hld_watchlist);
            mCardVH.hld_tag_watchlist = mCardView.findViewById(R.id.hld_tag_watchlist);

            mCardVH.btn_watchlist_add = mCardView.findViewById(R.id.btn_watchlist_add);
            mCardVH.tv_btn_watchlist_add = (TextView)mCardView.findViewById(R.id.tv_btn_watchlist_add);
            mCardVH.btn_watchlist_delete = mCardView.findViewById(R.id.btn_watchlist_delete);
            mCardVH.tv_btn_watchlist_delete = (TextView)mCardView.findViewById(R.id.tv_btn_watchlist_delete);

            mCardVH.hld_multi_title = (LinearLayout)mCardView.findViewById(R.id.hld_multi_title);
            mCardVH.multi_title_primary = (TextView)mCardView.findViewById(R.id.multi_title_primary);
            mCardVH.multi_title_separator = (TextView)mCardView.findViewById(R.id.multi_title_separator);
            mCardVH.multi_title_secondary = (TextView)mCardView.findViewById(R.id.multi_title_secondary);

            mCardVH.hld_multi_sub_line = (LinearLayout)mCardView.findViewById(R.id.hld_multi_sub_line);
            mCardVH.multi_sub_line_primary = (TextView)mCardView.findViewById(R.id.multi_sub_line_primary);
            mCardVH.multi_sub_line_separator = (TextView)mCardView.findViewById(R.id.multi_sub_line_separator);
            mCardVH.multi_sub_line_secondary = (TextView)mCardView.findViewById(R.id.multi_sub_line_secondary);

            mCardVH.hld_frame_card_content = mCardView.findViewById(R.id.hld_frame_card_content);
            mCardVH.hld_frame_view = mCardView.findViewById(R.id.hld_frame_view);
            // Captured before any bind touches the tag text, so it holds the layout's own colours.
            // checkAndShowLiveIndicator resets all four tag and callout texts to this value before
            // it applies live foreground colours.
            mCardVH.tag_text_colors = mCardVH.tag_primary_text.getTextColors();

            // The tag is the only link between the view and its cached children on later binds.
            mCardView.setTag(mCardVH);
        }

        // For xxl render - override - width spans the display width
        if(mVtnHybridCardData.cardSize().equals("xxl")) {
            // The size comparison is exact and case-sensitive, so only the literal lower-case
            // value gives the display-wide frame and the 30-pixel end padding on the title.
            mCardVH.hld_frame_view.setLayoutParams(new FrameLayout.LayoutParams(VtnUtils.getDisplayWidth(mContext), android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
            // setPadding takes raw pixels, so the 30 does not scale with screen density.
            mCardVH.title.setPadding(0, 0, 30, 0);
        }

        // Ratios are tested in the order 1x1, 2x3, 3x4, with 16x9 as the fallback. A card
        // reporting both 1x1 and 3x4 therefore gets the 1x1 thumbnail and placeholder. The 3x4
        // branch is also taken when only the image ratio is 3x4.
        int localDefaultThumb = R.drawable.vtn_card_default_16x9;
        String thumbPath = "";

        if(mVtnHybridCardData.isCardRatio1x1()) {
            localDefaultThumb = R.drawable.vtn_card_default_1x1;
            thumbPath = VtnHybridCardUtils.getThumbPathForCard_r1x1(mContext, mVtnHybridCardData);
            mVtnHybridCardData.getThumb_r1x1_w150();
        } else if(mVtnHybridCardData.isCardRatio2x3()) {
            localDefaultThumb = R.drawable.vtn_card_default_2x3;
            thumbPath = VtnHybridCardUtils.getThumbPathForCard_r2x3(mContext, mVtnHybridCardData);
            mVtnHybridCardData.getThumb_r2x3_w150();
        } else if(mVtnHybridCardData.isCardRatio3x4()
                             || mVtnHybridCardData.isImageRatio3x4()) {
            localDefaultThumb = R.drawable.vtn_card_default_3x4;
            thumbPath = VtnHybridCardUtils.getThumbPathForCard_r3x4(mContext, mVtnHybridCardData);
            mVtnHybridCardData.getThumb_r3x4_w150();
        } else {
            thumbPath = VtnHybridCardUtils.getThumbPathForCard_r16x9(mContext, mVtnHybridCardData);
            mVtnHybridCardData.getThumb_r16x9_w150();
        }

        // Glide.with(view) ties the load to the view's lifecycle, and into() cancels any earlier
        // load on the same ImageView, so a recycled card does not keep a previous card's
        // thumbnail. The placeholder fills the image while the load is pending.
        Glide.with(mCardVH.image).load(thumbPath).placeholder(localDefaultThumb).into(mCardVH.image);

        // Visible only when the over line meta allows it and its formatted text is non-empty. The
        // text, gravity and size below are set either way.
        mCardVH.hld_over_line.setVisibility(getOverLineVisibility(mVtnHybridCardData));

        mCardVH.over_line.setGravity(VtnHybridCardProperty.getHybridCard_L1_OverLineAlignment(mVtnHybridCardData));
        mCardVH.over_line.setText(VtnUtils.formatHTML(mVtnHybridCardData.overLine().getFormattedText()));

        mCardVH.over_line.setTextSize(VtnHybridCardProperty.getHybridCard_L1_OverLine_TextSize(mVtnHybridCardData));

        // Unlike the other rows, the title check reads getTitle() rather than a formatted text.
        mCardVH.title.setVisibility(getTitleVisibility(mVtnHybridCardData));

        mCardVH.title.setGravity(VtnHybridCardProperty.getHybridCard_L1_TitleAlignment(mVtnHybridCardData));
        mCardVH.title.setText(VtnUtils.formatHTML(mVtnHybridCardData.getTitle()));
        mCardVH.title.setTextSize(VtnHybridCardProperty.getHybridCard_L1_Title_TextSize(mVtnHybridCardData));

        // Visible when the multi title meta allows it and at least one of the primary and
        // secondary texts is non-empty.
        mCardVH.hld_multi_title.setVisibility(getMultiTitleVisibility(mVtnHybridCardData));
        mCardVH.multi_title_primary.setText(VtnUtils.formatHTML(VtnHybridCardProperty.getHybridCard_MultiTitle_PrimaryText(mVtnHybridCardData)));
        mCardVH.multi_title_primary.setTextSize(VtnHybridCardProperty.getHybridCard_L1_MultiTitle_TextSize(mVtnHybridCardData));

        // The separator needs both texts. For example, primary "A" with an empty secondary shows
        // the row but not the separator.
        mCardVH.multi_title_separator.setVisibility(getMultiTitleSeparatorVisibility(mVtnHybridCardData));
        mCardVH.multi_title_separator.setText(VtnUtils.formatHTML(VtnHybridCardProperty.getHybridCard_MultiTitle_Separator(mVtnHybridCardData)));
        mCardVH.multi_title_separator.setTextSize(VtnHybridCardProperty.getHybridCard_L1_MultiTitle_TextSize(mVtnHybridCardData));

        mCardVH.multi_title_secondary.setText(VtnUtils.formatHTML(VtnHybridCardProperty.getHybridCard_MultiTitle_SecondaryText(mVtnHybridCardData)));

        mCardVH.multi_title_primary.setGravity(VtnHybridCardProperty.getHybridCard_MultiTitle_PrimaryTextAlignment(mVtnHybridCardData));
        mCardVH.multi_title_separator.setGravity(VtnHybridCardProperty.getHybridCard_MultiTitle_SeparatorAlignment(mVtnHybridCardData));
        mCardVH.multi_title_secondary.setGravity(VtnHybridCardProperty.getHybridCard_MultiTitle_SecondaryTextAlignment(mVtnHybridCardData));
        mCardVH.multi_title_secondary.setTextSize(VtnHybridCardProperty.getHybridCard_L1_MultiTitle_TextSize(mVtnHybridCardData));

        // mLinearLayoutParams is first created when this instance builds a new view holder, and
        // each row below then gets a fresh object. It stays null if this instance has only bound
        // views whose holder came from elsewhere, and then the gravity and weight steps are
        // skipped.
        if(mLinearLayoutParams != null) {
            // A fresh object here keeps this row's gravity from leaking into params that earlier
            // binds already handed to other views.
            mLinearLayoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            mLinearLayoutParams.gravity = VtnHybridCardProperty.getHybridCard_MultiTitle_Alignment(mVtnHybridCardData);
            mCardVH.hld_multi_title.setLayoutParams(mLinearLayoutParams);
        }

        // When this holds, the weight goes onto the same object just given to the row holder, and
        // both texts then share it. The holder, primary and secondary text all end up with one
        // params instance carrying the row gravity and weight 1.0.
        if(VtnHybridCardProperty.isMultiTitleAlignmentStickToEnd(mVtnHybridCardData)) {
            if(mLinearLayoutParams != null) {

                mLinearLayoutParams.weight = 1.0f;

                mCardVH.multi_title_primary.setLayoutParams(mLinearLayoutParams);
                mCardVH.multi_title_secondary.setLayoutParams(mLinearLayoutParams);

                // This overrides the separator visibility set earlier, so in stick-to-end mode the
                // separator is hidden even when both texts are present.
                mCardVH.multi_title_separator.setVisibility(View.GONE);
            }
        }

        // Same rule as the over line: visible only when the sub line meta allows it and its
        // formatted text is non-empty.
        mCardVH.hld_sub_line.setVisibility(getSubLineVisibility(mVtnHybridCardData));

        mCardVH.sub_line.setGravity(VtnHybridCardProperty.getHybridCard_L1_SubLineAlignment(mVtnHybridCardData));
        mCardVH.sub_line.setText(VtnUtils.formatHTML(mVtnHybridCardData.subLine().getFormattedText()));
        mCardVH.sub_line.setTextSize(VtnHybridCardProperty.getHybridCard_L1_Subline_TextSize(mVtnHybridCardData));

        // Visible when the multi sub line meta allows it and at least one of its two texts is
        // non-empty; the separator below needs both.
        mCardVH.hld_multi_sub_line.setVisibility(getMultiSubLineVisibility(mVtnHybridCardData));
        mCardVH.multi_sub_line_primary.setText(VtnUtils.formatHTML(VtnHybridCardProperty.getHybridCard_MultiSubLine_PrimaryText(mVtnHybridCardData)));
        mCardVH.multi_sub_line_primary.setTextSize(VtnHybridCardProperty.getHybridCard_L1_MultiSubline_TextSize(mVtnHybridCardData));

        mCardVH.multi_sub_line_separator.setVisibility(getMultiSubLineSeparatorVisibility(mVtnHybridCardData));
        mCardVH.multi_sub_line_separator.setText(VtnUtils.formatHTML(VtnHybridCardProperty.getHybridCard_MultiSubLine_Separator(mVtnHybridCardData)));
        mCardVH.multi_sub_line_separator.setTextSize(VtnHybridCardProperty.getHybridCard_L1_MultiSubline_TextSize(mVtnHybridCardData));

        mCardVH.multi_sub_line_secondary.setText(VtnUtils.formatHTML(VtnHybridCardProperty.getHybridCard_MultiSubLine_SecondaryText(mVtnHybridCardData)));

        mCardVH.multi_sub_line_primary.setGravity(VtnHybridCardProperty.getHybridCard_MultiSubLine_PrimaryTextAlignment(mVtnHybridCardData));
        mCardVH.multi_sub_line_separator.setGravity(VtnHybridCardProperty.getHybridCard_MultiSubLine_SeparatorAlignment(mVtnHybridCardData));
        mCardVH.multi_sub_line_secondary.setGravity(VtnHybridCardProperty.getHybridCard_MultiSubLine_SecondaryTextAlignment(mVtnHybridCardData));
        mCardVH.multi_sub_line_secondary.setTextSize(VtnHybridCardProperty.getHybridCard_L1_MultiSubline_TextSize(mVtnHybridCardData));

        if(mLinearLayoutParams != null) {
            // A fresh object again, so the sub line row does not share the params given to the
            // multi title views above.
            mLinearLayoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            mLinearLayoutParams.gravity = VtnHybridCardProperty.getHybridCard_MultiSubLine_Alignment(mVtnHybridCardData);
            mCardVH.hld_multi_sub_line.setLayoutParams(mLinearLayoutParams);
        }

        // Mirrors the multi title step: the holder and both texts share one params object with
        // weight 1.0, and the separator is hidden.
        if(VtnHybridCardProperty.isMultiSubLineAlignmentStickToEnd(mVtnHybridCardData)) {
            if(mLinearLayoutParams != null) {

                mLinearLayoutParams.weight = 1.0f;

                mCardVH.multi_sub_line_primary.setLayoutParams(mLinearLayoutParams);
                mCardVH.multi_sub_line_secondary.setLayoutParams(mLinearLayoutParams);

                mCardVH.multi_sub_line_separator.setVisibility(View.GONE);
            }
        }

        // The tag and callout holders are shown or hidden here from meta flags alone.
        // checkAndShowLiveIndicator and the extended icon block may change them again further
        // down.
        mCardVH.hld_tag_primary.setVisibility(mVtnHybridCardData.metaTagPrimary().canShow() ? View.VISIBLE : View.GONE);
        mCardVH.hld_tag_primary_text.setVisibility( mVtnHybridCardData.metaTextTagPrimary().canShow() ? View.VISIBLE : View.GONE);

        mCardVH.tag_primary_text.setText(VtnUtils.formatHTML(mVtnHybridCardData.tagPrimary().text().getFormattedText()));
        mCardVH.tag_primary_text.setTextSize(VtnHybridCardProperty.getTagPrimaryTextSize(mVtnHybridCardData));

        mCardVH.hld_tag_primary_icon.setVisibility(mVtnHybridCardData.metaIconTagPrimary().canShow() ? View.VISIBLE : View.GONE);

        // The icon views show glyphs as text in the font the view uses. The extended block below
        // can switch that font and replace the glyph.
        mCardVH.tag_primary_icon.setText(VtnHybridCardProperty.getTagPrimaryIcon(mContext,mVtnHybridCardData));

        mCardVH.hld_tag_secondary.setVisibility(mVtnHybridCardData.metaTagSecondary().canShow() ? View.VISIBLE : View.GONE);
        mCardVH.hld_tag_secondary_text.setVisibility(mVtnHybridCardData.metaTextTagSecondary().canShow() ? View.VISIBLE : View.GONE);

        mCardVH.tag_secondary_text.setText(VtnUtils.formatHTML(mVtnHybridCardData.tagSecondary().text().getFormattedText()));
        mCardVH.tag_secondary_text.setTextSize(VtnHybridCardProperty.getTagSecondaryTextSize(mVtnHybridCardData));

        mCardVH.hld_tag_secondary_icon.setVisibility(mVtnHybridCardData.metaIconTagSecondary().canShow() ? View.VISIBLE : View.GONE);

        mCardVH.tag_secondary_icon.setText(VtnHybridCardProperty.getTagSecondaryIcon(mContext,mVtnHybridCardData));

        mCardVH.hld_callout_primary.setVisibility(mVtnHybridCardData.metaCalloutPrimary().canShow() ? View.VISIBLE : View.GONE);
        mCardVH.hld_callout_primary_text.setVisibility( mVtnHybridCardData.metaTextCalloutPrimary().canShow() ? View.VISIBLE : View.GONE);

        mCardVH.callout_primary_text.setText(VtnUtils.formatHTML(mVtnHybridCardData.calloutPrimary().text().getFormattedText()));
        mCardVH.callout_primary_text.setTextSize(VtnHybridCardProperty.getCalloutPrimaryTextSize(mVtnHybridCardData));

        mCardVH.hld_callout_primary_icon.setVisibility(mVtnHybridCardData.metaIconCalloutPrimary().canShow() ? View.VISIBLE : View.GONE);

        mCardVH.callout_primary_icon.setText(VtnHybridCardProperty.getCalloutPrimaryIcon(mContext,mVtnHybridCardData));

        mCardVH.hld_callout_secondary.setVisibility(mVtnHybridCardData.metaCalloutSecondary().canShow() ? View.VISIBLE : View.GONE);
        mCardVH.hld_callout_secondary_text.setVisibility(mVtnHybridCardData.metaTextCalloutSecondary().canShow() ? View.VISIBLE : View.GONE);

        mCardVH.callout_secondary_text.setText(VtnUtils.formatHTML(mVtnHybridCardData.calloutSecondary().text().getFormattedText()));
        mCardVH.callout_secondary_text.setTextSize(VtnHybridCardProperty.getCalloutSecondaryTextSize(mVtnHybridCardData));

        mCardVH.hld_callout_secondary_icon.setVisibility(mVtnHybridCardData.metaIconCalloutSecondary().canShow() ? View.VISIBLE : View.GONE);

        mCardVH.callout_secondary_icon.setText(VtnHybridCardProperty.getCalloutSecondaryIcon(mContext,mVtnHybridCardData));

        // Must run after the tag and callout visibilities above, since for live sections it
        // decides holder visibility from the time window instead.
        checkAndShowLiveIndicator(mVtnHybridCardData, mCardVH);

        // A boolean resource selects the extended icon font. When it is set, each icon view must
        // be a VtnFontIcon, or the casts below throw ClassCastException.
        if(mContext.getResources().getBoolean(R.bool.vtn_is_icon_font_version_v2_extended)) {
            // True only when the icon meta allows it and the extended glyph is non-empty. For
            // example, an allowed icon with an empty extended glyph is hidden here, even though
            // the plain step above showed its holder.
            boolean canShowTagPrimaryIconExtended = mVtnHybridCardData.metaIconTagPrimary().canShow() ?
                    (!VtnUtils.isEmptyStr(VtnHybridCardProperty.getTagPrimaryIconExtended(mContext, mVtnHybridCardData)) ? true : false)
                    : false;


            boolean canShowTagSecondaryIconExtended = mVtnHybridCardData.metaIconTagSecondary().canShow() ?
                    (!VtnUtils.isEmptyStr(VtnHybridCardProperty.getTagSecondaryIconExtended(mContext, mVtnHybridCardData)) ? true : false)
                    : false;

            boolean canShowCalloutPrimaryIconExtended = mVtnHybridCardData.metaIconCalloutPrimary().canShow() ?
                    (!VtnUtils.isEmptyStr(VtnHybridCardProperty.getCalloutPrimaryIconExtended(mContext, mVtnHybridCardData)) ? true : false)
                    : false;

            boolean canShowCalloutSecondaryIconExtended = mVtnHybridCardData.metaIconCalloutSecondary().canShow() ?
                    (!VtnUtils.isEmptyStr(VtnHybridCardProperty.getCalloutSecondaryIconExtended(mContext, mVtnHybridCardData)) ? true : false)
                    : false;

            ((VtnFontIcon) mCardVH.tag_primary_icon).setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT_EXTENDED);
            mCardVH.hld_tag_primary_icon.setVisibility( canShowTagPrimaryIconExtended ? View.VISIBLE : View.GONE );
            mCardVH.tag_primary_icon.setText(VtnHybridCardProperty.getTagPrimaryIconExtended(mContext,mVtnHybridCardData));

            ((VtnFontIcon) mCardVH.tag_secondary_icon).setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT_EXTENDED);
            mCardVH.hld_tag_secondary_icon.setVisibility( canShowTagSecondaryIconExtended ? View.VISIBLE : View.GONE );
            mCardVH.tag_secondary_icon.setText(VtnHybridCardProperty.getTagSecondaryIconExtended(mContext,mVtnHybridCardData));

            ((VtnFontIcon) mCardVH.callout_primary_icon).setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT_EXTENDED);
            mCardVH.hld_callout_primary_icon.setVisibility( canShowCalloutPrimaryIconExtended ? View.VISIBLE : View.GONE );
            mCardVH.callout_primary_icon.setText(VtnHybridCardProperty.getCalloutPrimaryIconExtended(mContext,mVtnHybridCardData));

            ((VtnFontIcon) mCardVH.callout_secondary_icon).setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT_EXTENDED);
            mCardVH.hld_callout_secondary_icon.setVisibility( canShowCalloutSecondaryIconExtended ? View.VISIBLE : View.GONE );
            mCardVH.callout_secondary_icon.setText(VtnHybridCardProperty.getCalloutSecondaryIconExtended(mContext,mVtnHybridCardData));

            // All padding values are raw pixels. With both text and icon, the text gets a narrow
            // start and a deeper bottom, and the icon a wide start. With text alone, the text is
            // padded evenly on both sides. With no text, the padding is left as it was.
            if(mVtnHybridCardData.metaTextTagPrimary().canShow()
                    && mVtnHybridCardData.metaIconTagPrimary().canShow()) {
                mCardVH.hld_tag_primary_text.setPadding(2,2,16,8);
                mCardVH.hld_tag_primary_icon.setPadding(16,2,2,2);
            } else if(mVtnHybridCardData.metaTextTagPrimary().canShow()
                    && !mVtnHybridCardData.metaIconTagPrimary().canShow()) {
                mCardVH.hld_tag_primary_text.setPadding(16,2,16,2);
            }

            if(mVtnHybridCardData.metaTextTagSecondary().canShow()
                    && mVtnHybridCardData.metaIconTagSecondary().canShow()) {
                mCardVH.hld_tag_secondary_text.setPadding(2,2,16,8);
                mCardVH.hld_tag_secondary_icon.setPadding(16,2,2,2);
            } else if(mVtnHybridCardData.metaTextTagSecondary().canShow()
                    && !mVtnHybridCardData.metaIconTagSecondary().canShow()) {
                mCardVH.hld_tag_secondary_text.setPadding(16,2,16,2);
            }

            if(mVtnHybridCardData.metaTextCalloutPrimary().canShow()
                    && mVtnHybridCardData.metaIconCalloutPrimary().canShow()) {
                mCardVH.hld_callout_primary_text.setPadding(2,2,16,8);
                mCardVH.hld_callout_primary_icon.setPadding(16,2,2,2);
            } else if(mVtnHybridCardData.metaTextCalloutPrimary().canShow()
                    && !mVtnHybridCardData.metaIconCalloutPrimary().canShow()) {
                mCardVH.hld_callout_primary_text.setPadding(16,2,16,2);
            }

            if(mVtnHybridCardData.metaTextCalloutSecondary().canShow()
                    && mVtnHybridCardData.metaIconCalloutSecondary().canShow()) {
                mCardVH.hld_callout_secondary_text.setPadding(2,2,16,8);
                mCardVH.hld_callout_secondary_icon.setPadding(16,2,2,2);
            } else if(mVtnHybridCardData.metaTextCalloutSecondary().canShow()
                    && !mVtnHybridCardData.metaIconCalloutSecondary().canShow()) {
                mCardVH.hld_callout_secondary_text.setPadding(16,2,16,2);
            }
        }

        // The work is done in the touch listener, which is wrapped by VtnUtils.getTouchUpListener.
        // The inner listener returns false, so it does not itself claim the touch event.
        mCardView.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardView.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // The data model is captured per bind, so a recycled view's listener acts on the
                // card last bound to it. External URLs open outside the app; every other action
                // goes to the base render's click dispatch with the action's URL parameters.
                if(mVtnHybridCardData.getActionPrimary().isExtNavURL()) {

                    triggerToOpenExtNavURLPage(mVtnHybridCardData);

                } else {

                    fireOnVtnCardClicked(mCardView,
                            mVtnHybridCardData.getActionPrimary(),
                            mVtnHybridCardData.getActionPrimary().getUrlParams());
                }
                return false;
            }
        }));

        // mCardVH is assigned twice in this method, so it is not effectively final. The anonymous
        // listeners need this final copy to capture it.
        final VtnHybridCardL1BaseVH finalMCardVH = mCardVH;

        // Both checks read local records that VtnHybridCardWatchListUtils keeps per content id;
        // addToWatchList and deleteFromWatchList update them before sending their requests.
        boolean inWatchlist = VtnHybridCardWatchListUtils.isInWatchlist(mContext, mVtnHybridCardData.getContentId());
        boolean removedFromWatchlist = VtnHybridCardWatchListUtils.isVideoIdRemovedFromWatchList(mContext, mVtnHybridCardData.getContentId());

        // Locally recorded adds and removals take precedence over the server state
        boolean showAdd = !mVtnHybridCardData.metaWatchList().isInWatchlistYN();

        if(inWatchlist){
            showAdd = false;
        }

        // The removal record is checked last, so it wins. Example: the server lists the card
        // (showAdd false), the local add record is set (still false), and a removal was logged, so
        // showAdd ends up true.
        if(removedFromWatchlist){
            showAdd = true;
        }

        // The icon name comparison is exact. For any other name, both button labels keep whatever
        // text the layout or an earlier bind gave them.
        if(mVtnHybridCardData.watchlist().add().icon().getIconName().equals("Heart")) {

            finalMCardVH.tv_btn_watchlist_add.setText(R.string.vf2_heart);
            finalMCardVH.tv_btn_watchlist_delete.setText(R.string.vf2_heart);
            finalMCardVH.tv_btn_watchlist_delete.setTextColor(mContext.getResources().getColor(R.color.vtss_brand_primary));

        }

        // The add and delete buttons take opposite visibilities from showAdd, so exactly one of
        // them shows after a bind.
        mCardVH.btn_watchlist_add.setVisibility( showAdd ? View.VISIBLE : View.GONE );
        // As for the card itself, the click listener is the VtnUtils dummy and the action sits in
        // the touch listener.
        mCardVH.btn_watchlist_add.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.btn_watchlist_add.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The buttons swap at once, whether or not addToWatchList goes on to send a
                // request. It sends one only when the card allows adding and the add action has a
                // data URL.
                finalMCardVH.btn_watchlist_add.setVisibility(View.GONE);
                finalMCardVH.btn_watchlist_delete.setVisibility(View.VISIBLE);

                addToWatchList(mVtnHybridCardData);

                // Subclasses hear about the change only when the card's add action is enabled.
                if(mVtnHybridCardData.actionAddToWatchListYN()) {
                    fireOnWatchListCardChanged(mCardView, mVtnHybridCardData.getContentId());
                }
                return false;
            }
        }));

        mCardVH.btn_watchlist_delete.setVisibility( !showAdd ? View.VISIBLE : View.GONE );
        mCardVH.btn_watchlist_delete.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.btn_watchlist_delete.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The same immediate swap, the other way round, before deleteFromWatchList checks
                // its own guards.
                finalMCardVH.btn_watchlist_delete.setVisibility(View.GONE);
                finalMCardVH.btn_watchlist_add.setVisibility(View.VISIBLE);

                deleteFromWatchList(mVtnHybridCardData);

                // A card with a delete action reports a removal. Otherwise it reports a change
                // only when its add action is enabled; with neither action, no callback fires.
                if(mVtnHybridCardData.actionDeleteFromWatchList()) {
                    fireOnWatchListCardRemoved(mCardView, mVtnHybridCardData.getContentId());
                } else {
                    if(mVtnHybridCardData.actionAddToWatchListYN()) {
                        fireOnWatchListCardChanged(mCardView, mVtnHybridCardData.getContentId());
                    }
                }
                return false;
            }
        }));

        // The watchlist tag needs both the meta flag and a signed-in user. A new profile object is
        // built on each bind.
        boolean showWatchListTag = mVtnHybridCardData.metaWatchList().canShow();

        if(!(new VtnUserProfile(mContext).isAuth())) {
            showWatchListTag = false;
        }

        mCardVH.hld_tag_watchlist.setVisibility(showWatchListTag ? View.VISIBLE : View.GONE);

        // Decided from the five text meta flags alone, not from their texts. A card whose title
        // meta allows it but whose title is empty keeps the frame visible while the title itself
        // is hidden.
        mCardVH.hld_frame_card_content.setVisibility( canShowCardContent(mVtnHybridCardData) ? View.VISIBLE : View.GONE );

        int displayWidth = VtnUtils.getDisplayWidth(mContext);

        // Only grid renders do this; list renders leave the sub line holder as set above.
        if(isGridRender) {

            int subLineVisibility = getSubLineVisibility(mVtnHybridCardData);
            int multiSubLineVisibility = getMultiSubLineVisibility(mVtnHybridCardData);

            // Keep the sub line slot so grid cards line up
            if(subLineVisibility == View.GONE && multiSubLineVisibility == View.GONE) {
                // The holder is forced visible whichever condition hid it, so the slot keeps its
                // height in the grid.
                mCardVH.hld_sub_line.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null model counts as showable. Otherwise the result is false only when over line, title,
     * sub line, multi title and multi sub line are all disallowed by their meta.
     */
    private boolean canShowCardContent(VtnHybridCardData mVtnHybridCardData) {
        if(mVtnHybridCardData == null) { return true; }

        if( (!mVtnHybridCardData.metaOverLine().canShow())
                && (!mVtnHybridCardData.metaTitle().canShow())
                && (!mVtnHybridCardData.metaSubLine().canShow())
                && (!mVtnHybridCardData.metaMultiTitle().canShow())
                && (!mVtnHybridCardData.metaMultiSubLine().canShow()) ) {
            return false;
        }
        return true;
    }

    /**
     * Gone on a null model, a disallowed title meta or an empty title; visible otherwise.
     */
    private int getTitleVisibility(VtnHybridCardData mVtnHybridCardData) {
        if(mVtnHybridCardData == null) { return View.GONE; }

        if( (!mVtnHybridCardData.metaTitle().canShow())
                || (VtnUtils.isEmptyStr(mVtnHybridCardData.getTitle())) ) {
            return View.GONE;
        }
        return View.VISIBLE;
    }

    /**
     * Same pattern for the over line, testing its formatted text.
     */
    private int getOverLineVisibility(VtnHybridCardData mVtnHybridCardData) {
        if(mVtnHybridCardData == null) { return View.GONE; }

        if( (!mVtnHybridCardData.metaOverLine().canShow())
                || (VtnUtils.isEmptyStr(mVtnHybridCardData.overLine().getFormattedText())) ) {
            return View.GONE;
        }
        return View.VISIBLE;
    }


    /**
     * Same pattern for the sub line; renderCardView also calls this in its grid step.
     */
    private int getSubLineVisibility(VtnHybridCardData mVtnHybridCardData) {
        if(mVtnHybridCardData == null) { return View.GONE; }

        if( (!mVtnHybridCardData.metaSubLine().canShow())
                || (VtnUtils.isEmptyStr(mVtnHybridCardData.subLine().getFormattedText())) ) {
            return View.GONE;
        }
        return View.VISIBLE;
    }

    private int getMultiTitleVisibility(VtnHybridCardData mVtnHybridCardData) {
        if(mVtnHybridCardData == null) { return View.GONE; }

        // && binds tighter than ||, so this reads as: meta disallowed, OR (primary empty AND
        // secondary empty).
        if( (!mVtnHybridCardData.metaMultiTitle().canShow())
                || (VtnUtils.isEmptyStr(VtnHybridCardProperty.getHybridCard_MultiTitle_PrimaryText(mVtnHybridCardData)))
                && (VtnUtils.isEmptyStr(VtnHybridCardProperty.getHybridCard_MultiTitle_SecondaryText(mVtnHybridCardData))) ) {
            return View.GONE;
        }
        return View.VISIBLE;
    }

    private int getMultiSubLineVisibility(VtnHybridCardData mVtnHybridCardData) {
        if(mVtnHybridCardData == null) { return View.GONE; }

        // Same grouping as the multi title check: gone when the meta disallows it or both texts
        // are empty.
        if( (!mVtnHybridCardData.metaMultiSubLine().canShow())
                || (VtnUtils.isEmptyStr(VtnHybridCardProperty.getHybridCard_MultiSubLine_PrimaryText(mVtnHybridCardData)))
                && (VtnUtils.isEmptyStr(VtnHybridCardProperty.getHybridCard_MultiSubLine_SecondaryText(mVtnHybridCardData))) ) {
            return View.GONE;
        }
        return View.VISIBLE;
    }

    /**
     * All three conditions are joined by ||, so any one empty text hides the separator, unlike the
     * row check, which needs both texts empty.
     */
    private int getMultiTitleSeparatorVisibility(VtnHybridCardData mVtnHybridCardData) {
        if(mVtnHybridCardData == null) { return View.GONE; }

        if( (!mVtnHybridCardData.metaMultiTitle().canShow())
                || (VtnUtils.isEmptyStr(VtnHybridCardProperty.getHybridCard_MultiTitle_PrimaryText(mVtnHybridCardData)))
                || (VtnUtils.isEmptyStr(VtnHybridCardProperty.getHybridCard_MultiTitle_SecondaryText(mVtnHybridCardData))) ) {
            return View.GONE;
        }
        return View.VISIBLE;
    }

    private int getMultiSubLineSeparatorVisibility(VtnHybridCardData mVtnHybridCardData) {
        if(mVtnHybridCardData == null) { return View.GONE; }

        if( (!mVtnHybridCardData.metaMultiSubLine().canShow())
                || (VtnUtils.isEmptyStr(VtnHybridCardProperty.getHybridCard_MultiSubLine_PrimaryText(mVtnHybridCardData)))
                || (VtnUtils.isEmptyStr(VtnHybridCardProperty.getHybridCard_MultiSubLine_SecondaryText(mVtnHybridCardData))) ) {
            return View.GONE;
        }
        return View.VISIBLE;
    }

    /**
     * Does nothing on a null model, when the card's add action is disabled, or when that action
     * has no data URL. The touch listener has already swapped the buttons by then.
     */
    private void addToWatchList(VtnHybridCardData mVtnHybridCardData) {
        if (mVtnHybridCardData == null) {
            return;
        }

        if (!mVtnHybridCardData.actionAddToWatchListYN()) {
            return;
        }

        if (!mVtnHybridCardData.getActionAddToWatchList().isDataUrl()) {
            return;
        }

        // The content id is recorded locally before the request is sent; onError withdraws it when
        // the request fails or the server refuses it.
        VtnHybridCardWatchListUtils.addWatchListVideoId(mContext, mVtnHybridCardData.getContentId());

        // The id is sent as its decimal string and the request goes to the add action's data URL.
        // Only onResult and onError settle the local record after this point.
        new VtnApiAddToWatchlist(mContext) {
            @Override
            protected void onResult(JSONObject result) {
                // A null result or a refusal is handled as a failed request.
                if (result == null) {
                    // A null result takes the same path as a refused one.
                    onError();
                    return;
                }
                // optJSONObject gives null when "response" is missing or is not an object;
                // VtnPageData then decides whether that counts as success.
                final VtnPageData mVtnPageData = new VtnPageData(result.optJSONObject("response"));
                if (mVtnPageData.isSuccessResponse()) {
                    // The server's message is shown as it is, then the user's watchlist is
                    // refreshed.
                    Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_SHORT).show();

                    VtnHybridCardWatchListUtils.refreshUserWatchList(mContext);
                } else {
                    onError();
                }
            }

            @Override
            protected void onError() {
                // The id was recorded as added before the request. Logging it as removed here
                // means the removal check in renderCardView, which runs last, shows the add button
                // on the next bind.
                VtnHybridCardWatchListUtils.logRemovedWatchListVideoId(mContext, mVtnHybridCardData.getContentId());
            }
        }.setVideoId(String.valueOf(mVtnHybridCardData.getContentId())).fetch(mVtnHybridCardData.getActionAddToWatchList().getDataURL());
    }

    /**
     * Same three guards as addToWatchList, applied to the delete action.
     */
    private void deleteFromWatchList(VtnHybridCardData mVtnHybridCardData) {
        if (mVtnHybridCardData == null) {
            return;
        }

        if (!mVtnHybridCardData.actionDeleteFromWatchList()) {
            return;
        }

        if (!mVtnHybridCardData.getActionDeleteFromWatchList().isDataUrl()) {
            return;
        }

        // The removal is logged locally before the request, so the add button shows on the next
        // render; onError records the id as added again when the request fails.
        VtnHybridCardWatchListUtils.logRemovedWatchListVideoId(mContext, mVtnHybridCardData.getContentId());

        // Mirrors the add request: a null or refused result runs onError, and success shows the
        // server's message and refreshes the watchlist.
        new VtnApiDeleteFromWatchlist(mContext) {
            @Override
            protected void onResult(JSONObject result) {
                if (result == null) {
                    onError();
                    return;
                }
                final VtnPageData mVtnPageData = new VtnPageData(result.optJSONObject("response"));
                if (mVtnPageData.isSuccessResponse()) {
                    Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_SHORT).show();

                    VtnHybridCardWatchListUtils.refreshUserWatchList(mContext);
                } else {
                    onError();
                }
            }

            @Override
            protected void onError() {
                // Records the id as added again, undoing the removal logged before the request.
                VtnHybridCardWatchListUtils.addWatchListVideoId(mContext, mVtnHybridCardData.getContentId());
            }
        }.setVideoId(String.valueOf(mVtnHybridCardData.getContentId())).fetch(mVtnHybridCardData.getActionDeleteFromWatchList().getDataURL());
    }

    /**
     * Called from renderCardView on every bind and from the Handler recheck posted by
     * postLiveRecheck. Each of the four sections (primary and secondary tag, primary and secondary
     * callout) follows the same steps. A section is skipped unless its meta allows it with text or
     * icon. A live section gets its colour overrides, then its start and end timestamps are
     * compared with the current time, and the next recheck is posted. Skipped sections keep their
     * holder visibility as it was.
     */
    private void checkAndShowLiveIndicator(final VtnHybridCardData mData, final VtnHybridCardL1BaseVH mCardVH) {

        // Optional Primary Tag Section
        if (mData == null) {
            return;
        }
        if (mCardVH == null) {
            return;
        }
        if (mLiveHandler != null) {
            // Drops this holder's pending recheck, which captured an earlier data model. Without
            // this, a recycled view could be rechecked with the previous card's timestamps.
            mLiveHandler.removeCallbacksAndMessages(mCardVH);
        }
        // A reused view first drops what a live element of an earlier bind set (tint, text colour,
        // hidden icon); the live rules below set them again for this card.
        mCardVH.hld_tag_primary.setBackgroundTintList(null);
        // tag_text_colors came from the primary tag text alone, and all four texts are reset to
        // it.
        mCardVH.tag_primary_text.setTextColor(mCardVH.tag_text_colors);
        mCardVH.tag_primary_icon.setVisibility(View.VISIBLE);
        mCardVH.hld_tag_secondary.setBackgroundTintList(null);
        mCardVH.tag_secondary_text.setTextColor(mCardVH.tag_text_colors);
        mCardVH.tag_secondary_icon.setVisibility(View.VISIBLE);
        mCardVH.hld_callout_primary.setBackgroundTintList(null);
        mCardVH.callout_primary_text.setTextColor(mCardVH.tag_text_colors);
        mCardVH.callout_primary_icon.setVisibility(View.VISIBLE);
        mCardVH.hld_callout_secondary.setBackgroundTintList(null);
        mCardVH.callout_secondary_text.setTextColor(mCardVH.tag_text_colors);
        mCardVH.callout_secondary_icon.setVisibility(View.VISIBLE);
        if ((mData.metaTagPrimary().canShow())
                && (mData.metaTextTagPrimary().canShow() || mData.metaIconTagPrimary().canShow())) {
            // Only live sections get colour overrides and a time window; the others just follow
            // the meta flag.
            if (mData.metaTagPrimary().isLiveYN()) {

                if (mData.metaTagPrimary().isBackgroundOverride()) {
                    // Colours are skipped below API 21. Color.parseColor throws
                    // IllegalArgumentException on a string it cannot parse, and nothing here
                    // catches it.
                    if (!VtnUtils.isEmptyStr(mData.metaTagPrimary().backgroundColor()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int liveIndicatorBackGroundtint = Color.parseColor(mData.metaTagPrimary().backgroundColor());
                        mCardVH.hld_tag_primary.setBackgroundTintList(ColorStateList.valueOf(liveIndicatorBackGroundtint));
                    }
                    if (!VtnUtils.isEmptyStr(mData.metaTagPrimary().foregroundColor()) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                        int liveIndicatorForegroundtint = Color.parseColor(mData.metaTagPrimary().foregroundColor());
                        // Only the text colour changes; the icon glyph keeps its own colour.
                        mCardVH.tag_primary_text.setTextColor(ColorStateList.valueOf(liveIndicatorForegroundtint));
                    }
                }

                // intValue() tests only the low 32 bits of the start timestamp. Zero or less means
                // no window, and the section simply shows.
                if (mData.metaTagPrimary().startTimestamp().intValue() > 0) {
                    // Timestamps are in seconds. They are read back as longs through their string
                    // form and scaled to milliseconds to compare with System.currentTimeMillis().
                    // Example: start 1000 and end 2000 give a window from 1,000,000 ms to
                    // 2,000,000 ms.
                    long startEpoch = Long.parseLong(String.valueOf(mData.metaTagPrimary().startTimestamp())) * 1000L;
                    long endEpoch = Long.parseLong(String.valueOf(mData.metaTagPrimary().endTimestamp())) * 1000L;
                    long currentTime = System.currentTimeMillis();

                    // No end time: treat the live window as still open
                    if (endEpoch <= 0L) {
                        // One second ahead of now, so the end test below passes on this pass, and
                        // the next recheck computes it again from its own clock reading.
                        endEpoch = currentTime + 1000L;
                    }

                    // Both ends are exclusive: at exactly the start or end millisecond, the
                    // section is hidden.
                    if ((currentTime > startEpoch) && (currentTime < endEpoch)) {
                        mCardVH.hld_tag_primary.setVisibility(View.VISIBLE);
                        mCardVH.tag_primary_image.setVisibility(View.VISIBLE);
                        // The image replaces the glyph inside the window. The reset at the top of
                        // this method shows the glyph again on every pass before this decision is
                        // made.
                        mCardVH.tag_primary_icon.setVisibility(View.GONE);
                    } else {
                        // Outside the window the whole holder is hidden, even though the meta
                        // flags allow it.
                        mCardVH.hld_tag_primary.setVisibility(View.GONE);
                    }

                    // The Handler binds to the Looper of the thread that first rendered a card, so
                    // the recheck runs there. One pass per card stays pending, 10000 ms (10 s)
                    // ahead, and rechecks all four sections, so a tag turns on or off at its
                    // window edge without a rebind.
                    postLiveRecheck(mData, mCardVH);
                } else {
                    // With no start time the holder follows the meta flag, which the enclosing
                    // check has already found true.
                    mCardVH.hld_tag_primary.setVisibility(mData.metaTagPrimary().canShow() ? View.VISIBLE: View.GONE);
                }

            } else {
                mCardVH.hld_tag_primary.setVisibility(mData.metaTagPrimary().canShow() ? View.VISIBLE: View.GONE);
            }
        }

        // Optional Secondary Tag Section
        if ((mData.metaTagSecondary().canShow())
                && (mData.metaTextTagSecondary().canShow() || mData.metaIconTagSecondary().canShow())) {
            // The secondary tag follows the primary tag's steps with its own meta, views and
            // timestamps.
            if (mData.metaTagSecondary().isLiveYN()) {

                if (mData.metaTagSecondary().isBackgroundOverride()) {
                    if (!VtnUtils.isEmptyStr(mData.metaTagSecondary().backgroundColor()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int liveIndicatorBackGroundtint = Color.parseColor(mData.metaTagSecondary().backgroundColor());
                        mCardVH.hld_tag_secondary.setBackgroundTintList(ColorStateList.valueOf(liveIndicatorBackGroundtint));
                    }
                    if (!VtnUtils.isEmptyStr(mData.metaTagSecondary().foregroundColor()) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                        int liveIndicatorForegroundtint = Color.parseColor(mData.metaTagSecondary().foregroundColor());
                        mCardVH.tag_secondary_text.setTextColor(ColorStateList.valueOf(liveIndicatorForegroundtint));
                    }
                }

                // Example: start 1000 and end 0 give a start of 1,000,000 ms and an end one second
                // past now, so the tag shows on every pass once the start has passed.
                if (mData.metaTagSecondary().startTimestamp().intValue() > 0) {
                    long startEpoch = Long.parseLong(String.valueOf(mData.metaTagSecondary().startTimestamp())) * 1000L;
                    long endEpoch = Long.parseLong(String.valueOf(mData.metaTagSecondary().endTimestamp())) * 1000L;
                    long currentTime = System.currentTimeMillis();

                    if (endEpoch <= 0L) {
                        endEpoch = currentTime + 1000L;
                    }

                    if ((currentTime > startEpoch) && (currentTime < endEpoch)) {
                        mCardVH.hld_tag_secondary.setVisibility(View.VISIBLE);
                        mCardVH.tag_secondary_image.setVisibility(View.VISIBLE);
                        mCardVH.tag_secondary_icon.setVisibility(View.GONE);
                    } else {
                        mCardVH.hld_tag_secondary.setVisibility(View.GONE);
                    }

                    // Each live section posts again, but the removal inside postLiveRecheck leaves
                    // only the last post pending for this holder. Every recheck handles all four
                    // sections anyway.
                    postLiveRecheck(mData, mCardVH);
                } else {
                    mCardVH.hld_tag_secondary.setVisibility(mData.metaTagSecondary().canShow() ? View.VISIBLE: View.GONE);
                }

            } else {
                mCardVH.hld_tag_secondary.setVisibility(mData.metaTagSecondary().canShow() ? View.VISIBLE: View.GONE);
            }
        }

        // Optional Primary Callout Tag Section
        if ((mData.metaCalloutPrimary().canShow())
                && (mData.metaTextCalloutPrimary().canShow() || mData.metaIconCalloutPrimary().canShow())) {
            // The primary callout follows the same steps, using the callout's meta, views and
            // timestamps.
            if (mData.metaCalloutPrimary().isLiveYN()) {

                if (mData.metaCalloutPrimary().isBackgroundOverride()) {
                    if (!VtnUtils.isEmptyStr(mData.metaCalloutPrimary().backgroundColor()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int liveIndicatorBackGroundtint = Color.parseColor(mData.metaCalloutPrimary().backgroundColor());
                        mCardVH.hld_callout_primary.setBackgroundTintList(ColorStateList.valueOf(liveIndicatorBackGroundtint));
                    }
                    if (!VtnUtils.isEmptyStr(mData.metaCalloutPrimary().foregroundColor()) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                        int liveIndicatorForegroundtint = Color.parseColor(mData.metaCalloutPrimary().foregroundColor());
                        mCardVH.callout_primary_text.setTextColor(ColorStateList.valueOf(liveIndicatorForegroundtint));
                    }
                }

                if (mData.metaCalloutPrimary().startTimestamp().intValue() > 0) {
                    long startEpoch = Long.parseLong(String.valueOf(mData.metaCalloutPrimary().startTimestamp())) * 1000L;
                    long endEpoch = Long.parseLong(String.valueOf(mData.metaCalloutPrimary().endTimestamp())) * 1000L;
                    long currentTime = System.currentTimeMillis();

                    if (endEpoch <= 0L) {
                        endEpoch = currentTime + 1000L;
                    }

                    if ((currentTime > startEpoch) && (currentTime < endEpoch)) {
                        mCardVH.hld_callout_primary.setVisibility(View.VISIBLE);
                        mCardVH.callout_primary_image.setVisibility(View.VISIBLE);
                        mCardVH.callout_primary_icon.setVisibility(View.GONE);
                    } else {
                        mCardVH.hld_callout_primary.setVisibility(View.GONE);
                    }

                    postLiveRecheck(mData, mCardVH);
                } else {
                    mCardVH.hld_callout_primary.setVisibility(mData.metaCalloutPrimary().canShow() ? View.VISIBLE: View.GONE);
                }

            } else {
                mCardVH.hld_callout_primary.setVisibility(mData.metaCalloutPrimary().canShow() ? View.VISIBLE: View.GONE);
            }
        }

        // Optional Secondary Callout Tag Section
        if ((mData.metaCalloutSecondary().canShow())
                && (mData.metaTextCalloutSecondary().canShow() || mData.metaIconCalloutSecondary().canShow())) {
            // The secondary callout follows the same steps as the sections above.
            if (mData.metaCalloutSecondary().isLiveYN()) {

                if (mData.metaCalloutSecondary().isBackgroundOverride()) {
                    if (!VtnUtils.isEmptyStr(mData.metaCalloutSecondary().backgroundColor()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int liveIndicatorBackGroundtint = Color.parseColor(mData.metaCalloutSecondary().backgroundColor());
                        mCardVH.hld_callout_secondary.setBackgroundTintList(ColorStateList.valueOf(liveIndicatorBackGroundtint));
                    }
                    if (!VtnUtils.isEmptyStr(mData.metaCalloutSecondary().foregroundColor()) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                        int liveIndicatorForegroundtint = Color.parseColor(mData.metaCalloutSecondary().foregroundColor());
                        mCardVH.callout_secondary_text.setTextColor(ColorStateList.valueOf(liveIndicatorForegroundtint));
                    }
                }

                if (mData.metaCalloutSecondary().startTimestamp().intValue() > 0) {
                    long startEpoch = Long.parseLong(String.valueOf(mData.metaCalloutSecondary().startTimestamp())) * 1000L;
                    long endEpoch = Long.parseLong(String.valueOf(mData.metaCalloutSecondary().endTimestamp())) * 1000L;
                    long currentTime = System.currentTimeMillis();

                    if (endEpoch <= 0L) {
                        endEpoch = currentTime + 1000L;
                    }

                    if ((currentTime > startEpoch) && (currentTime < endEpoch)) {
                        mCardVH.hld_callout_secondary.setVisibility(View.VISIBLE);
                        mCardVH.callout_secondary_image.setVisibility(View.VISIBLE);
                        mCardVH.callout_secondary_icon.setVisibility(View.GONE);
                    } else {
                        mCardVH.hld_callout_secondary.setVisibility(View.GONE);
                    }

                    postLiveRecheck(mData, mCardVH);
                } else {
                    mCardVH.hld_callout_secondary.setVisibility(mData.metaCalloutSecondary().canShow() ? View.VISIBLE: View.GONE);
                }

            } else {
                mCardVH.hld_callout_secondary.setVisibility(mData.metaCalloutSecondary().canShow() ? View.VISIBLE: View.GONE);
            }
        }



    }



    /**
     * Removing this holder's callbacks first keeps at most one recheck pending per card, and the
     * token ties the Runnable to the holder. The due time is on the uptime clock, which does not
     * advance in deep sleep, so a sleeping device delays the recheck.
     */
    private void postLiveRecheck(final VtnHybridCardData mData, final VtnHybridCardL1BaseVH mCardVH) {
        // Created on the first recheck. new Handler() with no arguments throws if the calling
        // thread has no Looper.
        if (mLiveHandler == null) { mLiveHandler = new Handler(); }
        mLiveHandler.removeCallbacksAndMessages(mCardVH);
        mLiveHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                // A card no longer on screen stops rechecking; the next render starts it again.
                if (mCardVH.hld_tag_primary.getWindowToken() != null) {
                    // The primary tag holder's window token stands for the whole card, since all
                    // four sections sit in one view tree.
                    checkAndShowLiveIndicator(mData, mCardVH);
                }
            }
        }, mCardVH, SystemClock.uptimeMillis() + 10000L);
    }

    /**
     * Called from the delete button's listener when the card has a delete action, with the bound
     * card view and its content id.
     */
    protected abstract void fireOnWatchListCardRemoved(View mCardView, long contentId);

    /**
     * Called from either watchlist button's listener when the card's add action is enabled; from
     * the delete button, only when the card has no delete action.
     */
    protected abstract void fireOnWatchListCardChanged(View mCardView, long contentId);



    // Open External Link
    private void triggerToOpenExtNavURLPage(VtnHybridCardData mData) {

        // Returns quietly on a null model or context, or when the primary action is not an
        // external URL.
        if(mData == null) { return; }
        if(mContext == null) { return; }
        if(!mData.getActionPrimary().isExtNavURL()) { return; }

        try {

            // An empty URL does nothing.
            if(! VtnUtils.isEmptyStr(mData.getActionPrimary().getExtNavURL())) {

                String navUrl = mData.getActionPrimary().getExtNavURL();

                // Uri.parse does not validate its input, so a malformed URL still reaches an
                // intent, and the failure shows only as no matching activity.
                Uri uri = Uri.parse(navUrl);
                if(uri == null) { return; }

                // With the browser flag set, the URL goes through onVtnOpenInBrowser; otherwise
                // any app that handles ACTION_VIEW for the URI may take it.
                if(mData.getMetaActionPrimary().canOpenInBrowserYN()) {

                    onVtnOpenInBrowser(uri);

                } else {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        // When no app handles the URI, the tap does nothing visible.
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }

                }
            }
        } catch (ParseException e) {
        }
    }

    /**
     * Three attempts in order: the default browser, a chooser that leaves out this app, then a
     * plain view intent. Each failure falls through to the next, and a failure of the last one is
     * dropped.
     */
    private void onVtnOpenInBrowser(Uri uri) {

        if(mContext == null) { return; }
        if(uri == null) { return; }

        final Intent intentMain = new Intent(Intent.ACTION_VIEW);
        // makeMainSelectorActivity builds a main intent whose selector carries
        // CATEGORY_APP_BROWSER. Setting that selector here makes the system resolve the target as
        // the browser app, while the intent itself still delivers ACTION_VIEW with the URI.
        intentMain.setSelector(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER).getSelector());

        intentMain.setData(uri);
        intentMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // Returns on success, so the fallbacks below run only when no browser matched.
            mContext.startActivity(intentMain);
            return;
        } catch (ActivityNotFoundException e) {

            final Intent intentView = new Intent(Intent.ACTION_VIEW);
            intentView.setData(uri);
            intentView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The chooser path returns true once it has started; only when it could not start does
            // the plain intent below run.
            if(forwardToBrowser(intentView)) {
                return;
            }

            try {
                mContext.startActivity(intentView);
            } catch (ActivityNotFoundException ex) {}
        }
    }

    /**
     * Returns true only when a chooser was started. It lists every activity that can view the
     * intent's data and type, drops those in this app's package, and offers the rest. Example:
     * three handlers, one of them this app, leave two targets; the first becomes the chooser's
     * main intent and the second goes into EXTRA_INITIAL_INTENTS.
     */
    private boolean forwardToBrowser(Intent intent) {

        try {

            final Intent launcherIntent  = new Intent();

            launcherIntent.setAction(Intent.ACTION_VIEW);
            // Only the data and type are copied from the given intent; its flags and extras are
            // not carried over.
            launcherIntent.setDataAndType(intent.getData(), intent.getType());

            // With flags 0, activities that lack CATEGORY_DEFAULT are listed as well.
            final List<ResolveInfo> unsortedActivityList = mContext.getPackageManager().queryIntentActivities(launcherIntent, 0);
            final List<Intent> targetIntentList = new ArrayList<>();

            // Offer every other app that can view the data, leaving out this app itself
            final String selfPackageName = mContext.getApplicationContext().getPackageName();

            for (ResolveInfo resolveInfo : unsortedActivityList) {

                final String packageName = resolveInfo.activityInfo.packageName;

                // Matching is by package name only, so every activity of this app is left out.
                if (!selfPackageName.equals(packageName)) {

                    final Intent targetIntent = new Intent(Intent.ACTION_VIEW);
                    targetIntent.setDataAndType(launcherIntent.getData(), launcherIntent.getType());
                    targetIntent.setPackage(launcherIntent.getPackage());
                    // Each target names its activity explicitly, so the chooser launches exactly
                    // that component.
                    targetIntent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                    targetIntentList.add(targetIntent);
                }
            }

            // An empty list skips the chooser and falls through to return false.
            if (targetIntentList.size() > 0) {

                // remove(0) takes the first target out of the list so it is not offered twice. The
                // chooser title is a literal string, not a resource.
                final Intent chooserIntent = Intent.createChooser(targetIntentList.remove(0), "Open with");
                // The remaining targets become extra entries in the chooser.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntentList.toArray(new Parcelable[0]));
                // Needed for the same reason as the other intents: mContext may not be an
                // Activity.
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    mContext.startActivity(chooserIntent);
                    return true;
                } catch (ActivityNotFoundException e) {
                }
            }
        } catch (NullPointerException e) {
        }

        // Reached when there were no targets, when the chooser could not start, or when a
        // NullPointerException was raised during the lookup.
        return false;
    }

}
