package com.lanbevio.util;

import java.io.Serializable;
import java.util.Set;

/**
 * A range of ordered values, from its start (included) to its end, unbounded where it starts at
 * {@link #NO_START} or ends at {@link #NO_END}. A disjoint range is a set of ranges.
 * @see SimpleRange
 */
public interface Range {

    /**
     * The start of a range that is unbounded at the start: below every value.
     */
    public static final EndPoint NO_START = new EndPoint("NO_START", -1);

    /**
     * The end of a range that is unbounded at the end: above every value.
     */
    public static final EndPoint NO_END = new EndPoint("NO_END", 1);

    public Object getStart();

    public Object getEnd();

    public boolean isEmpty();

    /**
     * Returns true if this range is made of several separate ranges.
     */
    public boolean isDisjoint();

    /**
     * Returns the ranges this range is made of.
     */
    public Set rangeSet();

    /**
     * Tests if a value, or a range, is contained within this range.
     */
    public boolean contains(Object object);

    public boolean intersects(Range range);

    public Range intersection(Range range);

    public Range union(Range range);

    /**
     * A missing bound: equal only to itself, and below (NO_START) or above (NO_END) any other
     * value.
     */
    public static final class EndPoint implements Comparable, Nullable, Serializable {
        private static final long serialVersionUID = 23000L;

        private final String name;

        /**
         * What compareTo answers for any other value.
         */
        private final int order;

        private EndPoint(String name, int order) {
            this.name = name;
            this.order = order;
        }

        public int compareTo(Object object) {
            return (object == this) ? 0 : order;
        }

        public boolean isNull() {
            return true;
        }

        public String toString() {
            return name;
        }

        private Object readResolve() {
            return (order < 0) ? NO_START : NO_END;
        }
    }
}
