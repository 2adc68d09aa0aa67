package com.selvinia.framework.communication.client;

import com.selvinia.framework.communication.FCLogger;
import com.selvinia.framework.communication.GenericListener;
import com.selvinia.framework.communication.GenericResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** <pre>
 * Dispatches received responses to the listeners registered for their
 * response codes, to the listeners handling all responses and, on
 * disconnection, to the down listeners.
 * Responses of selected codes can also be stocked.
 * </pre>
 */
public class ClientListenerFinder implements GenericListener{
	public static final int DEFAULT_STOCK_SIZE = 100;

	public void addAllHandleListener(GenericListener lis){
		allHandleListeners.addListener(lis);
	}
	public void removeAllHandleListener(GenericListener lis){
		allHandleListeners.removeListener(lis);
	}

	private Map listeners=Collections.synchronizedMap(new HashMap());
	private ArrayList downListeners = new ArrayList();
	private InnerUnitedListeners allHandleListeners = new InnerUnitedListeners();
	private Map stockedResponseMap=Collections.synchronizedMap(new HashMap());


    /**
     * Enables a option to stock previous response with the specified response code.
     * @param responseCode code to specify response to stock
     */
	public void enableResponseStocked(String responseCode){
		enableResponseStocked(responseCode, DEFAULT_STOCK_SIZE);
	}
    /**
     * Enables a option to stock previous response with the specified response code.
     * @param responseCode code to specify response to stock
     * @param stockSize the stock size for the specified response
     */
	public void enableResponseStocked(String responseCode, int stockSize){
		LimitedQueue lq=new LimitedQueue(stockSize);
		stockedResponseMap.put(responseCode,lq);
	}
    /**
     * Disable the stock option for specified response code.
     * If it's already registerd as the stocked code, then removes it.
     * @param responseCode code to specify response to stock
     */
	public void disableResponseStocked(String responseCode){
		stockedResponseMap.remove(responseCode);
	}
    /**
     * Clear the all stocked response objects in listener.
     * Note: All stock options are also removed.
     */
	public void clearAllStocked(){
		stockedResponseMap.clear();
	}

	public GenericResponse[] getStockedResponse(String responseCode){
		LimitedQueue lq=(LimitedQueue)stockedResponseMap.get(responseCode);
		if(lq==null){
			return null;
		}
		return lq.getResponses();
	}
    /**
     * Clear the all stocked response objects for specified responseCode
     * @param responseCode code to specify response to stock
     */
	public void clearStockedResponse(String responseCode){
		LimitedQueue lq=(LimitedQueue)stockedResponseMap.get(responseCode);
		if(lq!=null) lq.clear();
	}

    /**
     * Returns the number of listeners currently set.
     */
    public int getSize() {
        return listeners.size();
    }

    /**
     * Removes all listeners currently set.
     */
    public void removeAllListeners() {
        listeners.clear();
    }

    public String[] keyList(){
        return (String[])listeners.keySet().toArray(new String[listeners.size()]);
    }

    /**
     * Registers a listener to listen a response with the specified "responseCode".
     * @param responseCode code to specify response.
     * @param listener the listener to handle the response.
     */
    public void registListener(String responseCode, GenericListener listener){
      synchronized (listeners) {
		InnerUnitedListeners unitedLis = null;
		if(!listeners.containsKey(responseCode)){
			 unitedLis = new InnerUnitedListeners();
		}else{
			unitedLis = (InnerUnitedListeners)listeners.get(responseCode);
		}
		unitedLis.addListener(listener);
        listeners.put(responseCode, unitedLis);
      }
    }

    /**
     * Unregister all listeners for the specified responseCode.
     * @param responseCode code to specify response to remove.
     */
    public void removeListener(String responseCode){
        listeners.remove(responseCode);
    }

    /**
     * Unregister a listener for the specified responseCode.
     * @param responseCode code to specify response to remove.
     * @param listener the listener to handle the response.
     */
    public void removeListener(String responseCode, GenericListener listener){
        if(!listeners.containsKey(responseCode)) return;
        InnerUnitedListeners unitedLis = (InnerUnitedListeners)listeners.get(responseCode);
        unitedLis.removeListener(listener);
    }

    /**
     * checks if there is the specified "listener" to the "responseCode".
     * @param responseCode code to specify response to remove.
     * @param listener the listener to handle the response.
     * @return true if there is,  false otherwise.
     */
    public boolean containsListener(String responseCode, GenericListener listener){
        if(!listeners.containsKey(responseCode)) return false;
        InnerUnitedListeners unitedLis = (InnerUnitedListeners)listeners.get(responseCode);
        return unitedLis.contains(listener);
    }

