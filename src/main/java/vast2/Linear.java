/*
 * The linear part of a creative: its media files, click and tracking data, plus helpers that check
 * the files and pick a playable one.
 */
package vast2;

import java.util.ArrayList;
import java.util.List;

import ads.vast.VastErrorCode;
import logging.Logger;
import vast.VastError;

public class Linear {
    protected String skipOffset;
    protected String duration;
    protected List<MediaFile> mediaFiles = new ArrayList<>();
    protected VastElement videoClicks;
    protected MultiValueMap trackingEvents;
    private VastError mediaError;

    public Linear() {
    }

    protected VastError getMediaError() {
        if (this.mediaError == null) {
            this.validateMediaFiles();
        }

        return this.mediaError;
    }

    /**
     * Considers only supported types and returns null when there are none. The first supported
     * file is taken; with preferLowBitrate, a later file replaces it only when its bitrate is
     * positive and below the current pick's. Example: supported files at 800, 0 and 400 give 800
     * when the flag is false and 400 when it is true. A missing or unparsable bitrate counts as 0
     * and never replaces the pick.
     */
    public MediaFile selectMediaFile(boolean preferLowBitrate) {
        MediaFile selected = null;
        long previousBitrate = 0;
        for (MediaFile media : this.mediaFiles) {
            if (media.isSupportedType()) {
                Logger.verbose("AD MEDIA IN VAST: " + media.toString());

                if(selected == null) {
                    selected = media;
                }

                long bitrate = media.getBitrateValue();
                if (bitrate > 0 && preferLowBitrate) {
                    if (bitrate < previousBitrate) {
                        selected = media;
                    }
                }

                // Tracks the bitrate of the file selected so far.
                previousBitrate = selected.getBitrateValue();
            }
        }

        Logger.verbose("AD SELECTED MEDIA: " + selected);
        return selected;
    }

    public String getSkipOffset() {
        return this.skipOffset;
    }

    public MultiValueMap getTrackingEvents() {
        return this.trackingEvents;
    }

    public VastElement getVideoClicks() {
        return this.videoClicks;
    }

    /**
     * True as soon as one media file validates. Otherwise mediaError holds the last file's error,
     * or the missing-MediaFile error when the list is empty.
     */
    protected boolean validateMediaFiles() {
        this.mediaError = VastError.ofErrorCode(VastErrorCode.EC_401).setMessage("MediaFile Tag unavailable");

        for (MediaFile m : this.mediaFiles) {
            if (m.validate()) {
                this.mediaError = null;
                return true;
            }

            this.mediaError = m.getError();
        }

        return false;
    }

    public String toString() {
        String s = "\n" + this.mediaFiles;
        if (this.videoClicks != null) {
            s = s + "\n;;;" + this.videoClicks.toString();
        }

        if (this.trackingEvents != null) {
            s = s + "\n;;;" + this.trackingEvents.toString();
        }

        return s;
    }
}
