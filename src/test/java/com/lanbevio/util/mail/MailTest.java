/*
 * Builds messages through MailMessageFactory and never sends them. It checks recipient headers,
 * the sender, the subject and the structure of the multipart/alternative body. The non-ASCII test
 * writes a message out to bytes and parses it back, so the parts must declare a charset that
 * restores the original characters.
 */
package com.lanbevio.util.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Test;

/**
 * MailMessageFactory (J40): messages are built, none is sent.
 */
public class MailTest {

    /**
     * The session has empty properties, so it has no transport settings; here it only backs
     * message creation and parsing.
     */
    static final Session SESSION = Session.getInstance(new Properties());

    @Test
    public void plainTextMessageCarriesItsAddressesAndText() throws Exception {
        // A raw HashSet mixes a String with an InternetAddress, so the factory is expected to
        // accept both element types; this gives two TO recipients.
        Message message = MailMessageFactory.createPlainTextMessage(SESSION,
                new HashSet(Arrays.asList("ann@example.com", new InternetAddress("bob@example.com"))),
                new HashSet(Arrays.asList("cc@example.com")), new HashSet(Arrays.asList("bcc@example.com")),
                "shop@example.com", "Your order", "It has shipped.");
        assertEquals(2, message.getRecipients(Message.RecipientType.TO).length);
        assertArrayEquals(new Address[] {new InternetAddress("cc@example.com")},
                message.getRecipients(Message.RecipientType.CC));
        assertArrayEquals(new Address[] {new InternetAddress("bcc@example.com")},
                message.getRecipients(Message.RecipientType.BCC));
        assertEquals(new InternetAddress("shop@example.com"), message.getFrom()[0]);
        assertEquals("Your order", message.getSubject());
        assertEquals("It has shipped.", message.getContent());

        // With a null sender no From header is set at all.
        Message anonymous = MailMessageFactory.createPlainTextMessage(SESSION, "ann@example.com", null, "Hi", "x");
        assertNull(anonymous.getHeader("From"));
        try {
            // An unparsable address throws AddressException before any message is returned.
            MailMessageFactory.createPlainTextMessage(SESSION, "not an address@", "a@example.com", "Hi", "x");
            fail();
        } catch (AddressException expected) {
        }
    }

    @Test
    public void htmlMessageHasAPlainAlternative() throws Exception {
        String html = "<html><head><title>Shop</title><style>p {color: red}</style></head><body>"
                + "<!-- banner --><p>Hello <b>Ann</b>, see <a href=\"http://example.com/o/1\">your order</a>.</p>"
                + "<script>track()</script></body></html>";
        Message message = MailMessageFactory.createHTMLMessage(SESSION, "ann@example.com", "shop@example.com",
                "Order", html);
        // saveChanges updates the headers from the content, including Content-Type, which the
        // isMimeType check reads.
        message.saveChanges();
        assertTrue(message.isMimeType("multipart/alternative"));
        MimeMultipart parts = (MimeMultipart) message.getContent();
        assertEquals(2, parts.getCount());
        assertTrue(parts.getBodyPart(0).isMimeType("text/plain"));
        // The plain part is made from the HTML: title, style, comment and script text are dropped,
        // tags are removed, and the link's href is added in parentheses after its text.
        assertEquals("Hello Ann, see your order (http://example.com/o/1).", parts.getBodyPart(0).getContent());
        assertTrue(parts.getBodyPart(1).isMimeType("text/html"));
        assertEquals(html, parts.getBodyPart(1).getContent());

        // The six-argument form uses the given text as the plain part instead of converting the
        // HTML.
        Message given = MailMessageFactory.createHTMLMessage(SESSION, "ann@example.com", "shop@example.com",
                "Order", "<p>Hi</p>", "Hi there");
        assertEquals("Hi there", ((MimeMultipart) given.getContent()).getBodyPart(0).getContent());
    }

    @Test
    public void htmlMessageKeepsTextThatIsNotAscii() throws Exception {
        Message message = MailMessageFactory.createHTMLMessage(SESSION, "ann@example.com", "shop@example.com",
                "Order", "<p>Caf\u00e9 cr\u00e8me f\u00fcr 3 \u20ac</p>");
        message.saveChanges();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writing out and parsing again checks the encoded message, not just the objects held in
        // memory.
        message.writeTo(out);
        MimeMultipart parts = (MimeMultipart) new MimeMessage(SESSION, new ByteArrayInputStream(out.toByteArray())).getContent();
        // The plain part is the HTML paragraph with its tags removed.
        assertEquals("Caf\u00e9 cr\u00e8me f\u00fcr 3 \u20ac", parts.getBodyPart(0).getContent());
        assertEquals("<p>Caf\u00e9 cr\u00e8me f\u00fcr 3 \u20ac</p>", parts.getBodyPart(1).getContent());
    }
}
