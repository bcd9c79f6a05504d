/*
 * Unit tests that drive the utility classes through their public calls and check either the result
 * or the exact exception and message that each misuse raises. In the command-line tests the order
 * of calls matters: each consume call takes what it matches, and later calls see only what is
 * left. The thread tests run a second thread against a shared semaphore and hand its outcome back
 * through an AtomicReference, so that the assertion runs on the test thread. Values written to the
 * JVM's system properties are cleared as the last step of their test.
 */
package com.lanbevio.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Assert, CommandLine, semaphores, Clock, SystemBackedProperties, FileReporter and the tri-state
 * operators (J6-J12).
 */
public class CoreTest {

    /**
     * Gives each test a fresh temporary directory; only the reporter test uses it here.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void assertThrowsTheExceptionOfEachCheck() {
        // Passing checks return quietly, and each failing check below expects its own exception
        // type.
        Assert.assertTrue(true, "fine");
        Assert.assertEquals("a", "a");
        try {
            // The failure message must carry both the caller's text and the compared values in the
            // form a != b.
            Assert.assertEquals("a", "b", "letters");
            fail();
        } catch (AssertionFailedException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("letters") && e.getMessage().contains("a != b"));
        }
        try {
            Assert.argument(false, "bad argument");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("bad argument", e.getMessage());
        }
        try {
            Assert.object(null, "no object");
            fail();
        } catch (NullPointerException e) {
            assertEquals("no object", e.getMessage());
        }
        try {
            Assert.state(false, "bad state");
            fail();
        } catch (IllegalStateException e) {
            assertEquals("bad state", e.getMessage());
        }
        try {
            // One null element anywhere in the array is enough to fail the check.
            Assert.assertNoNulls(new Object[] {"a", null});
            fail();
        } catch (AssertionFailedException expected) {
        }
    }

    @Test
    public void commandLineGivesEachSwitchItsValues() throws CommandLineException {
        // The arguments mix a leading bare value, a switch with no value, switches with one or
        // more values, and -id given twice.
        CommandLine line = new CommandLine(new String[] {"in.txt", "-bat", "-d", "c:\\temp", "-id", "75", "muk",
                "-n", "3", "-id", "TT"});
        // The bare value before any switch is read while no switch is selected.
        assertEquals("in.txt", line.consumeOptionalValue());
        assertTrue(line.consumeOptionalSwitch("-bat"));
        // -bat is followed directly by another switch, so it has no value and the optional read
        // gives null.
        assertNull(line.consumeOptionalValue());
        line.consumeMandatorySwitch("-d");
        assertEquals("c:\\temp", line.consumeMandatoryValue("dir"));
        // Returns true because -id is present even though -x is not, and it selects -id for the
        // value reads that follow.
        assertTrue(line.consumeOptionalSwitchIn(new String[] {"-x", "-id"}));
        // Gathers the values of both -id occurrences in order: 75 and muk from the first and TT
        // from the second, which makes 3, within the range 1 to 5.
        assertArrayEquals(new String[] {"75", "muk", "TT"}, line.consumeValues("id", 1, 5));
        // The call above consumed both -id switches, so none is left.
        assertFalse(line.consumeOptionalSwitch("-id"));
        line.consumeMandatorySwitch("-n");
        assertEquals(3, line.consumeMandatoryIntValue("count"));
        // Passes only because every element has now been consumed.
        line.checkNoUnconsumedElements();
    }

    @Test
    public void commandLineReportsWhatIsMissingOrLeftOver() {
        CommandLine line = new CommandLine(new String[] {"-n", "x", "-v", "extra"});
        try {
            // Neither alternative is present, and the message joins them with |.
            line.consumeMandatorySwitchIn(new String[] {"-a", "-b"});
            fail();
        } catch (CommandLineException e) {
            assertEquals("Mandatory switch: -a|-b not specified", e.getMessage());
        }
        try {
            line.consumeMandatorySwitch("-n");
            // x cannot be parsed as an integer, and the message names both the value and its
            // switch.
            line.consumeOptionalIntegerValue();
            fail();
        } catch (CommandLineException e) {
            assertEquals("Integer value expected instead of: \"x\" for switch: \"-n\"", e.getMessage());
        }
        try {
            // -v has not been consumed yet, so it is reported as surplus.
            line.checkNoUnconsumedElements();
            fail();
        } catch (CommandLineException e) {
            assertEquals("Surplus switch: \"-v\"", e.getMessage());
        }
        line.consumeOptionalSwitch("-v");
        try {
            // Only one value, extra, follows -v, which is fewer than the 2 demanded.
            line.consumeMandatoryValues("level", 2);
            fail();
        } catch (CommandLineException e) {
            assertEquals("Expecting 2 level values for switch: \"-v\"", e.getMessage());
        }
        CommandLine colours = new CommandLine(new String[] {"-e", "red"});
        colours.consumeOptionalSwitch("-e");
        try {
            // red is not among the allowed constants, so the error lists the valid ones.
            colours.consumeMandatoryEnumConstant("colour", new String[] {"green"});
            fail();
        } catch (CommandLineException e) {
            assertEquals("Invalid value: \"red\" - valid value(s): green", e.getMessage());
        }
    }

    @Test
    public void semaphoreSetLocksOneOwnerAtATime() throws Exception {
        // With the default constructor, lock accepts a name that was never added, unlike the set
        // built with false below.
        final SemaphoreSet set = new SemaphoreSet();
        Semaphore lock = set.lock("door");
        // Locking again from the owning thread returns the same semaphore instead of blocking.
        assertSame(lock, set.lock("door"));
        final AtomicReference<Throwable> other = new AtomicReference<>();
        Thread thread = new Thread() {
            public void run() {
                try {
                    // Waits at most 50 for the lock that the test thread holds, and stores
                    // whatever it throws for the test thread to check.
                    set.lock("door", 50);
                } catch (Throwable t) {
                    other.set(t);
                }
            }
        };
        thread.start();
        // join makes sure the other thread has finished and stored its outcome before the
        // assertions read it.
        thread.join();
        assertTrue(String.valueOf(other.get()), other.get() instanceof SemaphoreNotAvailableException);
        // The exception carries the semaphore it could not get, as a property keyed by its class.
        assertSame(lock, ((SemaphoreNotAvailableException) other.get()).getProperty(Semaphore.class));

        set.unlock("door");
        set.unlock("door");
        assertEquals(1, lock.getUseCount());
        try {
            // A third unlock has no matching lock left and is rejected.
            set.unlock("door");
            fail();
        } catch (IllegalMonitorStateException expected) {
        }
        // With false, lock refuses any name that has not been added first.
        SemaphoreSet fixed = new SemaphoreSet(false);
        try {
            fixed.lock("unknown");
            fail();
        } catch (UnknownSemaphoreException expected) {
        }
        fixed.add("known", new Semaphore());
        try {
            // Adding the same name twice is rejected.
            fixed.add("known", new Semaphore());
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void interruptedAcquireThrowsSemaphoreNotAvailable() throws Exception {
        final Semaphore semaphore = new Semaphore();
        // The test thread takes the semaphore first, so the waiter below has to block.
        semaphore.acquire();
        final AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread waiter = new Thread() {
            public void run() {
                try {
                    semaphore.acquire();
                } catch (Throwable t) {
                    thrown.set(t);
                }
            }
        };
        waiter.start();
        // Polls until the waiter is blocked, so that the interrupt lands during its wait.
        while (waiter.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        waiter.interrupt();
        waiter.join();
        assertTrue(String.valueOf(thrown.get()), thrown.get() instanceof SemaphoreNotAvailableException);
        // The InterruptedException is kept as the cause.
        assertTrue(thrown.get().getCause() instanceof InterruptedException);
    }

    @Test
    public void clockKeepsTime() throws Exception {
        long before = System.currentTimeMillis();
        // stop in the finally block ends the clock even when the assertion fails.
        Clock clock = new Clock(5);
        try {
            long deadline = before + 5000;
            // Waits until the clock reports a time later than before, giving up after 5000 ms of
            // wall time so that a clock which never advances fails the assertion instead of
            // hanging.
            while (clock.getTime() <= before && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
            }
            assertTrue(clock.getTime() > before);
        } finally {
            clock.stop();
        }
    }

    @Test
    public void systemBackedPropertiesLiveInSystemProperties() throws Exception {
        // The prefix coretest places keys under lanbevio.coretest., so url is stored as
        // lanbevio.coretest.url.
        SystemBackedProperties properties = new SystemBackedProperties("coretest");
        // Returns null because the key had no earlier value.
        assertNull(properties.setProperty("url", "jdbc:x"));
        assertEquals("jdbc:x", System.getProperty("lanbevio.coretest.url"));
        // A second instance with the same prefix sees the value, because it lives in the system
        // properties rather than in the object.
        assertEquals("jdbc:x", new SystemBackedProperties("coretest").getProperty("url"));
        assertEquals("none", properties.getProperty("user", "none"));
        Enumeration names = properties.propertyNames();
        // Names come back without the prefix.
        assertEquals(Collections.singletonList("url"), Collections.list(names));
        assertEquals("url: jdbc:x", properties.toString());
        try {
            // Bulk loading is not supported.
            properties.load(new java.io.ByteArrayInputStream(new byte[0]));
            fail();
        } catch (UnsupportedOperationException expected) {
        }
        // Removes the key so that later tests in the same JVM do not see it.
        System.clearProperty("lanbevio.coretest.url");
    }

    @Test
    public void fileReporterWritesEachReport() throws Exception {
        File file = folder.newFile("report.txt");
        Reporter reporter = new FileReporter(file);
        reporter.report("start");
        // When no message is given, NO MESSAGE is written in its place, as the expected file
        // content below shows.
        reporter.report("load", "file", "%s");
        reporter.report("save", "db", "done", "%s");
        try {
            // A null first argument is rejected, and nothing of it appears in the file.
            reporter.report(null, "x");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        reporter.close();
        // Inside each report the fields are joined by colons, and one report follows another with
        // no separator; report("start") gives an empty first field.
        assertEquals(":start:NO MESSAGE" + "load:file:NO MESSAGE" + "save:db:done",
                new String(Files.readAllBytes(file.toPath())));
        try {
            // The constructor rejects a file that does not exist, unlike report.txt, which was
            // created above.
            new FileReporter(new File(folder.getRoot(), "missing.txt"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void triStateOperatorsFollowThreeValuedLogic() throws Exception {
        TriStateBoolean t = TriStateBoolean.TRUE, f = TriStateBoolean.FALSE, u = TriStateBoolean.UNKNOWN;
        // FALSE AND anything is FALSE, even when the other side is UNKNOWN.
        assertSame(f, TriStateAND.op.eval(f, u));
        assertSame(u, TriStateAND.op.eval(t, u));
        // A null operand gives UNKNOWN, even when the other side is FALSE.
        assertSame(u, TriStateAND.op.eval((TriStateBoolean) null, f));
        // There are overloads for a plain or boxed Boolean as the second operand, and TRUE OR
        // anything is TRUE.
        assertSame(t, TriStateOR.op.eval(u, true));
        assertSame(u, TriStateOR.op.eval((TriStateBoolean) null, Boolean.TRUE));
        // A null Boolean also gives UNKNOWN.
        assertSame(u, TriStateOR.op.eval(f, (Boolean) null));
        assertSame(f, TriStateNOT.op.eval(t));
        assertSame(u, TriStateNOT.op.eval(null));
        assertSame(t, TriStateBoolean.forName("true"));
        // A name that is not recognised gives null rather than an exception.
        assertNull(TriStateBoolean.forName("maybe"));
        assertSame(u, ValuesTest.copy(u));
        // UNKNOWN could be either value, while TRUE cannot be false.
        assertTrue(u.couldBe(true) && u.couldBe(false) && !t.couldBe(false));
    }
}
