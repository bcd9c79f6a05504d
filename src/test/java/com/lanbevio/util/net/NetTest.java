/*
 * Covers IPv4 ranges written as four octets, each a single value, a low-high span or *, and range
 * sets made of such ranges. A range is the product of its octet choices, so its size multiplies
 * the counts per octet. Intersection works octet by octet. A set reports its members, its minimum
 * and maximum addresses, and membership tests against both single addresses and ranges.
 */
package com.lanbevio.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbevio.util.Range;

import java.net.InetAddress;

import org.junit.Test;

/**
 * IPv4 addresses, ranges and range sets (J20).
 */
public class NetTest {

    static InetAddress address(String text) {
        // Parses dotted text into an InetAddress.
        return InetAddresses.parse(text);
    }

    static InetAddressRangeSet set(String text) {
        // Parses with the default separators, which accept both commas and semicolons.
        return InetAddressRangeSet.parse(text, InetAddressRangeSet.DEFAULT_SEPARATORS);
    }

    @Test
    public void rangesParseFormatAndCompareOctetByOctet() {
        InetAddressRange range = InetAddressRange.parse("212.20-21.*.36");
        assertEquals("212.20-21.*.36", range.toString());
        // The size is the product of the octet counts: 1 × 2 × 256 × 1 = 512.
        assertEquals(512, range.getSize());
        assertTrue(range.contains(address("212.21.7.36")));
        // The last octet is fixed at 36, so an address ending in 37 is outside the range.
        assertFalse(range.contains(address("212.21.7.37")));
        assertTrue(range.contains(InetAddressRange.parse("212.20.1-9.36")));
        assertTrue(range.intersects(InetAddressRange.parse("212.21-30.0.*")));
        // Octet by octet: 20-21 ∩ 21-30 gives 21, * ∩ 21-30 gives 21, * ∩ 0 gives 0 and 36 ∩ *
        // gives 36, which yields 212.21.0.36.
        assertEquals("212.21.0.36", range.intersection(InetAddressRange.parse("212.21-30.0.*")).toString());
        // The first octets 212 and 10 don't overlap, so the result is empty.
        assertTrue(range.intersection(InetAddressRange.parse("10.*.*.*")).isEmpty());
        // Empty text returns the shared EMPTY_RANGE instance itself.
        assertSame(InetAddressRange.EMPTY_RANGE, InetAddressRange.parse(""));
        assertTrue(InetAddressRange.singletonRange(address("1.2.3.4")).isSingleAddress());
        assertEquals(InetAddressRange.MAX_SIZE, InetAddressRange.UNLIMITED_RANGE.getSize());
        assertEquals("10.0.0.255", InetAddresses.format(InetAddresses.create(10, 0, 0, 255)));
        try {
            // The constructor refuses a low address above the high one in address order; here 20
            // is greater than 10 in the first octet.
            new InetAddressRange(address("20.100.0.0"), address("10.200.0.0"));
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // These fail because of three octets only, a descending span, and an octet above 255.
        for (String bad : new String[] {"1.2.3", "200-10.1.1.1", "256.1.1.1"}) {
            try {
                InetAddressRange.parse(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void rangeSetsHoldSeveralRanges() {
        InetAddressRangeSet set = InetAddressRangeSet.parse("10.1.5.*, 10.3.2.*; 10.1.5.7", InetAddressRangeSet.DEFAULT_SEPARATORS);
        assertEquals("10.1.5.*; 10.3.2.*", set.toString());
        assertTrue(set.isDisjoint());
        // Two disjoint /24 blocks: 256 + 256 = 512.
        assertEquals(512, set.getSize());
        assertTrue(set.contains(address("10.3.2.200")));
        assertFalse(set.contains(address("10.1.2.5")));
        assertTrue(set.contains(InetAddressRange.parse("10.3.2.*")));
        assertFalse(set.contains(InetAddressRange.parse("10.3.2.1")));
        assertEquals("10.1-3.2-5.*", new InetAddressRange(set.getMinimum(), set.getMaximum()).toString());
        // The one-argument parse reads back the set's own text to an equal set.
        assertEquals(set, InetAddressRangeSet.parse(set.toString()));
        // rangeSet() returns the set's own collection: removing a member here changes the minimum
        // and maximum that follow.
        set.rangeSet().remove(InetAddressRange.parse("10.3.2.*"));
        assertEquals("10.1.5.*", new InetAddressRange(set.getMinimum(), set.getMaximum()).toString());
    }

    @Test
    public void disjointRangesCopyAndJoin() {
        InetAddressRangeSet set = set("10.1.1.1, 10.3.3.3");
        InetAddressRangeSet copy = new InetAddressRangeSet(set);
        assertEquals(set, copy);
        assertEquals(2, copy.rangeSet().size());
        assertTrue(copy.contains(address("10.3.3.3")));
        Range union = InetAddressRange.parse("192.168.0.*").union(set);
        // The union prints its members in ascending address order, separated by "; ".
        assertEquals("10.1.1.1; 10.3.3.3; 192.168.0.*", union.toString());
        assertTrue(union.contains(address("192.168.0.9")));
    }

    @Test
    public void disjointSetsIntersectOnlyWhereMembersMeet() {
        InetAddressRangeSet ours = set("10.1.1.1, 10.3.3.3");
        InetAddressRangeSet theirs = set("10.0.0.1, 10.2.2.2");
        assertFalse(ours.intersects(theirs));
        assertTrue(ours.intersection(theirs).isEmpty());

        InetAddressRangeSet overlapping = set("10.3.3.*, 10.9.9.9");
        assertTrue(ours.intersects(overlapping));
        assertEquals("10.3.3.3", ours.intersection(overlapping).toString());
        assertTrue(ours.intersects(InetAddressRange.parse("10.1.1.*")));
    }

    @Test
    public void rangesMeetOnlyTheMembersOfADisjointSet() {
        InetAddressRangeSet gaps = set("10.0.0.0-5, 10.0.0.100-120");
        // 50-60 lies in the gap between the members 0-5 and 100-120.
        assertFalse(InetAddressRange.parse("10.0.0.50-60").intersects(gaps));
        assertTrue(InetAddressRange.parse("10.0.0.3-60").intersects(gaps));
        // A range covering the whole last octet returns the set's members unchanged.
        assertEquals("10.0.0.0-99; 10.0.0.200-255",
                InetAddressRange.parse("10.0.0.*").intersection(set("10.0.0.0-99, 10.0.0.200-255")).toString());
    }
}
