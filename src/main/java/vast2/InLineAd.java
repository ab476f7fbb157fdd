/*
 * An inline ad: a title and description on top of the shared ad fields, plus validation that
 * passes as soon as one of its creatives validates.
 */
package vast2;

import java.util.Iterator;

import ads.vast.VastErrorCode;
import vast.VastError;

public class InLineAd extends AdBase implements VastNode {
    protected String adTitle;
    protected String description;
    private VastError error;

    public String getAdTitle() {
        return this.adTitle;
    }

    protected VastError getError() {
        if (this.error == null) {
            this.validate();
        }

        return this.error;
    }

    /**
     * Walks the creatives in order and stops at the first one that validates, clearing the error.
     * Otherwise the error kept is the one from the last creative actually checked, and with no
     * creatives the missing-creative error stays.
     */
    public boolean validate() {
        this.error = VastError.ofErrorCode(VastErrorCode.EC_401).setMessage("Creative tag unavailable");
        boolean checkOptional = false;
        int creativesCount = this.creatives.size();
        if (creativesCount > 0) {
            for (Creative creative : this.creatives) {
                // after the first creative, only creatives with a linear part are checked
                if (checkOptional && creative.linear == null) {
                    continue;
                }
                if (creative.validate()) {
                    this.error = null;
                    return true;
                }
                this.error = creative.getError();
                checkOptional = true;
            }
        }

        return false;
    }

    public String toString() {
        String s = "AdSystem: " + this.adSystem + ", AdTitle: " + this.adTitle + ", Description: " + this.description + "\n, Error: " + this.errors + "\n, Impression: " + this.impressions;
        s += "\n, Creatives: [";

        Creative creative;
        // The for header appends each creative's text after the body has fetched it from the
        // iterator.
        for (Iterator iterator = this.creatives.iterator(); iterator.hasNext(); s += "\n, " + creative.toString()) {
            creative = (Creative) iterator.next();
        }

        s += "]";
        return s;
    }
}
