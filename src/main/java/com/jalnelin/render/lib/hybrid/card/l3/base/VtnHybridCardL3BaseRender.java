/*
 * Binds hybrid card data onto a one-by-one card layout. renderCardView keeps the child views in a
 * holder stored in the view's tag, loads the image with Glide, fills the text, tag, callout and
 * watchlist rows, and wires the touch handlers. checkAndShowLiveIndicator runs on every bind and
 * can post itself again on a static main-thread Handler, keyed by the holder, so live tags and
 * callouts appear and disappear as their time window opens or closes. Watchlist taps swap the add
 * and delete buttons at once and then call the add or delete API. Primary-action taps either open
 * an external URL through intents or go to fireOnVtnCardClicked.
 */
package com.jalnelin.render.lib.hybrid.card.l3.base;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
 * Declared abstract, so only a subclass is ever constructed. Each method here is either private or
 * an override of VtnBaseCardRender.
 */
abstract public class VtnHybridCardL3BaseRender extends VtnBaseCardRender {

    /**
     * One flag for the whole renderer instance, not per card. The last add or delete tap on any
     * card this renderer bound sets it; binds do not read it.
     */
    private boolean mWatchAdd;

    /**
     * Static, so one Handler on the main Looper serves every instance of this class and its
     * subclasses. Pending live rechecks are told apart only by their token, the view holder, which
     * lets removeCallbacksAndMessages cancel the check of one card without touching the others.
     */
    private static final Handler mLiveHandler = new Handler(Looper.getMainLooper());

    public VtnHybridCardL3BaseRender(Context context) {
        super(context);
    }

    @Override
    protected View getCardView(ViewGroup parentView, VtnBaseWidget mWidget) {
        // Inflates the same layout whatever the widget is. With attachToRoot false the returned
        // view is not yet added to parentView, and parentView only supplies the layout parameters.
        return LayoutInflater.from(mContext).inflate(R.layout.vtn_card_hybrid_l3_r1x1, parentView, false);
    }

