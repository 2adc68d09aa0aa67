/*
 * Exposes named java.util.logging loggers as static constants, each fetched once from the
 * LoggerFactory singleton when this class is first initialized. It also wraps the factory's
 * property handling. reSetProperties passes new settings to the factory and then notifies an
 * optional listener of the alert log setting. writeToFile saves properties to a fixed relative
 * path, and the two is...On methods ask the factory for its current flags.
 */
package com.selvinia.mobius.utils.logger;

import com.selvinia.framework.logging.LoggerFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Logger {
    /**
     * EVENT and EXCEPTION come from dedicated factory methods, and every other constant is looked
     * up by the name string passed to getLogger.
     */
    public static final java.util.logging.Logger EVENT = LoggerFactory
            .getInstance().getEventLogger();
    public static final java.util.logging.Logger EXCEPTION = LoggerFactory
            .getInstance().getExceptionLogger();
    public static final java.util.logging.Logger CONSOLE = LoggerFactory
                             .getInstance().getLogger("CONSOLE");
    public static final java.util.logging.Logger MANAGER = LoggerFactory
                             .getInstance().getLogger("MANAGER");
    public static final java.util.logging.Logger SMTP = LoggerFactory
    .getInstance().getLogger("SMTP");
    public static final java.util.logging.Logger DHCP = LoggerFactory
    .getInstance().getLogger("DHCP");
    public static final java.util.logging.Logger SENSOR = LoggerFactory
    .getInstance().getLogger("SENSOR");
    public static final java.util.logging.Logger SERVER = LoggerFactory
    .getInstance().getLogger("SERVER");
    public static final java.util.logging.Logger SERVICE = LoggerFactory
    .getInstance().getLogger("SERVICE");
    public static final java.util.logging.Logger TERMINAL = LoggerFactory
    .getInstance().getLogger("TERMINAL");
    public static final java.util.logging.Logger TCHD = LoggerFactory
    .getInstance().getLogger("TCHD");

    public static final java.util.logging.Logger LOGCOLLECTION = LoggerFactory
                             .getInstance().getLogger("LOGCOLLECTION");
    public static final java.util.logging.Logger LOGGING = LoggerFactory
                             .getInstance().getLogger("LOGGING");
    public static final java.util.logging.Logger SHARED = LoggerFactory
                             .getInstance().getLogger("SHARED");
    public static final java.util.logging.Logger KENMON = LoggerFactory
                             .getInstance().getLogger("KENMON");
    public static final java.util.logging.Logger ALARM = LoggerFactory
                             .getInstance().getLogger("ALARM");
    public static final java.util.logging.Logger NOTICE = LoggerFactory
                             .getInstance().getLogger("NOTICE");
    public static final java.util.logging.Logger ACTION = LoggerFactory
    .getInstance().getLogger("ACTION");
    public static final java.util.logging.Logger SWITCH = LoggerFactory
    .getInstance().getLogger("SWITCH");
    public static final java.util.logging.Logger REPORTING = LoggerFactory
    .getInstance().getLogger("REPORTING");
    public static final java.util.logging.Logger MASTERBROWSER = LoggerFactory
    .getInstance().getLogger("MASTERBROWSER");
    public static final java.util.logging.Logger COPYGUARD = LoggerFactory
    .getInstance().getLogger("COPYGUARD");
    public static final java.util.logging.Logger INTERFACE = LoggerFactory
                 .getInstance().getLogger("INTERFACE");

    public static final java.util.logging.Logger ACTUALSEARCH = LoggerFactory
    .getInstance().getLogger("ACTUALSEARCH");
    public static final java.util.logging.Logger ENTERPRISECONSOLE = LoggerFactory
    .getInstance().getLogger("ENTERPRISECONSOLE");
    public static final java.util.logging.Logger RADIUS = LoggerFactory
    .getInstance().getLogger("RADIUS");
    public static final java.util.logging.Logger WEBLOG = LoggerFactory
    .getInstance().getLogger("WEBLOG");

    public static final java.util.logging.Logger APMAN = LoggerFactory
    .getInstance().getLogger("APMAN");
    public static final java.util.logging.Logger DETECTOR = LoggerFactory
    .getInstance().getLogger("DETECTOR");

    public static final java.util.logging.Logger SUPERVISOR = LoggerFactory
    .getInstance().getLogger("SUPERVISOR");
    public static final java.util.logging.Logger SWIMON = LoggerFactory
    .getInstance().getLogger("SWIMON");

    public static final java.util.logging.Logger NETBIOS = LoggerFactory
    .getInstance().getLogger("NETBIOS");

    public static final java.util.logging.Logger KOBANTRAP = LoggerFactory
    .getInstance().getLogger("KOBANTRAP");

    // 配布管理系
    public static final java.util.logging.Logger POLICY = LoggerFactory
    .getInstance().getLogger("POLICY");
    public static final java.util.logging.Logger POLICY_EX = LoggerFactory
    .getInstance().getLogger("POLICY_EX");
    public static final java.util.logging.Logger POLICY_COPYGUARD = LoggerFactory
    .getInstance().getLogger("POLICY_COPYGUARD");
    public static final java.util.logging.Logger POLICY_WEB = LoggerFactory
    .getInstance().getLogger("POLICY_WEB");
    public static final java.util.logging.Logger POLICY_CSE = LoggerFactory
    .getInstance().getLogger("POLICY_CSE");

    public static final java.util.logging.Logger SENSOR_MONITOR = LoggerFactory
    .getInstance().getLogger("SENSOR_MONITOR");

    public static final int MAX_COUNT = 10;

    /**
     * Serves both as the property key that reSetProperties reads and as the property name of the
     * event it sends to listener.
     */
    public static final String ALERT_LOG_TAG = "ALERT_LOG";

    /**
     * Public and assignable by any caller. While it is null, reSetProperties only updates the
     * factory.
     */
    public static PropertyChangeListener listener = null ;

    /**
     * The listener is called only after the factory has been given prop. No event is sent when
     * ALERT_LOG is missing or blank after trimming. Otherwise the event carries null as the old
     * value and the trimmed text as the new one, so "  on " is sent as "on".
     */
    public static void reSetProperties(Properties prop) {
        LoggerFactory.getInstance().resetProperies(prop);
        if ( listener != null ) {
            String tmp = prop.getProperty(ALERT_LOG_TAG);
            if ( tmp == null || tmp.trim().length() < 1 ) return ;
            listener.propertyChange(new PropertyChangeEvent(listener, ALERT_LOG_TAG, null, tmp.trim()));
        }
    }
    public static Properties getProperties() {
        return LoggerFactory.getInstance().getProperties();
    }
    
    /**
     * Writes to config/logging.properties relative to the process working directory and replaces
     * any existing file. Properties.store writes the given comment and a timestamp line before the
     * entries.
     */
    public static boolean writeToFile(Properties prop) throws IOException {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream("config/logging.properties");
            if (fos == null){
                return false;
            }
            prop.store(fos, "Logging Properties by UI");
            return true;
        } catch (IOException e) {
            throw e;
        } catch (ClassCastException e) {
            return false;
        } finally {
            try{
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Asks the factory on each call, and nothing is cached here.
     */
    public static boolean isDebugOn() {
        LoggerFactory factory = LoggerFactory
        .getInstance();
        return factory.isDebugOn();
    }

    public static boolean isAppendOn() {
        LoggerFactory factory = LoggerFactory
        .getInstance();
        return factory.isAppendOn();
    }
}
