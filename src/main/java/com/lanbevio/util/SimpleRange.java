package com.lanbevio.util;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

public class SimpleRange implements Range, Serializable {

    private static final long serialVersionUID = 23000L;
    /**
     * validate marks a range empty whenever start compares equal to end, as it does here.
     */
    public static final Range EMPTY_RANGE     = new SimpleRange(NO_START, NO_START);
    public static final Range UNLIMITED_RANGE = new SimpleRange(NO_START, NO_END);

    protected Object  start;
    protected Object  end;
    protected boolean empty;

    /**
     * A null comparator means natural ordering. Range.EndPoint values bypass it in compare.
     */
    protected final Comparator comparator;
    /**
     * Constructs either simple range, basing the ordering of its start and
     * end on the natural ordering of their values, or alternatively an empty
     * range representing no values.
     * @throws NullPointerException if either value is null.
     * @throws ClassCastException if the start does not implement Comparable,
     *         or the end is not comparable with the start.
     * @throws IllegalArgumentException if the start is later than the end.
     */
    public SimpleRange(Comparable start, Comparable end)
            throws NullPointerException, ClassCastException, IllegalArgumentException {
        this(start, end, null);
    }

    /**
     * Constructs either simple range, basing the ordering of it's start and
     * end on the provided Comparator, or alternatively an empty
     * range representing no values.
     * @param start  the first value in the range, or {@link #NO_START} when
     *               unbounded at the start.
     * @param end    the first value outside of the range, or {@link #NO_END}
     *               when unbounded at the end.
     * @param comparator a comparator compatible with both values, which should not violate equality
     *               as enforced by {@link #equals}. Pass null to use the
     *               natural ordering as in the above constructor.
     * @throws NullPointerException if either value is null.
     * @throws ClassCastException if either value is not compatible with the given
     *         comparator, or no comparator is given and the start object
     *         doesn't implement Comparable
     * @throws IllegalArgumentException if the start is later than the end.
     */
    public SimpleRange(Object start, Object end,
                        Comparator comparator)
                throws NullPointerException, ClassCastException, IllegalArgumentException {
        this.start      = start;
        this.end        = end;
        this.comparator = comparator;
        validate();
    }

    public final Object getStart() {
        return start;
    }

    public final Object getEnd() {
        return end;
    }

    public final boolean hasStart() {
        // A start is missing only when it is a Nullable that reports isNull. Any other object
        // counts as a real bound.
        return !(start instanceof Nullable) || !((Nullable)start).isNull();
    }

    public final boolean hasEnd() {
        return !(end instanceof Nullable) || !((Nullable)end).isNull();
    }

    /**
     * Tests if a value, or a range, is contained within this range.
     * @see Range#contains
     */
    public boolean contains(Object object) {
        return object instanceof Range
            ? contains((Range)object)
            : compare(start, object) <= 0 && compare(end, object) > 0 ;
    }

    /**
     * Tests if the argument range is entirely entirely contained
     * within (or is equal to) this range. Empty ranges are not contained by
     * this range.
     * @see #contains(Object)
     */
    public boolean contains(Range range) {
        // Equal endpoints count as contained, so a range contains itself. An empty range is never
        // contained, even when its points lie inside.
        return compare(start, range.getStart()) <= 0
            && compare(end,   range.getEnd())   >= 0
            && !range.isEmpty();
    }

    /**
     * Tests equality with another object. Returns true if the given object
     * is a range with the same range of values, and either both or neither
     * is continuous, else returns false. All empty ranges are equal to all
     * other empty ranges.
     * @see Range#equals
     */
    public boolean equals(Object object) {
        if( ! (object instanceof Range) )
            return false;
        Range other = (Range)object;
        // All empty ranges are equal to each other whatever their endpoints.
        if( object == this || (isEmpty() && other.isEmpty()) )
            return true;
        return equals(other);
    }

    /**
     * Tests start and end points for equality, and that the given range is
     * either a SimpleRange or not disjoint. There are no type checks to
     * ascertain comparablity of elements.
     */
    protected boolean equals(Range range) {
        // A range that is not a SimpleRange must also be continuous to be equal.
        return start.equals(range.getStart())
            && end.equals(range.getEnd())
            && (range instanceof SimpleRange || !range.isDisjoint());
    }

