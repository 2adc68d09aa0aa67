package com.selvinia.framework.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Local date and time strings for SQL and for the logs. The date form is "yyyy-MM-dd HH:mm:ss",
 * the time form "yyyy/MM/dd HH:mm:ss"; both order as text the way they order in time.
 */
public class DateUtils {

	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String TIME_PATTERN = "yyyy/MM/dd HH:mm:ss";
	/**
	 * Forms getTimeInMilliSeconds accepts after turning '-' into '/'; text after a match, such as
	 * fractional seconds, is ignored.
	 */
	private static final String[] PARSE_PATTERNS = { TIME_PATTERN, "yyyy/MM/dd HH:mm", "yyyy/MM/dd" };

	private static String currentDate;
	private static long currentSecond = -1;

	/**
	 * @return the current date and time as "yyyy-MM-dd HH:mm:ss"
	 */
	public static synchronized String getSystemDate() {
		updateCurrentDate(false);
		return currentDate;
	}

	/**
	 * Refreshes the current date that getSystemDate hands out. Without force it is formatted again
	 * only once the second it holds has passed; the Task timer forces it.
	 */
	public static synchronized void updateCurrentDate(boolean force) {
		long now = System.currentTimeMillis();
		if (force || now / 1000 != currentSecond) {
			currentSecond = now / 1000;
			currentDate = new SimpleDateFormat(DATE_PATTERN).format(new Date(now));
		}
	}

	/**
	 * @return the current time as "yyyy/MM/dd HH:mm:ss"
	 */
	public static String getSystemTime() {
		return getTimeFromMillsForDB(System.currentTimeMillis());
	}

	/**
	 * @return the given time as "yyyy/MM/dd HH:mm:ss"
	 */
	public static String getTimeFromMillsForDB(long millis) {
		return new SimpleDateFormat(TIME_PATTERN).format(new Date(millis));
	}

	/**
	 * Reads "yyyy/MM/dd HH:mm:ss" or "yyyy-MM-dd HH:mm:ss" (also without seconds or without the
	 * time), as the database or the logs give it.
	 * @return the time in milliseconds, or 0 for null or text in none of these forms
	 */
	public static long getTimeInMilliSeconds(String time) {
		if (time == null) {
			return 0;
		}
		String text = time.trim().replace('-', '/');
		for (int i = 0; i < PARSE_PATTERNS.length; i++) {
			SimpleDateFormat format = new SimpleDateFormat(PARSE_PATTERNS[i]);
			format.setLenient(false);
			Date date = format.parse(text, new ParsePosition(0));
			if (date != null) {
				return date.getTime();
			}
		}
		return 0;
	}
}
