/*
 * Runs the util: tag library end to end: a temporary webapp directory is served by one embedded
 * Tomcat shared by every test, and each test writes a JSP, requests it over HTTP and compares the
 * response with white space removed. Because all pages share one directory and server, each test
 * uses its own page names. Bad attributes show up as 500 pages carrying the tag library's
 * validation messages. The last four tests build the exception and handler classes directly and
 * need no request.
 */
package com.lanbevio.util.tagext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbevio.util.RecordingHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.servlet.jsp.tagext.TagAttributeInfo;
import javax.servlet.jsp.tagext.TagData;
import javax.servlet.jsp.tagext.TagInfo;
import javax.servlet.jsp.tagext.TagLibraryInfo;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The util: tags (J42-J49) in embedded Tomcat, on 127.0.0.1 and a free port, through the TLD
 * that ships in META-INF.
 */
public class TagLibTest {

    /**
     * Prepended to every page by run, so test bodies hold only the util: tags.
     */
    static final String TAGLIB = "<%@ taglib prefix=\"util\" uri=\"http://lanbevio.com/util\" %>";

    /**
     * Set once in startTomcat and read by run to find the port and the page directory.
     */
    static Tomcat tomcat;
    static File pages;

    @BeforeClass
    public static void startTomcat() throws Exception {
        // The temporary base holds Tomcat's work files, with the served pages in its webapp
        // subdirectory.
        File base = Files.createTempDirectory("tomcat").toFile();
        pages = new File(base, "webapp");
        pages.mkdirs();
        tomcat = new Tomcat();
        tomcat.setBaseDir(base.getPath());
        // Port 0 lets the system pick a free port; run reads the real one back with getLocalPort.
        tomcat.setPort(0);
        tomcat.getConnector().setProperty("address", "127.0.0.1");
        // The empty context path serves pages from the root, so a page named "if" is fetched as
        // /if.jsp.
        Context context = tomcat.addWebapp("", pages.getPath());
        StandardJarScanner scanner = new StandardJarScanner();
        // Classpath directories are scanned like jars so a TLD under META-INF of a classes
        // directory is found; manifest Class-Path entries are not followed.
        scanner.setScanAllDirectories(true);
        scanner.setScanManifest(false);
        context.setJarScanner(scanner);
        tomcat.start();
    }

    @AfterClass
    public static void stopTomcat() throws Exception {
        // Stopping and then destroying releases the connector and the context after all tests.
        tomcat.stop();
        tomcat.destroy();
    }

