/*
 * Holds one fallback ad: its request URL, beacon URLs, cookie API URL and JSON params. The getters
 * turn null or empty values into "", an empty list or an empty map.
 */
package com.jalnelin.player.playlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ads.vast.Utils;

public class AdSource {

    public String url;
    public List<String> beacons;
    public String cookieUrl;

    public JSONObject params;

    public AdSource() {
        super();

        url = "";
        beacons = new ArrayList<>();
        cookieUrl = "";
    }

    public String getCookieUrl() {
        if(cookieUrl != null && !Utils.isNullOrEmpty(cookieUrl)) {
            return cookieUrl;
        }
        return "";
    }

    /**
     * Each value is read with optString, so non-string JSON values come out in their string form.
     * Empty names are skipped, and null params gives an empty map.
     */
    public HashMap<String, String> getParamMap() {

        HashMap<String, String> paramMap = new HashMap<>();

        if(params != null) {

            JSONArray names = params.names();

            if(names != null) {

                for(int i=0; i<names.length(); i++) {

                    String key = names.optString(i);
                    String val = params.optString(key, "");

                    if(!Utils.isNullOrEmpty(key)) {
                        paramMap.put(key, val);
                    }
                }
            }
        }

        return paramMap;
    }

    /**
     * When non-empty, the stored list itself is returned, so callers' changes affect this source;
     * otherwise a new empty list is returned.
     */
    public List<String> getBeacons() {

        if(beacons != null && beacons.size() > 0) {
            return beacons;
        }

        return new ArrayList<>();
    }

    public String getUrl() {
        if(url != null && !Utils.isNullOrEmpty(url)) {
            return url;
        }
        return "";
    }
}
