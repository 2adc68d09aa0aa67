package com.selvinia.framework.notification;

import static org.junit.jupiter.api.Assertions.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.selvinia.framework.exception.DuplicateKeyException;
import com.selvinia.framework.notification.mail.MailSender;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules the server's mail informer rests on: the per-minute limit of its settings file, and
 * one informer per name. This is the only test class that sends mail from its own JVM, so the
 * limit test starts a fresh one-minute window.
 */
class NoticeMailInformerTest {

	@TempDir
	static Path dir;

	/** MAIL_COUNT_LIMIT=2 lets two of four notices through to the SMTP server. */
	@Test
	void limitHoldsBackTheSurplus() throws Exception {
		GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
		try {
			Path file = Files.writeString(dir.resolve("Limit.conf"), "MAIL=true\nSMTP_SERVER=127.0.0.1\n"
					+ "SENDER_ADDRESS=manager@localhost\nRECIPIENT_ADDRESS=a@localhost\nMAIL_COUNT_LIMIT=2\n");
			NoticeMailInformer informer = new NoticeMailInformer("limit", file.toString());
			WarningNotice notice = new WarningNotice(EventType.DETECTED, "127.0.0.1");
			notice.setMessage("notice");
			for (int i = 0; i < 4; i++) {
				informer.notify(notice);
			}
			assertEquals(2, smtp.getReceivedMessages().length);
		} finally {
			MailSender.LIMIT_MAIL_COUNT = NotificationConstants.DEFAULT_MAIL_COUNT_LIMIT;
			System.clearProperty("mail.smtp.port");
			smtp.stop();
		}
	}

	/** A second informer cannot take a name in use, and config reads by that name reach the first one's file. */
	@Test
	void nameIsTakenOnce() throws Exception {
		Path first = Files.writeString(dir.resolve("First.conf"), "SENDER_ADDRESS=first@localhost\n");
		new NoticeMailInformer("taken", first.toString());
		assertThrows(DuplicateKeyException.class, () -> new NoticeMailInformer("taken", dir.resolve("Second.conf").toString()));
		assertEquals("first@localhost", MailInformerManager.getInstance().readConfig("taken").getSender());
	}
}
