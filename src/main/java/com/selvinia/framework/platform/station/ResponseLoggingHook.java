/*
 * Logs every response code at the finest level and accepts each response, so getInvalidResponse's
 * null is never used.
 */
package com.selvinia.framework.platform.station;

import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.ResponseHook;

final class ResponseLoggingHook implements ResponseHook {

	public boolean isValid(GenericResponse response, String addressFrom, int portFrom) {
		ServerBase.event.finest(response.getResponseCode() + " was returned.");
		return true;
	}

	/**
	 * As for this hook, this returned value is ignored.
	 */
	public GenericResponse getInvalidResponse() {
		return null;
	}
}
