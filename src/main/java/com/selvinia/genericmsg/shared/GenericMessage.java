package com.selvinia.genericmsg.shared;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A message from a monitoring process: its source address, a text, and body attributes such as
 * "NOTICE_TYPE" and "KOBAN_NOTIFY_RESULT". NoticeDBManager stores it as a notice.
 */
public class GenericMessage implements Serializable {
	private String source;
	private String message;
	/** Creation time in milliseconds. */
	private long timestamp;
	private HashMap<String, Object> messageBody = new HashMap<String, Object>();

	/**
	 * @param source source address
	 * @param message message text
	 */
	public GenericMessage(String source, String message) {
		this.source = source;
		this.message = message;
		this.timestamp = System.currentTimeMillis();
	}

	/**
	 * @return source address
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @return message text
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return creation time in milliseconds
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * @return body attributes; their toString is "{key=value, ...}"
	 */
	public HashMap<String, Object> getMessageBody() {
		return messageBody;
	}

	/**
	 * @param key attribute name
	 * @return attribute value, or null when not set
	 */
	public Object getBodyAttribute(String key) {
		return messageBody.get(key);
	}

	/**
	 * @param key attribute name
	 * @param value attribute value
	 */
	public void setBodyAttribute(String key, Object value) {
		messageBody.put(key, value);
	}
}
