/*
 * Binds a hybrid content card's data into a reusable card view: one image, text rows, two tags,
 * two callouts and a pair of watchlist buttons. renderCardView looks up the child views once and
 * keeps them in a holder stored as the view's tag, so later binds of a recycled view only reapply
 * state. Per-row visibility helpers pair a meta canShow flag with a non-empty text check. Live
 * badges are worked out from start and end timestamps and checked again on a static main-thread
 * Handler, with the holder as the message token. A tap opens an external URL or fires the
 * card-clicked callback, and the watchlist buttons swap at once, then call the add or delete API.
 */
package com.jalnelin.render.lib.hybrid.card.l2.base;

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
import android.os.Parcelable;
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Declared abstract, though it adds no abstract members of its own; getCardView and renderCardView
 * implement the base render hooks, and the remaining methods are private helpers that
 * renderCardView and the touch listeners call.
 */
public abstract class VtnHybridCardL2BaseRender extends VtnBaseCardRender {

    /**
     * Created only when renderCardView builds a new holder, and replaced on each such build, so
     * every card rendered by this instance shares the latest object; its gravity is later set from
     * the content alignment.
     */
    private FrameLayout.LayoutParams mFrameLayoutParams;
    /**
     * Read only as a null check: it is non-null once this instance has built at least one holder,
     * and the multi-title and multi-sub-line layout blocks run only then.
     */
    private LinearLayout.LayoutParams mLinearLayoutParams;
    private FrameLayout.LayoutParams mFrameLayoutParamsForOverlayIcon;
    /**
     * Set by the add and delete taps on any card of this renderer.
     */
    private boolean mWatchAdd;
    /**
     * Static, so every instance of this renderer posts to the same queue; each message's token is
     * a card holder, which lets removeCallbacksAndMessages cancel one card's pending re-check
     * without touching the others. The main Looper makes the runnables run on the UI thread, where
     * they may change views.
     */
    private static final android.os.Handler mLiveHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    public VtnHybridCardL2BaseRender(Context context) {
        super(context);
    }

    @Override
    protected View getCardView(ViewGroup parent, VtnBaseWidget widget) {
        // Always inflates the 16x9 layout, whatever the card ratio; the ratio only picks the
        // placeholder and image URL in renderCardView. attachToRoot is false, so adding the view
        // to the parent is left to the caller.
        return LayoutInflater.from(mContext).inflate(R.layout.vtn_card_hybrid_l2_r16x9, parent, false);
    }

