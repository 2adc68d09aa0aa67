package com.selvinia.genericmsg.shared;

/**
 * Constants of the generic messages. The dialect ApMan event managers implement it.
 */
public interface MessageConstants {
}
