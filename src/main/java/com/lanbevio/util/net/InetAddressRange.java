package com.lanbevio.util.net;

import com.lanbevio.util.ImpossibleException;
import com.lanbevio.util.Range;
import com.lanbevio.util.SimpleRange;

import java.net.InetAddress;
import java.text.ParseException;

/**
 * Instances of InetAddressRange represent IPv4 address ranges given per
 * octet, e.g. *.*.*.*, 212.20-21.*.36, etc.
 */
public class InetAddressRange extends SimpleRange implements Comparable {

	private static final long serialVersionUID = 23000L;

	/**
	 * The IP address constant 0.0.0.0.
	 */
	public static final InetAddress MINIMUM = InetAddresses.create(new byte[] {0,0,0,0});

	/**
	 *  The IP address constant 255.255.255.255.
	 */
	public static final InetAddress MAXIMUM = InetAddresses.create(new byte[] {-1,-1,-1,-1});

	/**
	 * An empty range.
	 */
	public static final InetAddressRange EMPTY_RANGE = new InetAddressRange();

	/**
	 * A range containing all possible IP addresses.
	 */
	public static final InetAddressRange UNLIMITED_RANGE = new InetAddressRange(MINIMUM, MAXIMUM);

	/**
	 * The number of all possible IP addresses.
	 */
	public static final long MAX_SIZE = 256L * 256L * 256L * 256L;

	/**
	 * Constructs an empty range.
	 */
	InetAddressRange() {
		super(NO_START, NO_START, InetAddresses.lowestByteComparator());
	}

	/**
	 * Constructs a copy of the given range by passing its start and end values
	 * into a new instance.
	 */
	InetAddressRange(InetAddressRange range) {
		super(range.getStart(), range.getEnd(), InetAddresses.lowestByteComparator());
	}

	/**
	 * Constructs an inclusive range. The from and to parameters must be
	 * valid IP4 addresses, from must not be greater than to.
	 * @throws NullPointerException If from or to are null.
	 * @throws IllegalArgumentException If the given addresses are not valid
	 * IP4 addresses or to is less than from.
	 */
	public InetAddressRange(InetAddress from, InetAddress to) throws NullPointerException, IllegalArgumentException {
		super(from, to, InetAddresses.lowestByteComparator());
	}

	/**
	 * Constructs a singleton range.
	 * @throws NullPointerException If the member is null.
	 */
	public static InetAddressRange singletonRange(InetAddress address) throws NullPointerException {
		return new InetAddressRange(address, address);
	}

	/**
	 * Returns the string representation of the given start and end address
	 * values.
	 */
	public static String format(byte[] lo, byte[] hi) throws IllegalArgumentException, NullPointerException {
		// Each octet is formatted on its own: equal bytes give one number, 0 to 255 gives "*", and
		// anything else gives "lo-hi". For lo {212,20,0,36} and hi {212,21,255,36} the result is
		// "212.20-21.*.36".
		if ((lo.length != 4) || (hi.length != 4)) {
			throw new IllegalArgumentException("Invalid IP address array");
		}
		StringBuffer result = new StringBuffer();
		int i = 0;
		while (i < 4) {
			result.append(formatPart(lo[i], hi[i]));
			if (++i != 4) {
				result.append('.');
			}
		}
		return result.toString();
	}

	private static String formatPart(byte start, byte end) {
		// Bytes are signed, so the octet 255 is stored as -1.
		if (start == end) {
			return String.valueOf(InetAddresses.toInt(start));
		} else if ((start == 0) && (end == -1)) {
			return "*";
		} else {
			return InetAddresses.toInt(start) + "-" + InetAddresses.toInt(end);
		}
	}

	/**
	 * Returns the InetAddressRange represented by the given String value.
	 * Each of the four octets must be a value of 0 - 255, two such values
	 * separated by a - character where the second is not less than the first,
	 * or *, which matches any octet value in the series 0 - 255. An empty
	 * String gives an empty range.
	 * @throws IllegalArgumentException If the range is not valid.
	 */
	public static InetAddressRange parse(String range) throws IllegalArgumentException, NullPointerException {
		byte[] start = new byte[4];
		byte[] end = new byte[4];
		// The empty string maps to the shared EMPTY_RANGE. A null argument fails here with
		// NullPointerException.
		if (range.length() == 0) {
			return EMPTY_RANGE;
		} else {
			try {
				// FORMAT must yield four octet specifications. A ParseException is rethrown as
				// IllegalArgumentException.
				Object[] objs = InetAddresses.FORMAT.parse(range);
				for (int i=0; i<4; i++) {
					byte[] part = parsePart((String) objs[i]);
					start[i] = part[0];
					end[i] = part[1];
				}
				return new InetAddressRange(InetAddresses.create(start), InetAddresses.create(end));
			} catch (ParseException parseE) {
				throw new IllegalArgumentException("Input is not in a recognisable format");
			}
		}
	}

