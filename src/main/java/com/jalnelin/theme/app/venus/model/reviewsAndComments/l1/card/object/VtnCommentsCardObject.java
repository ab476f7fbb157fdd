/*
 * Static, process-wide cache of reviews and comments widgets, grouped by the video id each widget
 * reports. Adding either appends to a video's list or replaces it. The comment-card query flattens
 * every cached widget for a video, the widget query returns the latest one added, and clearing
 * drops everything.
 */
package com.jalnelin.theme.app.venus.model.reviewsAndComments.l1.card.object;

import com.jalnelin.base.v2.model.data.reviewsAndComments.VtnCommentsCardData;
import com.jalnelin.base.v2.model.widget.data.reviewsAndComments.VtnReviewsAndCommentsWidget;
import com.jalnelin.lib.VtnLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class VtnCommentsCardObject {

    /**
     * Maps a video id to widgets in insertion order. A stored list is never null or empty, because
     * every put includes the new widget.
     */
    private static HashMap<String, List<VtnReviewsAndCommentsWidget>> mVtnReviewsAndCommentsWidgetHashMap =
            new HashMap<>();


    /**
     * Example for video v1: adding A gives [A], adding B with replaceExisting false gives [A, B],
     * and adding C with replaceExisting true gives [C]. A null widget is ignored.
     */
    public static void addReviewsAndCommentsWidget(VtnReviewsAndCommentsWidget reviewsAndCommentsWidget, boolean replaceExisting) {

        if (reviewsAndCommentsWidget != null) {

            // HashMap accepts a null key, so widgets without a video id share one entry.
            String videoID = reviewsAndCommentsWidget.getReviewsRatingVideoId();
            VtnLog.trace("SK_TRACE: videoID: "+videoID);
            if (!mVtnReviewsAndCommentsWidgetHashMap.isEmpty() && mVtnReviewsAndCommentsWidgetHashMap.containsKey(videoID)) {

                List<VtnReviewsAndCommentsWidget> mList = new ArrayList<>();
                if (!replaceExisting) {
                    // This cannot throw for keys written by this class, since only non-null lists
                    // are stored.
                    List<VtnReviewsAndCommentsWidget> tempList = Objects.requireNonNull(mVtnReviewsAndCommentsWidgetHashMap.get(videoID));
                    mList.addAll(tempList);
                }
                mList.add(reviewsAndCommentsWidget);
                mVtnReviewsAndCommentsWidgetHashMap.put(videoID, mList);
            } else {
                // The first widget for a videoID starts a one-element list, whatever
                // replaceExisting is.
                VtnLog.trace("SK_TRACE: videoID: not avialble");
                List<VtnReviewsAndCommentsWidget> mList = new ArrayList<>();
                mList.add(reviewsAndCommentsWidget);

                mVtnReviewsAndCommentsWidgetHashMap.put(videoID, mList);
            }
        }
    }

    public static List<VtnCommentsCardData> getCommentsCardList(String videoID) {
        List<VtnCommentsCardData> mVtnCommentsCardDataList = new ArrayList<>();

        if (!mVtnReviewsAndCommentsWidgetHashMap.isEmpty() && mVtnReviewsAndCommentsWidgetHashMap.containsKey(videoID)) {
            List<VtnReviewsAndCommentsWidget> mList = mVtnReviewsAndCommentsWidgetHashMap.get(videoID);
            if (mList != null && !mList.isEmpty()) {

                for (int i = 0; i < mList.size(); i++) {
                    // getCommentsCard must return a non-null list, because addAll throws on null.
                    // Cards keep widget order, then each widget's own order.
                    List<VtnCommentsCardData> mList1 = mList.get(i).getCommentsCard();
                    mVtnCommentsCardDataList.addAll(mList1);
                }
            }
        }
        VtnLog.trace("SK_TRACE: "+mVtnCommentsCardDataList.size());
        return mVtnCommentsCardDataList;
    }


    /**
     * Returns the last widget added for the video, or null when the id is unknown or the map was
     * cleared.
     */
    public static VtnReviewsAndCommentsWidget getVtnReviewsAndCommentsWidget(String videoID) {
        VtnReviewsAndCommentsWidget mVtnReviewsAndCommentsWidget=null;

        if (!mVtnReviewsAndCommentsWidgetHashMap.isEmpty() && mVtnReviewsAndCommentsWidgetHashMap.containsKey(videoID)) {
            List<VtnReviewsAndCommentsWidget> mList = mVtnReviewsAndCommentsWidgetHashMap.get(videoID);
            int lastObject = mList.size()-1;
            for (int i = 0; i < mList.size(); i++) {
                if(i == lastObject){
                    mVtnReviewsAndCommentsWidget=mList.get(i);
                    break;
                }
            }
        }

        return mVtnReviewsAndCommentsWidget;
    }

    /**
     * Swaps in a new map, so a later add for any video starts a fresh one-element list.
     */
    public static void clearCommentsCardList(){
        mVtnReviewsAndCommentsWidgetHashMap=new HashMap<>();
    }

}