    /**
     * Unregister a listener for each responseCodes.
     * @param listener The listener to remove.
     */
    public void removeListener(GenericListener listener){
        synchronized (listeners) {
            Iterator ite = listeners.values().iterator();
            while (ite.hasNext()) {
	        InnerUnitedListeners unitedLis = (InnerUnitedListeners)ite.next();
	        unitedLis.removeListener(listener);
        }
     }
   }
   /**
    * Register a listener to listen the disconnection of the connection.
    * @param listener the listener to add
    */
    public void addDownListener(GenericListener listener){
    	synchronized (downListeners) { downListeners.add(listener); }
    }
   /**
    * Remove a listener to listen the disconnection of the connection.
    * @param listener the listener to remove
    */
    public void removeDownListener(GenericListener listener){
    	synchronized (downListeners) { downListeners.remove(listener); }
    }
  /**
     * CAUTION: Don't call this method from other classes. You cannot get correct reciever.
     * Transfers the received remote response to the registered listeners.
     */
    public void fireAction(GenericResponse response) {
        if(response==null){
        	FCLogger.debug.warning("The specified response vlaue is null so return.");
        	return;
        }
        String responseCode = response.getResponseCode();

        //Call all handle listeners
        allHandleListeners.fireAction(response);
        //stocks the responses if it's specified to stock.
        if(stockedResponseMap.size()>0){
        	LimitedQueue lq=(LimitedQueue) stockedResponseMap.get(responseCode);
	        if(lq!=null){
	        	lq.push(response);
	        }
        }


 	if (responseCode.equals("com.selvinia.framework.E0000000")) {
 	    GenericListener[] downProcesses;
 	    synchronized (downListeners) {
 	        downProcesses = (GenericListener[])downListeners.toArray(new GenericListener[downListeners.size()]);
 	    }
	    for(int i = 0; downProcesses.length>i; i++){
	        downProcesses[i].fireAction(response);
            }
	    return;
	}

        if(!listeners.containsKey(responseCode)) {
        	FCLogger.debug.fine("Code doesn't exist in listener list. Code:"+response.getResponseCode());
        	return;
        }
        GenericListener listener=(GenericListener)listeners.get(responseCode);
        if(listener==null){
        	FCLogger.debug.warning("listener is null in listener list.");
        	return;
        }
        FCLogger.debug.fine("Calls fireAction with response "+response.getResponseCode());
        listener.fireAction(response);
    }

    private class InnerUnitedListeners implements GenericListener{
	    private List list = Collections.synchronizedList(new ArrayList());

		InnerUnitedListeners(){
		}
		void addListener(GenericListener lis){
			list.add(lis);
		}
		void removeListener(GenericListener lis){
			list.remove(lis);
		}
		void clear(){
			list.clear();
		}
		boolean contains(GenericListener lis){
			return list.contains(lis);
		}
	    public void fireAction(GenericResponse response) {
		GenericListener[] listenerProcesses = (GenericListener[])list.toArray(new GenericListener[list.size()]);
		for(int i = 0; listenerProcesses.length>i; i++){
		    listenerProcesses[i].fireAction(response);
		}
	    }
    }

    private static class LimitedQueue{
        private int firstPos=0,size=0;
        private GenericResponse[] responses;
        public LimitedQueue(int maxSize){
            responses = new GenericResponse[maxSize];
        }

        public synchronized void push(GenericResponse response){
	        if (size + 1 > responses.length){
    	    	if (firstPos < responses.length){
        		responses[firstPos++] = response;
        		if (firstPos >= responses.length) firstPos = 0;
        	}
     	    }else{
    	    	if (size < responses.length) responses[size++] = response;
	    }
	}

        public synchronized int size(){
	   return size;
	}

        public synchronized GenericResponse[] getResponses(){
	    GenericResponse[] res = new GenericResponse[size];
            int rest = size - firstPos;
            System.arraycopy(responses, firstPos, res, 0, rest);
            if (firstPos > 0) {
                System.arraycopy(responses, 0, res, rest, firstPos);
            }
	    return res;
        }

        public synchronized void clear(){
            firstPos=0;
            size=0;
            for(int i=0;i<responses.length;i++) responses[i]=null;
        }
    }
}
