/*
 * Checked exception that DBConfigParser.checkProperty throws for a missing required key or an
 * unreadable port; the no-argument form uses a fixed message.
 */
package com.selvinia.db;

public class DBPropertiesFormatException extends Exception {

    public DBPropertiesFormatException() {
        super("Format in DB property is wrong");
    }

    public DBPropertiesFormatException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }

    public DBPropertiesFormatException(String aMessage) {
        super(aMessage);
    }

    public DBPropertiesFormatException(Throwable aCause) {
        super(aCause);
    }

}
