package com.selvinia.framework.platform.core;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.prefs.Preferences;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Keeps licence codes in java.util.prefs, in the node of the licensed class's package, under the
 * user root or the system root. No licence key ships with this project, so decryptLicense accepts
 * no code and the licence check stays in force.
 */
public class PrefsLicenseDelegator {

	private boolean userMode;

	public PrefsLicenseDelegator(boolean userMode) {
		this.userMode = userMode;
	}

	private Preferences getNode(Class c) {
		return userMode ? Preferences.userNodeForPackage(c) : Preferences.systemNodeForPackage(c);
	}

	/**
	 * @return the stored code, or null when none is registered
	 */
	public String read(Class c, String key) {
		return getNode(c).get(key, null);
	}

	public void register(Class c, String key, String code) {
		getNode(c).put(key, code);
	}

	public void delete(Class c, String key) {
		getNode(c).remove(key);
	}

	/**
	 * Always false: without the licence key no code can be verified.
	 */
	public boolean decryptLicense(String code) throws InvalidKeyException, InvalidKeySpecException,
			NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		return false;
	}
}
