/*
 * Holds a request code and value set by the constructor and replaceable through the setters;
 * neither is checked, so both may be null.
 */
package com.selvinia.framework.communication;

/**
 * This class provides an example of request objects.
 */
public class RequestObject implements GenericRequest{

	private Object requestValue;
	private String requestCode;

	public RequestObject(String requestCode,Object requestValue) {
		this.requestCode=requestCode;
		this.requestValue=requestValue;
	}
	public void setRequestValue(Object reqVal) {
		requestValue=reqVal;
	}
	public Object getRequestValue() {
		return requestValue;
	}
	public void setRequestCode(String reqCd) {
		requestCode=reqCd;
	}

	public String getRequestCode() {
		return requestCode;
	}

}
