package com.lanbevio.util.net;

import com.lanbevio.util.Range;

import java.net.InetAddress;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Instances of InetAddressRangeSet represent a set of IPv4 address ranges
 * that behave as if they are a single range, where contains returns true for
 * an address inside any member range, or for a range equal to a member of
 * this set.
 */
public class InetAddressRangeSet extends InetAddressRange {

	private static final long serialVersionUID = 23000L;

	/**
	 * The default separator characters used when parsing Strings to produce
	 * IP4 address ranges.
	 *
	 * @see #parse(String)
	 */
	public static final String DEFAULT_SEPARATORS = " ,;\t\n\r";

	private static final String SEPARATOR = "; ";

	/**
	 * Members are kept in compareTo order, minimum first, then maximum. The inherited start and
	 * end hold the per-octet hull of the members, which the superclass checks use as a quick
	 * pre-filter.
	 */
	private RangeSet rangeSet;

	/**
	 * Constructs an empty set.
	 */
	public InetAddressRangeSet() {
		this.rangeSet = new RangeSet();
	}

	/**
	 * A plain range becomes the only member. A disjoint range has its members and bounds copied.
	 */
	public InetAddressRangeSet(InetAddressRange range) {
		if (! range.isDisjoint()) {
			this.rangeSet = new RangeSet();
			this.rangeSet.add(range);
		} else {
			this.rangeSet = new RangeSet();
			this.rangeSet.addAll(range.rangeSet());
			setBounds(range.getStart(), range.getEnd(), range.isEmpty());
		}
	}

	/**
	 * Returns the given range as an instance of InetAddressRangeSet. If the
	 * given range is an InetAddressRangeSet, return it as is, if not construct
	 * an InetAddressRangeSet from the range.
	 */
	public static InetAddressRangeSet valueOf(InetAddressRange range) {
		return range instanceof InetAddressRangeSet
			? (InetAddressRangeSet) range
			: new InetAddressRangeSet(range);
	}

	/**
	 * Parses the given String for IP address ranges using the default
	 * separator characters.
	 */
	public static InetAddressRange parse(String string)
	throws IllegalArgumentException, NullPointerException {
		return parse(string, DEFAULT_SEPARATORS);
	}

	/**
	 * Parses the given String for IP address ranges using the specified
	 * separator characters.
	 */
	public static InetAddressRangeSet parse(String string, String separatorChars)
	throws IllegalArgumentException, NullPointerException {
		// StringTokenizer never yields empty tokens, so runs of separators are skipped and an
		// empty string gives an empty set. Each add drops a range that a member already contains
		// and removes members the new range contains, so "10.*.*.*, 10.1.*.*" gives one member.
		InetAddressRangeSet result = new InetAddressRangeSet();
		StringTokenizer t = new StringTokenizer(string, separatorChars);
		while (t.hasMoreTokens()) {
			String token = t.nextToken();
			InetAddressRange range = InetAddressRange.parse(token);
			result.rangeSet().add(range);
		}
		return result;
	}

	/**
	 * If object is a Range, returns true if it is equal to a member of this
	 * set; otherwise returns true if it is contained in any member of this
	 * set.
	 */
	public boolean contains(Object object) throws ClassCastException {
		// A range counts only if it equals a member; lying inside a member is not enough.
		return object instanceof Range
			? containsMember((Range) object)
			: containsAddressOrIsSupersetOf(object);
	}

	boolean containsAddressOrIsSupersetOf(Object object) {
		// The hull check rejects addresses outside every member before the members are scanned.
		if (super.contains(object)) {
			Iterator i = rangeSet.iterator();
			while (i.hasNext()) {
				InetAddressRange subrange = (InetAddressRange) i.next();
				if (subrange.contains(object)) return true;
			}
		}
		return false;
	}

	boolean containsMember(Range range) {
		if (super.contains((Object) range)) {
			Iterator i = rangeSet.iterator();
			while (i.hasNext()) {
				InetAddressRange subrange = (InetAddressRange) i.next();
				if (subrange.equals((Object) range)) return true;
			}
		}
		return false;
	}

