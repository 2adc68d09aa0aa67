package com.selvinia.framework.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

/**
 * Class for retrieving Action Log messages.
 */
public class ActionLogMessageUtils {

    /**
     * Utility class enabling properties files retrieval
     * to support internationalization.
     */
    private ResourceBundle msgRB;

    /**
     * Map of the MessageUtils objects, with the properties class names as keys.
     */
    private static Map messageUtilsMap = new HashMap();

    /**
     * Constructor of MessageUtils class.
     * @param currentLocale       the current jvm session locale
     * @param classFile           the properties class name
     */
    private ActionLogMessageUtils(Locale currentLocale, String classFile) {
        // ResourceBundle.getBundle throws MissingResourceException if no bundle exists for
        // classFile, so getInstance fails and nothing is cached for that path.
        msgRB = ResourceBundle.getBundle(classFile, currentLocale);
    }

    /**
     * Method singleton.
     * @param  currentLocale the current jvm session locale
     * @param  filePath      the properties file path
     * @return ActionLogMessageUtils the MessageUtils instance
     */
    public static ActionLogMessageUtils getInstance(Locale currentLocale,
                                               String filePath) {
        ActionLogMessageUtils messageUtils;

        // Instances are cached by file path alone, so the locale passed on the first call for a
        // path is used for every later call with that path.
        if (messageUtilsMap.containsKey(filePath)) {
            return (ActionLogMessageUtils)messageUtilsMap.get(filePath);
        } else {
            messageUtils = new ActionLogMessageUtils(currentLocale, filePath);
            messageUtilsMap.put(filePath, messageUtils);
            return messageUtils;
        }
    }

    /**
     * Method for the retrieval of a property from its key.
     * @param  key String     the key of the searched property
     * @return String         the value of the property, hashed by its key
     */
    public String getString(String key) {
        // A null key, or a key missing from the bundle, comes back unchanged, so callers always
        // get a printable string.
        if ((key == null) || (msgRB == null)) {
            return key;
        }
        try {
            return msgRB.getString(key);
        }
        catch (MissingResourceException ex) {
            return key;
        }
    }

    /**
     * Utility method for the replacement of the values for a specific
     * key in a properties file.
     * @param  message String the value of the message to parse
     * @param  oldStr  String the key of the parameter to replace
     * @param  newStr  String the parameter's new value
     * @return String  the message
     */
    public static String replace(String message, String oldStr, String newStr) {
        if ((message == null) || (oldStr == null) || (newStr == null)) {
            return message;
        }

        int index = message.indexOf("{" + oldStr + "}");

        if (index >= 0) {
           // quoteReplacement makes "$" and "\" in newStr literal. Every "{oldStr}" occurrence is
           // replaced, not only the first.
           message = message.replaceAll("\\{" + oldStr + "\\}", Matcher.quoteReplacement(newStr));
        }
        return message;
    }

}
