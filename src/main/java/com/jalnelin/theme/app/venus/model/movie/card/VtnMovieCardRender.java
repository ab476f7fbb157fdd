/*
 * Binds movie data to a card view: it shows the poster, the title, the premium tag and the
 * watchlist add and delete buttons. The child views are looked up once, kept in a
 * VtnMovieCardViewHolder and stored as the view's tag, so a reused view skips the lookups. Lifting
 * a finger on add or delete swaps the two buttons at once, records the change in local watchlist
 * state through VtnWatchListUtils, then calls the matching watchlist API. A failed request
 * reverses only the local record; a successful one shows the server message, invalidates the home
 * page state and refreshes the user's watchlist.
 */
package com.jalnelin.theme.app.venus.model.movie.card;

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
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.jalnelin.app.view.VtnAbsFontIcon;
import com.jalnelin.app.view.VtnFontIcon;
import com.jalnelin.base.v2.api.watchlist.VtnApiAddToWatchlist;
import com.jalnelin.base.v2.api.watchlist.VtnApiDeleteFromWatchlist;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.data.movie.VtnLoadMoreMovieData;
import com.jalnelin.base.v2.model.data.movie.VtnMovieData;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.model.card.VtnBaseCardRender;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.watchList.VtnWatchListUtils;

import org.json.JSONObject;

public abstract class VtnMovieCardRender extends VtnBaseCardRender
{
    public VtnMovieCardRender(Context context) {
        super(context);
    }

    @Override
    protected View getCardView(ViewGroup viewGroup) {
        return LayoutInflater.from(mContext).inflate(R.layout.vtn_card_movie, viewGroup, false);
    }

    @Override
    public void renderCardView(final View mCardView, Object object) {
        // Anything other than VtnMovieData leaves the view exactly as it was.
        if(object instanceof VtnMovieData == false) {
            return;
        }

        final VtnMovieData mVtnMovieData = (VtnMovieData) object;

        VtnMovieCardViewHolder mCardViewHolder = null;

        // A tag holding something other than a holder is treated as absent and is overwritten
        // below.
        if(mCardView.getTag() != null && mCardView.getTag() instanceof VtnMovieCardViewHolder) {
            mCardViewHolder = (VtnMovieCardViewHolder) mCardView.getTag();
        }

        if(mCardViewHolder == null) {

            mCardViewHolder = new VtnMovieCardViewHolder();
            mCardViewHolder.image = (ImageView)mCardView.findViewById(R.id.image);
            mCardViewHolder.title = (TextView)mCardView.findViewById(R.id.title);
            mCardViewHolder.vtn_tag_premium_hld = mCardView.findViewById(R.id.vtn_tag_premium_hld);
            mCardViewHolder.vtn_tag_premium_text = (TextView)mCardView.findViewById(R.id.vtn_tag_premium_text);
            mCardViewHolder.btn_watchlist_add = mCardView.findViewById(R.id.btn_watchlist_add);
            mCardViewHolder.btn_watchlist_add_tv = mCardView.findViewById(R.id.btn_watchlist_add_tv);
            mCardViewHolder.btn_watchlist_delete = mCardView.findViewById(R.id.btn_watchlist_delete);
            mCardViewHolder.btn_watchlist_delete_tv = mCardView.findViewById(R.id.btn_watchlist_delete_tv);
            mCardViewHolder.hld_btn_watchlist = mCardView.findViewById(R.id.hld_btn_watchlist);

            // The font is applied only when the resource flag is set and the view really is a
            // VtnFontIcon, and only when the holder is first created.
            if(mContext.getResources().getBoolean(R.bool.vtn_is_icon_font_version_v2)) {

                if(mCardViewHolder.btn_watchlist_add_tv instanceof VtnFontIcon) {
                    ((VtnFontIcon)mCardViewHolder.btn_watchlist_add_tv).setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT);
                }

                if(mCardViewHolder.btn_watchlist_delete_tv instanceof VtnFontIcon) {
                    ((VtnFontIcon)mCardViewHolder.btn_watchlist_delete_tv).setFontType(mContext, VtnAbsFontIcon.FONT.OTT_FONT);
                }
            }

            mCardView.setTag(mCardViewHolder);
        }

        // The anonymous touch listeners below need an effectively final reference to the holder.
        final VtnMovieCardViewHolder finalMCardViewHolder = mCardViewHolder;