    @Override
    public void renderCardView(View mCardView, Object objData) {

        // Any other data type returns at once and leaves the view exactly as an earlier bind left
        // it.
        if(!(objData instanceof VtnHybridCardData)) {
            return;
        }

        VtnHybridCardData mVtnHybridCardData = (VtnHybridCardData) objData;
        VtnHybridCardL3BaseVH mCardVH = null;

        // The holder lives in the view's tag, so a reused view skips all the findViewById lookups
        // below. A tag of any other type counts as no holder, and a new one replaces it.
        if(mCardView.getTag() instanceof VtnHybridCardL3BaseVH) {
            mCardVH = (VtnHybridCardL3BaseVH) mCardView.getTag();
        }

        if(mCardVH==null) {

            mContext.getResources().getBoolean(R.bool.use_vtn_card_hybrid_horizontal_orientation);

            mCardVH = new VtnHybridCardL3BaseVH();
            mCardVH.image = mCardView.findViewById(R.id.image);

            mCardVH.hld_card_content = mCardView.findViewById(R.id.hld_card_content);

            mCardVH.hld_over_line = mCardView.findViewById(R.id.hld_over_line);
            mCardVH.over_line = mCardView.findViewById(R.id.over_line);

            mCardVH.hld_title = mCardView.findViewById(R.id.hld_title);
            mCardVH.title = mCardView.findViewById(R.id.title);

            mCardVH.hld_sub_text = mCardView.findViewById(R.id.hld_sub_text);
            mCardVH.sub_text = mCardView.findViewById(R.id.sub_text);

            mCardVH.hld_tag_primary = mCardView.findViewById(R.id.hld_tag_primary);
            mCardVH.hld_tag_primary_text = mCardView.findViewById(R.id.hld_tag_primary_text);
            mCardVH.tag_primary_text = mCardView.findViewById(R.id.tag_primary_text);
            mCardVH.hld_tag_primary_icon = mCardView.findViewById(R.id.hld_tag_primary_icon);
            mCardVH.tag_primary_icon = mCardView.findViewById(R.id.tag_primary_icon);
            mCardVH.tag_primary_image = mCardView.findViewById(R.id.tag_primary_image);

            mCardVH.hld_tag_secondary = mCardView.findViewById(R.id.hld_tag_secondary);
            mCardVH.hld_tag_secondary_text = mCardView.findViewById(R.id.hld_tag_secondary_text);
            mCardVH.tag_secondary_text = mCardView.findViewById(R.id.tag_secondary_text);
            mCardVH.hld_tag_secondary_icon = mCardView.findViewById(R.id.hld_tag_secondary_icon);
            mCardVH.tag_secondary_icon = mCardView.findViewById(R.id.tag_secondary_icon);
            mCardVH.tag_secondary_image = mCardView.findViewById(R.id.tag_secondary_image);

            mCardVH.hld_callout_primary = mCardView.findViewById(R.id.hld_callout_primary);
            mCardVH.hld_callout_primary_text = mCardView.findViewById(R.id.hld_callout_primary_text);
            mCardVH.callout_primary_text = mCardView.findViewById(R.id.callout_primary_text);
            mCardVH.hld_callout_primary_icon = mCardView.findViewById(R.id.hld_callout_primary_icon);
            mCardVH.callout_primary_icon = mCardView.findViewById(R.id.callout_primary_icon);
            mCardVH.callout_primary_image = mCardView.findViewById(R.id.callout_primary_image);

            mCardVH.hld_callout_secondary = mCardView.findViewById(R.id.hld_callout_secondary);
            mCardVH.hld_callout_secondary_text = mCardView.findViewById(R.id.hld_callout_secondary_text);
            mCardVH.callout_secondary_text = mCardView.findViewById(R.id.callout_secondary_text);
            mCardVH.hld_callout_secondary_icon = mCardView.findViewById(R.id.hld_callout_secondary_icon);
            mCardVH.callout_secondary_icon = mCardView.findViewById(R.id.callout_secondary_icon);
            mCardVH.callout_secondary_image = mCardView.findViewById(R.id.callout_secondary_image);

            mCardVH.hld_tag_watchlist = mCardView.findViewById(R.id.hld_tag_watchlist);
            mCardVH.btn_watchlist_add = mCardView.findViewById(R.id.btn_watchlist_add);
            mCardVH.btn_watchlist_delete = mCardView.findViewById(R.id.btn_watchlist_delete);
            mCardVH.tv_btn_watchlist_add = mCardView.findViewById(R.id.tv_btn_watchlist_add);
            mCardVH.tv_btn_watchlist_delete = mCardView.findViewById(R.id.tv_btn_watchlist_delete);


            mCardVH.hld_multi_title = mCardView.findViewById(R.id.hld_multi_title);
            mCardVH.multi_title_primary = mCardView.findViewById(R.id.multi_title_primary);
            mCardVH.multi_title_separator =  mCardView.findViewById(R.id.multi_title_separator);
            mCardVH.multi_title_secondary = mCardView.findViewById(R.id.multi_title_secondary);

            mCardVH.hld_multi_sub_line = mCardView.findViewById(R.id.hld_multi_sub_line);
            mCardVH.multi_sub_line_primary = mCardView.findViewById(R.id.multi_sub_line_primary);
            mCardVH.multi_sub_line_separator = mCardView.findViewById(R.id.multi_sub_line_separator);
            mCardVH.multi_sub_line_secondary = mCardView.findViewById(R.id.multi_sub_line_secondary);

            mCardVH.hld_frame_card_content = mCardView.findViewById(R.id.hld_frame_card_content);
            // Read once, when the holder is created and before any live rule has tinted a text. On
            // every bind checkAndShowLiveIndicator resets all four tag and callout texts to these
            // colours, so the callouts also get the primary tag's default colours.
            mCardVH.tag_text_colors = mCardVH.tag_primary_text.getTextColors();
            mCardView.setTag(mCardVH);
        }

        // The default placeholder is the 1x1 drawable. Example: a card that is not 1x1 but whose
        // image ratio is 3x4 takes the second branch and gets the 3x4 placeholder, full path and
        // w150 thumbnail. A card that is neither 1x1 nor 3x4 falls to 16x9.
        int placeholder_image = R.drawable.vtn_card_default_1x1;
        String imagePath;

        String thumb_placeholder;

        if(mVtnHybridCardData.isCardRatio1x1()) {
            imagePath = VtnHybridCardUtils.getThumbPathForCard_r1x1(mContext, mVtnHybridCardData);
            thumb_placeholder = mVtnHybridCardData.getThumb_r1x1_w150();
        } else if(mVtnHybridCardData.isCardRatio3x4() || mVtnHybridCardData.isImageRatio3x4()) {
            placeholder_image =  R.drawable.vtn_card_default_3x4;
            imagePath = VtnHybridCardUtils.getThumbPathForCard_r3x4(mContext, mVtnHybridCardData);
            thumb_placeholder = mVtnHybridCardData.getThumb_r3x4_w150();
        } else {
            placeholder_image =  R.drawable.vtn_card_default_16x9;
            imagePath = VtnHybridCardUtils.getThumbPathForCard_r16x9(mContext, mVtnHybridCardData);
            thumb_placeholder = mVtnHybridCardData.getThumb_r16x9_w150();
        }

        // Glide shows the placeholder drawable first, then the w150 image as a thumbnail request
        // while imagePath loads. getImageRequestOptions adds the crop and the rounded corners.
        // Loading into mCardVH.image replaces any earlier Glide request on that ImageView, so a
        // reused view never ends up with the previous card's image.
        Glide.with(mContext)
                .load(imagePath)
                .placeholder(placeholder_image)
                .thumbnail(
                        Glide.with(mCardVH.image)
                                .load(thumb_placeholder)
                )
                .apply(getImageRequestOptions()).into(mCardVH.image);

        // Every text row follows this pattern: the holder's visibility comes from that row's meta
        // canShow, while gravity, text and size are set whether or not the row shows. A hidden row
        // still carries this card's content.
        mCardVH.hld_over_line.setVisibility(mVtnHybridCardData.metaOverLine().canShow() ? View.VISIBLE : View.GONE);
                mCardVH.over_line.setGravity(VtnHybridCardProperty.getHybridCard_L3_OverLineAlignment(mVtnHybridCardData));
            mCardVH.over_line.setText(VtnUtils.formatHTML(mVtnHybridCardData.overLine().getFormattedText()));
            mCardVH.over_line.setTextSize(VtnHybridCardProperty.getHybridCard_L1_OverLine_TextSize(mVtnHybridCardData));

        mCardVH.hld_title.setVisibility(mVtnHybridCardData.metaTitle().canShow() ? View.VISIBLE : View.GONE);
                mCardVH.title.setGravity(VtnHybridCardProperty.getHybridCard_L3_TitleAlignment(mVtnHybridCardData));
        mCardVH.title.setText(VtnUtils.formatHTML(mVtnHybridCardData.getTitle()));
            mCardVH.title.setTextSize(VtnHybridCardProperty.getHybridCard_L1_Title_TextSize(mVtnHybridCardData));


        // The multi-title row hides not only when its meta flag is off but also when both part
        // texts are empty. See getMultiTitleVisibility.
        mCardVH.hld_multi_title.setVisibility(getMultiTitleVisibility(mVtnHybridCardData));

            mCardVH.multi_title_primary.setText(VtnUtils.formatHTML(VtnHybridCardProperty.getHybridCard_MultiTitle_PrimaryText(mVtnHybridCardData)));
            mCardVH.multi_title_primary.setTextSize(VtnHybridCardProperty.getHybridCard_L1_MultiTitle_TextSize(mVtnHybridCardData));

            // The separator needs both parts to have text, so a lone part never shows next to an
            // unused separator.
            mCardVH.multi_title_separator.setVisibility(getMultiTitleSeparatorVisibility(mVtnHybridCardData));
            mCardVH.multi_title_separator.setText(VtnUtils.formatHTML(VtnHybridCardProperty.getHybridCard_MultiTitle_Separator(mVtnHybridCardData)));
            mCardVH.multi_title_separator.setTextSize(VtnHybridCardProperty.getHybridCard_L1_MultiTitle_TextSize(mVtnHybridCardData));

            mCardVH.multi_title_secondary.setText(VtnUtils.formatHTML(VtnHybridCardProperty.getHybridCard_MultiTitle_SecondaryText(mVtnHybridCardData)));


            mCardVH.multi_title_primary.setGravity(VtnHybridCardProperty.getHybridCard_MultiTitle_PrimaryTextAlignment(mVtnHybridCardData));
            mCardVH.multi_title_separator.setGravity(VtnHybridCardProperty.getHybridCard_MultiTitle_SeparatorAlignment(mVtnHybridCardData));
            mCardVH.multi_title_secondary.setGravity(VtnHybridCardProperty.getHybridCard_MultiTitle_SecondaryTextAlignment(mVtnHybridCardData));

            mCardVH.multi_title_secondary.setTextSize(VtnHybridCardProperty.getHybridCard_L1_MultiTitle_TextSize(mVtnHybridCardData));

        mCardVH.hld_sub_text.setVisibility(mVtnHybridCardData.metaSubLine().canShow() ? View.VISIBLE : View.GONE);
                mCardVH.sub_text.setGravity(VtnHybridCardProperty.getHybridCard_L3_SubLineAlignment(mVtnHybridCardData));
        mCardVH.sub_text.setText(VtnUtils.formatHTML(mVtnHybridCardData.subLine().getFormattedText()));
            mCardVH.sub_text.setTextSize(VtnHybridCardProperty.getHybridCard_L1_Subline_TextSize(mVtnHybridCardData));

        // Same rule as the multi-title row: hidden when the meta flag is off or when both sub-line
        // parts are empty.
        mCardVH.hld_multi_sub_line.setVisibility(getMultiSubLineVisibility(mVtnHybridCardData));

            mCardVH.multi_sub_line_primary.setText(VtnUtils.formatHTML(VtnHybridCardProperty.getHybridCard_MultiSubLine_PrimaryText(mVtnHybridCardData)));
            mCardVH.multi_sub_line_primary.setTextSize(VtnHybridCardProperty.getHybridCard_L1_MultiSubline_TextSize(mVtnHybridCardData));

            // As with the title separator, one empty part hides the sub-line separator while the
            // row itself may still show.
            mCardVH.multi_sub_line_separator.setVisibility(getMultiSubLineSeparatorVisibility(mVtnHybridCardData));
            mCardVH.multi_sub_line_separator.setText(VtnUtils.formatHTML(VtnHybridCardProperty.getHybridCard_MultiSubLine_Separator(mVtnHybridCardData)));
            mCardVH.multi_sub_line_separator.setTextSize(VtnHybridCardProperty.getHybridCard_L1_MultiSubline_TextSize(mVtnHybridCardData));

            mCardVH.multi_sub_line_secondary.setText(VtnUtils.formatHTML(VtnHybridCardProperty.getHybridCard_MultiSubLine_SecondaryText(mVtnHybridCardData)));


            mCardVH.multi_sub_line_primary.setGravity(VtnHybridCardProperty.getHybridCard_MultiSubLine_PrimaryTextAlignment(mVtnHybridCardData));
            mCardVH.multi_sub_line_separator.setGravity(VtnHybridCardProperty.getHybridCard_MultiSubLine_SeparatorAlignment(mVtnHybridCardData));
            mCardVH.multi_sub_line_secondary.setGravity(VtnHybridCardProperty.getHybridCard_MultiSubLine_SecondaryTextAlignment(mVtnHybridCardData));

            mCardVH.multi_sub_line_secondary.setTextSize(VtnHybridCardProperty.getHybridCard_L1_MultiSubline_TextSize(mVtnHybridCardData));

            // This holder visibility, and the ones below for the secondary tag and both callouts,
            // can be overwritten later in this method by checkAndShowLiveIndicator for elements
            // marked live.
            mCardVH.hld_tag_primary.setVisibility(mVtnHybridCardData.metaTagPrimary().canShow() ? View.VISIBLE : View.GONE);

        mCardVH.hld_tag_primary_text.setVisibility(mVtnHybridCardData.metaTextTagPrimary().canShow() ? View.VISIBLE : View.GONE);
                mCardVH.tag_primary_text.setText(VtnUtils.formatHTML(mVtnHybridCardData.tagPrimary().text().getFormattedText()));
        mCardVH.tag_primary_text.setTextSize(VtnHybridCardProperty.getTagPrimaryTextSize(mVtnHybridCardData));

        // With the default icon font these icon holders follow only their meta flags. When the
        // extended-font resource flag is on, the block below recomputes their visibility and
        // replaces the glyph text.
        mCardVH.hld_tag_primary_icon.setVisibility(mVtnHybridCardData.metaIconTagPrimary().canShow() ? View.VISIBLE : View.GONE);
                mCardVH.tag_primary_icon.setText(VtnHybridCardProperty.getTagPrimaryIcon(mContext, mVtnHybridCardData));

        mCardVH.hld_tag_secondary.setVisibility(mVtnHybridCardData.metaTagSecondary().canShow() ? View.VISIBLE : View.GONE);

        mCardVH.hld_tag_secondary_text.setVisibility(mVtnHybridCardData.metaTextTagSecondary().canShow() ? View.VISIBLE : View.GONE);
                mCardVH.tag_secondary_text.setText(VtnUtils.formatHTML(mVtnHybridCardData.tagSecondary().text().getFormattedText()));
        mCardVH.tag_secondary_text.setTextSize(VtnHybridCardProperty.getTagSecondaryTextSize(mVtnHybridCardData));

        mCardVH.hld_tag_secondary_icon.setVisibility(mVtnHybridCardData.metaIconTagSecondary().canShow() ? View.VISIBLE : View.GONE);
                mCardVH.tag_secondary_icon.setText(VtnHybridCardProperty.getTagSecondaryIcon(mContext, mVtnHybridCardData));

        mCardVH.hld_callout_primary.setVisibility(mVtnHybridCardData.metaCalloutPrimary().canShow() ? View.VISIBLE : View.GONE);

        mCardVH.hld_callout_primary_text.setVisibility(mVtnHybridCardData.metaTextCalloutPrimary().canShow() ? View.VISIBLE : View.GONE);
                mCardVH.callout_primary_text.setText(VtnUtils.formatHTML(mVtnHybridCardData.calloutPrimary().text().getFormattedText()));
        mCardVH.callout_primary_text.setTextSize(VtnHybridCardProperty.getCalloutPrimaryTextSize(mVtnHybridCardData));

        mCardVH.hld_callout_primary_icon.setVisibility(mVtnHybridCardData.metaIconCalloutPrimary().canShow() ? View.VISIBLE : View.GONE);
                mCardVH.callout_primary_icon.setText(VtnHybridCardProperty.getCalloutPrimaryIcon(mContext, mVtnHybridCardData));


        mCardVH.hld_callout_secondary.setVisibility(mVtnHybridCardData.metaCalloutSecondary().canShow() ? View.VISIBLE : View.GONE);

        mCardVH.hld_callout_secondary_text.setVisibility(mVtnHybridCardData.metaTextCalloutSecondary().canShow() ? View.VISIBLE : View.GONE);
                 mCardVH.callout_secondary_text.setText(VtnUtils.formatHTML(mVtnHybridCardData.calloutSecondary().text().getFormattedText()));
        mCardVH.callout_secondary_text.setTextSize(VtnHybridCardProperty.getCalloutSecondaryTextSize(mVtnHybridCardData));

        mCardVH.hld_callout_secondary_icon.setVisibility(mVtnHybridCardData.metaIconCalloutSecondary().canShow() ? View.VISIBLE : View.GONE);
                mCardVH.callout_secondary_icon.setText(VtnHybridCardProperty.getCalloutSecondaryIcon(mContext, mVtnHybridCardData));

        // Runs after the plain visibilities above, so its live-window decisions take effect. It
        // also cancels any recheck still pending for this holder from an earlier bind.
        checkAndShowLiveIndicator(mVtnHybridCardData, mCardVH);


        // With the extended icon font, an icon shows only if its meta flag allows it and the
        // extended getter returns a non-empty glyph. For example, canShow true with an empty
        // extended icon hides that icon holder. Each icon view is cast to VtnFontIcon so its font
        // can be switched before the glyph is set.
        if(mContext.getResources().getBoolean(R.bool.vtn_is_icon_font_version_v2_extended)) {
            boolean tag_primary_icon_visibility = true;
            boolean tag_secondary_icon_visibility = true;
            boolean callout_primary_icon_visibility = true;
            boolean callout_secondary_icon_visibility = true;
            if( !mVtnHybridCardData.metaIconTagPrimary().canShow() || VtnUtils.isEmptyStr(VtnHybridCardProperty.getTagPrimaryIconExtended(mContext, mVtnHybridCardData)) ) {
                tag_primary_icon_visibility = false;
            }
            if( !mVtnHybridCardData.metaIconTagSecondary().canShow() || VtnUtils.isEmptyStr(VtnHybridCardProperty.getTagSecondaryIconExtended(mContext, mVtnHybridCardData)) ) {
                tag_secondary_icon_visibility = false;
            }
            if( !mVtnHybridCardData.metaIconCalloutPrimary().canShow() || VtnUtils.isEmptyStr(VtnHybridCardProperty.getCalloutPrimaryIconExtended(mContext, mVtnHybridCardData)) ) {
                callout_primary_icon_visibility = false;
            }
            if( !mVtnHybridCardData.metaIconCalloutSecondary().canShow() || VtnUtils.isEmptyStr(VtnHybridCardProperty.getCalloutSecondaryIconExtended(mContext, mVtnHybridCardData)) ) {
                callout_secondary_icon_visibility = false;
            }

            ((VtnFontIcon)mCardVH.tag_primary_icon).setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT_EXTENDED);
            mCardVH.hld_tag_primary_icon.setVisibility(tag_primary_icon_visibility ? View.VISIBLE:View.GONE);
            mCardVH.tag_primary_icon.setText(VtnHybridCardProperty.getTagPrimaryIconExtended(mContext, mVtnHybridCardData));


            ((VtnFontIcon)mCardVH.tag_secondary_icon).setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT_EXTENDED);
            mCardVH.hld_tag_secondary_icon.setVisibility(tag_secondary_icon_visibility ? View.VISIBLE:View.GONE);
            mCardVH.tag_secondary_icon.setText(VtnHybridCardProperty.getTagSecondaryIconExtended(mContext, mVtnHybridCardData));


