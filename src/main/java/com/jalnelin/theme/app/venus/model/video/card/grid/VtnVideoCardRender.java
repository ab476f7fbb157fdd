/*
 * Binds a video item to a grid card view: it inflates the card layout, caches the child views in a
 * holder kept in the view's tag, loads the poster with Glide, and sets the title, the premium tag
 * and the watchlist buttons. The add and delete buttons act on touch-up. Each tap swaps the two
 * buttons at once, records the change in VtnWatchListUtils before the network call, and reverses
 * that record if the call fails. It then tells the subclass through fireOnWatchListCardChanged or
 * fireOnWatchListCardRemoved. A touch on the card itself goes to fireOnVtnCardClicked with the
 * video's navigation URL.
 */
package com.jalnelin.theme.app.venus.model.video.card.grid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.jalnelin.base.v2.model.data.video.VtnLoadMoreVideoData;
import com.jalnelin.base.v2.model.data.video.VtnVideoData;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseCardRender;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.watchList.VtnWatchListUtils;

import org.json.JSONObject;

public abstract class VtnVideoCardRender extends VtnBaseCardRender {

    public VtnVideoCardRender(Context context) {
        super(context);
    }

    /**
     * Inflates without attaching, so the caller adds the view itself; the parent is still passed
     * so the layout root's layout parameters are resolved against it.
     */
    @Override
    protected View getCardView(ViewGroup card_parent) {
        return LayoutInflater
                .from(mContext)
                .inflate(R.layout.vtn_card_video, card_parent, false);
    }

