/*
 * Mail notifier that adds a config file and an optional registry name to the sending logic it
 * inherits. Constructors either take sender, subject, SMTP host and recipients directly, or load a
 * properties file, and the named ones register the instance with MailInformerManager. readConfig
 * and writeConfig translate between that file and a MailConfigValue; writeConfig also applies the
 * written values to the running instance, and reload rereads the file into the inherited fields.
 * The SMTP host and the mail count limit are process-wide: the host lives in the system property
 * mail.smtp.host and the limit in a static MailSender field.
 */
package com.selvinia.framework.notification;

import com.selvinia.framework.exception.DuplicateKeyException;
import com.selvinia.framework.notification.config.MailConfigValue;
import com.selvinia.framework.notification.mail.MailSender;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;

public abstract class MailInformer extends SimpleMailInformer {

	/**
	 * Key used with MailInformerManager; the unnamed constructors leave it null.
	 */
	protected String myName;
	protected String configFileName;

	/**
	 * The SMTP host given here is applied only when mail.smtp.host is not yet set, so the first
	 * informer to set it decides for all. Recipients stay null here, so inform refuses to send
	 * until they are set.
	 */
	protected MailInformer(String name, String file, String smtpServerAddress, String sender, String subject) throws  DuplicateKeyException{
		super();

		myName = name;
		configFileName = file;
		mailSender = sender;
		mailSubject = subject;

		Properties prop = System.getProperties();

		if (prop.get("mail.smtp.host") == null) {
			prop.put("mail.smtp.host", smtpServerAddress);
		}

		// A name already held by a different informer makes addInformer throw
		// DuplicateKeyException.
		setInformerManager();
	}
	
	protected MailInformer(String name, String file, String smtpServerAddress, String sender, String[] recipients,  String subject) throws  DuplicateKeyException{
		// Registration has to follow the name assignment, because addInformer keys the entry on
		// myName.
		this(file, smtpServerAddress, sender, recipients, subject);
		myName = name;
		setInformerManager();
	}

	protected MailInformer(String file, String smtpServerAddress, String sender, String[] recipients, String subject) {
		super();

		configFileName = file;
		mailSender = sender;
		mailSubject = subject;
		mailRecipients = recipients;
		
		Properties prop = System.getProperties();

		if (prop.get("mail.smtp.host") == null) {
			prop.put("mail.smtp.host", smtpServerAddress);
		}
	}
	
	protected MailInformer(String file, String smtpServerAddress, String sender, String[] recipients, String subject, int limit) {
		this(file, smtpServerAddress, sender, recipients, subject);
		// The limit is a static on MailSender, so it changes the cap for every informer, not only
		// this one.
		MailSender.LIMIT_MAIL_COUNT = limit;
	}

	/**
	 * A missing file is not an error: the instance keeps an empty mailProp and the superclass
	 * defaults, with notice on and no sender or recipients.
	 */
	protected MailInformer(String file) throws IOException {
		super();

		configFileName = file;
		mailProp = new Properties();
		File configFile = new File(configFileName);

		if (!configFile.exists()) {
			// file not exist
			FNLogger.debug.info("config file doesn't exist. file is " + configFileName);
			return;
		}

		FileInputStream fis = new FileInputStream(configFile);

		try {
			if (fis != null) {
				mailProp.load(fis);
			}

		} finally {
			if (fis != null) {
				fis.close();
			}
		}

		FNLogger.debug.info("Loaded the config file for Notice.");

		Iterator ite = mailProp.keySet().iterator();
		while (ite.hasNext()) {
			String key = (String) ite.next();
			FNLogger.debug.config("key: " + key + "   -    value: " + loggableValue(key));
		}

		// This is reached only when the file exists, so only then is the mail count limit touched.
		initloadProperties(mailProp);
	}
	
	protected MailInformer(String name, String file) throws IOException, DuplicateKeyException {
		this(file);
		myName = name;
		setInformerManager();
	}
	
