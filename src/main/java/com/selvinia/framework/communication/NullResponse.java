/*
 * Acts as an empty response: the setters discard their input, the value is always null and the
 * code is a fixed string.
 */
package com.selvinia.framework.communication;

final public class NullResponse implements GenericResponse {
    @Override
    public void setResponseValue(Object resVal) {
        // NO-OP
    }

    @Override
    public Object getResponseValue() {
        return null;
    }

    @Override
    public void setResponseCode(String resCd) {
        // NO-OP
    }

    @Override
    public String getResponseCode() {
        return "com.selvinia.framework.N0000000";
    }
}
