/*
 * Maps request codes to routine objects and hands requests to them. Class names come from the
 * RoutineList singleton. Each named class is instantiated by reflection once and kept in a
 * synchronized map shared by getRoutine and delegateRequest, so later requests for that class
 * reuse the same instance. delegateRequest turns lookup and creation failures into ResponseObject
 * error responses instead of throwing. getRoutine instead returns null, or lets
 * ClassNotFoundException escape. The finder itself is a lazily created singleton.
 */
package com.selvinia.framework.communication.server;

import com.selvinia.framework.communication.FCLogger;
import com.selvinia.framework.communication.GenericRequestRoutine;
import com.selvinia.framework.communication.GenericResponse;
import com.selvinia.framework.communication.RequestObject;
import com.selvinia.framework.communication.ResponseObject;
import com.selvinia.framework.exception.UnSupportedRequest;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Searching routine instance class
 * This class implements Singleton.
 * By using <Code>getInstance</Code> method,
 * you can get instance of the class.
 */
public class RoutineFinder{

    /**
     * Created once under getInstance's class lock; the private constructor stops other code from
     * making a second one.
     */
    private static RoutineFinder finder;
    private RoutineList routineList;
    /**
     * Keyed by class name, not by request code, so several codes that map to the same class share
     * one instance. Only routines that were created successfully are stored.
     */
    private Map routineMap;

    private RoutineFinder(){
        routineList = RoutineList.getInstance();
        routineMap = Collections.synchronizedMap(new HashMap());

        FCLogger.debug.fine("Instantiating RoutineFinder");
    }

    /**
     * Returns the uniq instance of the class.
     * @return RoutineFinder
     */
    public static synchronized RoutineFinder getInstance(){
        if(finder == null){
            finder = new RoutineFinder();
        }
        return finder;
    }

    /**
     * Returns the instance of Routine determined by class name.
     * If the object is created for the first time ,
     * it is saved to routineMap.
     * @param className class name
     * @return GenericRequestRoutine
     * @exception ClassNotFoundException if class does not exist
     */
    public GenericRequestRoutine getRoutine(String className) throws ClassNotFoundException {
        GenericRequestRoutine routine = null;
        // Only names that appear as values in the handler list are accepted. A class name not
        // listed for any request code returns null and is never loaded.
        if(!routineList.containsClass(className)){
            FCLogger.debug.warning("Specified class doesn't exist in routine list. ");
            return null;
        }

        // If the instance is saved to routineMap ,
		// returns the instance.
        synchronized(routineMap){
            // The check and the insert happen under the map's lock, so two threads asking for the
            // same class for the first time create only one instance.
            if(!routineMap.containsKey(className)){
                try{
                    // Decide intance
                    routine
                        = (GenericRequestRoutine)Class.forName(className).newInstance();
                    // Enter the map
                    routineMap.put(className,routine);
                } catch(InstantiationException e){
                    FCLogger.debug.warning("Exception occured while creating Routine instance. "
                            + "CLASS=" + className + " ERROE=" + e.getLocalizedMessage());
                    FCLogger.exception.log(java.util.logging.Level.WARNING, "Exception occured while creating Routine instance.", e);
                } catch(IllegalAccessException e){
                    FCLogger.debug.warning("Exception occured while creating Routine instance. "
                            + "CLASS=" + className + " ERROR=" + e.getLocalizedMessage());
                    FCLogger.exception.log(java.util.logging.Level.WARNING, "Exception occured while creating Routine instance.", e);
                }
            }
        }
        // If construction failed above, nothing was stored and this returns null. A
        // ClassNotFoundException from Class.forName is not caught and reaches the caller.
        return (GenericRequestRoutine)routineMap.get(className);
    }

