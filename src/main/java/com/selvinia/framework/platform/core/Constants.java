/*
 * Shared string constants: four keys whose values equal their own names, and DATE_FORMAT, a
 * 24-hour year-month-day time pattern.
 */
package com.selvinia.framework.platform.core;

public interface Constants {
	public final static String BOOTUP_TIME = "BOOTUP_TIME";

	public final static String UPDATE_TIME = "UPDATE_TIME";

	public final static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public final static String LOGIN_COUNT = "LOGIN_COUNT";

	public final static String LOGIN_ACCOUNTS = "LOGIN_ACCOUNTS";
}
