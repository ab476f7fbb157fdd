/*
 * Turns the JSON in root into AdSlot objects. parseSlots reads each object in the "slots" array
 * and builds a slot from its timing fields and its "adSources". When repeatAfter is positive, it
 * appends shifted copies until a slot's end reaches contentDuration, or 20000 when contentDuration
 * is not positive. root and contentDuration must be set before parseSlots. It appends to slots
 * without clearing the list, so a second call adds the same entries again.
 */
package com.jalnelin.player.playlist;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ads.vast.Utils;
import com.jalnelin.lib.VtnLog;

public class AdSlotParser {

    private String logTag;

    /**
     * Bound for repeated slots; zero or less falls back to 20000 in parseSlots.
     */
    public int contentDuration;
    public List<AdSlot> slots;
    public JSONObject root;

    public AdSlotParser() {

        super();

        logTag = getClass().getSimpleName();

        contentDuration = 0;
        slots = new ArrayList<>();
    }

    /**
     * Returns the fallback ads from the first adSources entry that has an "ad_with_fallback"
     * object with a non-empty "ads" array. Entries without that key are skipped; if none match,
     * the result is an empty list.
     */
    private List<AdSource> parseAds(JSONObject slot) {

        List<AdSource> ads = new ArrayList<>();

        if(slot == null) { return ads; }

        JSONArray adSources = slot.optJSONArray("adSources");

        if(adSources != null && adSources.length() > 0) {

            for(int i=0; i<adSources.length(); i++) {

                JSONObject adSource = adSources.optJSONObject(i);

                if(adSource != null && adSource.length() > 0) {

                    if(!adSource.has("ad_with_fallback")) { continue; }

                    JSONObject ad_with_fallback = adSource.optJSONObject("ad_with_fallback");

                    if(ad_with_fallback != null) {

                        // An ad_with_fallback object with no usable ads array ends the whole
                        // search with an empty list, rather than moving on to later sources.
                        if(!ad_with_fallback.has("ads")) { return ads; }

                        JSONArray tempAds = ad_with_fallback.optJSONArray("ads");

                        if(tempAds == null) { return ads; }

                        List<AdSource> tempAdList = new ArrayList<>();

                        for(int j=0; j<tempAds.length(); j++) {

                            // An AdSource is added for every array position, even one that is not
                            // an object, so the list keeps the JSON order and missing data leaves
                            // the default empty fields.
                            AdSource adSrc = new AdSource();

                            JSONObject ad = tempAds.optJSONObject(j);

                            if(ad != null) {

                                String url = ad.optString("url");

                                if(url != null && !Utils.isNullOrEmpty(url)) {

                                    try {
                                        // Percent-decoded as UTF-8, so "%3A" becomes ":". A
                                        // malformed escape is logged, and url stays the default
                                        // empty string.
                                        adSrc.url = String.valueOf(URLDecoder.decode(url, "UTF-8"));
                                        VtnLog.debug("AdSlot Fallback Ad:" + j + ", URL: " + adSrc.url);
                                    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                                        VtnLog.error(logTag, e.getLocalizedMessage());
                                    }
                                }

                                if(ad.has("beacons")) {

                                    JSONArray beaconArray = ad.optJSONArray("beacons");

                                    if(beaconArray != null) {

                                        List<String> tmpBeacons = new ArrayList<>();

                                        for(int k=0; k<beaconArray.length(); k++) {

                                            String beacon = beaconArray.optString(k);

                                            // Empty beacon strings are dropped; if none remain,
                                            // the AdSource keeps its default empty list.
                                            if(!Utils.isNullOrEmpty(beacon)) {
                                                tmpBeacons.add(beacon);
                                            }
                                        }

                                        if(tmpBeacons.size() > 0) {
                                            adSrc.beacons = tmpBeacons;
                                        }

                                    }
                                }

                                if(ad.has("ad_cookie_api")) {

                                    JSONObject adCookieApi = ad.optJSONObject("ad_cookie_api");

                                    if(adCookieApi != null) {

                                        String cookieUrl = adCookieApi.optString("url", "");

                                        if(cookieUrl != null && !Utils.isNullOrEmpty(cookieUrl)) {
                                            adSrc.cookieUrl = cookieUrl;
                                        }

                                        JSONObject params = adCookieApi.optJSONObject("params");

                                        if(params != null) {
                                            // The JSON object is kept as is; AdSource.getParamMap
                                            // flattens it into strings later.
                                            adSrc.params = params;
                                        }
                                    }
                                }
                            }

                            tempAdList.add(adSrc);
                        }

                        if(tempAdList.size() > 0) {
                            return tempAdList;
                        }
                    }
                }
            }
        }

        return ads;
    }

