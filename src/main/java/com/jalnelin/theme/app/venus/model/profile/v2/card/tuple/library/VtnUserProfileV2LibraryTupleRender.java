/*
 * Binds a library profile item to a card view showing a section title plus favourites and download
 * actions. Child views are cached in a holder kept as the view tag, and each action's holder, icon
 * and navigation icon are shown or hidden from the widget's meta flags. A touch on favourites is
 * reported through the base click hook, which this class forwards to the abstract
 * OnVtnTupleCardClicked, and then asks the home page activity to invalidate its state. A touch on
 * download starts the offline video activity directly and never reaches the abstract hook.
 */
package com.jalnelin.theme.app.venus.model.profile.v2.card.tuple.library;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.venus.R;
import com.jalnelin.theme.app.venus.activity.BaseOfflineVideoActivity;
import com.jalnelin.theme.app.venus.model.card.VtnBaseTupleRender;
import com.jalnelin.theme.app.venus.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.venus.model.profile.v2.object.VtnProfileV2ObjectLibrary;

import java.util.Map;

public abstract class VtnUserProfileV2LibraryTupleRender extends VtnBaseTupleRender {


    public VtnUserProfileV2LibraryTupleRender(Context context) {
        super(context);
    }

    /**
     * Implemented by subclasses; from the favourites touch it receives the card view, the
     * favourite action object and that action's url params.
     */
    public abstract void OnVtnTupleCardClicked(View view, Object item, Map<String, String> urlParam);

    @Override
    protected void fireOnVtnTupleCardClicked(View view, Object item, Map<String, String> urlParam) {
        OnVtnTupleCardClicked(view, item, urlParam);
    }

    @Override
    public void renderCardView(final View mCardView, Object item) {

        if (item instanceof VtnProfileV2ObjectLibrary) {

            final VtnProfileV2ObjectLibrary mVtnProfileV2ObjectLibrary = (VtnProfileV2ObjectLibrary) item;

            VtnUserProfileV2LibraryTupleVH vh = null;

            if (mCardView.getTag() instanceof VtnUserProfileV2LibraryTupleVH) {
                vh = (VtnUserProfileV2LibraryTupleVH) mCardView.getTag();
            }

            if (vh == null) {

                vh = new VtnUserProfileV2LibraryTupleVH();

                vh.hld_section_title = mCardView.findViewById(R.id.hld_section_title);
                vh.label_section_title = mCardView.findViewById(R.id.label_section_title);

                vh.hld_action_favourites = mCardView.findViewById(R.id.hld_action_favourites);
                vh.label_action_favourites = mCardView.findViewById(R.id.label_action_favourites);

                vh.hld_action_download = mCardView.findViewById(R.id.hld_action_download);
                vh.label_action_download = mCardView.findViewById(R.id.label_action_download);

                vh.icon_action_favourites = mCardView.findViewById(R.id.icon_action_favourites);
                vh.nav_icon_favourites = mCardView.findViewById(R.id.nav_icon_favourites);

                vh.icon_action_download = mCardView.findViewById(R.id.icon_action_download);
                vh.nav_icon_download = mCardView.findViewById(R.id.nav_icon_download);

                mCardView.setTag(vh);
            }

            final VtnUserProfileV2LibraryTupleVH mVH = vh;

            boolean sectionTitleExclude = VtnUtils.isEmptyStr(mVtnProfileV2ObjectLibrary.getVtnUserProfileWidget().labels().my_library);

            // The title shows only when at least one action can show and the my_library label is
            // not empty; for example, favourites shown, download hidden and an empty label gives a
            // hidden title.
            boolean hasSectionTitle =  (mVtnProfileV2ObjectLibrary.getVtnUserProfileWidget().getMetaActionFavourite().canShow() ||
                                       mVtnProfileV2ObjectLibrary.getVtnUserProfileWidget().getMetaActionDownload().canShow()) &&
                                       !sectionTitleExclude;

            mVH.hld_section_title.setVisibility(hasSectionTitle ? View.VISIBLE : View.GONE);
            // The label text is set even when the title holder is hidden.
            mVH.label_section_title.setText(VtnUtils.formatHTML(mVtnProfileV2ObjectLibrary.getVtnUserProfileWidget().labels().my_library));

            mVH.hld_action_favourites.setVisibility(mVtnProfileV2ObjectLibrary.getVtnUserProfileWidget().getMetaActionFavourite().canShow() ? View.VISIBLE : View.GONE);
            mVH.label_action_favourites.setText(VtnUtils.formatHTML(mVtnProfileV2ObjectLibrary.getVtnUserProfileWidget().getActionFavourite().getLabel()));

            mVH.hld_action_download.setVisibility(mVtnProfileV2ObjectLibrary.getVtnUserProfileWidget().getMetaActionDownload().canShow() ? View.VISIBLE : View.GONE);
            mVH.label_action_download.setText(VtnUtils.formatHTML(mVtnProfileV2ObjectLibrary.getVtnUserProfileWidget().getActionDownload().getLabel()));

            // Icon and navigation icon visibility use their own flags, independent of whether the
            // action holder itself is visible.
            mVH.icon_action_favourites.setVisibility(mVtnProfileV2ObjectLibrary.getVtnUserProfileWidget().getMetaActionFavourite().icon().canShowIcon() ? View.VISIBLE : View.GONE);
            mVH.nav_icon_favourites.setVisibility(mVtnProfileV2ObjectLibrary.getVtnUserProfileWidget().getMetaActionFavourite().navIcon().canShowIcon() ? View.VISIBLE : View.GONE);

            mVH.icon_action_download.setVisibility(mVtnProfileV2ObjectLibrary.getVtnUserProfileWidget().getMetaActionDownload().icon().canShowIcon() ? View.VISIBLE : View.GONE);
            mVH.nav_icon_download.setVisibility(mVtnProfileV2ObjectLibrary.getVtnUserProfileWidget().getMetaActionDownload().navIcon().canShowIcon() ? View.VISIBLE : View.GONE);

            mVH.hld_action_favourites.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mVH.hld_action_favourites.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    // Passes the whole card view rather than the touched holder, and the action
                    // object in place of the bound item.
                    fireOnVtnTupleCardClicked(mCardView, mVtnProfileV2ObjectLibrary.getVtnUserProfileWidget().getActionFavourite(), mVtnProfileV2ObjectLibrary.getVtnUserProfileWidget().getActionFavourite().getUrlParams());
                    // Runs after the click hook returns, so the invalidation request follows the
                    // subclass's handling.
                    invalidateActivityStack();
                    return false;
                }
            }));

            mVH.hld_action_download.setOnClickListener(VtnUtils.getDummyOnClickListener());
            mVH.hld_action_download.setOnTouchListener(VtnUtils.getTouchUpListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    try {

                        // The intent comes from BaseOfflineVideoActivity; if no activity matches,
                        // the exception is swallowed and the touch does nothing.
                        Intent mVtnIntent = BaseOfflineVideoActivity.getVtnIntent(mContext);
                        mContext.startActivity( mVtnIntent );

                    } catch (ActivityNotFoundException err) {
                        //Do Nothing
                    }
                    return false;
                }
            }));
        }
    }

    /* Requests the home page activity to invalidate its state */
    protected void invalidateActivityStack() {
        // Called from the favourites touch handler; being protected, it can be overridden by
        // subclasses to change or drop the request.
        VtnActivityManager.reqVtnInvalidateHomePageActivityState();
    }
}
