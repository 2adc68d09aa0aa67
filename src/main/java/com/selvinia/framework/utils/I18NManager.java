package com.selvinia.framework.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Singleton class for the properties retreival.
 * It supports the internationalization of the UI.
 * 
 * @see java.util.Locale
 * @see java.util.ResourceBundle
 */
public class I18NManager {

  /** Resource bundle for i18n / l10n. */
  private ResourceBundle messages;

  /** Map containing the resources objects hashed by their titles. */
  private static Map resourcesMap = new HashMap();

  /** 
   * Constructor of I18NManager class.
   * @param  currentLocale Locale the locale to retreive properties from
   * @param  classFile     String   the path to the properties files
   */
  private I18NManager(Locale currentLocale, String classFile) {
    // getBundle throws MissingResourceException when no bundle matches, and then nothing is cached
    // for that key.
    messages = ResourceBundle.getBundle(classFile ,currentLocale);
  }

  /**
   * Convenience method for the retreival of properties of specified
   * language and country.
   * @param  language  String  language of searched properties
   * @param  country   String  country of searched properties
   * @param  resources String  location of the properties (path or name)
   * @return I18NManager
   * @see    java.util.Locale
   */
  public static I18NManager getI18NManager(String language, String country, String resources) {
    Locale currentLocale = new Locale(language, country);
    return getI18NManager(currentLocale, resources);
  }

  /**
   * Convenience method for the retreival of properties of specified
   * language and country.
   * @param  currentLocale Locale  locale of searched properties
   * @param  resources String  location of the properties (path or name)
   * @return I18NManager
   * @see    java.util.Locale
   */
  public static I18NManager getI18NManager(Locale currentLocale, String resources) {
    // The key holds the full locale (language, country and variant), so locales that differ
    // only in country, such as en_US and en_GB, get separate instances.
    String key = currentLocale.toString() + "," + resources;
    I18NManager i18nmanager;

    if (resourcesMap.containsKey(key)) {
      return (I18NManager)resourcesMap.get(key);
    }
    else {
      i18nmanager = new I18NManager(currentLocale, resources);
      resourcesMap.put(key, i18nmanager);
      return i18nmanager;
    }
  }

  /** 
   * Get the resource bundle.
   * @return ResourceBundle the resource bundle
   * @see    java.util.ResourceBundle
   */
  public ResourceBundle getResourceBundle() {
    return messages;
  }

  /** 
   * Get the resource bundle corresponding to the key.
   * @param key String the key of the properties
   * @return String the value of the properties
   */
  public String getString(String key) {
    try {
      // A missing key returns the key itself. A null key makes ResourceBundle.getString throw
      // NullPointerException, which is not caught here.
      return messages.getString(key);
    }
    catch (MissingResourceException ex) { return key; }
  }

  /**
   * It replaces the sub-string tag in the message string with value.
   * The tag look like this {tag}.
   * @param    message String the message string
   * @param    tag String the sub-string to be replaced
   * @param    value String the replacing sub-string
   * @return   the new string is returned
   */
  public static String replaceTag(String message, String tag, String value){
    if ((message == null) || (tag == null) || (value == null)) return message;

    // Only the first "{tag}" in the message is replaced.
    int index = message.indexOf("{" + tag + "}");
    if (index >= 0) {
      // Worked example: message "Hi {name}!", tag "name", value "Bob", index 3. Dropping "{" gives
      // "Hi name}!". Dropping "}" at index 7 gives "Hi name!". Replacing the 4 characters at index
      // 3 then gives "Hi Bob!".
      message = message.substring(0, index) // start
          + message.substring(index + 1);   // strip "{"
      int len = (tag + "}").length();

      message = message.substring(0, index + len - 1)
          + message.substring(index + len); // strip "}"
      message = message.substring(0, index) + value
          + message.substring(index + tag.length());

    }
    return message;
  }
}
