/*
 * Wraps a comment id and a loose key/value map, reading typed fields with defaults, so missing or
 * malformed values fall back instead of throwing. Timestamps are epoch seconds. Comments less than
 * 24 hours old get a relative "N secs/mins/hours ago" label, and older ones use the preformatted
 * full-time string from the map.
 */
package com.jalnelin.theme.app.venus.model.video.live.comment.object;

import java.util.HashMap;
import java.util.Map;

public class VtnCommentData {
    
    private String id;
    private Map<String, Object> data;
    
    public VtnCommentData(String comment_id, Map<String, Object> data) {
        // Null id and map are replaced so the getters never dereference null.
        this.id = (comment_id == null) ? "" : comment_id;
        this.data = (data == null) ? new HashMap() : data;
    }
    
    private String getString(String key, String default_value) {
        String value = default_value;
        Object obj_value = data.get(key);
        if(obj_value != null) {
            // Any non-null value is turned into text, so a stored number comes back as its digits.
            value = String.valueOf(obj_value);
        }
        return value;
    }
    
    private long getLong(String key, long default_value) {
        long value = default_value;
        Object obj_value = data.get(key);
        if(obj_value != null) {
            try {
                // Parsing through text accepts both a Long and a numeric string; "12.5" or other
                // text keeps the default.
                value = Long.parseLong(String.valueOf(obj_value));
            } catch(NumberFormatException e) {}
        }
        return value;
    }

    public long getTimestamp() {
        return getLong("timestamp", 0);
    }
    
    public boolean canShowShortTime() {
        long epoch_time = System.currentTimeMillis() / 1000l;
        long yesterday_epoch_time = (epoch_time - (24 * 60 * 60));
        // True only for timestamps newer than 86400 seconds ago, including future ones.
        return (yesterday_epoch_time < getTimestamp());
    }

    public String getUserName() {
        return getString("user_name", "");
    }

    public String getMessage() {
        return getString("message", "");
    }

    public String getTimeFormatted() {
        return getString("time_formatted", "");
    }

    public String getFullTimeFormatted() {
        return getString("full_time_formatted", "");
    }

    public String getDisplayTimeFormatted() {
        return canShowShortTime() ? getLocalTimeFormatted() : getFullTimeFormatted();
    }

    private String getLocalTimeFormatted() {
        long epoch_timestamp = System.currentTimeMillis() / 1000l;
        // The absolute value makes a future timestamp read like a past one the same distance away.
        long time_diff = Math.abs(epoch_timestamp - getTimestamp());
        if(time_diff < (60)) {
            return (time_diff + " sec" + ((time_diff <= 1) ? "" : "s") + " ago");
            
        } else if(time_diff < (60 * 60)) {
            // Rounding, not truncating: 150 s gives 2.5, so "3 mins ago", and 3599 s gives "60
            // mins ago".
            long duration = Math.round((float)time_diff / (float)(60));
            return (duration + " min" + ((duration <= 1) ? "" : "s") + " ago");
            
        } else if(time_diff < (24 * 60 * 60)) {
            long duration = Math.round((float)time_diff / (float)(60 * 60));
            return (duration + " hour" + ((duration <= 1) ? "" : "s") + " ago");
            
        } else {
            // From getDisplayTimeFormatted this is reached only for timestamps more than a day in
            // the future.
            return getTimeFormatted();
        }
    }

    public String getUserProfileImage() {
        return getString("user_profile_image", "");
    }
    
}