    /**
     * delegate specified request to Routine and obtain response,
     * then returns the response.
     * @param request request
     * @return GenericResponse
     */
    public GenericResponse delegateRequest(RequestObject request){
        GenericResponse resObject = null;
        String code = request.getRequestCode();
        // A null code gets an E0000020 response carrying UnSupportedRequest, the same code used
        // when the request code has no class in the list.
        if(code == null) {
            FCLogger.debug.warning("Specified request code is null.");
            return new ResponseObject("com.selvinia.framework.E0000020",
                    new UnSupportedRequest("Specified request code is null."));
        }
        FCLogger.debug.info("Searching for Manager routines with request code - " + code);
        // Search code list
        String className = routineList.getClassName(code);
        FCLogger.debug.info("Obtained reference class name - " + className);
        if(className == null){
            FCLogger.debug.warning("Not Found class name in routine list. code: " + request.getRequestCode());
            return new ResponseObject("com.selvinia.framework.E0000020",
                    new UnSupportedRequest("Not Found request code in routine list. code: " + request.getRequestCode()));
        }
        GenericRequestRoutine serverCommunicator = null;
        // This is the same get-or-create step as getRoutine, without the list check, since
        // className came from the list itself. Any creation failure returns E0000010 with the
        // caught exception and leaves the map unchanged, so the next request for that code tries
        // again.
        synchronized(routineMap){
            // If the map contains that code
            if(routineMap.containsKey(className)){
                serverCommunicator
                    = (GenericRequestRoutine) routineMap.get(className);
            } else {
                try{
                    //Create instance if the map doesn't has it
                    serverCommunicator =
                        (GenericRequestRoutine)Class.forName(className).newInstance();
                    FCLogger.debug.info("Successfully loaded class - " + routineList.getClassName(code));
                    //Put into map
                    routineMap.put(className, serverCommunicator);
                } catch(InstantiationException e){
                    FCLogger.debug.warning("Exception occured while loading Server routine for code - " + code);
                    FCLogger.exception.log(java.util.logging.Level.WARNING, "Exception occured while loading Server routine for code - " + code, e);
                    //Return E0000010
                    FCLogger.debug.info("ServerCommunicator responded for code - " + code + ", with code - " + "com.selvinia.framework.E0000010");
                    return new ResponseObject("com.selvinia.framework.E0000010",e);
                } catch(IllegalAccessException e){
                    FCLogger.debug.warning("Exception occured while loading Server routine for code - " + code);
                    FCLogger.exception.log(java.util.logging.Level.WARNING, "Exception occured while loading Server routine for code - " + code, e);
                    //Return E0000010
                    FCLogger.debug.info("ServerCommunicator responded for code - " + code + ", with code - " + "com.selvinia.framework.E0000010");
                    return new ResponseObject("com.selvinia.framework.E0000010",e);
                } catch(ClassNotFoundException e){
                    FCLogger.debug.warning("Exception occured while loading Server routine for code - " + code);
                    FCLogger.exception.log(java.util.logging.Level.WARNING, "Exception occured while loading Server routine for code - " + code, e);
                    //Return E0000010
                    FCLogger.debug.info("ServerCommunicator responded for code - " + code + ", with code - " + "com.selvinia.framework.E0000010");
                    return new ResponseObject("com.selvinia.framework.E0000010", e);
                }
            }
        }
        if(serverCommunicator == null){
            FCLogger.debug.warning("Not Found request code in routineMap. code: " + request.getRequestCode());
            return new ResponseObject("com.selvinia.framework.E0000020",
                    new UnSupportedRequest("Not Found request code in routineMap. code: " + request.getRequestCode()));
        }
        // GenericRequestRoutine returns GenericResponse
        resObject = serverCommunicator.processRequest(request);

        // The routine was called outside the map lock, so a single shared instance may handle
        // several requests at once. A null response is logged as such and returned unchanged to
        // the caller.
        StringBuffer message = new StringBuffer();
        message.append("Manager responded for request code - ");
        message.append(code);
        if(resObject == null){
            message.append(", with Response - null ");
        } else {
            message.append(", with Response code - ");
            message.append(resObject.getResponseCode());
        }
        FCLogger.debug.info(message.toString());        
        return resObject;
    }
}
