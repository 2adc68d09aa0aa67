/*
 * Checked exception for a failed property-file load; the no-argument constructor supplies a fixed
 * default message.
 */
package com.selvinia.db;

public class DBPropertiesFailedException extends Exception {

    public  DBPropertiesFailedException() {
        super("loading property file is failed");
    }

    public DBPropertiesFailedException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }

    public DBPropertiesFailedException(String aMessage) {
        super(aMessage);
    }

    public DBPropertiesFailedException(Throwable aCause) {
        super(aCause);
    }

}
