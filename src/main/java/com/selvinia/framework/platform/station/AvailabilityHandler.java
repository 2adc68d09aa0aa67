/*
 * Answers availability queries about the ServerBase passed to accept, and returns the generic
 * error E0000020 for any other request code.
 */
package com.selvinia.framework.platform.station;

import com.selvinia.framework.communication.GenericRequest;
import com.selvinia.framework.communication.GenericRequestRoutine;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.ResponseObject;

public class AvailabilityHandler implements GenericRequestRoutine {

	private ServerBase server = null;
	
	void accept(ServerBase server){
		this.server = server;
	}
	
	public synchronized GenericResponse processRequest(GenericRequest request) {
		String requestCode = request.getRequestCode();
		
		GenericResponse response = null;

		if("platform.Q0000900".equals(requestCode)){
			// There are three outcomes: S0000902 with no payload before accept is called,
			// otherwise S0000900 or S0000901 with the server name, depending on isRunning.
			if(server == null){
				response = new ResponseObject("platform.S0000902",null);
			}else{
				boolean status = server.isRunning();
				if(status){
					response = new ResponseObject("platform.S0000900",server.getName());
				}else{
					response = new ResponseObject("platform.S0000901",server.getName());
				}
			}
		}else{
			response = new ResponseObject("com.selvinia.framework.E0000020",null);
		}
		
		return response;
	}
}