    @Override
    public void renderCardView(View cardView, Object modelData) {

        // Any other model type returns at once and leaves the view exactly as the previous bind
        // left it.
        if ( !(modelData instanceof VtnHybridCardData) ) return;

        // Final copies so the anonymous touch listeners below can capture the view and the data.
        final View mCardView = cardView;
        final VtnHybridCardData mVtnHybridCardData = (VtnHybridCardData)modelData;
        // Only a tag that is already a holder of this type is reused; a null or foreign tag leads
        // to a fresh lookup, and the new holder replaces that tag.
        VtnHybridCardL2BaseVH cardVH = (cardView.getTag() instanceof VtnHybridCardL2BaseVH) ? (VtnHybridCardL2BaseVH)cardView.getTag() : null;
        if ( cardVH == null) {
            // These params objects are made only on this first-build path, which is what turns on
            // the layout blocks guarded by mLinearLayoutParams further down.
            mFrameLayoutParams = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            mLinearLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mFrameLayoutParamsForOverlayIcon = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            cardVH = new VtnHybridCardL2BaseVH();
            cardVH.image = (ImageView)cardView.findViewById(R.id.image);
            cardVH.hld_card_content = cardView.findViewById(R.id.hld_card_content);
            cardVH.hld_over_line = cardView.findViewById(R.id.hld_over_line);
            cardVH.over_line = (TextView)cardView.findViewById(R.id.over_line);

            cardVH.hld_title = cardView.findViewById(R.id.hld_title);
            cardVH.title = (TextView)cardView.findViewById(R.id.title);
            cardVH.hld_sub_text = cardView.findViewById(R.id.hld_sub_text);
            cardVH.sub_text = (TextView)cardView.findViewById(R.id.sub_text);

            cardVH.hld_tag_primary = cardView.findViewById(R.id.hld_tag_primary);
            cardVH.hld_tag_primary_text = cardView.findViewById(R.id.hld_tag_primary_text);
            cardVH.tag_primary_text = (TextView)cardView.findViewById(R.id.tag_primary_text);
            cardVH.hld_tag_primary_icon = cardView.findViewById(R.id.hld_tag_primary_icon);
            cardVH.tag_primary_icon = (TextView)cardView.findViewById(R.id.tag_primary_icon);
            cardVH.tag_primary_image = (ImageView)cardView.findViewById(R.id.tag_primary_image);

            cardVH.hld_tag_secondary = cardView.findViewById(R.id.hld_tag_secondary);
            cardVH.hld_tag_secondary_text = cardView.findViewById(R.id.hld_tag_secondary_text);
            cardVH.tag_secondary_text = (TextView)cardView.findViewById(R.id.tag_secondary_text);
            cardVH.hld_tag_secondary_icon = cardView.findViewById(R.id.hld_tag_secondary_icon);
            cardVH.tag_secondary_icon = (TextView)cardView.findViewById(R.id.tag_secondary_icon);
            cardVH.tag_secondary_image = (ImageView)cardView.findViewById(R.id.tag_secondary_image);

            cardVH.hld_callout_primary = cardView.findViewById(R.id.hld_callout_primary);
            cardVH.hld_callout_primary_text = cardView.findViewById(R.id.hld_callout_primary_text);
            cardVH.callout_primary_text = (TextView)cardView.findViewById(R.id.callout_primary_text);
            cardVH.hld_callout_primary_icon = cardView.findViewById(R.id.hld_callout_primary_icon);
            cardVH.callout_primary_icon = (TextView)cardView.findViewById(R.id.callout_primary_icon);
            cardVH.callout_primary_image = (ImageView)cardView.findViewById(R.id.callout_primary_image);

            cardVH.hld_callout_secondary = cardView.findViewById(R.id.hld_callout_secondary);
            cardVH.hld_callout_secondary_text = cardView.findViewById(R.id.hld_callout_secondary_text);
            cardVH.callout_secondary_text = (TextView)cardView.findViewById(R.id.callout_secondary_text);
            cardVH.hld_callout_secondary_icon = cardView.findViewById(R.id.hld_callout_secondary_icon);
            cardVH.callout_secondary_icon = (TextView)cardView.findViewById(R.id.callout_secondary_icon);
            cardVH.callout_secondary_image = (ImageView)cardView.findViewById(R.id.callout_secondary_image);

            cardVH.hld_tag_watchlist = cardView.findViewById(R.id.hld_tag_watchlist);
            cardVH.btn_watchlist_add = cardView.findViewById(R.id.btn_watchlist_add);
            cardVH.btn_watchlist_delete = cardView.findViewById(R.id.btn_watchlist_delete);
            cardVH.tv_btn_watchlist_add = (TextView)cardView.findViewById(R.id.tv_btn_watchlist_add);
            cardVH.tv_btn_watchlist_delete = (TextView)cardView.findViewById(R.id.tv_btn_watchlist_delete);

            cardVH.hld_multi_title = (LinearLayout) cardView.findViewById(R.id.hld_multi_title);
            cardVH.multi_title_primary = (TextView)cardView.findViewById(R.id.multi_title_primary);
            cardVH.multi_title_separator = (TextView)cardView.findViewById(R.id.multi_title_separator);
            cardVH.multi_title_secondary = (TextView)cardView.findViewById(R.id.multi_title_secondary);

            cardVH.hld_multi_sub_line = (LinearLayout) cardView.findViewById(R.id.hld_multi_sub_line);
            cardVH.multi_sub_line_primary = (TextView)cardView.findViewById(R.id.multi_sub_line_primary);
            cardVH.multi_sub_line_separator = (TextView)cardView.findViewById(R.id.multi_sub_line_separator);
            cardVH.multi_sub_line_secondary = (TextView)cardView.findViewById(R.id.multi_sub_line_secondary);


            cardVH.hld_frame_card_content = cardView.findViewById(R.id.hld_frame_card_content);
            cardVH.hld_frame_view = cardView.findViewById(R.id.hld_frame_view);
            // Captured from the freshly inflated layout, before any live colour override has run,
            // so checkAndShowLiveIndicator can restore the layout's own text colours when the view
            // is reused for another card.
            cardVH.tag_text_colors = cardVH.tag_primary_text.getTextColors();
            // Stored last, after every field is filled, so a later bind never picks up a
            // half-built holder.
            cardView.setTag( cardVH );
        }

        // The ratio checks run in order 1x1, 2x3, 3x4 (card or image ratio), and the first match
        // wins. For example, data that reports both 1x1 and 3x4 gets the 1x1 placeholder and URLs.
        // With no match the 16x9 placeholder set here stays and the 16x9 paths are used.
        int img_place_holder = R.drawable.vtn_card_default_16x9;
        String cardImage = "";
        String thumbImage = "";
        if ( mVtnHybridCardData.isCardRatio1x1() ) {
            img_place_holder = R.drawable.vtn_card_default_1x1;
            cardImage = VtnHybridCardUtils.getThumbPathForCard_r1x1(mContext, mVtnHybridCardData);
            thumbImage = mVtnHybridCardData.getThumb_r1x1_w150();
        }
        else if ( mVtnHybridCardData.isCardRatio2x3() ) {
            img_place_holder = R.drawable.vtn_card_default_2x3;
            cardImage = VtnHybridCardUtils.getThumbPathForCard_r2x3(mContext, mVtnHybridCardData);
            thumbImage = mVtnHybridCardData.getThumb_r2x3_w150();
        }
        else if ( mVtnHybridCardData.isCardRatio3x4() || mVtnHybridCardData.isImageRatio3x4()) {
            img_place_holder = R.drawable.vtn_card_default_3x4;
            cardImage = VtnHybridCardUtils.getThumbPathForCard_r3x4(mContext, mVtnHybridCardData);
            thumbImage = mVtnHybridCardData.getThumb_r3x4_w150();
        }
        else {
            cardImage = VtnHybridCardUtils.getThumbPathForCard_r16x9(mContext, mVtnHybridCardData);
            thumbImage = mVtnHybridCardData.getThumb_r16x9_w150();
        }
        // An xxl card stretches the frame to the full display width (in pixels) with parent height
        // and gives the title 30 px of right padding; other sizes leave both as they are.
        if (mVtnHybridCardData.cardSize().equals("xxl")){
            cardVH.hld_frame_view.setLayoutParams(new FrameLayout.LayoutParams(VtnUtils.getDisplayWidth(mContext), ViewGroup.LayoutParams.MATCH_PARENT));
            cardVH.title.setPadding(0, 0, 30,0);
        }
        // The full image loads with the ratio placeholder while the 150-wide thumbnail request is
        // shown until it arrives. Glide ties the request to the ImageView, so binding a recycled
        // view starts a new load into it in place of the earlier one.
        Glide.with(cardVH.image)
                .load(cardImage)
                .placeholder(img_place_holder)
                .thumbnail(
                        Glide.with(cardVH.image)
                                .load(thumbImage)
                )
                .apply(getImageRequestOptions())
                .into(cardVH.image);

        // Each single text row follows the same four steps: visibility from its helper, gravity,
        // HTML-formatted text and text size. The text is set even when the row is GONE.
        cardVH.hld_over_line.setVisibility( getOverLineVisibility(mVtnHybridCardData) );
        cardVH.over_line.setGravity( VtnHybridCardProperty.getHybridCard_L2_OverLineAlignment(mVtnHybridCardData) );
        cardVH.over_line.setText( VtnUtils.formatHTML(mVtnHybridCardData.overLine().getFormattedText()) );
        cardVH.over_line.setTextSize( VtnHybridCardProperty.getHybridCard_L1_OverLine_TextSize(mVtnHybridCardData) );

        cardVH.hld_title.setVisibility( getTitleVisibility(mVtnHybridCardData) );
        cardVH.title.setGravity( VtnHybridCardProperty.getHybridCard_L2_TitleAlignment(mVtnHybridCardData) );
        cardVH.title.setText( VtnUtils.formatHTML(mVtnHybridCardData.getTitle()) );
        cardVH.title.setTextSize( VtnHybridCardProperty.getHybridCard_L1_Title_TextSize(mVtnHybridCardData) );

        // The multi-title row shows when either side has text; the separator needs both sides, as
        // the two helpers below decide.
        cardVH.hld_multi_title.setVisibility( getMultiTitleVisibility(mVtnHybridCardData) );
        cardVH.multi_title_primary.setText( VtnUtils.formatHTML( VtnHybridCardProperty.getHybridCard_MultiTitle_PrimaryText(mVtnHybridCardData) ) );
        cardVH.multi_title_primary.setTextSize( VtnHybridCardProperty.getHybridCard_L1_MultiTitle_TextSize(mVtnHybridCardData) );
        cardVH.multi_title_separator.setVisibility( getMultiTitleSeparatorVisibility(mVtnHybridCardData) );
        cardVH.multi_title_separator.setText( VtnUtils.formatHTML( VtnHybridCardProperty.getHybridCard_MultiTitle_Separator(mVtnHybridCardData) ) );
        cardVH.multi_title_separator.setTextSize( VtnHybridCardProperty.getHybridCard_L1_MultiTitle_TextSize(mVtnHybridCardData) );
        cardVH.multi_title_secondary.setText( VtnUtils.formatHTML( VtnHybridCardProperty.getHybridCard_MultiTitle_SecondaryText(mVtnHybridCardData) ) );
        cardVH.multi_title_secondary.setTextSize( VtnHybridCardProperty.getHybridCard_L1_MultiTitle_TextSize(mVtnHybridCardData) );
        cardVH.multi_title_primary.setGravity( VtnHybridCardProperty.getHybridCard_MultiTitle_PrimaryTextAlignment(mVtnHybridCardData) );
        cardVH.multi_title_separator.setGravity( VtnHybridCardProperty.getHybridCard_MultiTitle_SeparatorAlignment(mVtnHybridCardData) );
        cardVH.multi_title_secondary.setGravity( VtnHybridCardProperty.getHybridCard_MultiTitle_SecondaryTextAlignment(mVtnHybridCardData) );

        // Each view gets its own params, so gravity or weight set for one row does not reach
        // another. mLinearLayoutParams stays null only when this renderer has never built a
        // holder itself, and then these blocks are skipped.
        if ( mLinearLayoutParams != null ) {
            LinearLayout.LayoutParams multiTitleParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The row's gravity comes from the overall multi-title alignment, apart from the
            // gravity of each text view set just above.
            multiTitleParams.gravity = VtnHybridCardProperty.getHybridCard_MultiTitle_Alignment(mVtnHybridCardData);
            cardVH.hld_multi_title.setLayoutParams(multiTitleParams);
        }
        // Stick-to-end gives both text views weight 1 so they split the row width evenly, and
        // hides the separator. It runs after the separator visibility above, so it wins over
        // getMultiTitleSeparatorVisibility.
        if ( VtnHybridCardProperty.isMultiTitleAlignmentStickToEnd(mVtnHybridCardData) ) {
            if ( mLinearLayoutParams != null ) {
                cardVH.multi_title_primary.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                cardVH.multi_title_secondary.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                cardVH.multi_title_separator.setVisibility(View.GONE);
            }
        }

        // The sub-line row follows the same steps as the over-line and title rows.
        cardVH.hld_sub_text.setVisibility( getSubLineVisibility(mVtnHybridCardData) );
        cardVH.sub_text.setGravity( VtnHybridCardProperty.getHybridCard_L2_SubLineAlignment(mVtnHybridCardData) );
        cardVH.sub_text.setText( VtnUtils.formatHTML(mVtnHybridCardData.subLine().getFormattedText()) );
        cardVH.sub_text.setTextSize( VtnHybridCardProperty.getHybridCard_L1_Subline_TextSize(mVtnHybridCardData) );

        // Mirrors the multi-title row: visible when either side has text, with the separator only
        // when both do.
        cardVH.hld_multi_sub_line.setVisibility( getMultiSubLineVisibility(mVtnHybridCardData) );
        cardVH.multi_sub_line_primary.setText( VtnUtils.formatHTML( VtnHybridCardProperty.getHybridCard_MultiSubLine_PrimaryText(mVtnHybridCardData) ) );
        cardVH.multi_sub_line_primary.setTextSize( VtnHybridCardProperty.getHybridCard_L1_MultiSubline_TextSize(mVtnHybridCardData) );
        cardVH.multi_sub_line_separator.setVisibility( getMultiSubLineSeparatorVisibility(mVtnHybridCardData) );
        cardVH.multi_sub_line_separator.setText( VtnUtils.formatHTML( VtnHybridCardProperty.getHybridCard_MultiSubLine_Separator(mVtnHybridCardData) ) );
        cardVH.multi_sub_line_separator.setTextSize( VtnHybridCardProperty.getHybridCard_L1_MultiSubline_TextSize(mVtnHybridCardData) );
        cardVH.multi_sub_line_secondary.setText( VtnUtils.formatHTML( VtnHybridCardProperty.getHybridCard_MultiSubLine_SecondaryText(mVtnHybridCardData) ) );
        cardVH.multi_sub_line_primary.setGravity( VtnHybridCardProperty.getHybridCard_MultiSubLine_PrimaryTextAlignment(mVtnHybridCardData) );
        cardVH.multi_sub_line_separator.setGravity( VtnHybridCardProperty.getHybridCard_MultiSubLine_SeparatorAlignment(mVtnHybridCardData) );
        cardVH.multi_sub_line_secondary.setGravity( VtnHybridCardProperty.getHybridCard_MultiSubLine_SecondaryTextAlignment(mVtnHybridCardData) );
        cardVH.multi_sub_line_secondary.setTextSize( VtnHybridCardProperty.getHybridCard_L1_MultiSubline_TextSize(mVtnHybridCardData) );

        if ( mLinearLayoutParams != null ) {
            LinearLayout.LayoutParams multiSubLineParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Same per-row gravity step as the multi-title row, using the multi-sub-line
            // alignment.
            multiSubLineParams.gravity = VtnHybridCardProperty.getHybridCard_MultiSubLine_Alignment(mVtnHybridCardData);
            cardVH.hld_multi_sub_line.setLayoutParams(multiSubLineParams);
        }
        // Same stick-to-end rule as the multi-title row.
        if ( VtnHybridCardProperty.isMultiSubLineAlignmentStickToEnd(mVtnHybridCardData) ) {
            if ( mLinearLayoutParams != null ) {
                cardVH.multi_sub_line_primary.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                cardVH.multi_sub_line_secondary.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                cardVH.multi_sub_line_separator.setVisibility(View.GONE);
            }
        }

        // Each tag or callout uses three independent meta flags: one for the whole holder, one for
        // its text part and one for its icon part. The outer holder's visibility set here may be
        // overridden by checkAndShowLiveIndicator a few lines below.
        cardVH.hld_tag_primary.setVisibility( mVtnHybridCardData.metaTagPrimary().canShow() ? View.VISIBLE : View.GONE );
        cardVH.hld_tag_primary_text.setVisibility( mVtnHybridCardData.metaTextTagPrimary().canShow() ? View.VISIBLE : View.GONE );
        cardVH.tag_primary_text.setText( VtnUtils.formatHTML(mVtnHybridCardData.tagPrimary().text().getFormattedText()));
        cardVH.tag_primary_text.setTextSize( VtnHybridCardProperty.getTagPrimaryTextSize(mVtnHybridCardData) );

        cardVH.hld_tag_primary_icon.setVisibility( mVtnHybridCardData.metaIconTagPrimary().canShow() ? View.VISIBLE : View.GONE );
        // The icon view shows a glyph as text, taken from the property helper for the standard
        // icon font.
        cardVH.tag_primary_icon.setText( VtnHybridCardProperty.getTagPrimaryIcon(mContext, mVtnHybridCardData) );

        cardVH.hld_tag_secondary.setVisibility( mVtnHybridCardData.metaTagSecondary().canShow() ? View.VISIBLE : View.GONE );
        cardVH.hld_tag_secondary_text.setVisibility( mVtnHybridCardData.metaTextTagSecondary().canShow() ? View.VISIBLE : View.GONE );
        cardVH.tag_secondary_text.setText( VtnUtils.formatHTML(mVtnHybridCardData.tagSecondary().text().getFormattedText()));
        cardVH.tag_secondary_text.setTextSize( VtnHybridCardProperty.getTagSecondaryTextSize(mVtnHybridCardData) );

        cardVH.hld_tag_secondary_icon.setVisibility( mVtnHybridCardData.metaIconTagSecondary().canShow() ? View.VISIBLE : View.GONE );
        cardVH.tag_secondary_icon.setText( VtnHybridCardProperty.getTagSecondaryIcon(mContext, mVtnHybridCardData) );

        cardVH.hld_callout_primary.setVisibility( mVtnHybridCardData.metaCalloutPrimary().canShow() ? View.VISIBLE : View.GONE );
        cardVH.hld_callout_primary_text.setVisibility( mVtnHybridCardData.metaTextCalloutPrimary().canShow() ? View.VISIBLE : View.GONE );
        cardVH.callout_primary_text.setText( VtnUtils.formatHTML(mVtnHybridCardData.calloutPrimary().text().getFormattedText()));
        cardVH.callout_primary_text.setTextSize( VtnHybridCardProperty.getCalloutPrimaryTextSize(mVtnHybridCardData) );

        cardVH.hld_callout_primary_icon.setVisibility( mVtnHybridCardData.metaIconCalloutPrimary().canShow() ? View.VISIBLE : View.GONE );
        cardVH.callout_primary_icon.setText( VtnHybridCardProperty.getCalloutPrimaryIcon(mContext, mVtnHybridCardData) );

        cardVH.hld_callout_secondary.setVisibility( mVtnHybridCardData.metaCalloutSecondary().canShow() ? View.VISIBLE : View.GONE );
        cardVH.hld_callout_secondary_text.setVisibility( mVtnHybridCardData.metaTextCalloutSecondary().canShow() ? View.VISIBLE : View.GONE );
        cardVH.callout_secondary_text.setText( VtnUtils.formatHTML(mVtnHybridCardData.calloutSecondary().text().getFormattedText()));
        cardVH.callout_secondary_text.setTextSize( VtnHybridCardProperty.getCalloutSecondaryTextSize(mVtnHybridCardData) );

        cardVH.hld_callout_secondary_icon.setVisibility( mVtnHybridCardData.metaIconCalloutSecondary().canShow() ? View.VISIBLE : View.GONE );
        cardVH.callout_secondary_icon.setText( VtnHybridCardProperty.getCalloutSecondaryIcon(mContext, mVtnHybridCardData) );

        // Runs after the plain visibility settings so its live rules can override the outer tag
        // and callout holders, and before the extended-icon block, which sets only the icon
        // holders and not the icon views it hides.
        checkAndShowLiveIndicator( mVtnHybridCardData, cardVH );

        // With the extended icon font turned on by the resource flag, each icon holder is decided
        // again: it shows only when its icon meta can show and its extended glyph is non-empty.
        // This replaces what the standard settings above chose. For example, icon meta on with an
        // empty extended glyph gives GONE.
        if ( mContext.getResources().getBoolean(R.bool.vtn_is_icon_font_version_v2_extended) ) {
            boolean tagPrimaryIcon_e = ( ( mVtnHybridCardData.metaIconTagPrimary().canShow() ) && (!VtnUtils.isEmptyStr(VtnHybridCardProperty.getTagPrimaryIconExtended(mContext, mVtnHybridCardData))) ) ? true : false;
            boolean tagSecondaryIcon_e = ( (mVtnHybridCardData.metaIconTagSecondary().canShow()) && (!VtnUtils.isEmptyStr(VtnHybridCardProperty.getTagSecondaryIconExtended(mContext, mVtnHybridCardData))) ) ? true : false;
            boolean calloutPrimaryIcon_e = ( (mVtnHybridCardData.metaIconCalloutPrimary().canShow()) && (!VtnUtils.isEmptyStr(VtnHybridCardProperty.getCalloutPrimaryIconExtended(mContext, mVtnHybridCardData))) ) ? true : false;
            boolean calloutSecondaryIcon_e = ( (mVtnHybridCardData.metaIconCalloutSecondary().canShow()) && (!VtnUtils.isEmptyStr(VtnHybridCardProperty.getCalloutSecondaryIconExtended(mContext, mVtnHybridCardData))) ) ? true : false;

            ((VtnFontIcon)cardVH.tag_primary_icon).setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT_EXTENDED);
            cardVH.hld_tag_primary_icon.setVisibility( tagPrimaryIcon_e ? View.VISIBLE : View.GONE );
            cardVH.tag_primary_icon.setText( VtnHybridCardProperty.getTagPrimaryIconExtended(mContext, mVtnHybridCardData) );

            ((VtnFontIcon)cardVH.tag_secondary_icon).setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT_EXTENDED);
            cardVH.hld_tag_secondary_icon.setVisibility( tagSecondaryIcon_e ? View.VISIBLE : View.GONE );
            cardVH.tag_secondary_icon.setText( VtnHybridCardProperty.getTagSecondaryIconExtended(mContext, mVtnHybridCardData) );

