package ads.vast;

/**
 * Error value with a numeric code, a type text and an optional description. fromErrorCode fills
 * the code and type from a VastErrorCode, and setDescription returns this for chaining.
 */
public class VtnError {
  private int code;
  private String type;
  private String description;

  public VtnError(int code) {
    this.code = code;
  }

  public static VtnError create(int code) {
    return new VtnError(code);
  }

  public static VtnError fromErrorCode(VastErrorCode errorCode){
    return create(errorCode.getCode()).setType(errorCode.getMessage());
  }

  private VtnError setType(String message) {
    this.type = message;
    return this ;
  }


  public int getCode() {
    return code;
  }

  public VtnError setDescription(String description) {
    this.description = description;
    return this ;
  }

  public String getDescription() {
    return description;
  }

  @Override
  public String toString() {
    // E.g. "VtnError: 303;No Ads VAST response after one or more Wrappers.;null" when no
    // description is set.
    return "VtnError"+": "+code+";"+type+";"+description;
  }
}
