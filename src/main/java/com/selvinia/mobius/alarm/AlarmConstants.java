package com.selvinia.mobius.alarm;

/**
 * Constants of the alarm function. AlarmDBManager implements it; the Alarm table's column names
 * are AlarmDBManager's own.
 */
public interface AlarmConstants {
}
