/*
 * Builds string key-value pairs whose values are URL-encoded as UTF-8 before being stored in the
 * inherited map.
 */
package com.jalnelin.utils;

import com.jalnelin.player.playlist.StringMapHolder;

import logging.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class VtnMeta extends StringMapHolder {

    private String tag = VtnMeta.class.getSimpleName();

    private String encodeValue(String value) {
        if (value == null) {
            return value;
        }

        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.error(tag, e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * A null key is ignored, and a null value becomes the text "null" through String.valueOf.
     * Returns itself so calls can be chained.
     */
    public VtnMeta meta(String key, Object val) {
        if (key != null) {
            hm.put(key, encodeValue(String.valueOf(val)));
        }
        return this;
    }
}
