/*
 * Holds a response code and value given to the constructor, code first; the setters replace either
 * one without checks, so nulls are kept as given.
 */
package com.selvinia.framework.communication;

/**
 * This class provides an example of response objects.
 */
public class ResponseObject implements GenericResponse {

	private  Object responseValue;
	private String responseCode;
	public ResponseObject(String resCd , Object resVal) {
		responseCode=resCd;
		responseValue=resVal;
	}
	public void setResponseValue(Object resVal) {
		responseValue=resVal;
	}
	public Object getResponseValue() {
		return responseValue;
	}
	public void setResponseCode(String resCd) {
		responseCode=resCd;
	}
	public String getResponseCode() {
		return responseCode;
	}

}
