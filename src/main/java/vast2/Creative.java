/*
 * Holds one parsed creative and checks whether it is usable: it needs a Linear part with at least
 * one acceptable media file, and the reason for a failure is kept as a VastError.
 */
package vast2;

import ads.vast.VastErrorCode;
import vast.VastError;

public class Creative {
    protected String creativeId;
    protected String sequence;
    protected String adId;
    protected String apiFramework;
    protected Linear linear;
    private VastError error;

    public Creative() {
    }

    public String getAdId() {
        return this.adId;
    }

    /**
     * True only when both creatives have a Linear part; a null argument gives false.
     */
    public boolean canPairWith(Creative b) {
        return b == null? false : this.linear != null && b.linear != null;
    }

    /**
     * Validates lazily when no error is stored, so after a passing validation this returns null.
     */
    protected VastError getError() {
        if (this.error == null) {
            this.validate();
        }

        return this.error;
    }

    public String getCreativeId() {
        return this.creativeId;
    }

    public Linear getLinear() {
        return this.linear;
    }

    public boolean validate() {
        // Starts from the missing-Linear error, so the path without a Linear returns false with
        // that error set.
        this.error = VastError.ofErrorCode(VastErrorCode.EC_401).setMessage("Linear tag unavailable");
        boolean result = false;
        if (this.linear != null) {
            if (this.linear.validateMediaFiles()) {
                this.error = null;
                result = true;
            } else {
                this.error = this.linear.getMediaError();
            }
        }

        return result;
    }

    public String toString() {
        return "\n\nid:" + this.creativeId + ",seq:" + this.sequence + ",adId:" + this.adId + ",apiFramework:" + this.apiFramework  + "," + this.linear;
    }
}
