/*
 * One media file entry that keeps all its attributes as raw strings, with bitrate parsing, a type
 * check, and validation that records why the file can't be used.
 */
package vast2;

import ads.vast.VastErrorCode;
import vast.VastError;

public class MediaFile {
    protected String id;
    protected String delivery;
    protected String type;
    protected String bitrate;
    protected String minBitrate;
    protected String maxBitrate;
    protected String width;
    protected String height;
    protected String scalable;
    protected String maintainAspectRatio;
    protected String codec;
    protected String apiFramework;
    protected String url;
    private VastError error;

    public MediaFile() {
    }

    public String getApiFramework() {
        return this.apiFramework;
    }

    /**
     * Parses the bitrate as a double and truncates it, so "1500.7" gives 1500. Null, unparsable,
     * zero, negative or NaN text gives 0.
     */
    public long getBitrateValue() {
        double result = 0;
        if(bitrate != null) {
            try {
                result = Double.parseDouble(bitrate);
            } catch (final NumberFormatException e) {}
        }

        return result > 0? (long) result: 0;
    }

    protected VastError getError() {
        if (this.error == null) {
            this.validate();
        }

        return this.error;
    }

    public String getUrl() {
        return this.url;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Only two exact, case-sensitive type strings pass, one of them video/mp4, so a type with
     * parameters or a different case fails.
     */
    protected boolean isSupportedType() {
        return this.type != null && (this.type.equals("application/vnd.jalnelin-googleima") || this.type.equals("video/mp4"));
    }

    /**
     * A null or empty URL fails with the general EC_401 error. A URL with an unsupported type
     * fails with EC_403 and no message. Otherwise the error is cleared.
     */
    protected boolean validate() {
        this.error = VastError.ofErrorCode(VastErrorCode.EC_401).setMessage("MediaFile tag unavailable");
        boolean result = this.url != null && !"".equals(this.url);
        if (result) {
            if (this.isSupportedType()) {
                this.error = null;
            } else {
                this.error = VastError.ofErrorCode(VastErrorCode.EC_403);
                result = false;
            }
        }

        return result;
    }

    public String toString() {
        return "[AD MEDIA: t: " + this.type + " , b: " + this.bitrate + " , " + this.width + "x" + this.height + " , " + this.url + "]";
    }
}
