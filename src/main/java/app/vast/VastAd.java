/*
 * Wraps one parsed vast2.VastAd for the player. Media, skip offset and click-through come only
 * from the inline ad's first linear creative. Impressions, errors, clicks and tracking events are
 * gathered from the inline ad first, then from each wrapper in getWrappers order, so one player
 * event reaches every party's URLs. Nothing is cached: each getter walks the response again.
 */
package app.vast;

import java.util.ArrayList;
import java.util.List;

import ads.vast.Utils;
import vast2.Creative;
import vast2.InLineAd;
import vast2.Linear;
import vast2.MediaFile;
import vast2.VastWrapper;

/**
 * The player's view of one parsed VAST ad (vast2.VastAd): its linear creative's media, skip
 * offset, clicks, and the trackers of the inline ad together with those of the wrappers it came
 * through.
 */
public class VastAd {

    private final vast2.VastAd response;

    public VastAd(vast2.VastAd response) {
        this.response = response;
    }

    /**
     * Returns the first Linear among the inline creatives. It is null when there is no inline ad
     * or no linear creative, and then the media and skip getters return null, false or 0.
     */
    private Linear getLinear() {
        InLineAd inLine = response.getInLineAd();
        if (inLine != null) {
            for (Creative creative : inLine.getCreatives()) {
                if (creative.getLinear() != null) {
                    return creative.getLinear();
                }
            }
        }
        return null;
    }

    /**
     * Puts the inline Linear first, then every Linear of every wrapper, and a wrapper may add
     * several. Example: one inline linear and two wrappers with one linear each give three
     * entries.
     */
    private List<Linear> getAllLinears() {
        List<Linear> linears = new ArrayList<>();
        if (getLinear() != null) {
            linears.add(getLinear());
        }
        for (VastWrapper wrapper : response.getWrappers()) {
            for (Creative creative : wrapper.getCreatives()) {
                if (creative.getLinear() != null) {
                    linears.add(creative.getLinear());
                }
            }
        }
        return linears;
    }

    public MediaFile getMediaFile() {
        Linear linear = getLinear();
        return linear != null ? linear.selectMediaFile(false) : null;
    }

    public String getMediaUrl(boolean preferLowBitrate) {
        Linear linear = getLinear();
        MediaFile mediaFile = linear != null ? linear.selectMediaFile(preferLowBitrate) : null;
        return mediaFile != null ? mediaFile.getUrl() : null;
    }

    /** True when the skipoffset is a percentage of the ad ("25%") rather than a time. */
    public boolean isSkippable() {
        Linear linear = getLinear();
        return linear != null && linear.getSkipOffset() != null && linear.getSkipOffset().trim().endsWith("%");
    }

    /** The skipoffset in seconds ("00:00:05" gives 5), or the percentage ("25%" gives 25); 0 without one. */
    public int getSkipOffsetSeconds() {
        Linear linear = getLinear();
        String offset = linear != null ? linear.getSkipOffset() : null;
        // A missing, empty or blank offset gives 0.
        if (offset == null || offset.trim().isEmpty()) {
            return 0;
        }
        offset = offset.trim();
        try {
            if (offset.endsWith("%")) {
                // "12.5%" loses its sign, parses to 12.5 and truncates to 12.
                return (int) Double.parseDouble(offset.substring(0, offset.length() - 1));
            }
            // Any fraction is dropped first, so "00:00:05.500" is parsed as "00:00:05".
            return Utils.parseTimeToSeconds(offset.split("\\.")[0]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getClickThroughUrl() {
        Linear linear = getLinear();
        return linear != null && linear.getVideoClicks() != null ? linear.getVideoClicks().getText() : null;
    }

    /**
     * Inline impressions come first, then each wrapper's in turn. Duplicates are kept, and the
     * list may be empty.
     */
    public List<String> getImpressionUrls() {
        List<String> urls = new ArrayList<>();
        if (response.getInLineAd() != null) {
            urls.addAll(response.getInLineAd().getImpressions());
        }
        for (VastWrapper wrapper : response.getWrappers()) {
            urls.addAll(wrapper.getImpressions());
        }
        return urls;
    }

    /**
     * Uses the same order as impressions: the inline Error URLs, then each wrapper's.
     */
    public List<String> getErrorUrls() {
        List<String> urls = new ArrayList<>();
        if (response.getInLineAd() != null) {
            urls.addAll(response.getInLineAd().getErrors());
        }
        for (VastWrapper wrapper : response.getWrappers()) {
            urls.addAll(wrapper.getErrors());
        }
        return urls;
    }

    /**
     * A Linear without VideoClicks adds nothing.
     */
    public List<String> getClickUrls() {
        List<String> urls = new ArrayList<>();
        for (Linear linear : getAllLinears()) {
            if (linear.getVideoClicks() != null) {
                urls.addAll(linear.getVideoClicks().getUrls());
            }
        }
        return urls;
    }

    /**
     * Works like getClickUrls, but takes each VideoClicks' events rather than its URLs.
     */
    public List<String> getCustomClickUrls() {
        List<String> urls = new ArrayList<>();
        for (Linear linear : getAllLinears()) {
            if (linear.getVideoClicks() != null) {
                urls.addAll(linear.getVideoClicks().getEvents());
            }
        }
        return urls;
    }

    /**
     * Captures the Linear list at call time, and each call builds a new TrackingEvents.
     */
    public TrackingEvents getTrackingEvents() {
        return new TrackingEvents(getAllLinears());
    }

    /** The Tracking URLs of one event, from the inline ad and its wrappers. */
    public static class TrackingEvents {
        private final List<Linear> linears;

        TrackingEvents(List<Linear> linears) {
            this.linears = linears;
        }

        /**
         * Concatenates one event's URLs over the Linears in list order and skips any Linear
         * without tracking events. The name must match the tracking key exactly, e.g.
         * "firstQuartile".
         */
        private List<String> get(String event) {
            List<String> urls = new ArrayList<>();
            for (Linear linear : linears) {
                if (linear.getTrackingEvents() != null) {
                    urls.addAll(linear.getTrackingEvents().get(event));
                }
            }
            return urls;
        }

        public List<String> getStart() { return get("start"); }
        public List<String> getFirstQuartile() { return get("firstQuartile"); }
        public List<String> getMidpoint() { return get("midpoint"); }
        public List<String> getThirdQuartile() { return get("thirdQuartile"); }
        public List<String> getComplete() { return get("complete"); }
        public List<String> getFullscreen() { return get("fullscreen"); }
        public List<String> getExitFullscreen() { return get("exitFullscreen"); }
        public List<String> getPause() { return get("pause"); }
        public List<String> getResume() { return get("resume"); }
        public List<String> getSkip() { return get("skip"); }
    }
}