        Glide.with(mContext).load(mVtnMovieData.getPosterURL(mContext))
                .placeholder(R.drawable.vtn_card_default_3x4)
                .apply(getImageRequestOptions())
                .into(mCardViewHolder.image);

        mCardViewHolder.title.setText(VtnUtils.formatHTML(mVtnMovieData.getTitle()));
        // Load-more entries get a centred title; ordinary movies are left-aligned.
        mCardViewHolder.title.setGravity((object instanceof VtnLoadMoreMovieData) ?
                                            Gravity.CENTER : Gravity.LEFT);

        mCardViewHolder.vtn_tag_premium_hld.setVisibility((mVtnMovieData.isPremiumYN()) ? View.VISIBLE : View.GONE);


        // Add starts as allowed and is cleared if either the server flag or the local watchlist
        // says the video is already listed. For example, server says listed, local says not
        // listed, local removal log says removed: add is still shown, because of the last step.
        boolean showAddToWatchListButton        = true;
        boolean showDeleteFromWatchListButton   = showAddToWatchListButton;

        boolean isInWatchList         = VtnWatchListUtils.isInWatchlist(mContext, mVtnMovieData.getVideoId());
        boolean isVideoIdRemovedFromWatchList   = VtnWatchListUtils.isVideoIdRemovedFromWatchList(mContext, mVtnMovieData.getVideoId());

        showAddToWatchListButton = (showAddToWatchListButton && (!mVtnMovieData.isInWatchlistYN()));
        showAddToWatchListButton = (showAddToWatchListButton && (!isInWatchList));
        // a video removed locally always offers "add" again
        showAddToWatchListButton = (showAddToWatchListButton || isVideoIdRemovedFromWatchList);

