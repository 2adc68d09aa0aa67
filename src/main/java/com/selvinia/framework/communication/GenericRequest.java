package com.selvinia.framework.communication;

import java.io.Serializable;

/**
 * This interface should be implemented by classes contain information of a request.
 * Objects of the classes implementing this interface  will be sent.
 *
 **/

public interface GenericRequest extends Serializable {

	/**
	 * Method to set request value.
	 * 
	 * @param reqVal request value.
	 */
	public void setRequestValue(Object reqVal);

	/**
	 * Method to get request value.
	 * 
	 * @return return request value.
	 */
	public Object getRequestValue();

	/**
	 * Method to set request code.
	 * 
	 * @param reqCd request code.
	 */
	public void setRequestCode(String reqCd);

	/**
	 * Method to get request code.
	 * 
	 * @return return request code.
	 */
	public String getRequestCode();
}