            ((VtnFontIcon)cardVH.callout_primary_icon).setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT_EXTENDED);
            cardVH.hld_callout_primary_icon.setVisibility( calloutPrimaryIcon_e ? View.VISIBLE : View.GONE );
            cardVH.callout_primary_icon.setText( VtnHybridCardProperty.getCalloutPrimaryIconExtended(mContext, mVtnHybridCardData) );

            ((VtnFontIcon)cardVH.callout_secondary_icon).setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT_EXTENDED);
            cardVH.hld_callout_secondary_icon.setVisibility( calloutSecondaryIcon_e ? View.VISIBLE : View.GONE );
            cardVH.callout_secondary_icon.setText( VtnHybridCardProperty.getCalloutSecondaryIconExtended(mContext, mVtnHybridCardData) );


            // Padding values are raw pixels. With text and icon both shown, the text gets 2,2,16,8
            // and the icon 16,2,2,2; with text only, the text gets 16 on both sides. With no text,
            // the padding is not touched on this bind. The same rule repeats for the secondary tag
            // and both callouts below.
            if ( (mVtnHybridCardData.metaTextTagPrimary().canShow()) && (mVtnHybridCardData.metaIconTagPrimary().canShow() )  ) {
                cardVH.hld_tag_primary_text.setPadding(2,2, 16,8);
                cardVH.hld_tag_primary_icon.setPadding(16,2, 2,2);
            }
            else if ( (mVtnHybridCardData.metaTextTagPrimary().canShow()) && (!mVtnHybridCardData.metaIconTagPrimary().canShow())  ) {
                cardVH.hld_tag_primary_text.setPadding(16,2, 16,2);
            }

            if ( (mVtnHybridCardData.metaTextTagSecondary().canShow()) && (mVtnHybridCardData.metaIconTagSecondary().canShow() )  ) {
                cardVH.hld_tag_secondary_text.setPadding(2,2, 16,8);
                cardVH.hld_tag_secondary_icon.setPadding(16,2, 2,2);
            }
            else if ( (mVtnHybridCardData.metaTextTagSecondary().canShow()) && (!mVtnHybridCardData.metaIconTagSecondary().canShow())  ) {
                cardVH.hld_tag_secondary_text.setPadding(16,2, 16,2);
            }

            if ( (mVtnHybridCardData.metaTextCalloutPrimary().canShow()) && (mVtnHybridCardData.metaIconCalloutPrimary().canShow() )  ) {
                cardVH.hld_callout_primary_text.setPadding(2,2, 16,8);
                cardVH.hld_callout_primary_icon.setPadding(16,2, 2,2);
            }
            else if ( (mVtnHybridCardData.metaTextCalloutPrimary().canShow()) && (!mVtnHybridCardData.metaIconCalloutPrimary().canShow())  ) {
                cardVH.hld_callout_primary_text.setPadding(16,2, 16,2);
            }

            if ( (mVtnHybridCardData.metaTextCalloutSecondary().canShow()) && (mVtnHybridCardData.metaIconCalloutSecondary().canShow() )  ) {
                cardVH.hld_callout_secondary_text.setPadding(2,2, 16,8);
                cardVH.hld_callout_secondary_icon.setPadding(16,2, 2,2);
            }
            else if ( (mVtnHybridCardData.metaTextCalloutSecondary().canShow()) && (!mVtnHybridCardData.metaIconCalloutSecondary().canShow())  ) {
                cardVH.hld_callout_secondary_text.setPadding(16,2, 16,2);
            }
        }

        // Runs only once this instance has built a holder; it changes the shared params object,
        // not any single view's params.
        if ( mFrameLayoutParams != null ) {
            mFrameLayoutParams.gravity = VtnHybridCardProperty.getHybridCard_L2_ContentAlignment(mVtnHybridCardData);
        }

        // The no-op click listener keeps the view clickable. The real handling is in the touch
        // listener that VtnUtils.getTouchUpListener wraps, and the inner listener returns false so
        // it does not claim the event itself.
        cardView.setOnClickListener( VtnUtils.getDummyOnClickListener() );
        cardView.setOnTouchListener( VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // An external-URL primary action skips the normal card-click callback and
                        // goes to the browser or intent path.
                        if ( mVtnHybridCardData.getActionPrimary().isExtNavURL() ) {
                            triggerToOpenExtNavURLPage(mVtnHybridCardData);
                            return false;
                        }
                        // Every other action goes to the base class callback with the primary
                        // action and its URL parameters.
                        fireOnVtnCardClicked( mCardView, mVtnHybridCardData.getActionPrimary(), mVtnHybridCardData.getActionPrimary().getUrlParams() );
                        return false;
                    }
                }
            )
        );

        final VtnHybridCardL2BaseVH finalCardVH = cardVH;

        // Each card starts from its own stored watchlist flag.
        final boolean is_watch_added = mVtnHybridCardData.metaWatchList().isInWatchlistYN();
        // Only the icon name "Heart" changes the glyphs: both buttons then show the heart string,
        // and the delete button is coloured with the primary brand colour to mark the added state.
        // Any other name leaves the layout's glyphs as they are.
        if (mVtnHybridCardData.watchlist().add().icon().getIconName().equals("Heart")){
            cardVH.tv_btn_watchlist_add.setText(R.string.vf2_heart);
            cardVH.tv_btn_watchlist_delete.setText(R.string.vf2_heart);
            cardVH.tv_btn_watchlist_delete.setTextColor(mContext.getResources().getColor(R.color.vtss_brand_primary));
        }
        // Exactly one of the two buttons is visible after a bind: add when the stored flag is
        // false, delete when it is true.
        cardVH.btn_watchlist_add.setVisibility(( (!is_watch_added) ? View.VISIBLE : View.GONE) );
        cardVH.btn_watchlist_add.setOnClickListener( VtnUtils.getDummyOnClickListener() );
        cardVH.btn_watchlist_add.setOnTouchListener( VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The buttons swap at once on touch-up, before and apart from any request
                        // result. The card data's stored watchlist flag is not changed here, so a
                        // later bind of the same data shows the state from is_watch_added again.
                        finalCardVH.btn_watchlist_add.setVisibility(View.GONE);
                        finalCardVH.btn_watchlist_delete.setVisibility(View.VISIBLE);
                        mWatchAdd=true;
                        // May return without sending anything when the add action is off or has no
                        // data URL; the swapped buttons stay swapped.
                        addToWatchList(mVtnHybridCardData);
                        return false;
                    }
                }
            )
        );
        cardVH.btn_watchlist_delete.setVisibility(( (is_watch_added) ? View.VISIBLE : View.GONE) );
        cardVH.btn_watchlist_delete.setOnClickListener( VtnUtils.getDummyOnClickListener() );
        cardVH.btn_watchlist_delete.setOnTouchListener( VtnUtils.getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Reverse of the add handler: the swap happens first, then
                        // deleteFromWatchList, which has its own guards.
                        finalCardVH.btn_watchlist_add.setVisibility(View.VISIBLE);
                        finalCardVH.btn_watchlist_delete.setVisibility(View.GONE);
                        mWatchAdd=false;
                        deleteFromWatchList(mVtnHybridCardData);
                        return false;
                    }
                }
            )
        );

        // The watchlist holder needs both the meta flag and a signed-in user; a new VtnUserProfile
        // is made on every bind to read the current auth state.
        boolean isWatchListMetaON = mVtnHybridCardData.metaWatchList().canShow();
        boolean isUserLoggedIn = new VtnUserProfile(mContext).isAuth();
        if (!isUserLoggedIn){
            isWatchListMetaON = false;
        }
        cardVH.hld_tag_watchlist.setVisibility( (isWatchListMetaON ? View.VISIBLE : View.GONE) );

        // Hidden only when none of the five text-row metas can show; see canShowCardContent for
        // the null and empty-text cases.
        cardVH.hld_frame_card_content.setVisibility( (canShowCardContent(mVtnHybridCardData) ? View.VISIBLE : View.GONE) );

        int width = VtnUtils.getDisplayWidth(mContext);
    }

    /**
     * Unlike the row helpers, null data returns true here, so the content frame stays visible.
     * Only meta flags are checked, not text: a card with the title meta on and an empty title
     * keeps the frame visible while its title row is GONE.
     */
    private boolean canShowCardContent( final VtnHybridCardData mData ) {
        if ( mData == null ) return true;
        if ( mData.metaOverLine().canShow() || ( mData.metaTitle().canShow() ) || ( mData.metaSubLine().canShow() ) || ( mData.metaMultiTitle().canShow() ) || ( mData.metaMultiSubLine().canShow() ) ) return true;
        return false;
    }

    /**
     * The same rule holds for the over-line and sub-line helpers below: the meta must allow the
     * row and the text must be non-empty. A null model gives GONE.
     */
    private int getTitleVisibility( final VtnHybridCardData mData ) {
        if ( mData == null ) return View.GONE;
        if ( (mData.metaTitle().canShow()) && (!VtnUtils.isEmptyStr(mData.getTitle())) ) return View.VISIBLE;
        return View.GONE;
    }

    private int getOverLineVisibility( final VtnHybridCardData mData ) {
        if ( mData == null ) return View.GONE;
        if ( (mData.metaOverLine().canShow()) && ( !VtnUtils.isEmptyStr(mData.overLine().getFormattedText()) )) return View.VISIBLE;
        return View.GONE;
    }

    private int getSubLineVisibility( final VtnHybridCardData mData ) {
        if ( mData == null ) return View.GONE;
        if ( (mData.metaSubLine().canShow())  && ( !VtnUtils.isEmptyStr(mData.subLine().getFormattedText()) ) ) return View.VISIBLE;
        return View.GONE;
    }

    /**
     * Either side having text is enough. For example, a primary text with an empty secondary text
     * shows the row, while the separator helper below returns GONE for the same data.
     */
    private int getMultiTitleVisibility( final VtnHybridCardData mData ) {
        if ( mData == null ) return View.GONE;
        if ( (mData.metaMultiTitle().canShow())
                && ( (!VtnUtils.isEmptyStr( VtnHybridCardProperty.getHybridCard_MultiTitle_PrimaryText(mData) ))
                    || (!VtnUtils.isEmptyStr( VtnHybridCardProperty.getHybridCard_MultiTitle_SecondaryText(mData) )) ) )  return View.VISIBLE;
        return View.GONE;
    }

    private int getMultiSubLineVisibility( final VtnHybridCardData mData ) {
        if ( mData == null ) return View.GONE;
        if ( (mData.metaMultiSubLine().canShow() )
                && ( (!VtnUtils.isEmptyStr( VtnHybridCardProperty.getHybridCard_MultiSubLine_PrimaryText(mData) ))
                    || (!VtnUtils.isEmptyStr( VtnHybridCardProperty.getHybridCard_MultiSubLine_SecondaryText(mData) )) ) )  return View.VISIBLE;
        return View.GONE;
    }

    /**
     * Needs both sides non-empty, so a separator never sits beside a missing text.
     */
    private int getMultiTitleSeparatorVisibility( final VtnHybridCardData mData ) {
        if ( mData == null ) return View.GONE;
        if ( (mData.metaMultiTitle().canShow() )
                && ( (!VtnUtils.isEmptyStr( VtnHybridCardProperty.getHybridCard_MultiTitle_PrimaryText(mData) ))
                    && (!VtnUtils.isEmptyStr( VtnHybridCardProperty.getHybridCard_MultiTitle_SecondaryText(mData) )) ) )  return View.VISIBLE;
        return View.GONE;
    }

    private int getMultiSubLineSeparatorVisibility( final VtnHybridCardData mData ) {
        if ( mData == null ) return View.GONE;
        if ( (mData.metaMultiSubLine().canShow() )
                && ( (!VtnUtils.isEmptyStr( VtnHybridCardProperty.getHybridCard_MultiSubLine_PrimaryText(mData) ))
                && (!VtnUtils.isEmptyStr( VtnHybridCardProperty.getHybridCard_MultiSubLine_SecondaryText(mData) )) ) )  return View.VISIBLE;
        return View.GONE;
    }

    /**
     * Three guards must pass before any request: non-null data, the add action turned on, and an
     * add action that carries a data URL. The content id is sent as its string form.
     */
    private void addToWatchList(final VtnHybridCardData mData){
        if ( mData == null ) return;
        if ( (!mData.actionAddToWatchListYN()) ) return;
        if ( (!mData.getActionAddToWatchList().isDataUrl()) ) return;

        new VtnApiAddToWatchlist(mContext) {
            @Override
            protected void onResult(JSONObject response) {
                // A null response is ignored. Otherwise the "response" object is wrapped, which is
                // null when that key is absent, and the server's message is toasted only when the
                // page data reports success.
                if (response == null) return;
                VtnPageData result = new VtnPageData(response.optJSONObject("response"));
                if (result.isSuccessResponse()) {
                    Toast.makeText(mContext, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onError() {

            }
        }.setVideoId(String.valueOf(mData.getContentId()))
                .fetch( mData.getActionAddToWatchList().getDataURL() );
    }

    /**
     * Same flow as addToWatchList, guarded by the delete action flag and its data URL, and calling
     * the delete API.
     */
    private void deleteFromWatchList(final VtnHybridCardData mData){
        if ( mData == null ) return;
        if ( (!mData.actionDeleteFromWatchList()) ) return;
        if ( (!mData.getActionDeleteFromWatchList().isDataUrl()) ) return;

        new VtnApiDeleteFromWatchlist(mContext){
            @Override
            protected void onResult(JSONObject response) {
                if (response == null) return;
                VtnPageData result = new VtnPageData(response.optJSONObject("response"));
                if (result.isSuccessResponse()) {
                    Toast.makeText(mContext, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onError() {

            }
        }.setVideoId(String.valueOf(mData.getContentId()))
                .fetch( mData.getActionDeleteFromWatchList().getDataURL() );
    }

    /**
     * Called from renderCardView and again from each scheduled re-check. Cancelling this holder's
     * pending message first means a recycled view never keeps a re-check bound to the data of its
     * previous card.
     */
    private void checkAndShowLiveIndicator( final VtnHybridCardData mData, final VtnHybridCardL2BaseVH mCardVH ) {
        if ( mData ==null ) return;
        if ( mCardVH == null ) return;
        mLiveHandler.removeCallbacksAndMessages(mCardVH);
        // A reused view first drops what a live element of an earlier bind set (tint, text colour,
        // hidden icon); the live rules below set them again for this card.
        mCardVH.hld_tag_primary.setBackgroundTintList(null);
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

        // A badge is processed only when its outer meta can show and its text or icon meta can
        // show; otherwise its holder visibility stays as renderCardView set it.
        if ((mData.metaTagPrimary().canShow()) && (( mData.metaTextTagPrimary().canShow() ) || ( mData.metaIconTagPrimary().canShow() )) ) {
            if ( mData.metaTagPrimary().isLiveYN() ) {

                // Colour overrides apply only to live badges with the override flag set, and only
                // on API 21 or later, where background tint lists exist. Color.parseColor accepts
                // forms like #RRGGBB or #AARRGGBB and throws IllegalArgumentException on anything
                // else, which is not caught here.
                if ( mData.metaTagPrimary().isBackgroundOverride() ) {
                    if ((!VtnUtils.isEmptyStr(mData.metaTagPrimary().backgroundColor())) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ) {
                        int color = Color.parseColor(mData.metaTagPrimary().backgroundColor());
                        mCardVH.hld_tag_primary.setBackgroundTintList(ColorStateList.valueOf(color));
                    }
                    if ((!VtnUtils.isEmptyStr(mData.metaTagPrimary().foregroundColor())) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ) {
                        int color = Color.parseColor(mData.metaTagPrimary().foregroundColor());
                        mCardVH.tag_primary_text.setTextColor(ColorStateList.valueOf(color));
                    }
                }

                // Timestamps are seconds and become milliseconds. An end of zero or less means no
                // end: the upper bound becomes now plus 1000, which is always greater than now.
                // For example, start 1,000 s gives 1,000,000 ms; at now 2,000,000 ms with end 0
                // the badge is live, and with end 1,500 s (1,500,000 ms) it is hidden. Both bounds
                // are strict, so the exact start millisecond is not live.
                if ( mData.metaTagPrimary().startTimestamp().intValue() > 0 ) {
                    long start_time = (Long.parseLong(String.valueOf(mData.metaTagPrimary().startTimestamp())) * 1000);
                    long end_time = (Long.parseLong(String.valueOf(mData.metaTagPrimary().endTimestamp())) * 1000);
                    long current_time = System.currentTimeMillis();
                    boolean isLive = ((current_time > start_time) && (current_time < ((end_time <= 0 ) ?  (current_time+1000) : end_time)) ) ? true : false;
                    if ( isLive ) {
                        // A live badge shows its image and hides the icon glyph. The glyph
                        // visibility is reset at the top of this method, so the next pass shows it
                        // again unless the badge is still live.
                        mCardVH.hld_tag_primary.setVisibility(View.VISIBLE);
                        mCardVH.tag_primary_image.setVisibility(View.VISIBLE);
                        mCardVH.tag_primary_icon.setVisibility(View.GONE);
                    }
                    else {
                        mCardVH.hld_tag_primary.setVisibility(View.GONE);
                    }
                    // Re-check the live window periodically
                    // Each pass re-checks all four badges; one next pass per card stays pending.
                    // The cycle goes on while the card is on screen and the start timestamp
                    // stays positive.
                    postLiveRecheck(mData, mCardVH);
                }
                else  {
                    // The outer guard already required this meta to show, so this resolves to
                    // VISIBLE; a badge flagged live but with no positive start time is shown
                    // without any time check.
                    mCardVH.hld_tag_primary.setVisibility( (mData.metaTagPrimary().canShow() ? View.VISIBLE: View.GONE) );
                }
            }
            else {
                mCardVH.hld_tag_primary.setVisibility( (mData.metaTagPrimary().canShow() ? View.VISIBLE: View.GONE) );
            }
        }


        // Same rules as the primary tag, applied to the secondary tag's holder, text, image and
        // icon.
        if ((mData.metaTagSecondary().canShow()) && (( mData.metaTextTagSecondary().canShow() ) || ( mData.metaIconTagSecondary().canShow() )) ) {
            if ( mData.metaTagSecondary().isLiveYN() ) {

                if ( mData.metaTagSecondary().isBackgroundOverride() ) {
                    if ((!VtnUtils.isEmptyStr(mData.metaTagSecondary().backgroundColor())) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ) {
                        int color = Color.parseColor(mData.metaTagSecondary().backgroundColor());
                        mCardVH.hld_tag_secondary.setBackgroundTintList(ColorStateList.valueOf(color));
                    }
                    if ((!VtnUtils.isEmptyStr(mData.metaTagSecondary().foregroundColor())) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ) {
                        int color = Color.parseColor(mData.metaTagSecondary().foregroundColor());
                        mCardVH.tag_secondary_text.setTextColor(ColorStateList.valueOf(color));
                    }
                }

                if ( mData.metaTagSecondary().startTimestamp().intValue() > 0 ) {
                    long start_time = (Long.parseLong(String.valueOf(mData.metaTagSecondary().startTimestamp())) * 1000);
                    long end_time = (Long.parseLong(String.valueOf(mData.metaTagSecondary().endTimestamp())) * 1000);
                    long current_time = System.currentTimeMillis();
                    boolean isLive = ((current_time > start_time) && (current_time < ((end_time <= 0 ) ?  (current_time+1000) : end_time)) ) ? true : false;
                    if ( isLive ) {
                        mCardVH.hld_tag_secondary.setVisibility(View.VISIBLE);
                        mCardVH.tag_secondary_image.setVisibility(View.VISIBLE);
                        mCardVH.tag_secondary_icon.setVisibility(View.GONE);
                    }
                    else {
                        mCardVH.hld_tag_secondary.setVisibility(View.GONE);
                    }
                    postLiveRecheck(mData, mCardVH);
                }
                else  {
                    mCardVH.hld_tag_secondary.setVisibility( (mData.metaTagSecondary().canShow() ? View.VISIBLE: View.GONE) );
                }
            }
            else {
                mCardVH.hld_tag_secondary.setVisibility( (mData.metaTagSecondary().canShow() ? View.VISIBLE: View.GONE) );
            }
        }


        // Same rules again for the primary callout views.
        if ((mData.metaCalloutPrimary().canShow()) && (( mData.metaTextCalloutPrimary().canShow() ) || ( mData.metaIconCalloutPrimary().canShow() )) ) {
            if ( mData.metaCalloutPrimary().isLiveYN() ) {

                if ( mData.metaCalloutPrimary().isBackgroundOverride() ) {
                    if ((!VtnUtils.isEmptyStr(mData.metaCalloutPrimary().backgroundColor())) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ) {
                        int color = Color.parseColor(mData.metaCalloutPrimary().backgroundColor());
                        mCardVH.hld_callout_primary.setBackgroundTintList(ColorStateList.valueOf(color));
                    }
                    if ((!VtnUtils.isEmptyStr(mData.metaCalloutPrimary().foregroundColor())) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ) {
                        int color = Color.parseColor(mData.metaCalloutPrimary().foregroundColor());
                        mCardVH.callout_primary_text.setTextColor(ColorStateList.valueOf(color));
                    }
                }

                if ( mData.metaCalloutPrimary().startTimestamp().intValue() > 0 ) {
                    long start_time = (Long.parseLong(String.valueOf(mData.metaCalloutPrimary().startTimestamp())) * 1000);
                    long end_time = (Long.parseLong(String.valueOf(mData.metaCalloutPrimary().endTimestamp())) * 1000);
                    long current_time = System.currentTimeMillis();
                    boolean isLive = ((current_time > start_time) && (current_time < ((end_time <= 0 ) ?  (current_time+1000) : end_time)) ) ? true : false;
                    if ( isLive ) {
                        mCardVH.hld_callout_primary.setVisibility(View.VISIBLE);
                        mCardVH.callout_primary_image.setVisibility(View.VISIBLE);
                        mCardVH.callout_primary_icon.setVisibility(View.GONE);
                    }
                    else {
                        mCardVH.hld_callout_primary.setVisibility(View.GONE);
                    }
                    postLiveRecheck(mData, mCardVH);
                }
                else  {
                    mCardVH.hld_callout_primary.setVisibility( (mData.metaCalloutPrimary().canShow() ? View.VISIBLE: View.GONE) );
                }
            }
            else {
                mCardVH.hld_callout_primary.setVisibility( (mData.metaCalloutPrimary().canShow() ? View.VISIBLE: View.GONE) );
            }
        }

        // Same rules again for the secondary callout views; with four badges, one pass may call
        // postLiveRecheck up to four times, but each call replaces the pending message.
        if ((mData.metaCalloutSecondary().canShow()) && (( mData.metaTextCalloutSecondary().canShow() ) || ( mData.metaIconCalloutSecondary().canShow() )) ) {
            if ( mData.metaCalloutSecondary().isLiveYN() ) {

                if ( mData.metaCalloutSecondary().isBackgroundOverride() ) {
                    if ((!VtnUtils.isEmptyStr(mData.metaCalloutSecondary().backgroundColor())) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ) {
                        int color = Color.parseColor(mData.metaCalloutSecondary().backgroundColor());
                        mCardVH.hld_callout_secondary.setBackgroundTintList(ColorStateList.valueOf(color));
                    }
                    if ((!VtnUtils.isEmptyStr(mData.metaCalloutSecondary().foregroundColor())) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ) {
                        int color = Color.parseColor(mData.metaCalloutSecondary().foregroundColor());
                        mCardVH.callout_secondary_text.setTextColor(ColorStateList.valueOf(color));
                    }
                }

                if ( mData.metaCalloutSecondary().startTimestamp().intValue() > 0 ) {
                    long start_time = (Long.parseLong(String.valueOf(mData.metaCalloutSecondary().startTimestamp())) * 1000);
                    long end_time = (Long.parseLong(String.valueOf(mData.metaCalloutSecondary().endTimestamp())) * 1000);
                    long current_time = System.currentTimeMillis();
                    boolean isLive = ((current_time > start_time) && (current_time < ((end_time <= 0 ) ?  (current_time+1000) : end_time)) ) ? true : false;
                    if ( isLive ) {
                        mCardVH.hld_callout_secondary.setVisibility(View.VISIBLE);
                        mCardVH.callout_secondary_image.setVisibility(View.VISIBLE);
                        mCardVH.callout_secondary_icon.setVisibility(View.GONE);
                    }
                    else {
                        mCardVH.hld_callout_secondary.setVisibility(View.GONE);
                    }
                    postLiveRecheck(mData, mCardVH);
                }
                else  {
                    mCardVH.hld_callout_secondary.setVisibility( (mData.metaCalloutSecondary().canShow() ? View.VISIBLE: View.GONE) );
                }
            }
            else {
                mCardVH.hld_callout_secondary.setVisibility( (mData.metaCalloutSecondary().canShow() ? View.VISIBLE: View.GONE) );
            }
        }
    }



    /**
     * The radius dimension is in pixels and truncated to int, so 7.9 becomes 7. A radius of zero
     * or less returns empty options with no transform. Otherwise the bool resource chooses
     * center-crop or fit-center, applied before the corner rounding so the rounding follows the
     * final image bounds.
     */
    private BaseRequestOptions<?> getImageRequestOptions() {
        int bgRadius = (int) mContext.getResources().getDimension(R.dimen.vtn_card_background_radius);
        RequestOptions options = new RequestOptions();
        if ( bgRadius > 0 ) {
            if ( mContext.getResources().getBoolean(R.bool.vtn_grid_card_center_crop) ) {
                options = options
                        .transform(new CenterCrop(), new RoundedCorners(bgRadius));
            }
            else {
                options = options
                        .transform(new FitCenter(), new RoundedCorners(bgRadius));
            }
        }
        return options;
    }

    /**
     * Reached only from the card's touch listener. The URL goes either to the browser path, when
     * the meta action allows it, or to a plain ACTION_VIEW intent that any app may handle.
     */
    private void triggerToOpenExtNavURLPage(VtnHybridCardData cardData) {
        if ( cardData == null ) return;

        if ( mContext == null ) return;
        if ( !cardData.getActionPrimary().isExtNavURL() ) return;
        try {
            if (!VtnUtils.isEmptyStr(cardData.getActionPrimary().getExtNavURL())) {
                Uri webpage = Uri.parse(cardData.getActionPrimary().getExtNavURL());
                // NEW_TASK lets startActivity work when mContext is not an Activity. A missing
                // handler is caught and the tap simply does nothing.
                if (webpage != null) {
                    if ( cardData.getMetaActionPrimary().canOpenInBrowserYN() ) {
                        onVtnOpenInBrowser(webpage);
                    }
                    else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException err) {
                        }
                    }
                }
            }
        }
        catch (ParseException err) {

        }
    }

    /**
     * Keeps one pending re-check per card, 10000 ms ahead, on the main Looper.
     */
    private void postLiveRecheck( final VtnHybridCardData mData, final VtnHybridCardL2BaseVH mCardVH ) {
        // The new runnable captures this call's data; clearing the token first keeps one re-check
        // per holder, and a rebind with other data cancels it in checkAndShowLiveIndicator before
        // it can run.
        mLiveHandler.removeCallbacksAndMessages(mCardVH);
        // The time is on the uptime clock, which does not advance during deep sleep, so the 10000
        // ms delay counts only awake time.
        mLiveHandler.postAtTime(
                new Runnable() {
                    public void run() {
                        // A card no longer on screen stops rechecking; the next render starts it again.
                        if ( mCardVH.hld_tag_primary.getWindowToken() != null ) {
                            checkAndShowLiveIndicator(mData, mCardVH);
                        }
                    }
                }, mCardVH, android.os.SystemClock.uptimeMillis() + 10000);
    }

    /**
     * The selector limits resolution to apps in the browser category while the data stays the URL.
     * If no browser activity exists, it falls back to a chooser of every other handler, then to a
     * plain view intent, and drops the failure if both fail.
     */
    private void onVtnOpenInBrowser( Uri webpage ) {
        if (mContext == null) return;
        if (webpage == null) return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setSelector(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER).getSelector());
        intent.setData(webpage);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException err) {
            Intent defaultIntent = new Intent(Intent.ACTION_VIEW);
            defaultIntent.setData(webpage);
            defaultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!forwardToBrowser(defaultIntent)) {
                try {
                    mContext.startActivity(defaultIntent);
                }
                catch (ActivityNotFoundException b) { }
            }
        }
    }

    /**
     * Returns true only when the chooser was started. No handlers outside this app, a failed start
     * or a NullPointerException during the query all give false, so the caller tries the plain
     * intent.
     */
    private boolean forwardToBrowser(Intent intent) {
        try {
            Intent queryIntent = new Intent();
            queryIntent.setAction(Intent.ACTION_VIEW);
            queryIntent.setDataAndType(intent.getData(), intent.getType());

            // Flags 0 asks the package manager for every activity matching a view intent with the
            // same data and type.
            List<ResolveInfo> activities = mContext.getPackageManager().queryIntentActivities(queryIntent, 0);
            ArrayList<Intent> targets = new ArrayList<>();

            // Offer every handler except this app in a chooser
            String strCurrentPackageName = mContext.getApplicationContext().getPackageName();
            for (ResolveInfo info: activities) {
                String strPackageName = info.activityInfo.packageName;
                if (!strCurrentPackageName.equals(strPackageName)) {
                    Intent targetIntent = new Intent(Intent.ACTION_VIEW);
                    targetIntent.setDataAndType(queryIntent.getData(),queryIntent.getType());
                    targetIntent.setPackage(queryIntent.getPackage());
                    // Each target names its handler's component explicitly, so the chooser entry
                    // opens that exact activity.
                    targetIntent.setComponent(new ComponentName(strPackageName, info.activityInfo.name));
                    targets.add(targetIntent);
                }
            }

            // The first target becomes the chooser's main intent and the rest go in as extra
            // initial intents. For example, three handlers that include this app leave two
            // targets: one main and one extra.
            if (targets.size() > 0) {
                Intent chooser = Intent.createChooser(targets.remove(0), "Open with");
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[] {  }));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mContext.startActivity(chooser);
                    return true;
                } catch (ActivityNotFoundException err) { }
            }
        } catch (NullPointerException err) { }
        return false;
    }
}
