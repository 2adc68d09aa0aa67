package com.selvinia.apman.policy;

/**
 * Constants of the ApMan policy. ApManEventDBManager implements it; the alert type codes are
 * ApManEventDBManager's own.
 */
public interface ApManPolicyConstants {
}