    /**
     * Collects the decoded "source" of every adSources entry whose "format" is "url" in any letter
     * case. A url entry with no source adds an empty string, and a decode failure skips that
     * entry.
     */
    private List<String> parseUrls(JSONObject slot) {

        List<String> urls = new ArrayList<>();

        if(slot == null) { return urls; }

        JSONArray adSources = slot.optJSONArray("adSources");

        if(adSources != null && adSources.length() > 0) {

            for(int i=0; i<adSources.length(); i++) {

                JSONObject source = adSources.optJSONObject(i);

                if(source != null && source.length() > 0) {

                    String format = source.optString("format");
                    String url = source.optString("source");

                    if(url != null && format != null && "url".equalsIgnoreCase(format)) {
                        try {
                            urls.add(String.valueOf(URLDecoder.decode(url, "UTF-8")));
                        } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
                            VtnLog.error(e.getLocalizedMessage());
                        }
                    }
                }
            }
        }

        return urls;
    }

    private AdSlot createSlot(JSONObject tempSlot) {

        VtnLog.debug("SLOT: CREATE");

        AdSlot slot = new AdSlot();
        slot.urls = parseUrls(tempSlot);
        slot.ads = parseAds(tempSlot);

        slot.type = tempSlot.optString("type");
        slot.start = tempSlot.optInt("start", 0);
        slot.end = tempSlot.optInt("end", 0);
        // duration is taken from the raw range before end is adjusted, and is never negative:
        // start 10 with end 4 gives duration 0.
        slot.duration = Math.max(0, slot.end - slot.start);
        slot.repeatAfter = tempSlot.optInt("repeatAfter", 0);

        // end is then raised to at least start+5, so start 10 with end 4 becomes end 15 while
        // duration stays 0.
        slot.end = Math.max(slot.start+5, slot.end);

        slot.logSlot();

        return slot;
    }

    /**
     * Copies share the template's urls and ads lists, so changing those lists on one slot changes
     * them on all of its repeats.
     */
    private AdSlot cloneSlot(AdSlot tempSlot, int factor) {

        VtnLog.debug("SLOT: CLONE: " + factor);

        AdSlot slot = new AdSlot();

        slot.type = tempSlot.type;
        slot.urls = tempSlot.urls;
        slot.ads = tempSlot.ads;
        slot.duration = tempSlot.duration;
        // Both ends shift by factor*repeatAfter from the already-adjusted template: a template of
        // 0..10 with repeatAfter 60 gives 120..130 for factor 2. duration is copied unchanged.
        slot.start = tempSlot.start + (factor * tempSlot.repeatAfter);

        int end = tempSlot.end + (factor * tempSlot.repeatAfter);
        slot.end = end;
        slot.end = Math.max(slot.start + 5, slot.end);

        slot.logSlot();

        return slot;
    }

    public void parseSlots() {

        VtnLog.debug("SLOT: parse: CONTENT DURATION: " + contentDuration);

        if(root != null) {

            JSONArray slotArray = root.optJSONArray("slots");

            if(slotArray != null && slotArray.length() > 0) {

                for(int i=0; i<slotArray.length(); i++) {

                    VtnLog.debug("SLOT: " + i);

                    JSONObject tempSlot = slotArray.optJSONObject(i);

                    if(tempSlot != null) {

                        AdSlot slot = createSlot(tempSlot);

                        // The original slot is added before its repeats.
                        slots.add(slot);

                        if(slot.repeatAfter > 0) {

                            int maxDuration = (contentDuration > 0 ? contentDuration : 20 * 1000);
                            AdSlot tmpSlot = slot;

                            int m = 1;
                            while (true) {

                                // The check uses the previous slot's end, so one copy may end past
                                // the bound. Example: slot 0..10, repeatAfter 60, bound 200 gives
                                // copies ending at 70, 130, 190 and 250, then the loop stops.
                                if(tmpSlot.end >= maxDuration) {
                                    break;
                                }

                                tmpSlot = cloneSlot(slot, m);
                                slots.add(tmpSlot);

                                m++;
                                // Caps the copies at 1000 per slot, since factors 1 through 1000
                                // are cloned before this breaks.
                                if(m > 1000) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
