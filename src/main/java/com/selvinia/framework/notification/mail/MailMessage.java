/*
 * Holds one outgoing mail for MailSender: sender, recipients, subject, body, Reply-To and
 * Return-Path. Sender and recipient strings are parsed into InternetAddress objects in the
 * constructors, so a malformed address fails there with AddressException rather than at send time.
 * The body is the only field that can change after construction.
 */
package com.selvinia.framework.notification.mail;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class MailMessage {

    private String subject;
    private String body;
    private InternetAddress mail_from;
    private InternetAddress[] rcpt_to;
    private String reply;
    private String return_path;

    /**
     * Trims each recipient before parsing it, while reply and return_path are stored as raw
     * strings without any address check.
     */
    public MailMessage(String from, String[] to,
                            String subject, String body, String reply, String return_path)
                                   throws AddressException {
        mail_from = new InternetAddress(from);

        // An empty array gives a message with no recipients, and a null array throws
        // NullPointerException.
        rcpt_to = new InternetAddress[to.length];
        for (int i = 0; i < to.length; i++) {
            rcpt_to[i] = new InternetAddress(to[i].trim());
        }

        this.subject = subject;
        this.body = body;
        this.reply = reply;
        this.return_path = return_path;
    }

    /**
     * Unlike the full constructor, this one does not trim recipients, and it reuses the sender
     * string for both Reply-To and Return-Path.
     */
    public MailMessage(String from, String[] to,
                            String subject, String body)
                                   throws AddressException {
        mail_from = new InternetAddress(from);

        rcpt_to = new InternetAddress[to.length];
        for (int i = 0; i < to.length; i++) {
            rcpt_to[i] = new InternetAddress(to[i]);
        }

        this.subject = subject;
        this.body = body;
        this.reply = from;
        this.return_path = from;
    }

    public InternetAddress getMailFrom() {
        return mail_from;
    }

    /**
     * Returns the internal array, so changes a caller makes to it reach the message.
     */
    public InternetAddress[] getRcptTo() {
        return rcpt_to;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getReply() {
        return reply;
    }

    public String getReturnPath() {
        return return_path;
    }
}
