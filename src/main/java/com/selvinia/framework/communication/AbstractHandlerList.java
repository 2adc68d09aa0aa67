package com.selvinia.framework.communication;

import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

/**
 * AbstractHandlerList is abstract class which defines methods to get handlerMap.
 * Sub-classes of AbstractHandlerList should properly set handlerMap.
 *
 **/

public abstract class AbstractHandlerList implements HandlerList {

	/**
	 * Properties for below:
	 * RequestCode is key and Handler class name is value.
	 */
	protected Properties handlerMap;

	/**
	 * Every value must be a String[], since getOperationInfo casts each lookup result to String[]
	 * and anything else throws ClassCastException.
	 */
	protected Map operationInfo;

	/**
	 * Returns the size of handlerMap.
	 *
	 * @return handlermap size
	 */
	public int size(){
		// Throws NullPointerException when handlerMap is unset, unlike getRequestCodes and
		// getHandlerNames, which check for null first.
		return handlerMap.size();
	}

	/**
	 * Returns the request code found on handlerMap.
	 *
	 * @return request code array
	 */
	public String[] getRequestCodes() {
		if (handlerMap == null) return new String[0];

		// handlerMap must not carry a defaults table: propertyNames() also lists default keys,
		// which size() does not count, so the array would overflow.
		String [] codes = new String[size()];
		Enumeration enu = handlerMap.propertyNames();
		int i=0;
		while (enu.hasMoreElements()) {
			codes[i] = (String)enu.nextElement();
			i++;
		}

		return codes;
	}


	/**
	 * Returns handler name found on handlerMap.
	 *
	 * @return  handler name array
	 */
	public String[] getHandlerNames() {
		if (handlerMap == null) return new String[0];

		String [] names = new String[size()];
		Enumeration enu = handlerMap.propertyNames();
		int i=0;
		while (enu.hasMoreElements()) {
			names[i] = handlerMap.getProperty((String)enu.nextElement());
			i++;
		}

		return names;
	}

	/**
	 * Returns operationInfo map value
	 *
	 * @param requestCode request code
	 * @return          string array for key
	 */
	public String[] getOperationInfo(String requestCode) {
		// Returns null, not an empty array, both when operationInfo is unset and when requestCode
		// has no entry.
		if (operationInfo == null) return null;

		return (String[])operationInfo.get(requestCode);
	}
}
