/*
 * Holds one parsed ad-marker response: whether an ad break is active, its duration, program time,
 * prefetch flag and the media sequence numbers the break covers. A single class-wide media
 * sequence number, set through the static setter, is compared against each marker's list by
 * containsCurrentSequence. Every marker therefore checks against the same current playback
 * position. The fields are protected, so the parser in the same package fills them directly.
 */
package app.ads;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public class AdMarker {
    protected boolean adStatus = false;
    protected int adBreakDuration = 0;
    protected String programDateTime = null;
    protected boolean prefetchAd = false;
    protected List<Long> adSequence = new ArrayList<>();
    protected List<String> adTags = new ArrayList<>();
    protected List<Long> pendingSequence = new ArrayList<>();
    protected List<String> pendingTags = new ArrayList<>();

    /**
     * Appends " , " after every id, including the last, and an empty list gives just the brackets.
     */
    private String describeSequence() {
        String result = "AD SEQ: [";

        if (adSequence != null) {
            for (Long id : adSequence) {
                result += (id + " , ");
            }
        }

        return result + "]";
    }

    //*********************** SEQ FEATURE *******************
    private static int mediaSequenceNumber;

    /**
     * This value is shared by every marker, and the handler resets it to -9999 when it is
     * constructed.
     */
    public static void setMediaSequenceNumber(int seqNo) {
        Logger.e("AdMarker", "Current Media Sequence Number: " + seqNo);
        mediaSequenceNumber = seqNo;
    }

    public List<Long> getAdSequence() {
        return adSequence;
    }

    public boolean isAdStatus() {
        return adStatus;
    }

    /**
     * Returns true only when some entry equals the shared number, so a null or empty list always
     * yields false.
     */
    public boolean containsCurrentSequence() {
        List<Long> seqList = getAdSequence();

        if (seqList == null) {
            return false;
        }

        for (long seqValue : seqList) {
            if (seqValue == mediaSequenceNumber) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String toString() {
        return adStatus + " , " + describeSequence();
    }
}