	private static byte[] parsePart(String range) throws IllegalArgumentException {
		// Any part ending in '*' yields the full span 0 to 255.
		if (range.endsWith("*")) return new byte[] {0,-1};
		byte[] result = new byte[2];
		if (range.indexOf("-") == -1) {
			result[0] = result[1] = InetAddresses.parseByte(range);
		} else {
			result[0] = InetAddresses.parseByte(range.substring(0, range.indexOf("-")));
			result[1] = InetAddresses.parseByte(range.substring(range.indexOf("-") + 1, range.length()));
			// Compared as unsigned values because bytes above 127 are negative. "200-10" is
			// rejected and "10-200" is accepted.
			if (InetAddresses.toInt(result[0]) > InetAddresses.toInt(result[1])) {
				throw new IllegalArgumentException("Invalid IP address range");
			}
		}
		return result;
	}

	public final InetAddress getMinimum() {
		return hasStart() ? (InetAddress) start : null;
	}

	public final InetAddress getMaximum() {
		return hasEnd() ? (InetAddress) end : null;
	}

	/**
	 * @throws ClassCastException If the given object is not an InetAddress or an
	 * InetAddressRange.
	 */
	public boolean contains(Object object) throws ClassCastException {
		// Octets are compared independently, so a range is a box of octet spans, not a numeric
		// interval. An empty range contains nothing, and an empty argument range is never
		// contained.
		if (isEmpty()) {
			return false;
		} else {
			byte[] start, end;
			// A non-Range argument must be an InetAddress and is treated as a one-address range. A
			// Range argument must be an InetAddressRange.
			if (! (object instanceof Range)) {
				start = end = ((InetAddress) object).getAddress();
			} else if (((Range) object).isEmpty()) {
				return false;
			} else {
				start = ((InetAddressRange) object).getMinimum().getAddress();
				end = ((InetAddressRange) object).getMaximum().getAddress();
			}
			byte[] min = getMinimum().getAddress();
			byte[] max = getMaximum().getAddress();
			return (InetAddresses.toInt(start[0]) >= InetAddresses.toInt(min[0])) &&
			(InetAddresses.toInt(start[1]) >= InetAddresses.toInt(min[1])) &&
			(InetAddresses.toInt(start[2]) >= InetAddresses.toInt(min[2])) &&
			(InetAddresses.toInt(start[3]) >= InetAddresses.toInt(min[3])) &&
			(InetAddresses.toInt(end[0]) <= InetAddresses.toInt(max[0])) &&
			(InetAddresses.toInt(end[1]) <= InetAddresses.toInt(max[1])) &&
			(InetAddresses.toInt(end[2]) <= InetAddresses.toInt(max[2])) &&
			(InetAddresses.toInt(end[3]) <= InetAddresses.toInt(max[3]));
		}
	}

	/**
	 * @throws ClassCastException If the given Range is not an instance of
	 * InetAddressRange.
	 */
	public boolean contains(Range range) throws ClassCastException {
		return contains((Object) range);
	}

	/**
	 * @throws ClassCastException If the given Range is not an instance of
	 * InetAddressRange.
	 */
	public boolean intersects(Range range) throws ClassCastException {
		if (isEmpty() || range.isEmpty()) {
			return false;
		} else if (range.isDisjoint() && ! isDisjoint()) {
			// A disjoint set's bounds span its gaps, so the set checks its members.
			return range.intersects(this);
		} else {
			byte[] start = ((InetAddressRange) range).getMinimum().getAddress();
			byte[] end = ((InetAddressRange) range).getMaximum().getAddress();
			byte[] min = getMinimum().getAddress();
			byte[] max = getMaximum().getAddress();
			// Overlap must hold in every octet. If any single octet fails to overlap, the ranges
			// do not intersect.
			return (InetAddresses.toInt(end[0]) >= InetAddresses.toInt(min[0])) &&
			(InetAddresses.toInt(end[1]) >= InetAddresses.toInt(min[1])) &&
			(InetAddresses.toInt(end[2]) >= InetAddresses.toInt(min[2])) &&
			(InetAddresses.toInt(end[3]) >= InetAddresses.toInt(min[3])) &&
			(InetAddresses.toInt(start[0]) <= InetAddresses.toInt(max[0])) &&
			(InetAddresses.toInt(start[1]) <= InetAddresses.toInt(max[1])) &&
			(InetAddresses.toInt(start[2]) <= InetAddresses.toInt(max[2])) &&
			(InetAddresses.toInt(start[3]) <= InetAddresses.toInt(max[3]));
		}
	}