    /**
     * Data that is not a VtnVideoData leaves the view untouched. Card views can be reused, so
     * every visibility and listener is set again on each call, not only when the holder is
     * created.
     */
    @Override
    public void renderCardView(final View mCardView, Object card_data) {
        if(!(card_data instanceof VtnVideoData)) { return; }

        final VtnVideoData mVtnVideoData = (VtnVideoData)card_data;

        VtnVideoCardViewHolder mCardViewHolder = null;

        // Reuses the holder kept in the tag so the findViewById lookups run once per inflated
        // view; a missing tag or a tag of another type builds a new holder.
        if (mCardView.getTag() instanceof VtnVideoCardViewHolder) {
            mCardViewHolder = (VtnVideoCardViewHolder) mCardView.getTag();
        }

        if (mCardViewHolder == null) {
            mCardViewHolder = new VtnVideoCardViewHolder();
            mCardViewHolder.image = (ImageView) mCardView.findViewById(R.id.image);
            mCardViewHolder.title = (TextView) mCardView.findViewById(R.id.title);
            mCardViewHolder.vtn_tag_premium_hld = mCardView.findViewById(R.id.vtn_tag_premium_hld);
            mCardViewHolder.vtn_tag_premium_text = mCardView.findViewById(R.id.vtn_tag_premium_text);

            mCardViewHolder.btn_watchlist_add = mCardView.findViewById(R.id.btn_watchlist_add);
            mCardViewHolder.btn_watchlist_add_tv = mCardView.findViewById(R.id.btn_watchlist_add_tv);

            mCardViewHolder.btn_watchlist_delete = mCardView.findViewById(R.id.btn_watchlist_delete);
            mCardViewHolder.btn_watchlist_delete_tv = mCardView.findViewById(R.id.btn_watchlist_delete_tv);

            mCardViewHolder.hld_btn_watchlist = mCardView.findViewById(R.id.hld_btn_watchlist);

            // The label font is switched to OTT_FONT only when the resource flag is on, and only
            // for labels that are VtnFontIcon.
            if (mContext.getResources().getBoolean(R.bool.vtn_is_icon_font_version_v2)) {
                if (mCardViewHolder.btn_watchlist_add_tv instanceof VtnFontIcon) {
                    ((VtnFontIcon) mCardViewHolder.btn_watchlist_add_tv).setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT);
                }
                if (mCardViewHolder.btn_watchlist_delete_tv instanceof VtnFontIcon) {
                    ((VtnFontIcon) mCardViewHolder.btn_watchlist_delete_tv).setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT);
                }
            }
            mCardView.setTag(mCardViewHolder);
        }

        final VtnVideoCardViewHolder finalMCardViewHolder = mCardViewHolder;

        String poster_url = mVtnVideoData.getPosterURL(mContext);
        int card_resId = R.drawable.vtn_card_default_16x9;
        // A 3x4 video gets the 3x4 poster and placeholder; any other video gets the 16x9 pair, so
        // the placeholder matches the poster's shape.
        if (mVtnVideoData.isImageRatio3x4()) {
            poster_url = mVtnVideoData.getPosterURLr3x4(mContext);
            card_resId = R.drawable.vtn_card_default_3x4;
        }

        Glide.with(mCardViewHolder.image)
                .load(poster_url)
                .placeholder(card_resId)
                .apply(getImageRequestOptions())
                .into(mCardViewHolder.image);

        mCardViewHolder.title.setText(VtnUtils.formatHTML(mVtnVideoData.getTitle()));
        // Load-more cards centre their title; ordinary video cards align it left.
        mCardViewHolder.title.setGravity((card_data instanceof VtnLoadMoreVideoData) ? Gravity.CENTER : Gravity.LEFT);

        mCardViewHolder.vtn_tag_premium_hld.setVisibility((mVtnVideoData.isPremiumYN()) ? View.VISIBLE : View.GONE);

        boolean isInWatchlist = VtnWatchListUtils.isInWatchlist(mContext, mVtnVideoData.getVideoId());
        boolean isWatchListRemoved  = VtnWatchListUtils.isVideoIdRemovedFromWatchList(mContext, mVtnVideoData.getVideoId());

        // The add button follows the server flag unless local state overrides it, and the removed
        // record is checked last so it wins. For example, a video the server marks as in the
        // watchlist but that was removed locally shows the add button again.
        boolean isAddButtonVisible = !mVtnVideoData.isInWatchlistYN();
        if (isInWatchlist) { isAddButtonVisible = false; }
        if (isWatchListRemoved) { isAddButtonVisible = true; }

        finalMCardViewHolder.btn_watchlist_add.setVisibility((isAddButtonVisible) ? View.VISIBLE : View.GONE);
        // The empty click listener makes the button clickable, so it keeps receiving the touch
        // sequence through ACTION_UP; the real action is in the touch listener.
        finalMCardViewHolder.btn_watchlist_add.setOnClickListener(getDummyOnClickListener());
        finalMCardViewHolder.btn_watchlist_add.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Swaps the buttons at once, before the request returns; a failed request changes
                // only the local record, not these views.
                finalMCardViewHolder.btn_watchlist_add.setVisibility(View.GONE);
                finalMCardViewHolder.btn_watchlist_delete.setVisibility(View.VISIBLE);

                addToWatchList(mVtnVideoData);

                if (mVtnVideoData.canShowWatchListButtonYN()) {
                    fireOnWatchListCardChanged(mCardView, mVtnVideoData.getVideoId());
                }

                // Returning false leaves the event unconsumed, so the view's normal touch handling
                // still runs.
                return false;
            }
        }));

        // Delete is shown exactly when add is hidden.
        boolean isDeleteButtonVisible = !isAddButtonVisible;

        if (isAddButtonVisible) { isDeleteButtonVisible = false; }

        // Debug trace of the watchlist state for one fixed video id
        if (1248138 == mVtnVideoData.getVideoId()) {
            VtnWatchListUtils.debug();
            VtnLog.trace(mVtnVideoData.getVideoId() + ": wa: " + isInWatchlist + " , wr: " + isWatchListRemoved + " , a: " + isAddButtonVisible + " , d: " + isDeleteButtonVisible);
        }

        finalMCardViewHolder.btn_watchlist_delete.setVisibility((isDeleteButtonVisible) ? View.VISIBLE : View.GONE);
        finalMCardViewHolder.btn_watchlist_delete.setOnClickListener(getDummyOnClickListener());
        finalMCardViewHolder.btn_watchlist_delete.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finalMCardViewHolder.btn_watchlist_delete.setVisibility(View.GONE);
                finalMCardViewHolder.btn_watchlist_add.setVisibility(View.VISIBLE);

                deleteFromWatchList(mVtnVideoData);

                // A card allowed to leave the list is reported as removed; otherwise it is
                // reported as changed only if it shows watchlist buttons.
                if (mVtnVideoData.canRemoveWatchlistCardYN()) {
                    fireOnWatchListCardRemoved(mCardView, mVtnVideoData.getVideoId());
                } else if (mVtnVideoData.canShowWatchListButtonYN()) {
                    fireOnWatchListCardChanged(mCardView, mVtnVideoData.getVideoId());
                }

                return false;
            }
        }));

        // The whole watchlist holder is hidden for users who are not signed in, whatever the video
        // allows.
        boolean isWatchListButtonVisible = mVtnVideoData.canShowWatchListButtonYN();

        if (!new VtnUserProfile(mContext).isAuth()) {
            isWatchListButtonVisible = false;
        }

        finalMCardViewHolder.hld_btn_watchlist.setVisibility((isWatchListButtonVisible) ? View.VISIBLE : View.GONE);

        mCardView.setOnClickListener(getDummyOnClickListener());
        mCardView.setOnTouchListener(getTouchUpListener(
                new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        fireOnVtnCardClicked(mCardView, mVtnVideoData.getNavURL(), null);
                        return false;
                    }
                }
        ));
    }

    /**
     * Builds Glide options for the poster. The radius dimension is truncated to whole pixels, so
     * 6.5px rounds the corners by 6, and a radius of 0 leaves the options with no transform. The
     * resource flag picks CenterCrop, which fills and trims, or FitCenter, which shows the whole
     * image, before the corners are rounded.
     */
    private BaseRequestOptions<?> getImageRequestOptions() {
        int cardRadius = (int) mContext.getResources().getDimension(R.dimen.vtn_card_background_radius);
        BaseRequestOptions mRequestOptions = new RequestOptions();

        if (cardRadius > 0) {
            if (mContext.getResources().getBoolean(R.bool.vtn_grid_card_center_crop)) {
                mRequestOptions.transform(new CenterCrop(), new RoundedCorners(cardRadius));
            } else {
                mRequestOptions.transform(new FitCenter(), new RoundedCorners(cardRadius));
            }
        }
        return mRequestOptions;
    }

    /**
     * Wraps a listener so it runs only on ACTION_UP; any other action, or a null event, returns
     * false without calling it.
     */
    protected View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ((event != null) && (event.getAction() == MotionEvent.ACTION_UP)) {
                    return mOnTouchListener.onTouch(v, event);
                }
                return false;
            }
        };
    }

    protected View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) { }
        };
    }

    /**
     * Treats null, the empty string and the text "null" in any case, such as "NULL", as empty.
     */
    protected boolean isEmptyStr(String str) {
        return ((str == null)
                || ("".equals(str))
                || ("null".equalsIgnoreCase(str)));
    }

    /**
     * Subclass hooks called after a watchlist tap: removed when the card should leave the list,
     * changed when only its buttons changed.
     */
    protected abstract void fireOnWatchListCardRemoved(View mCardView, long videoId);
    protected abstract void fireOnWatchListCardChanged(View mCardView, long videoId);

    /**
     * Records the add locally first, so re-rendered cards already show the video as added. Returns
     * with no change when the data is null, has no add button, or that button's data URL is empty.
     */
    protected void addToWatchList(final VtnVideoData mVtnVideoData) {
        if (mVtnVideoData == null) { return; }
        if (!mVtnVideoData.addToWatchlistButtonYN()) { return; }
        if (isEmptyStr(mVtnVideoData.addToWatchlistButton().getDataURL())) { return; }

        VtnWatchListUtils.addWatchListVideoId(mContext, mVtnVideoData.getVideoId());

        VtnApiAddToWatchlist mApiAddToWatchlist = new VtnApiAddToWatchlist(mContext) {
            @Override protected void onResult(JSONObject result) {
                // A null result, a non-success response and onError all withdraw the local record.
                if (result == null) { onError(); return; }

                // The reply's "response" object decides success. On success the message is shown
                // as a toast, the home page state is invalidated and the user's watchlist is
                // refreshed.
                VtnPageData mVtnPageData = new VtnPageData(result.optJSONObject("response"));
                if (mVtnPageData.isSuccessResponse()) {
                    Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                } else {
                    onError();
                }
            }

            @Override protected void onError() {
                // Logs the video as removed, so the local record, which wins in renderCardView,
                // brings the add button back.
                VtnWatchListUtils.logRemovedWatchListVideoId(mContext, mVtnVideoData.getVideoId());
            }
        };
        mApiAddToWatchlist.setVideoId(String.valueOf(mVtnVideoData.getVideoId())).fetch(mVtnVideoData.addToWatchlistButton().getDataURL());
    }


    /**
     * Mirrors addToWatchList: it logs the removal first, and a null result, a failed response or
     * an error adds the video id back locally.
     */
    protected void deleteFromWatchList(final VtnVideoData mVtnVideoData) {
        if (mVtnVideoData == null) { return; }
        if (!mVtnVideoData.deleteFromWatchlistButtonYN()) { return; }
        if (isEmptyStr(mVtnVideoData.deleteFromWatchlistButton().getDataURL())) { return; }

        VtnWatchListUtils.logRemovedWatchListVideoId(mContext, mVtnVideoData.getVideoId());

        VtnApiDeleteFromWatchlist mVtnApiDeleteFromWatchlist = new VtnApiDeleteFromWatchlist(mContext) {
            @Override protected void onResult(JSONObject result) {
                if (result == null) { onError(); return; }

                VtnPageData mVtnPageData = new VtnPageData(result.optJSONObject("response"));
                if (mVtnPageData.isSuccessResponse()) {
                    Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                } else {
                    onError();
                }
            }

            @Override protected void onError() {
                VtnWatchListUtils.addWatchListVideoId(mContext, mVtnVideoData.getVideoId());
            }
        };
        mVtnApiDeleteFromWatchlist.setVideoId(String.valueOf(mVtnVideoData.getVideoId())).fetch(mVtnVideoData.deleteFromWatchlistButton().getDataURL());
    }

    /**
     * Asks VtnActivityManager to invalidate the home page activity state after a successful
     * watchlist change.
     */
    protected void invalidateActivityStack() {
        VtnActivityManager.reqVtnInvalidateHomePageActivityState();
    }
}
