/*
 * Holds one RSS item and a label in static fields shared between screens. setRSSFeedObj ignores
 * null, so the previously stored item stays.
 */
package com.jalnelin.theme.app.venus.model.rssFeed.fragment;

public class VtnRSSFeedObjUtils {

    public static Object mVtnNodeItems;

    public static String label = null;

    public static void setRSSFeedObj(Object obj) {

        if(obj == null) {
            return;
        }

        mVtnNodeItems = obj;
    }

    public static Object getRSSFeedObj() {

        return mVtnNodeItems;
    }

}
