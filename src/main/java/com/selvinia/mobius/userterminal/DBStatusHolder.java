package com.selvinia.mobius.userterminal;

/**
 * A result of a database call that carries a status code beside its data.
 */
public interface DBStatusHolder {

    public int getStatus();

    public void setStatus(int status);
}
