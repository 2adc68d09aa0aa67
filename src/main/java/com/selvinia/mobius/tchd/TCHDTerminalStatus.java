package com.selvinia.mobius.tchd;

import java.io.Serializable;

/**
 * Terminal status of a TCHD record. The TerminalStatus columns hold it as a string of BIT_LENGTH
 * '0'/'1' characters, most significant bit first, so bit 0x10 is the 12th character (the one
 * the UnRegisteredTerminal overlay queries clear) and the ARP poisoning bit 0x8000 the first.
 * Bits 0x1 to 0x8 are not warnings (0x8 is the pending flag); warningN is bit 0x10 shifted
 * left by N-1, so warning1 (terminal not registered) is 0x10. Older rows hold the words
 * "normal" or "warningN" instead of bits, and both forms are read.
 */
public class TCHDTerminalStatus implements Serializable {

	private static final int BIT_LENGTH = 16;
	private static final int FIRST_WARNING = 0x10;
	private static final String NORMAL = "normal";
	private static final String WARNING = "warning";

	private int status;

	/**
	 * @param status a bit string, "normal", "warningN", or null or blank for no bits
	 */
	public TCHDTerminalStatus(String status) {
		if (status == null || status.trim().length() == 0
				|| NORMAL.equalsIgnoreCase(status.trim())) {
			this.status = 0;
		} else if (status.trim().toLowerCase().startsWith(WARNING)) {
			int number = Integer.parseInt(status.trim().substring(WARNING.length()));
			this.status = FIRST_WARNING << (number - 1);
		} else {
			this.status = bitStringToInt(status);
		}
	}

	/**
	 * @return the status bits
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @return "normal" when no warning bit is set, otherwise "warningN" for the lowest warning bit
	 */
	public String getWarningString() {
		int warnings = status / FIRST_WARNING;
		if (warnings == 0) {
			return NORMAL;
		}
		return WARNING + (Integer.numberOfTrailingZeros(warnings) + 1);
	}

	/**
	 * @param status status bits
	 * @return the bits as '0'/'1' characters, zero padded to BIT_LENGTH, e.g. 0x10 gives
	 *         "0000000000010000"
	 */
	public static String intToBitString(int status) {
		String bits = Integer.toBinaryString(status);
		StringBuffer sb = new StringBuffer();
		for (int i = bits.length(); i < BIT_LENGTH; i++) {
			sb.append('0');
		}
		sb.append(bits);
		return sb.toString();
	}

	/**
	 * @param bits '0'/'1' characters, most significant first
	 * @return the status bits; 0 for null or blank
	 */
	public static int bitStringToInt(String bits) {
		if (bits == null || bits.trim().length() == 0) {
			return 0;
		}
		return Integer.parseInt(bits.trim(), 2);
	}
}
