/*
 * Answers platform requests by their request code. It reads or sets the session flag and timeout
 * through AccountVerifier, returns a copy of the ServerBase properties, and counts the
 * ProcessManager up or down. Unknown codes get an error response. accept must run before the count
 * requests, or they answer with an error code.
 */
package com.selvinia.framework.platform.station;

import com.selvinia.framework.communication.GenericRequest;
import com.selvinia.framework.communication.GenericRequestRoutine;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.ResponseObject;
import com.selvinia.framework.exception.UnSupportedRequest;

import java.io.IOException;
import java.util.Properties;

/**
 * This class is used as a handler class which gets and sets the session
 * configuration, dumps the server properties and counts up or down the
 * ProcessManager.
 * The session timeout is given in minutes and passed on in seconds.
 */
public class SessionConfigurationHandler implements GenericRequestRoutine{
  /**
   * Set only by accept; while it is null, both count requests return platform.E0000601 instead of
   * touching a manager.
   */
  private ProcessManager processManager;
  
  void accept(ProcessManager pManager){
    this.processManager = pManager;
  }
  
  public GenericResponse processRequest(GenericRequest request){
    String requestCode = request.getRequestCode();
    if("platform.Q0000500".equals(requestCode)){
      return new ResponseObject(
        "platform.S0000500",
        AccountVerifier.getInstance().getSessionValue()
      );
    }else if("platform.Q0000510".equals(requestCode)){
      String[] sessionValues = (String[])request.getRequestValue();
      // A missing array or one with fewer than two entries yields a null response, not an error
      // code.
      if(sessionValues == null || sessionValues.length < 2){
        return null;
      }
      // Any value other than "true" in any case, including null, turns the session setting off.
      boolean flag = "true".equalsIgnoreCase(sessionValues[0]);
      int timeoutMin = 0;
      try{
        timeoutMin = Integer.parseInt(sessionValues[1]);
      }catch(NumberFormatException e){
        return new ResponseObject("platform.E0000510", null);
      }
      try{
        // The timeout arrives in minutes and is stored in seconds, so "30" becomes 1800.
        AccountVerifier.getInstance().setSessionValue(flag, timeoutMin * 60);
      }catch(IOException e1){
        return new ResponseObject("platform.E0000510", null);
      }
      return new ResponseObject("platform.S0000510", null);
    }else if("platform.Q0000600".equals(requestCode)){
      // dumpServerProperties builds a new Properties copy, so the receiver cannot change the
      // shared server properties through it.
      Properties prop = ServerBase.dumpServerProperties();
      if(prop != null){
        return new ResponseObject("platform.S0000600", prop);
      }else{
        return new ResponseObject("platform.E0000600", null);
      }
    }else if("platform.Q0000610".equals(requestCode)){
      if(this.processManager == null){
        return new ResponseObject("platform.E0000601", null);
      }
      this.processManager.countUp();
      return new ResponseObject("platform.S0000610", null);
    }else if("platform.Q0000620".equals(requestCode)){
      if(this.processManager == null){
        return new ResponseObject("platform.E0000601", null);
      }
      this.processManager.countDown();
      return new ResponseObject("platform.S0000620", null);
    }else{
      //In this case this requestCode is not supported.
      //An error response will be returned.
      final String resultCode = "com.selvinia.framework.E0000020";
      // Unsupported codes are logged as warnings and answered with an UnSupportedRequest as the
      // response value.
      ServerBase.event.warning("request code: " + requestCode + " is not supported.");
      return new ResponseObject(
        resultCode,
        new UnSupportedRequest("This function is not supported.")
      );
    }
  } 
}
