package com.selvinia.db;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line a record: the time (yyyy-MM-dd HH:mm:ss.SSS), a tab and the message.
 */
public class DBQueryLogFormatter extends Formatter {

    public String format(LogRecord record) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis()))
            + "\t" + formatMessage(record) + System.getProperty("line.separator");
    }
}
