/*
 * Caches one SimpleRequestDispatcher per distinct ConnectionProperty in a static map. Both public
 * methods pass into a class-locked helper that returns the stored dispatcher or builds and stores
 * a new one, so equal properties share a dispatcher and its connection count.
 */
package com.selvinia.framework.communication.client;

import java.util.HashMap;

public class SimpleDispatcherFactory {
    private static HashMap dispatchers =  new HashMap();

    private SimpleDispatcherFactory() {}

    public static SimpleRequestDispatcher createSimpleRequestDispatcher(String serverName, int rmiPort, String bindName){
        return createSimpleDispatcherPriv(new ConnectionProperty(serverName, rmiPort, bindName));
    }
    
    public static SimpleRequestDispatcher createSimpleRequestDispatcher(ConnectionProperty conProp){
        // A clone of the caller's property, not the property itself, becomes the key.
        return createSimpleDispatcherPriv((ConnectionProperty)conProp.clone());
    }
    
    private static synchronized SimpleRequestDispatcher createSimpleDispatcherPriv(ConnectionProperty conProp){    
        if(dispatchers.containsKey(conProp)){
            return (SimpleRequestDispatcher)dispatchers.get(conProp);
        }
        SimpleRequestDispatcher dispatcher= new SimpleRequestDispatcher(conProp);
        dispatchers.put(conProp, dispatcher); 

        return dispatcher;
    }
}
