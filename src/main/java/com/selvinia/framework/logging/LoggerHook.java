package com.selvinia.framework.logging;

/**
 * This interface needed to be hook-ed to the logging to get output
 * of logging
 *
 */
public interface LoggerHook
{
	/**
	 * Interface fields are implicitly public static final; these modifiers change nothing.
	 */
	public static final int buffer = 100;

    /**
     * Append a String to the logger.
     *
     * @param strEntry String Message
     */
    public void append (String strEntry);
}
