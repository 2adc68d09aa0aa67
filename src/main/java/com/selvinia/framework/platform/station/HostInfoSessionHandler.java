/*
 * Answers five host session queries by reading a value from HostInfoSession.getInstance() and
 * returning it under a reply code that swaps the request's Q for an S; for example, Q0000400 is
 * answered as S0000400. The host and community tables come back as Properties, and the default
 * community, user name and domain come back as strings. A code outside these five yields null
 * rather than an error response.
 */
package com.selvinia.framework.platform.station;

import com.selvinia.framework.communication.GenericRequest;
import com.selvinia.framework.communication.GenericRequestRoutine;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.ResponseObject;
import com.selvinia.framework.platform.core.HostInfoSession;

import java.util.Properties;

/**
 *	Answers requests for the host session information held by {@link HostInfoSession}.
 */
public class HostInfoSessionHandler implements GenericRequestRoutine {

	/**
	 *	@param argRequestObject the request to answer
	 *	@return the matching response, or null for an unknown request code
	 */
	public GenericResponse processRequest(GenericRequest argRequestObject){
		// Stays null when no branch matches, and that null is what the caller receives for an
		// unknown code.
		GenericResponse responseObject = null;
		// Each code is compared with equals against the exact string, so the key HandlerList uses
		// to route a request here must be spelled the same way, including the shorter Q000100.
		if (argRequestObject.getRequestCode().equals("platform.session.Q0000400")){
			HostInfoSession hInfo = HostInfoSession.getInstance();
			Properties htHosts = hInfo.getHostProp();
			responseObject = new ResponseObject("platform.session.S0000400", htHosts );
		}else if (argRequestObject.getRequestCode().equals("platform.session.Q000100")){
			HostInfoSession hInfo = HostInfoSession.getInstance();
			Properties htCommunity = hInfo.getCommunityProp();
			responseObject = new ResponseObject("platform.session.S000100", htCommunity );
		}else if (argRequestObject.getRequestCode().equals("platform.session.Q0000200")){
			HostInfoSession hInfo = HostInfoSession.getInstance();
			String community = hInfo.getDefaultCommunity();
			responseObject = new ResponseObject("platform.session.S0000200", community );
		}else if (argRequestObject.getRequestCode().equals("platform.session.Q0000300")){
			HostInfoSession hInfo = HostInfoSession.getInstance();
			String userName = hInfo.getDefaultUserName();
			responseObject = new ResponseObject("platform.session.S0000300", userName );
		}
		else if (argRequestObject.getRequestCode().equals("platform.session.Q0000500")){
			HostInfoSession hInfo = HostInfoSession.getInstance();
			String domainName = hInfo.getDefaultDomain();
			responseObject = new ResponseObject("platform.session.S0000500", domainName );
		}

		return responseObject;
	}


}