    /**
     * Tests with another range for intersection.
     * @see Range#intersects
     */
    public boolean intersects(final Range range) {
        Object end2 = range.getEnd();
        // True if the other range's start lies inside this one, its end falls after this start
        // and at or before this end, or it covers this range. For example, 1-5 and 0-3 intersect
        // by the second test, 1-5 and 0-10 by the third.
        return            contains(range.getStart()) && !range.isEmpty()
            || compare(start, end2) < 0 && compare(end, end2) >= 0
            || compare(start, range.getStart()) > 0 && compare(end, end2) < 0 && !isEmpty();
    }

    /**
     * Returns the intersection of this and the given range, or an empty range
     * if they don't overlap.
     * @see Range#intersection
     */
    public Range intersection(Range range) {
        Object min = range.getStart();
        if(compare(start, min) > 0)
            min = start;
        Object max = range.getEnd();
        if(compare(end, max) < 0)
            max = end;
        // Takes the later start and the earlier end. For example, 1-5 with 3-8 gives 3-5, while
        // 1-3 with 3-8 meets at 3 and is empty.
        if(compare(min, max) >= 0)
            return EMPTY_RANGE;
        // This range's comparator is used; the argument's own ordering is ignored.
        return new SimpleRange(min, max, comparator);
    }

    /**
     * Returns the union of this and the given range.
     * @see Range#union
     */
    public Range union(Range range) {
        if(range.isEmpty())
            return this;
        if(isEmpty())
            return range;
        Object min = range.getStart();
        // Ties keep this range's own endpoint objects, so the identity test below can return this.
        // Gaps are not tracked: 1-2 with 5-6 gives 1-6.
        if(compare(start, min) <= 0)
            min = start;
        Object max = range.getEnd();
        if(compare(end, max) >= 0)
            max = end;
        return min == start && max == end ? this
                : new SimpleRange(min, max, comparator);
    }

    public boolean isEmpty() {
        return empty;
    }

    public final boolean isBounded () {
        return hasStart() && hasEnd();
    }

    /**
     * Returns false; subclasses which can return true should override
     * this method.
     */
    public boolean isDisjoint() {
        return false;
    }

    public final boolean isContinuous() {
        return ! isDisjoint();
    }

    public int hashCode() {
        // Empty ranges are all equal, so they share one hash code.
        return isEmpty() ? 0 : start.hashCode() + end.hashCode();
    }

    public Set rangeSet() {
        return isEmpty()
           ? Collections.EMPTY_SET
           : Collections.singleton(this);
    }

    public String toString() {
        return isEmpty() ? "" : start + "-" + end;
    }

    /**
     * Returns a positive, nil or negative value according to the order of
     * the two provided objects. A Range.EndPoint argument is compared by its
     * own ordering rather than the comparator.
     */
    protected final int compare(Object a, Object b) throws ClassCastException {
        // At least one of the arguments *may* be a Range.EndPoint instance which
        // must be compared without regard to local ordering rules.
        if(a instanceof Range.EndPoint)
            return ((Comparable)a).compareTo(b);
        // The order is reversed when only b is an EndPoint, hence the negation.
        if(b instanceof Range.EndPoint)
            return - ((Comparable)b).compareTo(a);

        // In sane circumstances we join the regular comparator system
        return comparator != null
                ? comparator.compare(a, b)
                : ((Comparable)a).compareTo(b) ;
    }
    /**
     * Called by the constructor to validate a single range.
     * Violations lead to the failure of instantiation.
     */
    protected void validate()
            throws NullPointerException, ClassCastException, IllegalArgumentException {
        // Checked before compare, which would otherwise pass nulls to the comparator or compareTo.
        if(start == null || end == null)
                throw new NullPointerException("Null start or end of range: "
                                                + this);
        // A state of 0, meaning start equal to end, is allowed and makes the range empty. A
        // positive state means inverted bounds and throws.
        int state = compare(start, end);
        empty = state >= 0;
        if(state > 0)
                throw new IllegalArgumentException("Inverted start and end of range: "
                                                    + this);
    }

}
