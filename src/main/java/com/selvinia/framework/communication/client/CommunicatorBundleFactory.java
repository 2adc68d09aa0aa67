/*
 * Caches one CommunicatorBundle per distinct ConnectionProperty in a static map. Both public
 * methods pass into a class-locked helper that returns the stored bundle or builds and stores a
 * new one.
 */
package com.selvinia.framework.communication.client;

import java.util.HashMap;

public class CommunicatorBundleFactory {
    private static HashMap communicators =  new HashMap();

    private CommunicatorBundleFactory() { }

    public static CommunicatorBundle createCommunicatorBundle(String serverName, int rmiPort, String bindName){
        return createCommunicatorPriv(new ConnectionProperty(serverName, rmiPort, bindName));
    }
    
    public static CommunicatorBundle createCommunicatorBundle(ConnectionProperty conProp){
        // A clone, not the caller's object, becomes the map key and the new bundle's property.
        return createCommunicatorPriv((ConnectionProperty)conProp.clone());
    }
        
    private static synchronized CommunicatorBundle createCommunicatorPriv(ConnectionProperty conProp){    
        // Properties that compare equal share one bundle.
        if(communicators.containsKey(conProp)){
            return (CommunicatorBundle)communicators.get(conProp);
        }
        CommunicatorBundle comm= new CommunicatorBundle(conProp);
        communicators.put(conProp, comm); 

        return comm;
    }	
}
