/*
 * Sends MailMessage objects over SMTP through JavaMail as ISO-2022-JP plain text, with a throttle
 * on mails per minute. The first send after a window expires creates a Limiter and schedules it on
 * a daemon Timer for 60 seconds later. When it fires, the Limiter sets expireThrottle so the next
 * send starts a fresh count. Every field is static and shared by all callers. Optional SMTP
 * authentication works by setting mail.smtp.auth in the JVM system properties.
 */
package com.selvinia.framework.notification.mail;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

public class MailSender {

    private static final int DEFAULT_LIMIT = 30;
    private static boolean expireThrottle = true;
    private static MailSender sender = new MailSender();
    private static Limiter limiter;
    private static InnerAuthenticator authUser;
    /**
     * Zero turns the limit off, and the value is read at each send.
     */
    public static int LIMIT_MAIL_COUNT = DEFAULT_LIMIT;
    public static boolean DATE_HEADER = false;
    /**
     * Uses English day and month names whatever the default locale is.
     */
    private static DateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);

    /**
     * One instance is reused for all authenticated sends, and each send overwrites its account and
     * password.
     */
    private class InnerAuthenticator extends Authenticator {

        private String user;
        private char[] password;

        private void setUser(String user) {
            this.user = user;
        }

        private void setPassword(char[] password) {
            this.password = password;
        }

        protected PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(user, new String(password));
        }
    }

    private class Limiter extends TimerTask {

        private int actualSentMailCount;

        @Override
        public void run() {
            expireThrottle = true;
        }

        void increment() {
            actualSentMailCount++;
        }

        /**
         * With the default of 30, sends 1 to 30 in a window pass and the 31st throws until the
         * timer ends the window.
         */
        boolean isLimit() {
            if (LIMIT_MAIL_COUNT == 0) {
                return false;
            } else if (actualSentMailCount >= LIMIT_MAIL_COUNT) {
                return true;
            }
            return false;
        }
    }

    private MailSender() {
    }

    public static void send(MailMessage message) throws UnsupportedEncodingException, MessagingException {
        send(message, null, null);
    }

    public static void send(MailMessage message, String account, char[] password)
            throws UnsupportedEncodingException, MessagingException {
        // A daemon timer does not keep the JVM alive, and a new Timer is created for each window.
        if (expireThrottle) {
            Timer timer = new Timer(true);
            expireThrottle = false;
            limiter = null;
            limiter = sender.new Limiter();
            timer.schedule(limiter, new Date(System.currentTimeMillis() + 60000L));
        }
        if (limiter == null) {
            expireThrottle = false;
            return;
        }
        // The limit is checked before sending, and the count only rises after Transport.send
        // returns (see the end of this method), so failed sends are not counted.
        if (limiter.isLimit()) {
            throw new MessagingException("a mail was not sent because of the limitation: "
                + LIMIT_MAIL_COUNT + " /min.");
        }
        InnerAuthenticator auth = null;
        // These are JVM-wide properties, so the auth flag is removed for unauthenticated sends to
        // stop an earlier authenticated send from leaving it set.
        Properties prop = System.getProperties();
        if (account != null && password != null) {
            prop.put("mail.smtp.auth", "true");
            if (authUser == null) {
                authUser = sender.new InnerAuthenticator();
            }
            auth = authUser;
            auth.setUser(account);
            auth.setPassword(password);
        } else {
            prop.remove("mail.smtp.auth");
        }
        // A new session is built on every call from the current properties and authenticator.
        Session session = Session.getInstance(prop, auth);
        MimeMessage msg = new MimeMessage(session);
        msg.setRecipients(MimeMessage.RecipientType.TO, message.getRcptTo());
        msg.setFrom(message.getMailFrom());
        // The subject is Base64 encoded in ISO-2022-JP, matching the body charset, and ISO-2022-JP
        // is a 7-bit encoding, which fits the 7bit transfer header.
        msg.setSubject(MimeUtility.encodeText(message.getSubject(),
                "iso-2022-jp", "B"));
        msg.setContent(message.getBody(), "text/plain; charset=\"iso-2022-jp\"");

        msg.setHeader("Reply-To", message.getReply());
        msg.setHeader("Return-Path", message.getReturnPath());
        msg.setHeader("Content-Transfer-Encoding", "7bit");
        if (DATE_HEADER) {
            msg.setHeader("Date", sdf.format(new Date()));
        }
        Transport.send(msg);

        limiter.increment();
    }
}
