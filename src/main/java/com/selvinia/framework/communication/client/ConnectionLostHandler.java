/*
 * Declares one no-argument callback, withdraw, for implementers to define.
 */
package com.selvinia.framework.communication.client;

public interface ConnectionLostHandler {
    public void withdraw();
}
