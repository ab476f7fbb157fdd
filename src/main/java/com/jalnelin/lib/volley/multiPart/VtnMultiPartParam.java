/*
 * Holds one text form field's content type and value for the multipart request.
 */
package com.jalnelin.lib.volley.multiPart;

public class VtnMultiPartParam {

	public String contentType;
	public String value;
	
	public VtnMultiPartParam(String pContentType, String pValue){
		contentType = pContentType;
		value = pValue;
	}
}
