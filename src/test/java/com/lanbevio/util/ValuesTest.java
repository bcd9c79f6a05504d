/*
 * Exercises small value types through their public behaviour: bounded numbers and strings, integer
 * and string enums, half-open ranges, a message format with optional sections, date helpers,
 * digests and signed strings, modulus 11 check digits, a numeric string comparator, name-based
 * principals and a two-way branch node. Nested subclasses supply the concrete bounds, instance
 * maps and principal kinds the base classes need. copy round-trips an object through Java
 * serialisation so the tests can check that singletons stay singletons afterwards.
 */
package com.lanbevio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbevio.util.tree.BranchImpl;
import com.lanbevio.util.tree.Context;
import com.lanbevio.util.tree.Node;
import com.lanbevio.util.tree.Result;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Bounded values, enums, ranges, formats, digests, check digits, comparators, principals and
 * decision trees (J13, J14, J19, J21-J25, J27, J28).
 */
public class ValuesTest {

    /**
     * Passes the bounds 0 and 100 to the base class, which parses the text: 101 is rejected as too
     * large and non-numeric text as not valid, each with the message checked below.
     */
    static class Percent extends BoundedInteger {
        Percent(String value) throws NumberOutOfRangeException {
            super(value, 0, 100);
        }
    }

    /**
     * Allowed lengths run from 2 to 4, so "abc" passes while "a" and "abcde" fail.
     */
    static class Code extends BoundedString {
        Code(String code) throws IncorrectFieldLengthException {
            super(code, 2, 4);
        }
    }

    public static class Colour extends EnumInteger {
        /**
         * Static fields initialise in textual order, so this map exists before RED and GREEN are
         * constructed; get and getInstanceMap both answer from it, and Size keeps its own separate
         * map.
         */
        private static final Map INSTANCES = new HashMap();
        public static final Colour RED = new Colour(1);
        public static final Colour GREEN = new Colour(2);

        private Colour(int value) {
            super(value);
        }

        protected Map getInstanceMap() {
            return INSTANCES;
        }

        /**
         * A value with no constant, such as 3, makes getInstance throw IllegalArgumentException.
         */
        static Colour get(int value) {
            return (Colour) getInstance(INSTANCES, value);
        }
    }

    public static class Size extends EnumString {
        private static final Map INSTANCES = new HashMap();
        public static final Size SMALL = new Size("S");
        public static final Size LARGE = new Size("L");

        private Size(String value) {
            super(value);
        }

        protected Map getInstanceMap() {
            return INSTANCES;
        }

        /**
         * Lookup is exact: "s" does not find SMALL.
         */
        static Size get(String value) {
            return (Size) getInstance(INSTANCES, value);
        }
    }

    static class User extends AbstractPrincipal {
        User(String name) {
            super(name);
        }
    }

    static class Group extends AbstractPrincipal {
        Group(String name) {
            super(name);
        }
    }