            ((VtnFontIcon)mCardVH.callout_primary_icon).setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT_EXTENDED);
            mCardVH.hld_callout_primary_icon.setVisibility(callout_primary_icon_visibility ? View.VISIBLE:View.GONE);
            mCardVH.callout_primary_icon.setText(VtnHybridCardProperty.getCalloutPrimaryIconExtended(mContext, mVtnHybridCardData));


            ((VtnFontIcon)mCardVH.callout_secondary_icon).setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT_EXTENDED);
            mCardVH.hld_callout_secondary_icon.setVisibility(callout_secondary_icon_visibility ? View.VISIBLE:View.GONE);
            mCardVH.callout_secondary_icon.setText(VtnHybridCardProperty.getCalloutSecondaryIconExtended(mContext, mVtnHybridCardData));

            // setPadding takes pixels. With both text and icon, the text gets 16 on the right and
            // 8 at the bottom and the icon gets 16 on the left. With text alone the text gets 16
            // on each side. When the text is hidden, no padding is set here. The same rule repeats
            // for the secondary tag and both callouts.
            if(mVtnHybridCardData.metaTextTagPrimary().canShow() && mVtnHybridCardData.metaIconTagPrimary().canShow()) {
                mCardVH.hld_tag_primary_text.setPadding(2, 2, 16, 8);
                mCardVH.hld_tag_primary_icon.setPadding(16, 2, 2, 2);
            } else if(mVtnHybridCardData.metaTextTagPrimary().canShow() && !mVtnHybridCardData.metaIconTagPrimary().canShow()) {
                mCardVH.hld_tag_primary_text.setPadding(16, 2, 16, 2);
            }

            if(mVtnHybridCardData.metaTextTagSecondary().canShow() && mVtnHybridCardData.metaIconTagSecondary().canShow()) {
                mCardVH.hld_tag_secondary_text.setPadding(2, 2, 16, 8);
                mCardVH.hld_tag_secondary_icon.setPadding(16, 2, 2, 2);
            } else if(mVtnHybridCardData.metaTextTagSecondary().canShow() && !mVtnHybridCardData.metaIconTagSecondary().canShow()) {
                mCardVH.hld_tag_secondary_text.setPadding(16, 2, 16, 2);
            }


            if(mVtnHybridCardData.metaTextCalloutPrimary().canShow() && mVtnHybridCardData.metaIconCalloutPrimary().canShow()) {
                mCardVH.hld_callout_primary_text.setPadding(2, 2, 16, 8);
                mCardVH.hld_callout_primary_icon.setPadding(16, 2, 2, 2);
            } else if(mVtnHybridCardData.metaTextCalloutPrimary().canShow() && !mVtnHybridCardData.metaIconCalloutPrimary().canShow()) {
                mCardVH.hld_callout_primary_text.setPadding(16, 2, 16, 2);
            }

            if(mVtnHybridCardData.metaTextCalloutSecondary().canShow() && mVtnHybridCardData.metaIconCalloutSecondary().canShow()) {
                mCardVH.hld_callout_secondary_text.setPadding(2, 2, 16, 8);
                mCardVH.hld_callout_secondary_icon.setPadding(16, 2, 2, 2);
            } else if(mVtnHybridCardData.metaTextCalloutSecondary().canShow() && !mVtnHybridCardData.metaIconCalloutSecondary().canShow()) {
                mCardVH.hld_callout_secondary_text.setPadding(16, 2, 16, 2);
            }

        }

        // A final copy of the holder, so the anonymous touch listeners below can capture it.
        final VtnHybridCardL3BaseVH finalMCardVH = mCardVH;
        // The listeners are set again on every bind and replace those of the card the view showed
        // before. A tap therefore acts on the card that was bound last.
        mCardView.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardView.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // An external navigation URL is opened right here through intents. Every other
                // primary action goes to fireOnVtnCardClicked together with its URL parameters.
                if(mVtnHybridCardData.getActionPrimary().isExtNavURL()) {
                    triggerToOpenExtNavURLPage(mVtnHybridCardData);
                } else {
                    fireOnVtnCardClicked(mCardView, mVtnHybridCardData.getActionPrimary(), mVtnHybridCardData.getActionPrimary().getUrlParams());
                }
                return false;
            }
        }));

        // The add button is hidden only when the card reports it is already in the watchlist. For
        // example, in-watchlist true gives false, so the delete button shows.
        boolean isWatchlistAdd = !mVtnHybridCardData.metaWatchList().isInWatchlistYN();
        // Only the icon name "Heart" switches both buttons to the heart glyph and colours the
        // delete glyph with the brand colour. Other names set neither text nor colour here.
        if(mVtnHybridCardData.watchlist().add().icon().getIconName().equals("Heart")) {
            mCardVH.tv_btn_watchlist_add.setText(R.string.vf2_heart);
            mCardVH.tv_btn_watchlist_delete.setText(R.string.vf2_heart);
              mCardVH.tv_btn_watchlist_delete.setTextColor(mContext.getResources().getColor(R.color.vtss_brand_primary));
        }
        mCardVH.btn_watchlist_add.setVisibility(isWatchlistAdd ? View.VISIBLE: View.GONE);

          mCardVH.btn_watchlist_add.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.btn_watchlist_add.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The buttons swap before any request and whatever its outcome. addToWatchList may
                // return without calling the API, and an error callback does not swap them back.
                finalMCardVH.btn_watchlist_add.setVisibility(View.GONE);
                finalMCardVH.btn_watchlist_delete.setVisibility(View.VISIBLE);
                mWatchAdd = true;
                addToWatchList(mVtnHybridCardData);
                return false;
            }
        }));

        mCardVH.btn_watchlist_delete.setVisibility(isWatchlistAdd ? View.GONE: View.VISIBLE);
          mCardVH.btn_watchlist_delete.setOnClickListener(VtnUtils.getDummyOnClickListener());
        mCardVH.btn_watchlist_delete.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Mirror of the add handler: the swap is immediate, mWatchAdd becomes false, and
                // deleteFromWatchList may still return without a request.
                finalMCardVH.btn_watchlist_delete.setVisibility(View.GONE);
                finalMCardVH.btn_watchlist_add.setVisibility(View.VISIBLE);
                mWatchAdd = false;
                deleteFromWatchList(mVtnHybridCardData);
                return false;
            }
        }));



        // The watchlist holder needs both the meta flag and a signed-in user according to
        // VtnUserProfile.isAuth. The two buttons inside it had their visibility set above either
        // way.
        boolean watchlist_visiblity = mVtnHybridCardData.metaWatchList().canShow();

        if(!(new VtnUserProfile(mContext).isAuth())) {
            watchlist_visiblity = false;
        }

        mCardVH.hld_tag_watchlist.setVisibility(watchlist_visiblity ? View.VISIBLE: View.GONE);

        // The content frame hides only when all five text sections have their meta flags off. See
        // canShowCardContent.
        mCardVH.hld_frame_card_content.setVisibility(canShowCardContent(mVtnHybridCardData) ? View.VISIBLE: View.GONE);

    }

    /**
     * Null data returns true, which keeps the frame visible, unlike the multi-row helpers that
     * return GONE. The check reads meta flags only, not whether the texts are empty. Example: only
     * the multi-sub-line flag on gives true, even if both its parts are empty.
     */
    private boolean canShowCardContent(VtnHybridCardData mCard) {

        if(mCard==null) {
            return true;
        }

       if(!mCard.metaOverLine().canShow()
            && !mCard.metaTitle().canShow()
            && !mCard.metaSubLine().canShow()
            && !mCard.metaMultiTitle().canShow()
            && !mCard.metaMultiSubLine().canShow()) {
           return false;
       }

        return true;
    }

    /**
     * Returns GONE for null data, a disallowed multi-title, or both parts empty. It returns
     * VISIBLE once at least one part has text. Example: primary "A" with an empty secondary gives
     * VISIBLE.
     */
    private int getMultiTitleVisibility(VtnHybridCardData mCard) {
        if(mCard==null) {
            return View.GONE;
        }

        if(!mCard.metaMultiTitle().canShow()) {
            return View.GONE;
        } else if(
                VtnUtils.isEmptyStr(VtnHybridCardProperty.getHybridCard_MultiTitle_PrimaryText(mCard))
                        && VtnUtils.isEmptyStr(VtnHybridCardProperty.getHybridCard_MultiTitle_SecondaryText(mCard))
        ) {
            return View.GONE;
        }

        return View.VISIBLE;
    }

    /**
     * Same guards as getMultiTitleVisibility, but any single empty part hides the separator.
     * Example: primary "A" with an empty secondary gives GONE here, while the row itself stays
     * VISIBLE.
     */
    private int getMultiTitleSeparatorVisibility(VtnHybridCardData mCard) {
        if(mCard==null) {
            return View.GONE;
        }

        if(!mCard.metaMultiTitle().canShow()) {
            return View.GONE;
        } else if(
                VtnUtils.isEmptyStr(VtnHybridCardProperty.getHybridCard_MultiTitle_PrimaryText(mCard))
                        || VtnUtils.isEmptyStr(VtnHybridCardProperty.getHybridCard_MultiTitle_SecondaryText(mCard))
        ) {
            return View.GONE;
        }

        return View.VISIBLE;
    }

    /**
     * Sub-line version of the separator rule: the meta flag must be on and both sub-line parts
     * must be non-empty, otherwise GONE.
     */
    private int getMultiSubLineSeparatorVisibility(VtnHybridCardData mCard) {
        if(mCard==null) {
            return View.GONE;
        }

        if(!mCard.metaMultiSubLine().canShow()) {
            return View.GONE;
        } else if(
                VtnUtils.isEmptyStr(VtnHybridCardProperty.getHybridCard_MultiSubLine_PrimaryText(mCard))
                        || VtnUtils.isEmptyStr(VtnHybridCardProperty.getHybridCard_MultiSubLine_SecondaryText(mCard))
        ) {
            return View.GONE;
        }

        return View.VISIBLE;
    }

    /**
     * Sub-line version of the row rule: GONE when the data is null, the flag is off, or both parts
     * are empty. One non-empty part is enough for VISIBLE.
     */
    private int getMultiSubLineVisibility(VtnHybridCardData mCard) {
        if(mCard==null) {
            return View.GONE;
        }

        if(!mCard.metaMultiSubLine().canShow()) {
            return View.GONE;
        } else if(
                VtnUtils.isEmptyStr(VtnHybridCardProperty.getHybridCard_MultiSubLine_PrimaryText(mCard))
                        && VtnUtils.isEmptyStr(VtnHybridCardProperty.getHybridCard_MultiSubLine_SecondaryText(mCard))
        ) {
            return View.GONE;
        }

        return View.VISIBLE;
    }


    /**
     * Three guards in order: the data is present, the card offers an add action, and that action
     * carries a data URL. If any guard fails, the method returns with no request and no message.
     */
    private void addToWatchList(VtnHybridCardData mCard) {

        if(mCard==null) {
            return;
        }


        if(!mCard.actionAddToWatchListYN()) {
            return;
        }

        if(!mCard.getActionAddToWatchList().isDataUrl()) {
            return;
        }

        // The content id is sent as the video id, and the request goes to the add action's data
        // URL. On a result, the "response" object is wrapped in VtnPageData and its message is
        // shown as a short toast only on success. A null body or an error shows nothing.
        new VtnApiAddToWatchlist(mContext) {

            @Override
            protected void onResult(JSONObject responseJson) {
                if(responseJson==null) {
                    return;
                }
                VtnPageData mPageData = new VtnPageData(responseJson.optJSONObject("response"));
                if(mPageData.isSuccessResponse()) {
                    Toast.makeText(mContext, mPageData.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onError() {

            }
        }.setVideoId(String.valueOf(mCard.getContentId())).fetch(mCard.getActionAddToWatchList().getDataURL());
    }

    /**
     * Same three guards as addToWatchList, checked against the delete action. If any fails, no
     * request is made.
     */
    private void deleteFromWatchList(VtnHybridCardData mCard) {

        if(mCard==null) {
            return;
        }

        if(!mCard.actionDeleteFromWatchList()) {
            return;
        }

        if(!mCard.getActionDeleteFromWatchList().isDataUrl()) {
            return;
        }

        // Same result handling as the add request: the message is toasted only on a successful
        // response, and errors are ignored.
        new VtnApiDeleteFromWatchlist(mContext) {

            @Override
            protected void onResult(JSONObject responseJson) {
                if(responseJson==null) {
                    return;
                }
                VtnPageData mPageData = new VtnPageData(responseJson.optJSONObject("response"));
                if(mPageData.isSuccessResponse()) {
                    Toast.makeText(mContext, mPageData.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onError() {

            }
        }.setVideoId(String.valueOf(mCard.getContentId())).fetch(mCard.getActionDeleteFromWatchList().getDataURL());
    }


    // Shows live tags/callouts only inside their time window and re-checks every 10 seconds
    private void checkAndShowLiveIndicator(VtnHybridCardData mData, VtnHybridCardL3BaseVH mCardVH) {
        // Null data or a null holder returns before anything is reset or scheduled, so no recheck
        // is posted for that call.
        if(mData==null) {
            return;
        }

        if(mCardVH==null) {
            return;
        }

        // Cancels only this holder's pending recheck, since messages are matched by token. Without
        // this, each rebind of a reused view would start another 10-second loop next to the old
        // one, still bound to the old card's data.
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
        boolean mRecheck = false;

        // Each of the four blocks runs only when the element may show and at least one of its text
        // or icon may show. Otherwise its holder keeps the visibility set in renderCardView. A
        // non-live element simply follows the element flag, which is already true inside this
        // branch.
        if(mData.metaTagPrimary().canShow()) {
            if(mData.metaTextTagPrimary().canShow() || mData.metaIconTagPrimary().canShow() ) {
                if(mData.metaTagPrimary().isLiveYN()) {

                    // Override colours apply only on API 21 and later, where setBackgroundTintList
                    // exists, and only for non-empty strings. Color.parseColor reads forms such as
                    // "#RRGGBB".
                    if(mData.metaTagPrimary().isBackgroundOverride()) {
                        if(!VtnUtils.isEmptyStr(mData.metaTagPrimary().backgroundColor()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                            int mColorInt = Color.parseColor(mData.metaTagPrimary().backgroundColor());
                            mCardVH.hld_tag_primary.setBackgroundTintList(ColorStateList.valueOf(mColorInt));
                        }
                        if(!VtnUtils.isEmptyStr(mData.metaTagPrimary().foregroundColor()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                            int mColorInt = Color.parseColor(mData.metaTagPrimary().foregroundColor());
                            mCardVH.tag_primary_text.setTextColor(ColorStateList.valueOf(mColorInt));
                        }
                    }

                    if(mData.metaTagPrimary().startTimestamp().intValue() > 0 ) {

                        // The timestamps are read as seconds and scaled to milliseconds to compare
                        // with currentTimeMillis. Example: a start of 1000 becomes 1,000,000 ms.
                        long start_time = Long.parseLong(String.valueOf(mData.metaTagPrimary().startTimestamp())) * 1000;
                        long end_time = Long.parseLong(String.valueOf(mData.metaTagPrimary().endTimestamp())) * 1000;
                        long e_end_time = end_time;
                        long curr_time = System.currentTimeMillis();
                        // An end of zero or less means no end. The end becomes one second past
                        // now, so once past the start the window always counts as open. Example:
                        // start 1000 with end 0 shows the holder on every check after that
                        // instant.
                        if(e_end_time <= 0) {
                            e_end_time = curr_time + 1000;
                        }
                        // Both bounds are strict, so at exactly the start or the end the holder is
                        // hidden.
                        if(curr_time > start_time && curr_time < e_end_time) {
                            mCardVH.hld_tag_primary.setVisibility(View.VISIBLE);
                            // Inside the window the image replaces the icon. Outside the window
                            // only the holder is hidden; the image and icon keep the visibility
                            // reset at the top of this method.
                            mCardVH.tag_primary_image.setVisibility(View.VISIBLE);
                            mCardVH.tag_primary_icon.setVisibility(View.GONE);
                        } else {
                            mCardVH.hld_tag_primary.setVisibility(View.GONE);
                        }

                        // One check is posted at the end of this method on the main Looper,
                        // keyed to mCardVH. The posted check re-runs the whole method for all four
                        // tags and callouts, not just this one, so it repeats every 10 seconds
                        // while an element stays live with a start timestamp. It also keeps mData
                        // and mCardVH referenced.
                        mRecheck = true;


                    } else {
                        // A live element without a positive start timestamp has no window: its
                        // holder shows and no recheck is requested for it.
                        mCardVH.hld_tag_primary.setVisibility(mData.metaTagPrimary().canShow() ? View.VISIBLE:View.GONE);
                    }
                }  else {
                    mCardVH.hld_tag_primary.setVisibility(mData.metaTagPrimary().canShow() ? View.VISIBLE:View.GONE);
                }
            }
        }

        // Same steps as the primary tag, applied to the secondary tag's holder, text, image and
        // icon.
        if(mData.metaTagSecondary().canShow()) {
            if(mData.metaTextTagSecondary().canShow() || mData.metaIconTagSecondary().canShow() ) {
                if(mData.metaTagSecondary().isLiveYN()) {
                    if(mData.metaTagSecondary().isBackgroundOverride()) {
                        if(!VtnUtils.isEmptyStr(mData.metaTagSecondary().backgroundColor()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                            int mColorInt = Color.parseColor(mData.metaTagSecondary().backgroundColor());
                            mCardVH.hld_tag_secondary.setBackgroundTintList(ColorStateList.valueOf(mColorInt));
                        }
                        if(!VtnUtils.isEmptyStr(mData.metaTagSecondary().foregroundColor()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                            int mColorInt = Color.parseColor(mData.metaTagSecondary().foregroundColor());
                            mCardVH.tag_secondary_text.setTextColor(ColorStateList.valueOf(mColorInt));
                        }
                    }

                    if(mData.metaTagSecondary().startTimestamp().intValue() > 0 ) {

                        long start_time = Long.parseLong(String.valueOf(mData.metaTagSecondary().startTimestamp())) * 1000;
                        long end_time = Long.parseLong(String.valueOf(mData.metaTagSecondary().endTimestamp())) * 1000;
                        long e_end_time = end_time;
                        long curr_time = System.currentTimeMillis();
                        if(e_end_time <= 0) {
                            e_end_time = curr_time + 1000;
                        }
                        if(curr_time > start_time && curr_time < e_end_time) {
                            mCardVH.hld_tag_secondary.setVisibility(View.VISIBLE);
                            mCardVH.tag_secondary_image.setVisibility(View.VISIBLE);
                            mCardVH.tag_secondary_icon.setVisibility(View.GONE);
                        } else {
                            mCardVH.hld_tag_secondary.setVisibility(View.GONE);
                        }

                        mRecheck = true;

                    } else {
                        mCardVH.hld_tag_secondary.setVisibility(mData.metaTagSecondary().canShow() ? View.VISIBLE:View.GONE);
                    }
                }  else {
                    mCardVH.hld_tag_secondary.setVisibility(mData.metaTagSecondary().canShow() ? View.VISIBLE:View.GONE);
                }
            }
        }

        // Same steps as the primary tag, applied to the primary callout's views.
        if(mData.metaCalloutPrimary().canShow()) {
            if(mData.metaTextCalloutPrimary().canShow() || mData.metaIconCalloutPrimary().canShow() ) {
                if(mData.metaCalloutPrimary().isLiveYN()) {

                    if(mData.metaCalloutPrimary().isBackgroundOverride()) {
                        if(!VtnUtils.isEmptyStr(mData.metaCalloutPrimary().backgroundColor()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                            int mColorInt = Color.parseColor(mData.metaCalloutPrimary().backgroundColor());
                            mCardVH.hld_callout_primary.setBackgroundTintList(ColorStateList.valueOf(mColorInt));
                        }
                        if(!VtnUtils.isEmptyStr(mData.metaCalloutPrimary().foregroundColor()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                            int mColorInt = Color.parseColor(mData.metaCalloutPrimary().foregroundColor());
                            mCardVH.callout_primary_text.setTextColor(ColorStateList.valueOf(mColorInt));
                        }
                    }

                    if(mData.metaCalloutPrimary().startTimestamp().intValue() > 0 ) {

                        long start_time = Long.parseLong(String.valueOf(mData.metaCalloutPrimary().startTimestamp())) * 1000;
                        long end_time = Long.parseLong(String.valueOf(mData.metaCalloutPrimary().endTimestamp())) * 1000;
                        long e_end_time = end_time;
                        long curr_time = System.currentTimeMillis();
                        if(e_end_time <= 0) {
                            e_end_time = curr_time + 1000;
                        }
                        if(curr_time > start_time && curr_time < e_end_time) {
                            mCardVH.hld_callout_primary.setVisibility(View.VISIBLE);
                            mCardVH.callout_primary_image.setVisibility(View.VISIBLE);
                            mCardVH.callout_primary_icon.setVisibility(View.GONE);
                        } else {
                            mCardVH.hld_callout_primary.setVisibility(View.GONE);
                        }

                        mRecheck = true;

                    } else {
                        mCardVH.hld_callout_primary.setVisibility(mData.metaCalloutPrimary().canShow() ? View.VISIBLE:View.GONE);
                    }
                }  else {
                    mCardVH.hld_callout_primary.setVisibility(mData.metaCalloutPrimary().canShow() ? View.VISIBLE:View.GONE);
                }
            }
        }

        // Same steps as the primary tag, applied to the secondary callout's views.
        if(mData.metaCalloutSecondary().canShow()) {
            if(mData.metaTextCalloutSecondary().canShow() || mData.metaIconCalloutSecondary().canShow() ) {
                if(mData.metaCalloutSecondary().isLiveYN()) {
                    if(mData.metaCalloutSecondary().isBackgroundOverride()) {
                        if(!VtnUtils.isEmptyStr(mData.metaCalloutSecondary().backgroundColor()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                            int mColorInt = Color.parseColor(mData.metaCalloutSecondary().backgroundColor());
                            mCardVH.hld_callout_secondary.setBackgroundTintList(ColorStateList.valueOf(mColorInt));
                        }
                        if(!VtnUtils.isEmptyStr(mData.metaCalloutSecondary().foregroundColor()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
                            int mColorInt = Color.parseColor(mData.metaCalloutSecondary().foregroundColor());
                            mCardVH.callout_secondary_text.setTextColor(ColorStateList.valueOf(mColorInt));
                        }
                    }

                    if(mData.metaCalloutSecondary().startTimestamp().intValue() > 0 ) {

                        long start_time = Long.parseLong(String.valueOf(mData.metaCalloutSecondary().startTimestamp())) * 1000;
                        long end_time = Long.parseLong(String.valueOf(mData.metaCalloutSecondary().endTimestamp())) * 1000;
                        long e_end_time = end_time;
                        long curr_time = System.currentTimeMillis();
                        if(e_end_time <= 0) {
                            e_end_time = curr_time + 1000;
                        }
                        if(curr_time > start_time && curr_time < e_end_time) {
                            mCardVH.hld_callout_secondary.setVisibility(View.VISIBLE);
                            mCardVH.callout_secondary_image.setVisibility(View.VISIBLE);
                            mCardVH.callout_secondary_icon.setVisibility(View.GONE);
                        } else {
                            mCardVH.hld_callout_secondary.setVisibility(View.GONE);
                        }

                        mRecheck = true;

                    } else {
                        mCardVH.hld_callout_secondary.setVisibility(mData.metaCalloutSecondary().canShow() ? View.VISIBLE:View.GONE);
                    }
                }  else {
                    mCardVH.hld_callout_secondary.setVisibility(mData.metaCalloutSecondary().canShow() ? View.VISIBLE:View.GONE);
                }
            }
        }

        // postAtTime counts against uptimeMillis, the clock Handler schedules on, so the next
        // check comes ten seconds of uptime later. mCardVH is the token that
        // removeCallbacksAndMessages at the top of this method cancels.
        if(mRecheck) {
            mLiveHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    // A card no longer on screen stops rechecking; the next render starts it again.
                    if(mCardVH.hld_tag_primary.getWindowToken() != null) {
                        checkAndShowLiveIndicator(mData, mCardVH);
                    }
                }
            }, mCardVH, SystemClock.uptimeMillis() + 10 * 1000);
        }

    }

    /**
     * The corner radius comes from a dimension resource, and the int cast drops any fraction of a
     * pixel. When the square-shape flag is true the radius becomes 0, and the returned options
     * carry no transform at all.
     */
    private BaseRequestOptions<?> getImageRequestOptions() {
        int corner_radius = (int) mContext.getResources().getDimension(R.dimen.vtn_card_hybrid_l3_r1x1_width_xxl);

        if(mContext.getResources().getBoolean(R.bool.vtn_is_card_hybrid_l3_image_square_shape)) {
            corner_radius = 0;
        }

        RequestOptions requestOptions = new RequestOptions();

        // The crop flag picks CenterCrop, which fills the view and crops the overflow, or
        // FitCenter, which fits the whole image inside. RoundedCorners then runs on the result of
        // either.
        if(corner_radius > 0) {
            if(mContext.getResources().getBoolean(R.bool.vtn_grid_card_center_crop)) {
                requestOptions.transform(new CenterCrop(), new RoundedCorners(corner_radius));
            } else {
                requestOptions.transform(new FitCenter(), new RoundedCorners(corner_radius));
            }
        }

        return requestOptions;
    }


    /**
     * Returns on null data, a null context, or an action that is not an external navigation URL. A
     * ParseException or a missing activity is caught and ignored, so an unusable URL just does
     * nothing.
     */
    private void triggerToOpenExtNavURLPage(VtnHybridCardData  mCard) {

        if(mCard==null) {
            return;
        }


        if(mContext==null) {
            return;
        }

        if(!mCard.getActionPrimary().isExtNavURL()) {
            return;
        }

        try {
            if(!VtnUtils.isEmptyStr(mCard.getActionPrimary().getExtNavURL())) {
                Uri html_url = Uri.parse(mCard.getActionPrimary().getExtNavURL());
                if(html_url!=null) {
                    // Cards whose action metadata asks for a browser go through
                    // onVtnOpenInBrowser. Others get a plain ACTION_VIEW that any matching app may
                    // take.
                    if(mCard.getMetaActionPrimary().canOpenInBrowserYN()) {
                        onVtnOpenInBrowser (html_url);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(html_url);
                        // FLAG_ACTIVITY_NEW_TASK is required because startActivity is called on
                        // mContext, which is not necessarily an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            mContext.startActivity(intent);
                        } catch (ActivityNotFoundException ex) {

                        }
                    }
                }
            }
        } catch (ParseException e) {
        }

    }

    /**
     * Tries up to three ways in order: the browser app through a selector, then a chooser from
     * forwardToBrowser that leaves out this app, then a plain ACTION_VIEW. A failure of the last
     * one is ignored.
     */
    private void onVtnOpenInBrowser (Uri html_url) {
        if(mContext==null) {
            return;
        }
        if(html_url==null) {
            return;
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        // makeMainSelectorActivity returns an intent whose selector is a MAIN intent in the
        // APP_BROWSER category. Copying that selector makes the system resolve the browser app,
        // while the view intent still delivers the URL.
        browserIntent.setSelector(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER).getSelector());
        browserIntent.setData(html_url);
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(browserIntent);
        } catch (ActivityNotFoundException ex) {
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            viewIntent.setData(html_url);
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(!forwardToBrowser(viewIntent)) {
                try {
                    mContext.startActivity(viewIntent);
                } catch (ActivityNotFoundException ex1) {}
            }
        }
    }


    /**
     * Builds one explicit intent for each activity that can view the URL, apart from this app's
     * own, and shows them in a chooser. Returns true only when the chooser started. It returns
     * false when no other app matches, when the start fails, or when a NullPointerException is
     * caught.
     */
    private boolean forwardToBrowser(Intent originalIntent) {
        try {
            Intent forwardIntent = new Intent();
            forwardIntent.setAction(Intent.ACTION_VIEW);
            forwardIntent.setDataAndType(originalIntent.getData(), originalIntent.getType());
            PackageManager pm = mContext.getPackageManager();
            List<ResolveInfo> launchables = pm.queryIntentActivities(forwardIntent, 0);
            // Exclude this app from the list of targets
            ArrayList<Intent> allIntents = new ArrayList<>();
            String appPackageNameToExclude = mContext.getApplicationContext().getPackageName();
            for (ResolveInfo info: launchables) {
                String packageName = info.activityInfo.packageName;
                if (!appPackageNameToExclude.equals(packageName)) {
                    Intent targetIntent = new Intent(Intent.ACTION_VIEW);
                    targetIntent.setDataAndType(forwardIntent.getData(), forwardIntent.getType());
                    // forwardIntent has no package set, so this passes null; the explicit
                    // component set next decides the target.
                    targetIntent.setPackage(forwardIntent.getPackage());
                    targetIntent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    allIntents.add(targetIntent);
                }
            }
            // Example: three matches, one from this package, leave two intents. The first becomes
            // the chooser's target and the other goes in EXTRA_INITIAL_INTENTS. Removing the first
            // one keeps it from being listed twice.
            if (allIntents.size() > 0) {
                // "Open with" is the chooser title. NEW_TASK is added for the same reason as the
                // other starts from mContext.
                Intent chooserIntent = Intent.createChooser(allIntents.remove(0), "Open with");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[]{}));
                chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mContext.startActivity(chooserIntent);
                    return true;
                } catch (ActivityNotFoundException ex) {
                    return false;
                }
            }
        } catch (NullPointerException e) {
        }
        return false;
    }

}
