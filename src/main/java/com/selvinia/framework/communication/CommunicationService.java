package com.selvinia.framework.communication;

import java.net.MalformedURLException;
import java.rmi.RemoteException;

/**
 * This interface should be implemented by classes that run a service for inter-process communication.
 *
 **/
public interface CommunicationService {
    
    /**
     * Method to start the service with default configuration.
     * 
     * @throws RemoteException  If unable to start the service.
     * @throws MalformedURLException If unable to create server socket because specified socket address is wrong.
     */
    public void start() throws RemoteException, MalformedURLException;
    
    /**
     * Method to start the service with specified configuration.
     * 
     * @param configFile Path to the config file.
     * @throws RemoteException  If unable to start the service.
     * @throws MalformedURLException If unable to create server socket because specified socket address is wrong.
     */
    public void start(String configFile) throws RemoteException, MalformedURLException;
    
    /**
     * Method to stop the service.
     * 
     */
    public void stop();
    
    /**
     * Method to set a hook on request.
     * 
     * @param hook  Hook on request.
     */
    public void setRequestHook(RequestHook hook);
    
    /**
     * Method to set a hook on response.
     * 
     * @param hook  Hook on response.
     * 
     */
    public void setResponseHook(ResponseHook hook);
    
    /**
     * Method to add a communication hook.
     * 
     * @param hook  Communication hook to be added.
     */
    public void addCommunicationHook(CommunicationHook hook);
    
    /**
     * Method to remove a communication hook.
     * 
     * @param hook  Communication hook to be removed.
     */
    public void removeCommunicationHook(CommunicationHook hook);
}