	/**
	 * @throws ClassCastException If the given Range is not an instance of
	 * InetAddressRange.
	 */
	public Range intersection(Range range) throws ClassCastException {
		if (isEmpty() || range.isEmpty()) {
			return EMPTY_RANGE;
		} else if (range.isDisjoint() && ! isDisjoint()) {
			return range.intersection(this);
		} else {
			byte[] start = ((InetAddressRange) range).getMinimum().getAddress();
			byte[] end = ((InetAddressRange) range).getMaximum().getAddress();
			byte[] min = getMinimum().getAddress();
			byte[] max = getMaximum().getAddress();
			// For each octet the result takes the larger minimum and the smaller maximum. For
			// example, 10.0-5.*.* with 10.3-9.1.* gives 10.3-5.1.*.
			int[] resultMin = new int[] {
				Math.max(InetAddresses.toInt(start[0]), InetAddresses.toInt(min[0])),
				Math.max(InetAddresses.toInt(start[1]), InetAddresses.toInt(min[1])),
				Math.max(InetAddresses.toInt(start[2]), InetAddresses.toInt(min[2])),
				Math.max(InetAddresses.toInt(start[3]), InetAddresses.toInt(min[3]))
			};
			int[] resultMax = new int[] {
				Math.min(InetAddresses.toInt(end[0]), InetAddresses.toInt(max[0])),
				Math.min(InetAddresses.toInt(end[1]), InetAddresses.toInt(max[1])),
				Math.min(InetAddresses.toInt(end[2]), InetAddresses.toInt(max[2])),
				Math.min(InetAddresses.toInt(end[3]), InetAddresses.toInt(max[3]))
			};
			// Any octet left with no values makes the whole intersection empty.
			if ((resultMin[0] > resultMax[0]) ||
			(resultMin[1] > resultMax[1]) ||
			(resultMin[2] > resultMax[2]) ||
			(resultMin[3] > resultMax[3])) {
				return EMPTY_RANGE;
			} else {
				try {
					// Every octet here is within 0 to 255 and each minimum is at most its maximum,
					// so construction is not expected to fail. A failure is rethrown unchecked.
					return new InetAddressRange(
						InetAddresses.create(resultMin[0], resultMin[1], resultMin[2], resultMin[3]),
						InetAddresses.create(resultMax[0], resultMax[1], resultMax[2], resultMax[3])
						);
				} catch (IllegalArgumentException e) {
					// should not happen
					throw new ImpossibleException(e);
				}
			}
		}
	}

	/**
	 * @throws ClassCastException If the given Range is not an instance of
	 * InetAddressRange.
	 */
	public Range union(Range range) {
		// When one range covers the other, the existing instance is returned, not a copy.
		// Otherwise the result is a set holding both.
		if (range.isEmpty() || contains(range)) {
			return this;
		} else if (isEmpty() || range.contains(this)) {
			return range;
		} else {
			InetAddressRangeSet result = new InetAddressRangeSet(this);
			result.rangeSet().addAll(range.rangeSet());
			return result;
		}
	}

	/**
	 * Orders by the minimum address of each range, then by the maximum address.
	 */
	public int compareTo(Object object) {
		// A non-range argument is compared directly against both this minimum and this maximum.
		int result = InetAddresses.byteOrderComparator().compare(
			getMinimum(),
			object instanceof InetAddressRange ? ((InetAddressRange) object).getMinimum() : object);
		return result != 0 ? result : InetAddresses.byteOrderComparator().compare(
			getMaximum(),
			object instanceof InetAddressRange ? ((InetAddressRange) object).getMaximum() : object);
	}

	public long getSize() {
		if (isEmpty()) {
			return 0;
		} else {
			byte[] min = ((InetAddress) start).getAddress();
			byte[] max = ((InetAddress) end).getAddress();
			// The size is the product of the octet span widths, so 212.20-21.*.36 gives 1*2*256*1
			// = 512. Casting the first factor makes the whole product long, since *.*.*.* gives
			// 4294967296 (MAX_SIZE), which is beyond int.
			return (long) (
				InetAddresses.toInt(max[0]) - InetAddresses.toInt(min[0]) + 1) *
				(InetAddresses.toInt(max[1]) - InetAddresses.toInt(min[1]) + 1) *
				(InetAddresses.toInt(max[2]) - InetAddresses.toInt(min[2]) + 1) *
				(InetAddresses.toInt(max[3]) - InetAddresses.toInt(min[3]) + 1
				);
		}
	}

	public boolean isSingleAddress() {
		return isBounded() && start.equals(end);
	}

	/**
	 * An empty range is checked by the superclass. Otherwise both bounds must be present and
	 * exactly 4 bytes long, and start must not compare greater than end.
	 */
	protected void validate() throws
	NullPointerException,
	ClassCastException,
	IllegalArgumentException {
		if (! hasStart()) {
			super.validate();
		} else if ((start == null) || (end == null)) {
			throw new NullPointerException("Missing start or end of range: " + this);
		} else if ((((InetAddress) start).getAddress().length != 4) ||
		(((InetAddress) end).getAddress().length != 4)) {
			throw new IllegalArgumentException("Range start or end is not a valid IPv4 address: " + this);
		} else if (compare(start, end) > 0) {
			throw new IllegalArgumentException("Inverted start and end of range: " + this);
		}
	}

	public String toString() {
		// The empty string this returns for an empty range parses back to EMPTY_RANGE.
		return isEmpty() ? "" : format(getMinimum().getAddress(), getMaximum().getAddress());
	}
}