	/**
	 * Returns true if the given range intersects the bounds of this set and,
	 * where either is disjoint, a member of this set.
	 */
	public boolean intersects(Range other) {
		if (super.intersects(other)) {
			// When each side has a single member, the hull is that member, so hull overlap is
			// enough.
			if (! isDisjoint() && ! other.isDisjoint()) {
				return true;
			} else {
				Iterator i = rangeSet.iterator();
				while (i.hasNext()) {
					InetAddressRange subrange = (InetAddressRange) i.next();
					if (subrange.intersects(other)) {
						if (! other.isDisjoint()) {
							return true;
						} else {
							Iterator j = other.rangeSet().iterator();
							while (j.hasNext()) {
								InetAddressRange r = (InetAddressRange) j.next();
								if (subrange.intersects(r)) return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the intersection of this InetAddressRangeSet and the given
	 * Range, that is:
	 * <UL>
	 * <LI>an empty range, if the given range doesn't intersect with this
	 * set or
	 * <LI>an InetAddressRangeSet otherwise
	 * </UL>
	 */
	public Range intersection(Range other) {
		// No overlap with the hull means no overlap with any member.
		if (super.intersection(other).isEmpty()) {
			return EMPTY_RANGE;
		} else {
			InetAddressRange result = new InetAddressRangeSet();
			Iterator i = rangeSet.iterator();
			while (i.hasNext()) {
				InetAddressRange subrange = (InetAddressRange) i.next();
				Range intersection = subrange.intersection(other);
				if (! intersection.isEmpty()) {
					if (! other.isDisjoint()) {
						result.rangeSet().add(intersection);
					} else {
						Iterator j = other.rangeSet().iterator();
						while (j.hasNext()) {
							InetAddressRange r = (InetAddressRange) j.next();
							result.rangeSet().add(subrange.intersection(r));
						}
					}
				}
			}
			// An empty result is returned as the shared EMPTY_RANGE, not as an empty set.
			return result.isEmpty() ? EMPTY_RANGE : result;
		}
	}

	/**
	 * Returns the set of member ranges.
	 */
	public Set rangeSet() {
		return rangeSet;
	}

	/**
	 * The sum of the sizes of all the ranges in this set.
	 */
	public long getSize() {
		// Members that overlap without one containing the other are each counted in full.
		long size = 0;
		Iterator i = rangeSet.iterator();
		while (i.hasNext()) size += ((InetAddressRange) i.next()).getSize();
		return size;
	}

	public boolean isDisjoint() {
		// A single member is not disjoint, and the bounds then equal that member.
		return rangeSet.size() > 1;
	}

	public boolean isEmpty() {
		return rangeSet.isEmpty();
	}

	public String toString() {
		if (isEmpty()) {
			return "";
		} else {
			StringBuffer result = new StringBuffer();
			Iterator i = rangeSet.iterator();
			// The characters in "; " are among DEFAULT_SEPARATORS, so this output parses back with
			// parse(String).
			while (true) {
				InetAddressRange range = (InetAddressRange) i.next();
				result.append(range.toString());
				if (! i.hasNext()) {
					break;
				} else {
					result.append(SEPARATOR);
				}
			}
			return result.toString();
		}
	}

	protected boolean equals(Range range) {
		return rangeSet.equals(range.rangeSet());
	}

	/**
	 * Recomputed after a bulk add or a removal, because removing a member can shrink the hull. min
	 * starts at all 255s and max at all 0s, so the first member narrows both. Members 10.1.5.* and
	 * 10.3.2.* give the hull 10.1-3.2-5.*.
	 */
	void updateBounds() {
		if (isEmpty()) {
			resetBounds();
		} else {
			if (rangeSet.size() == 1) {
				InetAddressRange range = (InetAddressRange) rangeSet.iterator().next();
				setBounds(range.getStart(), range.getEnd(), false);
			} else {
				// Widen the bounds octet by octet to cover every member range
				byte[] min = MAXIMUM.getAddress();
				byte[] max = MINIMUM.getAddress();
				Iterator i = rangeSet.iterator();
				while (i.hasNext()) {
					InetAddressRange r = (InetAddressRange) i.next();
					byte[] start = r.getMinimum().getAddress();
					byte[] end = r.getMaximum().getAddress();
					min[0] = (byte) Math.min(InetAddresses.toInt(min[0]), InetAddresses.toInt(start[0]));
					min[1] = (byte) Math.min(InetAddresses.toInt(min[1]), InetAddresses.toInt(start[1]));
					min[2] = (byte) Math.min(InetAddresses.toInt(min[2]), InetAddresses.toInt(start[2]));
					min[3] = (byte) Math.min(InetAddresses.toInt(min[3]), InetAddresses.toInt(start[3]));
					max[0] = (byte) Math.max(InetAddresses.toInt(max[0]), InetAddresses.toInt(end[0]));
					max[1] = (byte) Math.max(InetAddresses.toInt(max[1]), InetAddresses.toInt(end[1]));
					max[2] = (byte) Math.max(InetAddresses.toInt(max[2]), InetAddresses.toInt(end[2]));
					max[3] = (byte) Math.max(InetAddresses.toInt(max[3]), InetAddresses.toInt(end[3]));
				}
				setBounds(
					InetAddresses.create(min),
					InetAddresses.create(max),
					false
					);
			}
		}
	}

	/**
	 * Writes the inherited fields directly, without going through validate().
	 */
	void setBounds(Object start, Object end, boolean empty) {
		this.start = start;
		this.end = end;
		this.empty = empty;
	}

	void resetBounds() {
		setBounds(NO_START, NO_START, true);
	}

	/**
	 * Non-static so that every change can update the enclosing set's bounds. Inside it, isEmpty
	 * and iterator are this TreeSet's own, while getMinimum, getMaximum and setBounds belong to
	 * the enclosing set.
	 */
	private class RangeSet extends TreeSet {

		private static final long serialVersionUID = 23000L;

		public RangeSet() {
			super();
		}

		public RangeSet(Set set) {
			super(set);
		}

		/**
		 * Adds the given address or range unless a member already contains
		 * it, removing any members it contains and widening the bounds of the
		 * enclosing set.
		 */
		public boolean add(Object object) {
			InetAddressRange range;
			// A bare address becomes a singleton range. Empty ranges are ignored and return false.
			if (object instanceof InetAddress) {
				range = singletonRange((InetAddress) object);
			} else {
				range = (InetAddressRange) object;
				if (range.isEmpty()) return false;
			}
			if (isEmpty()) {
				setBounds(range.getMinimum(), range.getMaximum(), false);
			} else {
				Iterator i = iterator();
				while (i.hasNext()) {
					InetAddressRange subrange = (InetAddressRange) i.next();
					// Covered members are removed through the iterator, which does not call
					// remove(Object), so bounds are not recomputed mid-scan. The new range covers
					// every removed member, so the bounds can only widen.
					if (subrange.contains(range)) return false;
					else if (range.contains(subrange)) i.remove();
				}
				setBounds(
					InetAddresses.minimum(getMinimum(), range.getMinimum()),
					InetAddresses.maximum(getMaximum(), range.getMaximum()),
					false
					);
			}
			// A disjoint range contributes its members rather than itself.
			return range.isDisjoint() ? super.addAll(range.rangeSet()) : super.add(range);
		}

		public boolean addAll(Collection c) {
			if (super.addAll(c)) {
				InetAddressRangeSet.this.updateBounds();
				return true;
			} else {
				return false;
			}
		}

		public boolean remove(Object o) {
			if (super.remove(o)) {
				InetAddressRangeSet.this.updateBounds();
				return true;
			} else {
				return false;
			}
		}

		/**
		 * If object is a Range, returns true if it is equal to a member of
		 * this set; otherwise returns true if it is contained in any member of
		 * this set.
		 */
		public boolean contains(Object object) {
			return object instanceof Range
				? containsMember((Range) object)
				: containsAddressOrIsSupersetOf(object);
		}

		/**
		 * Clearing also resets the enclosing bounds to empty.
		 */
		public void clear() {
			super.clear();
			InetAddressRangeSet.this.resetBounds();
		}
	}
}
