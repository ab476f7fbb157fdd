package vast2;

import ads.vast.VastErrorCode;
import vast.VastError;

public class VastWrapper extends AdBase implements VastNode {

    protected String adTagUri;
    private VastError error;

    /**
     * Get the VastError
     *
     * @return VastError
     */
    protected VastError getError() {
        // validate() always assigns error, so this never returns null.
        if (error == null) {
            validate();
        }
        return error;
    }

    /**
     * Get the AdTagUri
     *
     * @return adTagUri
     */
    public String getAdTagUri() {
        return adTagUri;
    }

    /**
     * Validates the wrapper object
     *
     * @return boolean
     *
     */

    public boolean validate() {
        // A new error with code EC_131 is built on every call, whatever the outcome.
        error = VastError.ofErrorCode(VastErrorCode.EC_131);
        // Both a null and an empty URI make the wrapper invalid.
        boolean valid = adTagUri != null && !"".equals(adTagUri);
        // A null tag gets one message. Any non-null value, including an empty one, gets the other.
        if (adTagUri == null) {
            error.setMessage("VASTAdTagURI tag unavailable");
        } else {
            error.setMessage("Invaild VASTAdTagURI found");
        }
        return valid;
    }

    @Override
    public String toString() {
        // The errors, impressions and creatives fields come from AdBase.
        return adTagUri + "\n\t" + errors + "\n\t" + impressions + "\n\t" + creatives;
    }

}
