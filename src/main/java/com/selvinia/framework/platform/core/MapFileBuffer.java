/*
 * Carries two byte arrays with the charset they were encoded in, and hands either back re-encoded
 * into a charset the caller names.
 */
package com.selvinia.framework.platform.core;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class MapFileBuffer implements Serializable {
	private String charSet;
	private byte[] cfData;
	private byte[] dispData;

	public MapFileBuffer(byte[] cfData, byte[] dispData, String originalCharset) {
		this.cfData = cfData;
		this.dispData = dispData;
		this.charSet = originalCharset;
	}

	public String charSet() {
		return charSet;
	}

	public byte[] getCFData(String encoding) {
		return getData(cfData, encoding);
	}

	public byte[] getDispData(String encoding) {
		return getData(dispData, encoding);
	}

	/**
	 * Decodes with the stored charset, then encodes with the requested one; if either name is
	 * unsupported, both steps fall back to the platform default charset instead.
	 */
	private byte[] getData(byte[] origData, String encoding) {
		String tmpStr = null;
		byte[] data = null;

		try {
			tmpStr = new String(origData, charSet);
			data = tmpStr.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			tmpStr = new String(origData);
			data = tmpStr.getBytes();
		}

		return data;
	}

}
