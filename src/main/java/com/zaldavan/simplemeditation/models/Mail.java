/*
 * Sends one plain-text message with JavaMail over SSL with a login. A caller builds it with the
 * relay user, password, host and port, sets the sender, recipients, subject and body, then calls
 * send. Each send call makes a new session from those fields. The object is also the session's
 * Authenticator, so the relay login uses the stored user and password.
 */
package com.zaldavan.simplemeditation.models;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * A plain-text mail sent through an SMTP relay over SSL, with login.
 */
public class Mail extends javax.mail.Authenticator {

    private final String user;
    private final String password;
    private final String host;
    private final String port;
    private String from;
    private String[] to;
    private String subject;
    private String body;

    public Mail(String user, String password, String host, String port) {
        this.user = user;
        this.password = password;
        this.host = host;
        this.port = port;
    }

    public void set_from(String from) {
        this.from = from;
    }

    public void set_to(String[] to) {
        this.to = to;
    }

    public void set_subject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Returns true once sent, false when sender, recipients, subject or body is missing; relay
     * errors, a refused login among them, are thrown.
     */
    public boolean send() throws MessagingException {
        // An empty recipient array fails the same way a null one does, while empty strings still
        // pass.
        if (from == null || to == null || to.length == 0 || subject == null || body == null) {
            return false;
        }
        Properties props = new Properties();
        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", port);
        props.put("mail.smtp.auth", "true");
        // ssl.enable opens the connection as SSL from the start rather than upgrading with
        // STARTTLS, so the port must be one that expects this.
        props.put("mail.smtp.ssl.enable", "true");
        props.put("mail.smtp.ssl.checkserveridentity", "true");
        // Both timeouts are in milliseconds: ten seconds to connect and ten per read, so an
        // unreachable relay throws instead of hanging.
        props.put("mail.smtp.connectiontimeout", "10000");
        props.put("mail.smtp.timeout", "10000");

        // Passing this as the Authenticator is what ties getPasswordAuthentication to the login.
        MimeMessage message = new MimeMessage(Session.getInstance(props, this));
        message.setFrom(new InternetAddress(from));
        // A malformed address throws AddressException, which is a MessagingException, before
        // anything is sent.
        InternetAddress[] addresses = new InternetAddress[to.length];
        for (int i = 0; i < to.length; i++) {
            addresses[i] = new InternetAddress(to[i]);
        }
        message.setRecipients(Message.RecipientType.TO, addresses);
        message.setSubject(subject);
        message.setSentDate(new Date());
        message.setText(body);
        Transport.send(message);
        return true;
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }
}
