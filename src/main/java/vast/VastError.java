/*
 * Holds one VAST error: a numeric code, an optional source text, a message and an HTTP status. It
 * is built through static factories and setters that return this, so the calls can be chained.
 */
package vast;

import ads.vast.VastErrorCode;

public class VastError {

    private int code;
    private String source;
    private String message;
    /**
     * A value of -1 means no HTTP status was recorded, for example when no server response
     * arrived.
     */
    private int statusCode = -1;

    public VastError(int code){
        this.code = code;
    }

    public static VastError ofCode(int code) {
        return new VastError(code);
    }

    public static VastError ofErrorCode(VastErrorCode errorCode){
        // Only this factory sets source, because setSource is private. It copies the
        // VastErrorCode's message into source.
        return VastError.ofCode(errorCode.getCode()).setSource(errorCode.getMessage());
    }

    private VastError setSource(String source) {
        this.source = source;
        return this;
    }

    public int getCode() {
        return code;
    }

    public VastError setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    public VastError setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        // Fields that were never set print as "null" in the semicolon-separated output.
        return "VAST_ERROR: "+code+";"+source+";"+message;
    }
}
