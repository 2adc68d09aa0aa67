package com.selvinia.framework.communication;

import java.io.Serializable;

/**
 * This interface should be implemented by classes that can contain information relating to a response.
 * Objects of the classes implementing this interface will be sent.
 *
 *
 */
public interface GenericResponse extends Serializable {

    /**
     * Set the response value.
     *
     * @param resVal the response value.
     */
    public void setResponseValue(Object resVal);

    /**
     * Return the response value.
     *
     */
    public Object getResponseValue();

    /**
     * Set the response code.
     *
     * @param resCd the response code.
     */
    public void setResponseCode(String resCd);

    /**
     * Return the response code.
     *
     */
    public String getResponseCode();
}
