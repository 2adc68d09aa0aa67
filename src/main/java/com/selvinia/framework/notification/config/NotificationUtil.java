/*
 * Looks up localized notification strings through one shared I18NManager bound to the
 * NotificationResources base name. If the key is missing, it logs the miss and returns the key
 * itself.
 */
package com.selvinia.framework.notification.config;

import com.selvinia.framework.notification.FNLogger;
import com.selvinia.framework.utils.I18NManager;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.logging.Level;

public class NotificationUtil {

    /**
     * The locale is read once, at class load, so a later change to the default locale is not
     * picked up.
     */
    private static I18NManager i18nManager
            = I18NManager.getI18NManager(
                    Locale.getDefault(),
                    "com.selvinia.framework.notification.config.NotificationResources");

    public static String getString(String key) {
        try {
            return i18nManager.getString(key);
        } catch (MissingResourceException e) {
            FNLogger.debug.warning("Missing resource for key: "+ key + ", " + e.getLocalizedMessage());
            FNLogger.exception.log(Level.WARNING, "Missing resource for key: "+ key + ", ", e);
            // Returning the key lets callers show something instead of failing on a missing entry.
            return key;
        }
    }

}