        mCardViewHolder.btn_watchlist_add.setVisibility((showAddToWatchListButton) ? View.VISIBLE : View.GONE);
        // Setting a click listener makes the view clickable, so it receives the whole touch stream
        // up to ACTION_UP even though the touch listener returns false on ACTION_DOWN.
        mCardViewHolder.btn_watchlist_add.setOnClickListener(getDummyOnClickListener());
        mCardViewHolder.btn_watchlist_add.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The buttons swap before the request is sent and are not swapped back if the
                // request fails.
                finalMCardViewHolder.btn_watchlist_add.setVisibility(View.GONE);
                finalMCardViewHolder.btn_watchlist_delete.setVisibility(View.VISIBLE);
                addToWatchList(mVtnMovieData);
                return false;
            }
        }));

        // Delete is shown exactly when add is hidden, so one of the two buttons is always visible.
        // The holder below can still hide both.
        showDeleteFromWatchListButton  = (showDeleteFromWatchListButton && (!showAddToWatchListButton));
        mCardViewHolder.btn_watchlist_delete.setVisibility((showDeleteFromWatchListButton) ? View.VISIBLE : View.GONE);
        mCardViewHolder.btn_watchlist_delete.setOnClickListener(getDummyOnClickListener());
        mCardViewHolder.btn_watchlist_delete.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finalMCardViewHolder.btn_watchlist_delete.setVisibility(View.GONE);
                finalMCardViewHolder.btn_watchlist_add.setVisibility(View.VISIBLE);
                deleteFromWatchList(mVtnMovieData);
                return false;
            }
        }));

        // Signed-out users never see the watchlist buttons, whatever the data allows.
        boolean showWatchListButton = mVtnMovieData.canShowWatchListButtonYN();
        if(!((new VtnUserProfile(mContext)).isAuth())) {
            showWatchListButton = false;
        }
        mCardViewHolder.hld_btn_watchlist.setVisibility((showWatchListButton) ? View.VISIBLE : View.GONE);

        mCardView.setOnClickListener(getDummyOnClickListener());
        mCardView.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the view's default touch handling continue after the click
                // is forwarded.
                fireOnVtnCardClicked(mCardView, mVtnMovieData.getNavURL(), null);
                return false;
            }
        }));
    }

    /**
     * The corner radius is truncated to whole pixels, so 7.5px becomes 7. A radius of zero or less
     * skips the transform, and Glide uses its defaults.
     */
    private BaseRequestOptions<?> getImageRequestOptions() {
        int cornerRadiousPx = (int) mContext.getResources().getDimension(R.dimen.vtn_card_background_radius);
        RequestOptions requestOptions = new RequestOptions();
        // Add rounded corners if needed
        if (cornerRadiousPx > 0) {
            requestOptions = requestOptions
                    .transform(new FitCenter(), new RoundedCorners(cornerRadiousPx));
        }
        return requestOptions;
    }

    /**
     * Wraps a listener so that it runs only on ACTION_UP. Every other action, including
     * ACTION_CANCEL, returns false without calling it, so a cancelled gesture triggers nothing.
     */
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(event != null && event.getAction() == MotionEvent.ACTION_UP) {
                    return mOnTouchListener.onTouch(v, event);
                }

                return false;
            }
        };
    }

    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    /**
     * A literal "null" in any case, such as "NULL", counts as empty, as do null and "".
     */
    private boolean isEmptyStr(String str) {
        return (str == null || "".equals(str) || "null".equalsIgnoreCase(str));
    }

    /**
     * If the data is null, has no add button or has an empty URL, the method returns before any
     * local record is made or any request is sent.
     */
    private void addToWatchList(VtnMovieData mVtnMovieData) {
        if(mVtnMovieData == null) {
            return;
        }

        if(! mVtnMovieData.addToWatchlistButtonYN()) {
            return;
        }

        if(isEmptyStr(mVtnMovieData.addToWatchlistButton().getDataURL())) {
            return;
        }

        // Recording the id before the request means a rebind while the request is in flight
        // already treats the video as listed.
        VtnWatchListUtils.addWatchListVideoId(mContext, mVtnMovieData.getVideoId());

        (new VtnApiAddToWatchlist(mContext) {
            @Override
            protected void onResult(JSONObject result) {

                // A missing result is handled the same way as a failed response.
                if(result == null) {
                    onError();
                    return;
                }

                // The status and the message are read from the "response" object of the result.
                VtnPageData mVtnPageData = new VtnPageData(result.optJSONObject("response"));

                if(mVtnPageData.isSuccessResponse()) {

                    Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                } else {
                    onError();
                }
            }

            @Override
            protected void onError()
            {
                // Logging the id as removed makes the next bind show the add button again, by the
                // rule that a local removal always offers add.
                VtnWatchListUtils.logRemovedWatchListVideoId(mContext, mVtnMovieData.getVideoId());
            }
        }.setVideoId(String.valueOf(mVtnMovieData.getVideoId())))
        .fetch(mVtnMovieData.addToWatchlistButton().getDataURL());
    }

    /**
     * Mirrors addToWatchList, with the local steps reversed: the id is logged as removed first and
     * added back on failure.
     */
    private void deleteFromWatchList(VtnMovieData mVtnMovieData) {
        if(mVtnMovieData == null) {
            return;
        }

        if(! mVtnMovieData.deleteFromWatchlistButtonYN()) {
            return;
        }

        if(isEmptyStr(mVtnMovieData.deleteFromWatchlistButton().getDataURL())) {
            return;
        }

        // Logged before the request, so a rebind during the request already shows the add button.
        VtnWatchListUtils.logRemovedWatchListVideoId(mContext, mVtnMovieData.getVideoId());

        (new VtnApiDeleteFromWatchlist(mContext) {
            @Override
            protected void onResult(JSONObject result) {

                if(result == null) {
                    onError();
                    return;
                }

                VtnPageData mVtnPageData = new VtnPageData(result.optJSONObject("response"));

                if(mVtnPageData.isSuccessResponse()) {

                    Toast.makeText(mContext, mVtnPageData.getMessage(), Toast.LENGTH_SHORT).show();
                    invalidateActivityStack();
                    VtnWatchListUtils.refreshUserWatchList(mContext);
                } else {
                    onError();
                }
            }

            @Override
            protected void onError() {
                // Putting the id back in the local watchlist undoes the removal logged before the
                // request.
                VtnWatchListUtils.addWatchListVideoId(mContext, mVtnMovieData.getVideoId());
            }
        }.setVideoId(String.valueOf(mVtnMovieData.getVideoId())))
        .fetch(mVtnMovieData.deleteFromWatchlistButton().getDataURL());
    }

    private void invalidateActivityStack() {
        VtnActivityManager.reqVtnInvalidateHomePageActivityState();
    }
}