    /** Writes the page and returns what it prints, without white space; an error status leads. */
    static String run(String name, String body) throws Exception {
        // A page written again under the same name overwrites the earlier one.
        Files.write(new File(pages, name + ".jsp").toPath(), (TAGLIB + body).getBytes(StandardCharsets.UTF_8));
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
                + tomcat.getConnector().getLocalPort() + "/" + name + ".jsp").openConnection();
        int status = connection.getResponseCode();
        // HttpURLConnection's getInputStream throws for statuses of 400 and above, so the error
        // stream is read instead.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            // Stripping all white space makes results independent of layout, which is why expected
            // strings and messages have no spaces.
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("\\s+", "");
            // On Tomcat's error page the message follows "<b>Message</b>" (14 characters) and ends
            // at the next </p>; a 500 with message X gives "500 X", and without the marker the
            // whole body follows the status.
            int message = text.indexOf("<b>Message</b>");
            return status == 200 ? text
                    : status + " " + (message < 0 ? text : text.substring(message + 14, text.indexOf("</p>", message)));
        }
    }

    static final String LETTERS = "<% pageContext.setAttribute(\"letters\", java.util.Arrays.asList(\"a\", \"b\", \"c\")); %>";

    @Test
    public void conditionsChooseByEqualsNotAndHas() throws Exception {
        // Traced: "Red" matches the list "blue, red" so A prints and N does not; the first
        // matching when gives R and stops; no green gives O; the file has a name but no parent, so
        // H without P; hidden is false, so B without F; and E needs both has and equals to hold.
        assertEquals("A|R|O|H|B|E", run("if", "<% pageContext.setAttribute(\"colour\", \"Red\");"
                + " pageContext.setAttribute(\"file\", new java.io.File(\"notes.txt\")); %>"
                + "<util:if id=\"colour\" equals=\"blue, red\">A</util:if>"
                + "<util:if id=\"colour\" not=\"red\">N</util:if>|"
                + "<util:choose id=\"colour\"><util:when equals=\"green\">G</util:when>"
                + "<util:when equals=\"red\">R</util:when><util:when not=\"green\">R2</util:when>"
                + "<util:otherwise>O</util:otherwise></util:choose>|"
                + "<util:choose id=\"colour\"><util:when equals=\"green\">G</util:when>"
                + "<util:otherwise>O</util:otherwise></util:choose>|"
                + "<util:if id=\"file\" has=\"name\">H</util:if><util:if id=\"file\" has=\"parent\">P</util:if>|"
                + "<util:if id=\"file\" property=\"hidden\">F</util:if><util:if id=\"file\" property=\"hidden\" equals=\"false\">B</util:if>|"
                + "<util:if id=\"file\" has=\"name\" equals=\"notes.txt\">E</util:if>"));
    }

    @Test
    public void objectWritesStoresAndRunsItsBodyWithAnObject() throws Exception {
        // A missing object falls back to default, var stores the value without printing it, and
        // with makes the file current for the nested tag but skips its body when the object is
        // missing, leaving nothing after the last bar.
        assertEquals("b.txt|none|[b.txt]|(b.txt)|", run("object",
                "<% pageContext.setAttribute(\"file\", new java.io.File(\"a/b.txt\")); %>"
                + "<util:object id=\"file\" property=\"name\"/>|"
                + "<util:object id=\"missing\" default=\"none\"/>|"
                + "<util:object id=\"file\" property=\"name\" var=\"n\"/>[${n}]|"
                + "<util:object with=\"file\">(<util:object property=\"name\"/>)</util:object>|"
                + "<util:object with=\"missing\">X</util:object>"));
    }

    @Test
    public void forEachRunsItsBodyForEachItem() throws Exception {
        // Indices start at 1: begin and end of 2 and 3 give b and c, count alone repeats four
        // times, step 2 visits a and c with the index readable under id "index", and an inner loop
        // over an empty list prints nothing and leaves the outer index intact.
        assertEquals("[1a][2b][3c]|[2b][3c]|(I)(II)(III)(IV)|[a:I][c:III]|[1][2][3]", run("forEach", LETTERS
                + "<% pageContext.setAttribute(\"none\", new java.util.ArrayList()); %>"
                + "<util:forEach id=\"letters\" var=\"l\">[<util:index/><util:object id=\"l\"/>]</util:forEach>|"
                + "<util:forEach id=\"letters\" var=\"l\" begin=\"2\" end=\"3\">[<util:index/>${l}]</util:forEach>|"
                + "<util:forEach count=\"4\">(<util:index format=\"roman\"/>)</util:forEach>|"
                + "<util:forEach id=\"letters\" var=\"l\" step=\"2\">[${l}:<util:object id=\"index\" format=\"roman\"/>]</util:forEach>|"
                + "<util:forEach id=\"letters\">[<util:forEach id=\"none\">x</util:forEach><util:index/>]</util:forEach>"));
    }

    @Test
    public void forEachFromABeginRunsToTheLastItem() throws Exception {
        // With no end the loop runs from the second item to the last.
        assertEquals("[b][c]", run("forEachBegin", LETTERS
                + "<util:forEach id=\"letters\" var=\"l\" begin=\"2\">[${l}]</util:forEach>"));
    }

    @Test
    public void trimCutsTheBodyToLength() throws Exception {
        // The body is trimmed first, then cut: right by default with "...", left keeps the last
        // four, centre keeps two from each end around the given ellipsis, no length only trims, a
        // short body is left whole and var stores the result instead of printing it.
        assertEquals("abcd...|...ghij|ab~ij|short|short|[abc...]", run("trim",
                "<util:trim length=\"4\"> abcdefghij </util:trim>|"
                + "<util:trim length=\"4\" truncate=\"left\">abcdefghij</util:trim>|"
                + "<util:trim length=\"4\" truncate=\"centre\" ellipsis=\"~\">abcdefghij</util:trim>|"
                + "<util:trim>   short   </util:trim>|"
                + "<util:trim length=\"10\">short</util:trim>|"
                + "<util:trim length=\"3\" var=\"t\">abcdef</util:trim>[${t}]"));
    }

    @Test
    public void logWritesItsBodyToTheLogger() throws Exception {
        // Closed in finally so the handler does not outlive the test when an assertion fails.
        RecordingHandler log = new RecordingHandler("com.lanbevio.util.tagext");
        try {
            assertEquals("done", run("log", "<% pageContext.setAttribute(\"colour\", \"red\"); %>"
                    + "<util:log level=\"INFO\"> Order placed </util:log>"
                    + "<util:log id=\"colour\" level=\"WARNING\"/>"
                    + "<util:log exception='<%= new IllegalStateException(\"boom\") %>' level=\"SEVERE\"/>"
                    + "<util:log>quiet</util:log>done"));
            StringBuilder logged = new StringBuilder();
            for (LogRecord record : log.records) {
                // Only records attributed to this page's service method are kept, so other logging
                // on the same logger is ignored.
                if ("/log.jsp".equals(record.getSourceClassName()) && "service".equals(record.getSourceMethodName())) {
                    logged.append(record.getLevel()).append(' ').append(RecordingHandler.message(record))
                            .append(' ').append(record.getThrown() != null ? record.getThrown().getMessage() : "").append('|');
                }
            }
            // Bodies are logged trimmed at the given level, an id logs the attribute's value, an
            // exception is logged as EXCEPTION with the throwable attached, and no level means
            // FINER.
            assertEquals("INFO Order placed |WARNING red |SEVERE EXCEPTION boom|FINER quiet |", logged.toString());
        } finally {
            log.close();
        }
    }

    @Test
    public void exceptionListsTheCauseChainOnAnErrorPage() throws Exception {
        // The error page is written first so the failing page's errorPage points at an existing
        // page; its loop walks the exception's cause chain and propertyVar exposes the exception's
        // properties.
        run("error", "<%@ page isErrorPage=\"true\" %><util:exception propertyVar=\"props\"/>"
                + "<util:forEach id=\"exception\" var=\"e\">[<util:object id=\"e\" property=\"message\"/>]</util:forEach>"
                + "<util:object id=\"props\"/>");
        String page = run("fail", "<%@ page errorPage=\"error.jsp\" %><% if (true) throw new"
                + " com.lanbevio.util.ImpossibleException(\"Lookup {0} failed\", new java.io.IOException(\"disk\"),"
                + " new Object[] {\"orders\"}); %>");
        // The {0} in the message is filled from the argument array, the cause gives "disk", and
        // the properties map the argument's class name to its value.
        assertEquals("500 [Lookupordersfailed][disk]{java.lang.String=orders}", page);
    }

    @Test
    public void rssGivesTheFeedAndOnlyLogsAFeedThatCannotBeRead() throws Exception {
        // The feed is read through its file: URI, not over HTTP.
        File feed = new File(pages, "news.xml");
        Files.write(feed.toPath(), ("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title>"
                + "<link>http://localhost/</link><description>d</description>"
                + "<item><title>First</title><link>http://localhost/1</link></item>"
                + "</channel></rss>").getBytes(StandardCharsets.UTF_8));
        RecordingHandler log = new RecordingHandler("com.lanbevio.util.tagext");
        try {
            // A feed that cannot be read still runs the body and only leaves a log entry, as the
            // second tag shows.
            assertEquals("News:[First]|body", run("rss", "<util:rss url=\"" + feed.toURI() + "\" var=\"news\">"
                    + "<util:object id=\"news\" property=\"title\"/>:<util:object id=\"news\" property=\"channel\" var=\"channel\"/>"
                    + "<util:forEach id=\"channel\" items=\"items\" var=\"item\">[<util:object id=\"item\" property=\"title\"/>]"
                    + "</util:forEach></util:rss>|"
                    + "<util:rss url=\"" + new File(pages, "missing.xml").toURI() + "\">body</util:rss>"));
            assertNotNull(log.find("Invalid RSS Feed at " + new File(pages, "missing.xml").toURI()));
        } finally {
            log.close();
        }
    }

    @Test
    public void badAttributesAreRefusedAtTranslation() throws Exception {
        String[][] pagesAndMessages = {
            {"<util:if equals=\"a\">x</util:if>", "'id' or 'property' attribute required"},
            {"<util:if id=\"a\" has=\"b\" equals=\"x\" not=\"y\">x</util:if>", "'equals' and 'not' attributes cannot be used together"},
            {"<util:object id=\"a\" with=\"b\"/>", "'id' and 'with' attributes cannot be used together"},
            {"<util:forEach end=\"2\" count=\"2\">x</util:forEach>", "'end' and 'count' attributes cannot be used together"},
            {"<util:forEach count=\"two\">x</util:forEach>", "'two' is not a valid number for count attribute"},
            {"<util:index format=\"hex\"/>", "format attribute does not support value of 'hex'"},
            {"<util:trim truncate=\"left\">x</util:trim>", "'length' attribute required to use 'truncate' option"},
            {"<util:trim length=\"4\" truncate=\"middle\">x</util:trim>", "truncate attribute does not support value of 'middle'"},
            {"<util:trim id='<%= \"t\" %>' length=\"-1\">x</util:trim>", "'length' attribute cannot be negative"},
            {"<util:log level=\"LOUD\">x</util:log>", "level attribute does not support value of 'LOUD'"},
            {"<util:log exception=\"e\">x</util:log>", "'exception' attribute must be an expression of type Throwable"},
            {"<util:exception propertyVar=\"Props\"/>", "'Props' is not a valid identifier for propertyVar attribute"},
            {"<util:when id=\"a\" scope=\"galaxy\">x</util:when>", "scope attribute does not support value of 'galaxy'"},
        };
        // The counter gives each page its own name, bad0 onwards, so a page compiled from an
        // earlier case is never reused.
        int i = 0;
        for (String[] pageAndMessage : pagesAndMessages) {
            String page = run("bad" + i++, pageAndMessage[0]);
            assertTrue(page, page.startsWith("500 "));
            // Tomcat escapes apostrophes in the message as &#39; and run has removed white space,
            // so the expected text is transformed the same way.
            String expected = pageAndMessage[1].replace("'", "&#39;").replaceAll("\\s+", "");
            // This Tomcat heading, stripped of spaces, shows the page failed translation-time
            // validation rather than at run time.
            assertTrue(page, page.contains("ValidationerrormessagesfromTagExtraInfo") && page.contains(expected));
        }
    }

    /**
     * The TagInfo constructor links itself to the Info it is given, which is why its result is
     * discarded and info is returned.
     */
    static TrimTagHandler.Info trimInfo() {
        // TagLibraryInfo is abstract and shortname is a protected field, so an anonymous subclass
        // sets it and supplies getTagLibraryInfos.
        TagLibraryInfo library = new TagLibraryInfo("u", "http://lanbevio.com/util") {
            {
                shortname = "util";
            }

            public TagLibraryInfo[] getTagLibraryInfos() {
                return new TagLibraryInfo[0];
            }
        };
        TrimTagHandler.Info info = new TrimTagHandler.Info();
        new TagInfo("trim", TrimTagHandler.class.getName(), "JSP", null, library, info, new TagAttributeInfo[0]);
        return info;
    }

    @Test
    public void invalidTagExceptionShowsARequestTimeId() {
        // REQUEST_TIME_VALUE stands for an id given as a runtime expression, which the message
        // renders as an escaped expression placeholder.
        InvalidTagException e = new InvalidTagException(trimInfo(), "bad length",
                new TagData(new Object[][] {{"id", TagData.REQUEST_TIME_VALUE}}));
        assertTrue(e.getMessage(), e.getMessage().startsWith("Error in 'util:trim' tag: bad length"));
        assertEquals("util:trim id=\"&lt;%= expression %&gt;\"", e.getProperty("java.lang.String"));
    }

    @Test
    public void invalidTagExceptionWithACauseIdentifiesTheTag() {
        // With a cause and no TagData, the String property holds just the prefixed tag name.
        InvalidTagException e = new InvalidTagException(trimInfo(), "bad length", new NumberFormatException("x"));
        assertEquals("util:trim", e.getProperty(String.class));
    }

    @Test
    public void tagHandlerExceptionKeepsItsCause() {
        IOException cause = new IOException("disk");
        TagHandlerException e = new TagHandlerException(new UnimplementedTagHandler(), "cart empty", cause);
        assertSame(cause, e.getCause());
        // convert wraps a cause that is not already a tag exception and keeps it as the cause.
        assertSame(cause, TagHandlerException.convert(cause, "cart", null).getCause());
        ByteArrayOutputStream trace = new ByteArrayOutputStream();
        e.printStackTrace(new PrintStream(trace, true));
        assertTrue(trace.toString(), trace.toString().contains("Caused by: java.io.IOException: disk"));
    }

    @Test
    public void unimplementedTagShowsItsDynamicAttributes() throws Exception {
        UnimplementedTagHandler tag = new UnimplementedTagHandler();
        // A null namespace is passed as for an attribute without a prefix; toString starts with
        // the unimplemented marker and lists the attributes.
        tag.setDynamicAttribute(null, "colour", "red");
        assertTrue(tag.toString(), tag.toString().startsWith("--unimplemented tag-- colour=\"red\""));
    }
}
