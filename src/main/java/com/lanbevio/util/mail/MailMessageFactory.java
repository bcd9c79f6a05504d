/*
 * Builds JavaMail messages, either plain text or multipart/alternative with a plain part and an
 * HTML part. Every public method goes through createBaseMessage, which creates a MimeMessage on
 * the given session and sets the TO, CC and BCC recipients, the sender and the subject. The
 * single-recipient overloads wrap the recipient in a singleton set and pass null for cc and bcc.
 * When no plain text is given, the HTML overload derives it from the markup.
 */
package com.lanbevio.util.mail;

import com.lanbevio.util.StringUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailMessageFactory {

	/**
	 * Each pattern is case-insensitive and lets "." match newlines, so blocks that span lines
	 * still match. The lazy quantifier stops at the first closing name, so
	 * "<style>a</style><p>b</p><style>c</style>" loses both style blocks but keeps the paragraph.
	 */
	private static final Pattern HEAD_PATTERN = Pattern.compile("(?is)<head.*?head>");
	private static final Pattern STYLE_PATTERN = Pattern.compile("(?is)<style.*?style>");
	private static final Pattern SCRIPT_PATTERN = Pattern.compile("(?is)<script.*?script>");
	/**
	 * Only anchors whose first attribute is a double-quoted href match. Group 1 is the URL and
	 * group 2 is the link text.
	 */
	private static final Pattern LINK_PATTERN = Pattern.compile("(?is)<a\\s+?href=\"(.+?)\">(.+?)</a>");

	public static Message createPlainTextMessage(Session session, Set to, Set cc, Set bcc, Object from, String subject, String text) throws MessagingException {
		Message message = createBaseMessage(session, to, cc, bcc, from, subject);
		message.setText(text);
		return message;
	}

	public static Message createPlainTextMessage(Session session, Object to, Object from, String subject, String text) throws MessagingException {
		// A null recipient becomes a set holding null, and createBaseMessage then throws
		// NullPointerException when it calls toString on it.
		return createPlainTextMessage(session, Collections.singleton(to), null, null, from, subject, text);
	}

	public static Message createHTMLMessage(Session session, Set to, Set cc, Set bcc, Object from, String subject, String htmlText, String plainText) throws MessagingException {
		Message message = createBaseMessage(session, to, cc, bcc, from, subject);

		// The plain part is added before the HTML part because a reader shows the last alternative
		// it can display.
		MimeMultipart multipart = new MimeMultipart("alternative");

		BodyPart plainBodyPart = new MimeBodyPart();
		plainBodyPart.setContent(plainText, "text/plain; charset=UTF-8");
		multipart.addBodyPart(plainBodyPart);

		BodyPart htmlBodyPart = new MimeBodyPart();
		htmlBodyPart.setContent(htmlText, "text/html; charset=UTF-8");
		multipart.addBodyPart(htmlBodyPart);

		message.setContent(multipart);
		return message;
	}

	public static Message createHTMLMessage(Session session, Set to, Set cc, Set bcc, Object from, String subject, String htmlText) throws MessagingException {
		// The order of these steps matters. Links are rewritten before the tags are removed, which
		// turns <a href="u">t</a> into "t (u)" so the URL survives. Only the first head block is
		// removed.
		String plainText = HEAD_PATTERN.matcher(htmlText).replaceFirst("");
		plainText = STYLE_PATTERN.matcher(plainText).replaceAll("");
		plainText = SCRIPT_PATTERN.matcher(plainText).replaceAll("");
		plainText = LINK_PATTERN.matcher(plainText).replaceAll("$2 ($1)");
		plainText = StringUtils.removeComments(plainText);
		plainText = StringUtils.removeTags(plainText);
		return createHTMLMessage(session, to, cc, bcc, from, subject, htmlText, plainText);
	}

	public static Message createHTMLMessage(Session session, Object to, Object from, String subject, String htmlText, String plainText) throws MessagingException {
		return createHTMLMessage(session, Collections.singleton(to), null, null, from, subject, htmlText, plainText);
	}

	public static Message createHTMLMessage(Session session, Object to, Object from, String subject, String htmlText) throws MessagingException {
		return createHTMLMessage(session, Collections.singleton(to), null, null, from, subject, htmlText);
	}

	private static Message createBaseMessage(Session session, Set to, Set cc, Set bcc, Object from, String subject) throws MessagingException {

		MimeMessage message = new MimeMessage(session);

		// A null or empty set adds no header. An element that is not an InternetAddress is parsed
		// from its toString, and a malformed address throws AddressException.
		if (null != to && ! to.isEmpty()) {
			Iterator iter = to.iterator();
			while (iter.hasNext()) {
				Object recipient = iter.next();
				message.addRecipient(Message.RecipientType.TO, recipient instanceof InternetAddress ? (InternetAddress) recipient : new InternetAddress(recipient.toString()));
			}
		}

		if (null != cc && ! cc.isEmpty()) {
			Iterator iter = cc.iterator();
			while (iter.hasNext()) {
				Object recipient = iter.next();
				message.addRecipient(Message.RecipientType.CC, recipient instanceof InternetAddress ? (InternetAddress) recipient : new InternetAddress(recipient.toString()));
			}
		}

		if (null != bcc && ! bcc.isEmpty()) {
			Iterator iter = bcc.iterator();
			while (iter.hasNext()) {
				Object recipient = iter.next();
				message.addRecipient(Message.RecipientType.BCC, recipient instanceof InternetAddress ? (InternetAddress) recipient : new InternetAddress(recipient.toString()));
			}
		}

		// A null sender leaves the From header unset.
		if (null != from) {
			message.setFrom(from instanceof InternetAddress ? (InternetAddress) from : new InternetAddress(from.toString()));
		}

		message.setSubject(subject);

		return message;
	}
}