    /**
     * Serialises into a byte array and reads it back, which gives a new object unless the class
     * resolves to an existing instance; the assertSame checks on the result rely on that.
     */
    static Object copy(Object object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void boundedValuesCheckTheirBounds() throws Exception {
        assertEquals(42, new Percent("42").getValue());
        assertEquals(new Percent("42"), new Percent("42"));
        try {
            new Percent("101");
            fail();
        } catch (NumberOutOfRangeException e) {
            assertEquals("Value too large (101 > 100)", e.getMessage());
        }
        try {
            new Percent("x");
            fail();
        } catch (NumberOutOfRangeException e) {
            assertEquals("Not a valid value (x)", e.getMessage());
        }
        assertEquals(3, new Code("abc").length());
        assertEquals(new Code("abc"), new Code("abc"));
        // null is included to show it is reported as a length error, not as some other exception.
        for (String bad : new String[] {"a", "abcde", null}) {
            try {
                new Code(bad);
                fail(bad);
            } catch (IncorrectFieldLengthException expected) {
            }
        }
    }

    @Test
    public void enumsFindAndKeepTheirConstants() throws Exception {
        assertSame(Colour.GREEN, Colour.get(2));
        assertSame(Colour.RED, copy(Colour.RED));
        // Compared as sets so the order that getAllEnums returns does not matter.
        assertEquals(new HashSet(Arrays.asList(Colour.RED, Colour.GREEN)),
                new HashSet(Enums.getAllEnums(Colour.class)));
        assertSame(Size.LARGE, Enums.getAllEnumsMap(Size.class).get("L"));
        assertSame(Size.SMALL, copy(Size.SMALL));
        assertSame(Size.SMALL, Size.get("S"));
        try {
            Colour.get(3);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            Size.get("s");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void simpleRangesCombine() throws Exception {
        SimpleRange oneToFive = new SimpleRange(1, 5);
        SimpleRange threeToEight = new SimpleRange(3, 8);
        // Ranges are half-open: the start 1 is inside but the end 5 is not, which is also why 1 to
        // 3 and 3 to 8 below share nothing.
        assertTrue(oneToFive.contains(Integer.valueOf(1)));
        assertFalse(oneToFive.contains(Integer.valueOf(5)));
        assertTrue(oneToFive.intersects(new SimpleRange(0, 3)));
        assertEquals(new SimpleRange(3, 5), oneToFive.intersection(threeToEight));
        assertTrue(new SimpleRange(1, 3).intersection(threeToEight).isEmpty());
        assertEquals(new SimpleRange(1, 8), oneToFive.union(threeToEight));
        // Union with the empty range is expected to return the very same object, not an equal
        // copy.
        assertSame(oneToFive, oneToFive.union(SimpleRange.EMPTY_RANGE));
        // Every empty range equals EMPTY_RANGE whatever its point, and the hash codes must agree
        // so that equality holds in hash collections too.
        assertEquals(SimpleRange.EMPTY_RANGE, new SimpleRange(4, 4));
        assertEquals(SimpleRange.EMPTY_RANGE.hashCode(), new SimpleRange(4, 4).hashCode());
        assertTrue(oneToFive.contains(new SimpleRange(2, 3)));
        // An empty range is not counted as contained, even when its point lies inside.
        assertFalse(oneToFive.contains(new SimpleRange(2, 2)));
        try {
            new SimpleRange(5, 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void rangesIntersectARangeThatCoversThem() throws Exception {
        SimpleRange oneToFive = new SimpleRange(1, 5);
        assertTrue(oneToFive.intersects(new SimpleRange(0, 10)));
        assertTrue(oneToFive.intersects(SimpleRange.UNLIMITED_RANGE));
        // Even the unlimited range does not intersect the empty one.
        assertFalse(SimpleRange.EMPTY_RANGE.intersects(SimpleRange.UNLIMITED_RANGE));
    }

    @Test
    public void unboundedRangesUseTheEndPoints() throws Exception {
        Range unlimited = SimpleRange.UNLIMITED_RANGE;
        assertTrue(unlimited.contains(Integer.valueOf(Integer.MIN_VALUE)));
        assertTrue(unlimited.contains("anything"));
        SimpleRange fromTen = new SimpleRange(Integer.valueOf(10), Range.NO_END, null);
        assertFalse(fromTen.isBounded());
        assertTrue(fromTen.hasStart());
        assertTrue(fromTen.contains(Integer.valueOf(1000000)));
        assertFalse(fromTen.contains(Integer.valueOf(9)));
        // Intersecting 10 to NO_END with NO_START to 20 takes the finite end from each side,
        // giving 10 to 20.
        assertEquals(new SimpleRange(10, 20), fromTen.intersection(new SimpleRange(Range.NO_START, 20, null)));
        // The end markers must survive serialisation as the same instances, so that a deserialised
        // range still uses them.
        assertSame(Range.NO_START, copy(Range.NO_START));
        assertSame(Range.NO_END, copy(Range.NO_END));
        assertEquals(SimpleRange.UNLIMITED_RANGE, copy(SimpleRange.UNLIMITED_RANGE));
        assertTrue(SimpleRange.EMPTY_RANGE.isEmpty());
    }

    @Test
    public void extendedMessageFormatLeavesOutBracketsOfNullArguments() {
        // A bracketed section appears only when its argument is non-null: with "2" it gives ", no.
        // 2", and with null the whole section is dropped.
        assertEquals("Vol 3, no. 2", ExtendedMessageFormat.format("Vol {0}[, no. {1}]", new Object[] {"3", "2"}));
        assertEquals("Vol 3", ExtendedMessageFormat.format("Vol {0}[, no. {1}]", new Object[] {"3", null}));
        // Ordinary MessageFormat styles still work outside brackets.
        assertEquals("1,234 items", ExtendedMessageFormat.format("{0,number,#,###} items", new Object[] {1234}));
        // Each malformed pattern is expected to throw IllegalArgumentException: unclosed or stray
        // braces, an unclosed bracket, two placeholders in one bracket, and a non-numeric index.
        for (String bad : new String[] {"{0", "0}", "[{0}", "[{0}{0}]", "{x}"}) {
            try {
                ExtendedMessageFormat.format(bad, new Object[] {"a"});
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void dateUtilsFormatParseAndTest() {
        Date date = DateUtils.parseDateFromString("2024-02-29", "yyyy-MM-dd");
        assertEquals("29/02/2024", DateUtils.formatDate(date, "dd/MM/yyyy"));
        assertEquals(2024, DateUtils.getField(date, Calendar.YEAR));
        // Unparseable text gives null rather than an exception, and a null date formats to null.
        assertNull(DateUtils.parseDateFromString("not a date", "yyyy-MM-dd"));
        assertNull(DateUtils.formatDate(null, "yyyy"));
        // A date one hour old is recent within 1, while the fixed parsed date above is expected to
        // fall outside 7.
        assertTrue(DateUtils.isRecent(new Date(System.currentTimeMillis() - 3600000L), 1));
        assertFalse(DateUtils.isRecent(date, 7));
        assertEquals(Calendar.JANUARY, DateUtils.getField(DateUtils.getFirstOfJanuary(), Calendar.MONTH));
        assertEquals(31, DateUtils.getField(DateUtils.getEndOfYear(), Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), DateUtils.currentYear());
    }

    @Test
    public void md5DigestsAndSignedStrings() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Utils.createDigest("abc"));
        assertTrue(MD5Utils.validDigest("abc", "900150983cd24fb0d6963f7d28e17f72"));
        assertFalse(MD5Utils.validDigest("abd", "900150983cd24fb0d6963f7d28e17f72"));
        MD5SignedString signed = MD5SignedString.sign("account=42");
        // Signing adds exactly 32 characters to the payload, the length of a hex MD5 digest.
        assertEquals("account=42".length() + 32, signed.toString().length());
        assertEquals("account=42", new MD5SignedString(signed.toString()).getUnSigned());
        try {
            // Changing the payload no longer matches the digest, so getUnSigned throws
            // FailedSignatureException instead of returning the altered text.
            new MD5SignedString(signed.toString().replace("42", "43")).getUnSigned();
            fail();
        } catch (FailedSignatureException expected) {
        }
    }

    @Test
    public void modulus11CheckDigits() {
        // Hyphens are ignored. The digits 0,3,0,6,4,0,6,1,5 weighted 10 down to 2 sum to 130; 130
        // mod 11 is 9, and 11 - 9 gives the expected 2.
        assertEquals('2', Modulus11Utils.calculateCheckDigit("0-306-40615"));
        // The same weights applied to 080442957 give 199, remainder 1, and 11 - 1 = 10 is written
        // as X.
        assertEquals('X', Modulus11Utils.calculateCheckDigit("080442957"));
        assertTrue(Modulus11Utils.isCheckDigitCorrect("0-306-40615-2"));
        assertFalse(Modulus11Utils.isCheckDigitCorrect("0-306-40615-3"));
        // Hyphens and a leading "isbn " are accepted; a missing check digit, or slashes as
        // separators, are not.
        assertTrue(Modulus11Utils.isISBN("isbn 0-8044-2957-X"));
        assertFalse(Modulus11Utils.isISBN("0-8044-2957"));
        assertFalse(Modulus11Utils.isISBN("0/8044/2957/X"));
    }

    @Test
    public void numericStringComparatorSortsByValue() {
        // Values compare by number, so "9" sorts before "10", unlike string order, and the
        // non-numeric "x" goes after every number.
        List<String> values = new ArrayList<>(Arrays.asList("10", "x", "9", "100", "-1"));
        Collections.sort(values, new NumericStringComparator());
        assertEquals(Arrays.asList("-1", "9", "10", "100", "x"), values);
    }

    @Test
    public void principalsAreEqualByNameWithinTheirClass() {
        AbstractPrincipal alice = new User("alice");
        assertEquals("alice", alice.getName());
        assertEquals(alice, new User("alice"));
        assertEquals(alice.hashCode(), new User("alice").hashCode());
        assertNotEquals(alice, new User("bob"));
        // Equality needs the same name and the same class, so a User and a Group both named alice
        // differ, and a plain String never matches.
        assertNotEquals(alice, new Group("alice"));
        assertFalse(alice.equals("alice"));
        Map properties = new HashMap();
        properties.put("role", "admin");
        User user = new User("carol");
        user.setProperties(properties);
        assertTrue(user.isProperty("role", "admin"));
        // A property absent from the map matches a null expected value.
        assertTrue(user.isProperty("team", null));
        assertEquals("carol", user.getKey());
    }

    @Test
    public void branchRunsTheNodeItsConditionChooses() throws Exception {
        final Result yes = new Result() {
        };
        final Result no = new Result() {
        };
        BranchImpl branch = new BranchImpl();
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // see the change made below.
        final boolean[] answer = {true};
        // The arguments are the condition, the node run for yes and the node run for no.
        branch.setCondition(context -> answer[0], context -> yes, context -> no);
        Context context = new Context() {
        };
        assertSame(yes, branch.process(context));
        answer[0] = false;
        assertSame(no, branch.process(context));

        // The missing no-node is reported even though the condition is true and would choose yes,
        // so process checks that both nodes are set whichever branch is taken.
        branch.setCondition(c -> true, c -> yes, null);
        try {
            branch.process(context);
            fail();
        } catch (AssertionFailedException e) {
            assertTrue(e.getMessage().contains("Node to be called for No has not been set"));
        }
    }
}
