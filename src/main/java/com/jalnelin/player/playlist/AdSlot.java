/*
 * Holds one ad break as filled in by AdSlotParser: its type, request URLs, fallback AdSource list,
 * and the start, end, duration and repeat interval.
 */
package com.jalnelin.player.playlist;

import java.util.ArrayList;
import java.util.List;

import ads.vast.Utils;
import com.jalnelin.lib.VtnLog;

public class AdSlot {

    public String type;
    public List<String> urls;
    public List<AdSource> ads;
    public int start;
    public int end;
    public int duration;
    public int repeatAfter;

    public AdSlot() {

        super();

        type = "";
        urls = new ArrayList<>();
        start = 0;
        end = 0;
        duration = 0;
        repeatAfter = 0;
        ads = new ArrayList<AdSource>();
    }

    public void logSlot() {

        VtnLog.debug("SLOT: AD: " + start + " | " + end + " | " + duration + " | " + repeatAfter);
    }

    public List<AdSource> getAds() {
        return ads;
    }

    /**
     * Checks only the first AdSource. An empty list, a null first entry or a first entry with an
     * empty URL gives false, even if later entries have URLs.
     */
    public boolean hasFillableAd() {
        if(ads == null || ads.size() <= 0) { return false; }
        AdSource adSource = ads.get(0);
        if(adSource == null || adSource.getUrl() == null || Utils.isNullOrEmpty(adSource.getUrl())) { return false; }
        return true;
    }
}
