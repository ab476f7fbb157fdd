/*
 * Builds a fresh AdMarker from one ad-marker JSON object, using the opt getters so that missing
 * keys yield defaults instead of exceptions. parseAdMarker stores the json, creates the marker and
 * fills it through populateAdMarker.
 */
package app.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdMarkerParser {
    //***************************** Properties *************************
    private Context context;
    private JSONObject json;
    private AdMarker marker;

    public AdMarkerParser(Context context) {
        this.context = context;
    }

    private void populateAdMarker(JSONObject json) {
        // A missing or mistyped key falls back to the getter's default, such as false for the ad
        // status or 0 for the duration.
        marker.adStatus = json.optBoolean("ad_status", false);
        marker.adBreakDuration = json.optInt("ad_break_duration");
        marker.programDateTime = json.optString("program_date_time");
        marker.prefetchAd = json.optBoolean("prefetch_ad");
        //*********************** PARSE AD SEQ *****************
        List<Long> adSequence = new ArrayList<>();
        JSONArray jsArr = json.optJSONArray("ad_sequence");
        if (jsArr != null) {
            for (int i = 0; i < jsArr.length(); i++) {
                // optLong returns 0 for an entry that is not numeric, so each array entry adds
                // exactly one element.
                Long seq = jsArr.optLong(i);
                if (seq != null) {
                    adSequence.add(seq);
                }
            }
        }
        // When ad_sequence is absent the list stays empty, so containsCurrentSequence returns
        // false and an ad break never fires.
        marker.adSequence = adSequence;
        //*********************** END AD Seq *******************
    }

    public AdMarker parseAdMarker(JSONObject json) {
        this.json = json;
        marker = new AdMarker();
        populateAdMarker(this.json);
        return marker;
    }
}
