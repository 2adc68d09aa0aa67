package com.selvinia.framework.communication;

/**
 * This is interface for handler list.
 * size function returns a size of handler list.
 * getRequestCodes returns all request codes in handler list.
 * getHandlerNames returns all handlers in handler list.
 **/
public interface HandlerList {

	/**
	 * Return count of object that this class has.
	 * 
	 * @return The count of handler list.
	 * 
	 */
	public int size();

	/**
	 * Return request codes that this class has.
	 * 
	 * @return the array contain request codes.
	 * 
	 */
	public String[] getRequestCodes();

	/**
	 * Return handler names that this class has.
	 * 
	 * @return the array contain handler name.
	 * 
	 */
	public String[] getHandlerNames();

	/**
	 * Return value contain in operationInfo with specified key
	 * 
	 * @param key key
	 * @return value contain in operationInfo with specified key
	 * 
	 */
	public String[] getOperationInfo(String key);

}
