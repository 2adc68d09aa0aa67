package com.selvinia.framework.communication;

/**
 * Defines the method which should be implemented by classes that can receive callback request 
 * from a SimpleRequestDispatcher's process.
 *
 *
 */
public interface GenericListener {
	 /**
     * Called when the action fires.
     *
     * @param resp it contains request information
     */
	public void fireAction(GenericResponse resp);

}
