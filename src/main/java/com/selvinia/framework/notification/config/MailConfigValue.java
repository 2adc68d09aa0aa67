/*
 * Serializable holder for one mail notice configuration, identified by keyName. It carries the
 * SMTP server, port and authentication settings, the sender, recipients and subject, a count
 * limit, and on/off flags, and it is passed between MailConfigHandler and the manager.
 */
package com.selvinia.framework.notification.config;

import com.selvinia.framework.notification.NotificationConstants;

import java.io.Serializable;

public class MailConfigValue implements Serializable {

	private String keyName;
	
	/** mail */
	private String smtpServer;

	private String sender;

	private String[] recipients;

	private String subject;
	
	private int limit;	
	
	// Flags
	private boolean notice;
	private boolean isSMTPAuth;
	private String authAccount;
	private String authPassword;
	/**
	 * Port and the boolean flags keep Java defaults (0 and false) until they are set.
	 */
	private int port;
	private boolean isDateHeader;
	
	public boolean isNotice(){ return notice;}
	public String[] getRecipients() { return recipients; }
	public String getSender() { return sender; }
	public String getSubject() { return subject; }
	public int getLimit() { return limit;}
	
	public void setNotice(boolean flag){notice = flag;}
	public void setRecipients(String[] addresses) { recipients = addresses; }
	public void setSender(String address) { sender = address; }
	public void setSubject(String sub) { subject = sub; }
	
	/**
	 * The limit arrives as text. Anything that is not a decimal int, including null or an empty
	 * string, becomes NotificationConstants.DEFAULT_MAIL_COUNT_LIMIT, so "25" gives 25 and "abc"
	 * gives the default.
	 */
	public void setLimit(String limit) {
		try {
			this.limit = Integer.parseInt(limit);
		} catch(NumberFormatException e){
			this.limit = NotificationConstants.DEFAULT_MAIL_COUNT_LIMIT;
		}
	}
	
	/**
	 * Shows only the notice flag, recipients, sender, subject and limit. Recipients are joined by
	 * commas with no trailing comma, so {"a","b"} prints as "Recipient:a,b", and a null array
	 * prints nothing after "Recipient:".
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("Mail notice:" + notice);
		sb.append("  ");
		sb.append("Recipient:");
		for(int i = 0 ; (recipients != null) && (recipients.length > i)	; i++){
			sb.append(recipients[i]);
			if(recipients.length > (i + 1)) sb.append(",");
		}
		sb.append("  ");
		sb.append("Sender:" + sender);
		sb.append("  ");
		sb.append("Subject:" + subject);
		sb.append("  ");
		sb.append("COUNT_LIMIT:" + limit);
		
		return sb.toString();
	}

	public String getSmtpServer() {
		return smtpServer;
	}
	
	public void setSmtpServer(String address) {
		this.smtpServer = address;
	}

	public String getKeyName() {
		return keyName;
	}
	
	public void setKeyName(String name) {
		this.keyName = name;
	}
	
	public String getAuthAccount() {
		return this.authAccount;
	}
	
	public void setAuthAccount(String authAccount) {
		this.authAccount = authAccount;
	}
	
	public String getAuthPassword() {
		return this.authPassword;
	}
	
	public void setAuthPassword(String authPassword) {
		this.authPassword = authPassword;
	}
	
	public boolean isSMTPAuth() {
		return this.isSMTPAuth;
	}
	
	public void setSMTPAuth(boolean isSMTPAuth) {
		this.isSMTPAuth = isSMTPAuth;
	}
	
	public int getPort() {
		return this.port;
	}
	
	public void setPort(int port) {
		this.port = port;
	}
	
	public boolean isDateHeader() {
		return this.isDateHeader;
	}
	
	public void setDateHeader(boolean isDateHeader) {
		this.isDateHeader = isDateHeader;
	}
}
