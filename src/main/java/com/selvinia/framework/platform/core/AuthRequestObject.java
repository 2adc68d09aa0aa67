/*
 * Pairs an Account with a GenericRequest in one Serializable value, so credentials and request
 * travel together; both are stored as given and only read back.
 */
package com.selvinia.framework.platform.core;

import com.selvinia.framework.communication.GenericRequest;

import java.io.Serializable;

public class AuthRequestObject implements Serializable {
    private Account account;
    private GenericRequest request;

    public AuthRequestObject(Account ac, GenericRequest gr) {
        account = ac;
        request = gr;
    }

    public Account getAccount() {
        return account;
    }

    public GenericRequest getRequest() {
        return request;
    }
}
