/*
 * Process-wide registry from names to MailInformer instances, created on the first getInstance
 * call. Callers read or write a named informer's config file through it, and a write also makes
 * every other registered informer reread its own file.
 */
package com.selvinia.framework.notification;

import com.selvinia.framework.exception.DuplicateKeyException;
import com.selvinia.framework.notification.config.MailConfigValue;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

public class MailInformerManager {

	private static MailInformerManager manager;
	private HashMap informers;

	private MailInformerManager() {
		informers = new HashMap();
	}

	public static MailInformerManager getInstance() {
		if (manager == null) {
			manager = new MailInformerManager();
		}
		return manager;
	}
	
	
	/**
	 * A name already present throws unless this same informer is already one of the registered
	 * values; otherwise put replaces the mapping.
	 */
	void addInformer(String name, MailInformer informer) throws DuplicateKeyException{
		if (informers.containsKey(name)) {
			if (!informers.containsValue(informer)) {
				throw new DuplicateKeyException("This specified key for mail informer is already exist. key:" + name);				
			}
		}
		informers.put(name, informer);
	}

	/**
	 * An unknown name returns null instead of throwing.
	 */
	public MailConfigValue readConfig(String name) throws IOException {
		if (informers.containsKey(name)) {
			MailInformer informer = (MailInformer) informers.get(name);
			return informer.readConfig();
		} else {
			return null;
		}
	}

	/**
	 * Only an informer registered under keyName is written; an unknown key returns false but still
	 * reloads all the others. A failed reload is logged for that informer and does not change the
	 * result.
	 */
	public boolean writeConfig(MailConfigValue value) throws IOException {

		String keyName = value.getKeyName();
		if (keyName == null) {
			FNLogger.debug.warning("Can not save mail notice because of Name key is null");
			return false;
		}

		boolean result = false;

		if (informers.containsKey(keyName)) {
			MailInformer informer = (MailInformer) informers.get(keyName);
			result = informer.writeConfig(value);
		}

		Iterator ite = informers.keySet().iterator();
		while (ite.hasNext()) {
			String key = (String) ite.next();
			MailInformer informer = (MailInformer) informers.get(key);

			if (!keyName.equals(key)) {
				try {
					informer.reload();
				} catch (IOException ie) {
					FNLogger.debug.warning("Failed to reload mail notice file. key is " + key);
					FNLogger.exception.log(Level.WARNING, "While mail notice is reloading,", ie);
				}
			}
		}

		return result;
	}
}
