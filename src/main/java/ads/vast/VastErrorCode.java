package ads.vast;

/**
 * VAST error codes with their messages.
 */
public enum VastErrorCode {
    /**
     * Error 100: XML parsing error
     */
    EC_100(100, "XML parsing error"),
    /**
     * Error 101: VAST schema validation error
     */
    EC_101(101, "VAST schema validation error."),
    /**
     * Error 102: VAST version of response not supported
     */
    EC_102(102, "VAST version of response not supported."),
    /**
     * Error 103: VAST URI Request Timed Out.
     */
    EC_103(103, "VAST URI Request Timed Out."),
    /**
     * Error 111: VAST URI Request ends with Security Error.
     */
    EC_111(111, "VAST URI Request ends with Security Error."),
    /**
     * Error 131: VAST URI was unavailable
     */
    EC_131(131, "VAST URI was unavailable."),
    /**
     * Error 200: Trafficking error.  Video player received an Ad type that it was not expecting and/or cannot display.
     */
    EC_200(200, "Trafficking error. Video player received an Ad type that it was not expecting and/or cannot display."),
    /**
     * Error 201: Video player expecting different linearity
     */
    EC_201(201, "Video player expecting different linearity."),
    /**
     * Error 202: Video player expecting different duration
     */
    EC_202(202, "Video player expecting different duration."),
    /**
     * Error 203: Video player expecting different size
     */
    EC_203(203, "Video player expecting different size."),
    /**
     * Error 300: General Wrapper error
     */
    EC_300(300, "General Wrapper error."),
    /**
     * Error 301: Timeout of VAST URI provided in Wrapper element, or of VAST URI provided in a
     * subsequent Wrapper element.   (URI was either unavailable or reached a timeout as defined by
     * the video player.)
     */
    EC_301(301, "Timeout of VAST URI provided in Wrapper element, or of VAST URI provided in a subsequent Wrapper element. (URI was either unavailable or reached a timeout as defined by the video player.)"),
    /**
     * Error 302: Wrapper limit reached, as defined by the video player.  Too many Wrapper responses
     * have been received with no InLine response.
     */
    EC_302(302, "Wrapper limit reached, as defined by the video player. Too many Wrapper responses have been received with no InLine response."),
    /**
     * Error 303: No Ads VAST response after one or more Wrappers
     */
    EC_303(303, "No Ads VAST response after one or more Wrappers."),
    /**
     * Error 311: Cross domain / security issue in the VAST URI
     */
    EC_311(311, "Cross domain / security issue in the VAST URI"),

    /**
     * Error 321: XMLHttpRequest NotSupported (HTML5 player)
     */
    EC_321(321, "XMLHttpRequest NotSupported (HTML5 player)"),

    /**
     * Error 331: VAST Wrapper URI was unavailable(ex: IOError in Flash).  For reasons other than Cross Domain/Security Issue and Time Out
     */
    EC_331(331, "VAST Wrapper URI was unavailable(ex: IOError in Flash). For reasons other than Cross Domain/Security Issue and Time Out."),
    /**
     * Error 400: General Linear error. Video player is unable to display the Linear Ad.
     */
    EC_400(400, "General Linear error. Video player is unable to display the Linear Ad."),
    /**
     * Error 401: File not found.   Unable to find Linear/MediaFile from URI.
     */
    EC_401(401, "File not found. Unable to find Linear/MediaFile from URI."),
    /**
     * Error 402: Timeout of MediaFile URI
     */
    EC_402(402, "Timeout of MediaFile URI."),
    /**
     * Error 403: Couldn’t find MediaFile that is supported by this video player, based on the
     * attributes of the MediaFile element.
     */
    EC_403(403, "Couldn’t find MediaFile that is supported by this video player, based on the attributes of the MediaFile element."),
    /**
     * Error 405: Problem displaying MediaFile.   Video player found a MediaFile with supported type
     * but couldn’t display it.    MediaFile may include:  unsupported codecs, different MIME type
     * than MediaFile@type, unsupported delivery method, etc.
     */
    EC_405(405, "Problem displaying MediaFile. Video player found a MediaFile with supported type but couldn’t display it. MediaFile may include: unsupported codecs, different MIME type than MediaFile@type, unsupported delivery method, etc."),
    /**
     * Error 500: General NonLinearAds error
     */
    EC_500(500, "General NonLinearAds error."),
    /**
     * Error 501: Unable to display NonLinear Ad because creative dimensions do not align with
     * creative display area (i.e. creative dimension too large)
     */
    EC_501(501, "Unable to display NonLinear Ad because creative dimensions do not align with creative display area (i.e. creative dimension too large)."),
    /**
     * Error 502: Unable to fetch NonLinearAds/NonLinear resource
     */
    EC_502(502, "Unable to fetch NonLinearAds/NonLinear resource."),
    /**
     * Error 503: Couldn’t find NonLinear resource with supported type.
     */
    EC_503(503, "Couldn’t find NonLinear resource with supported type."),
    /**
     * Error 600: General CompanionAds error
     */
    EC_600(600, "General CompanionAds error."),
    /**
     * Error 601: Unable to display Companion because creative dimensions do not fit within
     * Companion display area (i.e., no available space).
     */
    EC_601(601, "Unable to display Companion because creative dimensions do not fit within Companion display area (i.e., no available space)."),
    /**
     * Error 602: Unable to display Required Companion
     */
    EC_602(602, "Unable to display Required Companion."),
    /**
     * Error 603: Unable to fetch CompanionAds/Companion resource
     */
    EC_603(603, "Unable to fetch CompanionAds/Companion resource."),
    /**
     * Error 604: Couldn’t find Companion resource with supported type
     */
    EC_604(604, "Couldn’t find Companion resource with supported type."),
    /**
     * Error 900: Undefined Error
     */
    EC_900(900, "Undefined Error."),
    /**
     * Error 901: General VPAID error
     */
    EC_901(901, "General VPAID error.");
    /**
     * Numeric VAST code, equal to the number in the constant name, e.g. EC_303 holds 303. Codes
     * are grouped by hundreds: 1xx XML and request, 2xx trafficking, 3xx wrapper, 4xx linear, 5xx
     * non-linear, 6xx companion, 9xx undefined and VPAID.
     */
    private int code;
    /**
     * Fixed readable text for the code; VtnError.fromErrorCode copies it into the error type.
     */
    private String message;

    /**
     * Enum constructors are implicitly private; code and message are only ever set here.
     */
    VastErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * This is the number a VtnError gets when it is created from this constant.
     */
    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
