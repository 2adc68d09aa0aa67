/*
 * Defines a closed set of event kinds as shared constants, each holding a private integer code.
 * When an instance is read back from a serialized stream, readResolve turns its code into the
 * matching constant, so comparing by reference still works after deserialization.
 */
package com.selvinia.framework.notification;

import java.io.Serializable;

/**
 * Fixed set of event kinds. The private constructor means only these constants are created in this
 * class. Instances compare by reference, because equals is not overridden.
 */
public final class EventType implements  Serializable {
		
	/**
	 * Static fields initialize in textual order, so every constant exists before VALUES below is
	 * built from them.
	 */
	public static final EventType DOWN = new EventType(1);
	public static final EventType PING_FAULT = new EventType(2);
	public static final EventType OVERLOAD = new EventType(3);
	public static final EventType NORMAL = new EventType(4);
	public static final EventType TRAFFIC_OVERLOAD = new EventType(5);
	public static final EventType DISK_OVERLOAD =  new EventType(6);
	public static final EventType CPU_OVERLOAD =  new EventType(7);
	public static final EventType MEMORY_OVERLOAD =  new EventType(8);
	public static final EventType PROCESS_OVERLOAD =  new EventType(9);
	public static final EventType STOP =  new EventType(10);
	public static final EventType DETECTED =  new EventType(11);
	public static final EventType ATTACK =  new EventType(12);
	public static final EventType TRAP_ALARM =  new EventType(13);
	public static final EventType ALERT =  new EventType(14);
	public static final EventType THRESHOLD_ALARM =  new EventType(15);
	public static final EventType STATUS_ALARM =  new EventType(16);
	public static final EventType SNMP_FAULT =  new EventType(17);
	public static final EventType HTTP_FAULT =  new EventType(18);
	public static final EventType GENERAL_TRAP =  new EventType(19);
	public static final EventType SIDA =  new EventType(20);
	public static final EventType SYSLOG =  new EventType(21);
	public static final EventType WEBLOG =  new EventType(22);

	/**
	 * readResolve indexes this array by code minus one, so constants must stay in code order. For
	 * example, SYSLOG has code 21 and must sit at index 20.
	 */
	private static final EventType[] VALUES = { DOWN, PING_FAULT, OVERLOAD, NORMAL, TRAFFIC_OVERLOAD,
			DISK_OVERLOAD, CPU_OVERLOAD, MEMORY_OVERLOAD, PROCESS_OVERLOAD, STOP, DETECTED, ATTACK,
			TRAP_ALARM, ALERT, THRESHOLD_ALARM, STATUS_ALARM, SNMP_FAULT, HTTP_FAULT, GENERAL_TRAP,
			SIDA, SYSLOG, WEBLOG };

	/**
	 * Each constant gets its own code, from 1 to 22. Nothing outside the class can read it.
	 */
	private int type;
	
	private EventType(int type ) {
		this.type = type;
	}

	/**
	 * For codes from 1 to VALUES.length this returns the shared constant, so a stream holding code
	 * 3 yields OVERLOAD. Any other code keeps the newly read object.
	 */
	private Object readResolve() throws java.io.ObjectStreamException {
		if (type >= 1 && type <= VALUES.length) {
			return VALUES[type - 1];
		}
		return this;
	}
}
