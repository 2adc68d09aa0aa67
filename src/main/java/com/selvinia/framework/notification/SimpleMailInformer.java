/*
 * Sends a notice's message text as one mail to a fixed recipient list through MailSender, using
 * SMTP auth only when both an account and a password are set. The settings are plain fields:
 * loadProperties fills them from property keys, MailInformer and the setters change them, and
 * inform reads them on every call. The SMTP host is kept in the system property mail.smtp.host
 * rather than in a field.
 */
package com.selvinia.framework.notification;

import com.selvinia.framework.notification.mail.MailMessage;
import com.selvinia.framework.notification.mail.MailSender;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

public class SimpleMailInformer implements Informer {

	protected String mailSender;
	protected String mailSubject;
	protected String[] mailRecipients;
	/**
	 * Master switch, checked first by inform; true by default.
	 */
	protected boolean mNotice;

	/**
	 * Set only by MailInformer's file-reading constructor; otherwise getProperties returns null.
	 */
	protected Properties mailProp;


	/**
	 * Both this and authPassword are set only through the setters; loadProperties does not read
	 * the auth keys.
	 */
	protected String authAccout;
	protected String authPassword;


	public SimpleMailInformer() {
		mNotice = true;
	}

	/**
	 * The send result is discarded; a failure is only logged.
	 */
	public void notify(WarningNotice notice) {
		inform(notice );
	}

	public boolean inform(WarningNotice notice) {
		return inform(notice.getMessage());
	}

	/**
	 * Returns true only when MailSender.send returns normally. Mail turned off, a missing sender
	 * or recipient list, or an address, encoding or messaging error gives false, and an empty
	 * recipient array still passes the null check.
	 */
	public boolean inform(String message)  {
	
		if (!mNotice) {
			FNLogger.debug.fine("mail setting is disabled. So no mail is sent by MailInformer.");
			return false;
		}
		if (mailSender == null || mailRecipients == null) {
			FNLogger.debug.warning("Invalid properties. mail=" + mNotice + " mailSender=" + mailSender + " mailRecepient=" + mailRecipients);
			return false;
		}

		StringBuffer body = new StringBuffer();

		body.append(message);

		try {

			MailMessage mail = new MailMessage(mailSender, mailRecipients, mailSubject, body.toString());

			if(authAccout != null  && authPassword != null) {			
				FNLogger.debug.fine("Send the mail via SMTP-AUTH ACCOUT=" + authAccout);

				MailSender.send(mail, authAccout, authPassword.toCharArray());
			}else {
				MailSender.send(mail);
			}

			return true;
		} catch (AddressException ae) {
			FNLogger.exception.log(Level.WARNING, "While mail sending, AddressException is thrown.", ae);
		} catch (UnsupportedEncodingException ue) {
			FNLogger.exception.log(Level.WARNING, "While mail sending, UnsupportedEncodingException is thrown.", ue);
		} catch (MessagingException me) {
			FNLogger.exception.log(Level.WARNING, "While mail sending, MessageingException is thrown.", me);
		}

		return false;
	}

	/**
	 * Only non-blank keys overwrite fields, so a missing key keeps the previous value. The host
	 * goes into the system properties and so affects every informer, and the subject and auth keys
	 * are not read here.
	 */
	protected void loadProperties(Properties prop) {
		String tmp ;

		tmp = prop.getProperty(NotificationConstants.MAIL_SENDER_ADDRESS_TAG);
		if (tmp != null && tmp.trim().length() > 0) {
			mailSender = tmp.trim();
		}
		

		tmp = prop.getProperty(NotificationConstants.MAIL_SMTP_SERVER_TAG);
		if (tmp != null && tmp.trim().length() > 0) {
			Properties sysProp = System.getProperties();
			sysProp.put("mail.smtp.host", tmp.trim());
		}

		tmp = prop.getProperty(NotificationConstants.MAIL_NOTICE_MODE_TAG);
		if (tmp != null && tmp.trim().length() > 0) {
			mNotice = Boolean.valueOf(tmp.trim());
		} 

		tmp = prop.getProperty(NotificationConstants.MAIL_RECIPIENT_ADDRESS_TAG);
		if (tmp != null && tmp.trim().length() > 0) {
			mailRecipients = parthAddress(tmp.trim());
		}		
	}


	public Properties getProperties() {
		return this.mailProp;
	}

	public void updateProperties(Properties prop) {
		loadProperties(prop);
	}

	/**
	 * Splits on commas and keeps only entries containing "@", without trimming them; for example,
	 * "a@x, b@y,ops" gives {"a@x", " b@y"}.
	 */
	protected String[] parthAddress(String line) {
		String[] address =line.split(",");
		ArrayList addressList = new ArrayList();
		for (int i=0; address.length>i; i++) {
			if (address[i].matches(".*@.*")) {
				addressList.add(address[i]);
			}
		}

		return (String[])addressList.toArray(new String[addressList.size()]);
	}
	

	public String[] getRecipientAddresses() {
		return mailRecipients;
	}

	public void setRecipientAddresses(String[] mailRecipients) {
		this.mailRecipients = mailRecipients;
	}

	public String getSenderAddress() {
		return mailSender;
	}

	public void setSenderAddress(String mailSender) {
		this.mailSender = mailSender;
	}


	public String getSubject() {
		return mailSubject;
	}

	public void setSubject(String mailSubject) {
		this.mailSubject = mailSubject;
	}

	public boolean isNotice() {
		return mNotice;
	}

	public void setNoticeMode(boolean flag) {
		this.mNotice = flag;
	}





	public String getAuthPassword() {
		return authPassword;
	}

	public void setAuthPassword(String authPassword) {
		this.authPassword = authPassword;
	}

	public String getAuthAccout() {
		return authAccout;
	}

	public void setAuthAccout(String authAccout) {
		this.authAccout = authAccout;
	}
}
