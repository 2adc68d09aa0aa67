package com.selvinia.framework.notification;

import com.selvinia.framework.exception.DuplicateKeyException;

import java.io.IOException;

/**
 * Mail informer of a notice settings file. The server creates one bound to NOTICE_CONF_DEF and
 * registered under NAME, the key name that mail config requests carry.
 */
public class NoticeMailInformer extends MailInformer {

	/** Name of the server's mail informer */
	public static final String NAME = "Notice";

	/** Subject of the notice mails */
	public static final String SUBJECT = "Warning notice";

	public NoticeMailInformer(String name, String file) throws IOException, DuplicateKeyException {
		super(name, file);
		mailSubject = SUBJECT;
	}
}