	/**
	 * Applies the mail fields, then the limit; for example, MAIL_COUNT_LIMIT=50 sets
	 * MailSender.LIMIT_MAIL_COUNT to 50. A blank or missing limit only logs a warning and leaves
	 * the static field as it is, and a non-numeric one throws NumberFormatException.
	 */
	protected void initloadProperties(Properties prop) {
		loadProperties(prop);
		
		String limit = prop.getProperty(NotificationConstants.MAIL_COUNT_LIMIT_TAG);
		if (limit == null || limit.trim().length() < 1) {
			FNLogger.debug.warning("Mail count limit tag is not found or it is invalid. Mail notification limit set to default = " + NotificationConstants.DEFAULT_MAIL_COUNT_LIMIT + ".");
		}else {
			MailSender.LIMIT_MAIL_COUNT = Integer.parseInt(limit);
			FNLogger.debug.info("Mail notification limit set to '" + limit + "'");
		}
	}

	/**
	 * Unlike the file constructor, reload does not apply MAIL_COUNT_LIMIT. loadProperties
	 * overwrites only fields whose keys are present, so a sender or recipient list removed from
	 * the file stays in effect.
	 */
	protected void reload() throws IOException {

		// Requires mailProp to exist, which only the file-reading constructor creates.
		mailProp.clear();
		File configFile = new File(configFileName);

		// With the file missing, mailProp stays empty and the fields keep their current values.
		if (!configFile.exists()) {
			// file not exist
			FNLogger.debug.info("config file doesn't exist. file is " + configFileName);
			return;
		}

		FileInputStream fis = new FileInputStream(configFile);

		try {
			if (fis != null) {
				mailProp.load(fis);
			}

			Iterator ite = mailProp.keySet().iterator();

			FNLogger.debug.config("Reloading mail config file as " + configFileName);
			while (ite.hasNext()) {
				String key = (String) ite.next();
				FNLogger.debug.config("key: " + key + "   -    value: " + loggableValue(key));
			}

			loadProperties(mailProp);
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
	}

	// keeps the SMTP password out of the log
	private String loggableValue(String key) {
		if (NotificationConstants.MAIL_SMTP_AUTH_PASSWORD_TAG.equals(key)) {
			return "****";
		}
		return mailProp.getProperty(key);
	}
	
	private void setInformerManager() throws DuplicateKeyException{		
		MailInformerManager.getInstance().addInformer(this.myName, this);
	}
	
	/**
	 * Null fields in value leave current settings alone, but notice mode is always taken from
	 * value, and a non-null SMTP host replaces mail.smtp.host even when it is already set.
	 */
	public void updateProperties(MailConfigValue value){
		if (value.getSmtpServer() != null) {
			Properties sysProp = System.getProperties();
			sysProp.put("mail.smtp.host", value.getSmtpServer());
		}
		
		if (value.getSender() != null) {
			mailSender = value.getSender();
		}
		
		if (value.getSubject() != null) {
			mailSubject = value.getSubject();
		}
		
		mNotice = value.isNotice();
				
		String[] addresses = value.getRecipients();
		if (addresses != null) {
			mailRecipients = addresses;
		}
	}
	
	/**
	 * Returns null when no file name is set or when the file or its parent directories cannot be
	 * created. A missing file is created empty, so the first call yields a value that holds only
	 * the default limit.
	 */
	MailConfigValue readConfig() throws IOException {
		
		if (configFileName != null && configFileName.trim().length() >= 1) {

			
			MailConfigValue value = new MailConfigValue();

			File file = new File(this.configFileName);
			if (!file.exists()) {
				if (file.getParentFile() == null) {
					FNLogger.debug.warning("Failed to read config file, parentfile is null.");
					return null;					
				}
				if (!file.getParentFile().exists()){
					if(!file.getParentFile().mkdirs()){
						FNLogger.debug.warning("Failed to read config file, parentfile is null.");
						return null;										
					}
				}
				if (!file.createNewFile()){
					return null;
				}		
			}
			FileInputStream stream = new FileInputStream(file);			
			Properties prop = new Properties();
			try {
				prop.load(stream);
			} finally {
				stream.close();
			}
			
			String tmp = null;
			tmp = prop.getProperty(NotificationConstants.MAIL_SENDER_ADDRESS_TAG);
			if (tmp != null && tmp.trim().length() > 0) {
				value.setSender(tmp.trim());
			}

			tmp = prop.getProperty(NotificationConstants.MAIL_SMTP_SERVER_TAG);
			if (tmp != null && tmp.trim().length() > 0) {

				value.setSmtpServer(tmp.trim());
			}

			tmp = prop.getProperty(NotificationConstants.MAIL_NOTICE_MODE_TAG);
			if (tmp != null && tmp.trim().length() > 0) {
				// Boolean.valueOf gives false for anything but a case-insensitive "true", so a
				// value such as "yes" turns mail off.
				value.setNotice(Boolean.valueOf(tmp.trim()));
			}

			tmp = prop.getProperty(NotificationConstants.MAIL_RECIPIENT_ADDRESS_TAG);
			if (tmp != null && tmp.trim().length() > 0) {
				value.setRecipients(parthAddress(tmp.trim()));
			}

			tmp = prop.getProperty(NotificationConstants.MAIL_COUNT_LIMIT_TAG);
			if (tmp != null && tmp.trim().length() > 0) {
				value.setLimit(tmp.trim());
			} else {
				// A missing limit is reported as the string "30".
				value.setLimit("" + NotificationConstants.DEFAULT_MAIL_COUNT_LIMIT);
			}

			return value;
		}else {
			return null;
		}
	}

	/**
	 * Rewrites the whole file with five keys in a fixed order: MAIL, SMTP_SERVER, SENDER_ADDRESS,
	 * RECIPIENT_ADDRESS and MAIL_COUNT_LIMIT. Any other key in the old file, such as the SMTP auth
	 * settings, is lost, and a null field is written as an empty value. It returns false before
	 * writing if no name is set or the file cannot be created; an IOException is logged and
	 * rethrown.
	 */
	public boolean writeConfig(MailConfigValue value) throws IOException {

		if (configFileName == null || configFileName.trim().length() < 1) {
			FNLogger.debug.warning("Notice config file name is null.");
			return false;
		}
		
		String separator = "=";

		BufferedWriter fw = null;
		try {
			File file = new File(configFileName);
			if (!file.exists()) {
				if (file.getParentFile() == null) {
					FNLogger.debug.warning("Failed to get parent dir. dir:"+ file.getParent());
					return false;
				}
				if (!file.getParentFile().exists()) {					
					if (!file.getParentFile().mkdirs()){
						FNLogger.debug.warning("Failed to make parent dir. dir:"+ file.getParent());
						return false;
					}
				}
				if (!file.createNewFile()){
					FNLogger.debug.warning("Failed to create the config file. name:"+configFileName);
					return false;
				}				
			}

			fw = new BufferedWriter(new FileWriter(file));

			String line = null;

			// MODE
			line = NotificationConstants.MAIL_NOTICE_MODE_TAG + separator + Boolean.toString(value.isNotice());
			fw.write(line);
			fw.newLine();
			
			// SMTP_SERVER=host
			line = NotificationConstants.MAIL_SMTP_SERVER_TAG + separator;
			if(value.getSmtpServer()!= null){
				line += value.getSmtpServer();
			}
			fw.write(line);
			fw.newLine();

			// SENDER_ADDRESS
			line = NotificationConstants.MAIL_SENDER_ADDRESS_TAG + separator;
			if(value.getSender()!= null){
				line += value.getSender();
			}
			fw.write(line);
			fw.newLine();

			// RECEPIENT_ADDRESS=comma separated address list
			line = NotificationConstants.MAIL_RECIPIENT_ADDRESS_TAG + separator;
			if(value.getRecipients()!= null){
				String[] recipients =value.getRecipients();
				// A comma goes only between entries, so {"a@x", "b@y"} is written as
				// RECIPIENT_ADDRESS=a@x,b@y.
				for(int i=0; recipients.length > i; i++){
					line += recipients[i];
					if(recipients.length > (i+1)){
						line += ",";
					}
				}
			}
			fw.write(line);
			fw.newLine();
			
			// MAIL_COUNT_LIMIT=limit
			line = NotificationConstants.MAIL_COUNT_LIMIT_TAG + separator;
			line += value.getLimit();
			fw.write(line);
			fw.newLine();

			fw.flush();

			FNLogger.debug.info("Success save result.");
		} catch (IOException e) {
			FNLogger.exception.log(Level.WARNING, "IOException is thrown.", e);
			throw e;
		} finally {
			try {
				if (fw != null)
					fw.close();
			} catch (IOException ie) {
				FNLogger.exception.log(Level.WARNING, "IOException is thrown.", ie);
			}
		}
		// In-memory settings change only after the file was written without an exception; the
		// limit in value is not applied here.
		updateProperties(value);
		return true;
	}
}
