package com.lanbevio.util.net;

import com.lanbevio.util.ArrayUtils;
import com.lanbevio.util.Assert;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Comparator;

/**
 * Static utilities for IPv4 addresses in dotted decimal format. Each element
 * of the address is a <CODE>byte</CODE> separated by
 * <STRONG>&quot;.&quot;</STRONG>. No leading zeroes are used with
 * <CODE>byte</CODE> elements.
 */
public final class InetAddresses implements Serializable {

  final static MessageFormat FORMAT 
    = new MessageFormat("{0}.{1}.{2}.{3}");
  final static int MIN = 0;
  final static int MAX = 255;
  /**
   * Masking gives the unsigned octet value, e.g. (byte) 200 is stored as -56, and -56 & 0xFF is
   * 200.
   */
  final static int MASK = 0xFF;
  /**
   * Returned by parse for the IPv6 loopback string, so that input still yields an IPv4 address.
   */
  private static InetAddress LOCALHOST = InetAddresses.create(
    new byte[] { 127, 0, 0, 1});

  /**
   * Orders addresses by unsigned octets from left to right, so the first octet that differs
   * decides. Only the first four bytes of getAddress() are read.
   */
  private static final class ByteOrderComparator
    implements Comparator, Serializable {

    public int compare(Object obj1, Object obj2)
      throws ClassCastException, NullPointerException {
      byte[] b1 = ((InetAddress) obj1).getAddress();
      byte[] b2 = ((InetAddress) obj2).getAddress();

      // Raw signed bytes are fine for equality. Ordering needs toInt, because signed 200 (-56)
      // would sort below 10.
      if (b1[0] == b2[0]) {
        if (b1[1] == b2[1]) {
          if (b1[2] == b2[2]) {
            if (b1[3] == b2[3]) {
              return 0;
            } else return (toInt(b1[3]) < toInt(b2[3])) ? -1 : 1;
          } else return (toInt(b1[2]) < toInt(b2[2])) ? -1 : 1;
        } else return (toInt(b1[1]) < toInt(b2[1])) ? -1 : 1;
      } else return (toInt(b1[0]) < toInt(b2[0])) ? -1 : 1;
    }
  }

  private static final class LowestByteComparator
    implements Comparator, Serializable {

    public int compare(Object obj1, Object obj2)
      throws ClassCastException, NullPointerException {
      byte[] b1 = ((InetAddress) obj1).getAddress();
      byte[] b2 = ((InetAddress) obj2).getAddress();
      if (toInt(b1[0]) >= toInt(b2[0]) &&
	  toInt(b1[1]) >= toInt(b2[1]) &&
	  toInt(b1[2]) >= toInt(b2[2]) &&
	  toInt(b1[3]) >= toInt(b2[3])) {
	if (toInt(b1[0]) <= toInt(b2[0]) &&
	    toInt(b1[1]) <= toInt(b2[1]) &&
	    toInt(b1[2]) <= toInt(b2[2]) &&
	    toInt(b1[3]) <= toInt(b2[3])) {
	  return 0;
	} else {
	  return 1;
	}
      } else {
	// Otherwise the first octet that differs decides, so swapping the arguments flips the sign.
	return InetAddresses.BYTE_ORDER_COMPARATOR.compare(obj1, obj2);
      }
    }
  }

  /////////////////////////////////////////////////////////////////////////////
  // PROPERTIES
  private static final Comparator BYTE_ORDER_COMPARATOR = new InetAddresses.ByteOrderComparator();

  private static final Comparator LOWEST_BYTE_COMPARATOR = new InetAddresses.LowestByteComparator();

  /////////////////////////////////////////////////////////////////////////////
  // CONSTRUCTION
  private InetAddresses() {
  }

  /////////////////////////////////////////////////////////////////////////////
  // OPERATIONS
  /**
   * Compares two IP addresses by comparing addresses left to right, ie
   *  1.2.3.4. &lt; 2.2.2.2.
   * Also compares addresses as unsigned to avoid 128-255 octets
   * being less than 0-127.
   */
  public static final Comparator byteOrderComparator() {
    return InetAddresses.BYTE_ORDER_COMPARATOR;
  }

  static final Comparator lowestByteComparator() {
    return InetAddresses.LOWEST_BYTE_COMPARATOR;
  }

  /**
   * Returns an <CODE>InetAddress</CODE> with the specified address.<br>
   * The InetAddress might then be converted to a hostname by a call to
   * <tt>getHostName</tt>. If address is invalid, throws an IllegalArgumentException.
   *
   *@param address Byte array specifying the IP Address, with the most
   * significant byte first.
   *@return an <CODE>InetAddress</CODE> with the specified address
   *@exception IllegalArgumentException thrown if <code>address</code>
   *                                    does not contain valid IP byte address.
   *@see InetAddress
   *@see InetAddresses#create(int,int,int,int)
   */
  public static InetAddress create(byte[] address)
    throws IllegalArgumentException {
    try {
      // getByAddress throws UnknownHostException only for an illegal array length. A 16-byte array
      // gives an IPv6 address rather than an error.
      return InetAddress.getByAddress(address);
    } catch (UnknownHostException e) {
      throw new IllegalArgumentException("Invalid IP address array: "
        + ArrayUtils.toString(toIntArray(address)));
    }
  }

  /**
   * Creates an <CODE>InetAddress</CODE> with the specified elements.
   * Throws an IllegalArgumentException if any of the elements are invalid.
   *
   *@param byte0 byte for element 0
   *@param byte1 byte for element 1
   *@param byte2 byte for element 2
   *@param byte3 byte for element 3
   *@return an <CODE>InetAddress</CODE> built from the address elements
   *@exception IllegalArgumentException thrown if an element is out of range
   *                                    or the elements do not form a valid IP byte address.
   *@see InetAddress
   *@see InetAddresses#create(byte[])
   */
  public static InetAddress create(int byte0, int byte1, int byte2, int byte3)
    throws IllegalArgumentException {
    try {
      // toByte checks the range first, so an element outside 0..255 throws its own
      // IllegalArgumentException. The catch below only handles the length error from getByAddress.
      return InetAddress.getByAddress(new byte[] { 
	InetAddresses.toByte(byte0),
	InetAddresses.toByte(byte1),
	InetAddresses.toByte(byte2),
	InetAddresses.toByte(byte3)
      });
    } catch (UnknownHostException e) {
      throw new IllegalArgumentException("Invalid IP address: " + byte0 + 
					 '.' + byte1 + '.' + byte2 + '.' + byte3);
    }
  }

  /**
   * Returns the minimum IP address between 2 IP addresses.
   *<p>
   * This operation takes the smallest value from the equivalent positions in both IP addresses to
   * evaluate the minimum IP address.<br>
   * For example, if you compare:
   *    <br><tt>113.44.77.5</tt>
   *<br>vs <tt>5.22.7.5</tt>,
   *    <br>
   * the smallest components are indicated in bold:
   *    <br><tt><b>5</b>.<b>22</b>.<b>7</b>.<b>5</b><br></tt>
   * and you get the value <tt>5.22.7.5</tt>.
   * In general the result need not be equal to either of the 2 IP addresses.
   *</p>
   *<p>
   * The comparison are/is:
   *    <br><tt>byte_n(address1) &lt;= byte_n(address2) ? byte_n(address1) : byte_n(address2)</tt>
   * <br>with <tt>byte_n</tt> the n<sup>th</sup> byte in an IP address, and with <tt>address1</tt>, <tt>address2</tt>
   * the current IP addresses<br><br>
   * If <tt>address1.byte2</tt> &lt;= <tt>address2.byte2</tt> then <tt>address1.byte2</tt> is taken as minimum,
   * else it is <tt>address2.byte2</tt> that is taken as minimum.
   *</p>
   *
   *@param address1 First IP address to be compared to
   *@param address2 Second IP address to be compared to
   *
   *@return minimum IP address
   *@see InetAddresses#maximum(InetAddress, InetAddress)
   *@see InetAddresses#create(byte[])
   *@see InetAddresses#create(int,int,int,int)
   */
  public static InetAddress minimum(InetAddress address1, InetAddress address2) {
    byte[] b1 = address1.getAddress();
    byte[] b2 = address2.getAddress();
    if((InetAddresses.toInt(b1[0])<=InetAddresses.toInt(b2[0]))
      && (InetAddresses.toInt(b1[1])<=InetAddresses.toInt(b2[1]))
      && (InetAddresses.toInt(b1[2])<=InetAddresses.toInt(b2[2]))
      && (InetAddresses.toInt(b1[3])<=InetAddresses.toInt(b2[3])))
    {
       return address1;
    }
    else
    {
       // The test is strict, so any equal octet falls through to create(). That returns an equal
       // value as a new instance.
       if((InetAddresses.toInt(b1[0])>InetAddresses.toInt(b2[0]))
         && (InetAddresses.toInt(b1[1])>InetAddresses.toInt(b2[1]))
         && (InetAddresses.toInt(b1[2])>InetAddresses.toInt(b2[2]))
         && (InetAddresses.toInt(b1[3])>InetAddresses.toInt(b2[3])))
       {
          return address2;
       }
       else
       {
          return create(
             Math.min(InetAddresses.toInt(b1[0]),InetAddresses.toInt(b2[0])),
             Math.min(InetAddresses.toInt(b1[1]),InetAddresses.toInt(b2[1])),
             Math.min(InetAddresses.toInt(b1[2]),InetAddresses.toInt(b2[2])),
             Math.min(InetAddresses.toInt(b1[3]),InetAddresses.toInt(b2[3])));
       }
    }
  }

  /**
   * Returns the maximum IP address between 2 IP addresses.
   *<p>
   * This operation takes the biggest value from the equivalent positions in both IP addresses to
   * evaluate the maximum IP address.<br>
   * For example, if you compare:
   *    <br><tt>113.44.77.5</tt>
   *<br>vs <tt>5.22.7.5</tt>,
   *    <br>
   * the largest components are indicated in bold:
   *    <br><tt><b>113</b>.<b>44</b>.<b>77</b>.<b>5</b></tt>
   * and you get the value <tt>113.44.77.5</tt>.
   * In general the result need not be equal to either of the 2 IP addresses.
   *</p>
   *<p>
   * The comparison are/is:
   *    <br><tt>byte_n(address1) &gt;= byte_n(address2) ? byte_n(address1) : byte_n(address2)</tt>
   * <br>with <tt>byte_n</tt> the n<sup>th</sup> byte in an IP address, and with <tt>address1</tt>, <tt>address2</tt>
   * the current IP addresses<br><br>
   * If <tt>address1.byte2</tt> &gt;= <tt>address2.byte2</tt> then <tt>address1.byte2</tt> is taken as maximum,
   * else it is <tt>address2.byte2</tt> that is taken as maximum.
   *</p>
   *
   *@param address1 First IP address to be compared to
   *@param address2 Second IP address to be compared to
   *
   *@return maximum IP address
   *@see InetAddresses#minimum(InetAddress, InetAddress)
   *@see InetAddresses#create(byte[])
   *@see InetAddresses#create(int,int,int,int)
   */
  public static InetAddress maximum(InetAddress address1, InetAddress address2) {
    byte[] b1 = address1.getAddress();
    byte[] b2 = address2.getAddress();
    if((InetAddresses.toInt(b1[0])>=InetAddresses.toInt(b2[0]))
      && (InetAddresses.toInt(b1[1])>=InetAddresses.toInt(b2[1]))
      && (InetAddresses.toInt(b1[2])>=InetAddresses.toInt(b2[2]))
      && (InetAddresses.toInt(b1[3])>=InetAddresses.toInt(b2[3])))
    {
       return address1;
    }
    else
    {
       // The test is strict, so equal octets fall through to create() and give a new instance.
       if((InetAddresses.toInt(b1[0])<InetAddresses.toInt(b2[0]))
         && (InetAddresses.toInt(b1[1])<InetAddresses.toInt(b2[1]))
         && (InetAddresses.toInt(b1[2])<InetAddresses.toInt(b2[2]))
         && (InetAddresses.toInt(b1[3])<InetAddresses.toInt(b2[3])))
       {
          return address2;
       }
       else
       {
          return create(
             Math.max(InetAddresses.toInt(b1[0]),InetAddresses.toInt(b2[0])),
             Math.max(InetAddresses.toInt(b1[1]),InetAddresses.toInt(b2[1])),
             Math.max(InetAddresses.toInt(b1[2]),InetAddresses.toInt(b2[2])),
             Math.max(InetAddresses.toInt(b1[3]),InetAddresses.toInt(b2[3])));
       }
    }
  }

  /**
   * Answers the InetAddress corresponding to the argument
   * address String.
   */
  public static InetAddress parse(String address)
    throws IllegalArgumentException, NullPointerException {
    try {
      byte[] b = new byte[4];
      // A string not matching the pattern raises ParseException. A non-numeric element raises
      // NumberFormatException from parseByte instead, which is not caught here and propagates as
      // an IllegalArgumentException.
      Object[] parts = FORMAT.parse(address);
      for (int i = 0; i < 4; i++) b[i] = parseByte((String) parts[i]);
      return create(b);
    } catch (ParseException e) {
      // Only this exact IPv6 loopback literal with zone "%0" is accepted; any other IPv6 text is
      // rejected.
      if (address.equals("0:0:0:0:0:0:0:1%0")) {
	return LOCALHOST;
      } else {
	throw new IllegalArgumentException("Not a valid IPv4 address: " + address);
      }
    }
  }

  /**
   * Answers the byte value corresponding to the argument
   * element String.
   */
  static byte parseByte(String value) throws IllegalArgumentException { 
    // Integer.parseInt accepts leading zeros, so "007" parses as 7 even though format never writes
    // them.
    return InetAddresses.toByte(Integer.parseInt(value));
  }

  /**
   * Answers the String representation of the argument
   * InetAddress.
   */  
  public static String format(InetAddress address)
    throws NullPointerException {
    return format(address.getAddress());
  }

  /**
   * Answers the String representation of the argument
   * byte array.
   */
  public static String format(byte[] address)
    throws IllegalArgumentException, NullPointerException {
    // Only four-element arrays pass, so a 16-byte IPv6 address from format(InetAddress) cannot be
    // formatted.
    Assert.argument(address.length == 4,
      "incorrect number of elements for IPv4 address");
    // toInt prints each octet unsigned, e.g. byte -1 prints as 255.
    return InetAddresses.toInt(address[0]) + "." +
      InetAddresses.toInt(address[1]) + '.' +
      InetAddresses.toInt(address[2]) + '.' +
      InetAddresses.toInt(address[3]);
  }

  /**
   * Answers the byte value corresponding to the argument
   * integer.
   */
  static byte toByte(int value) throws IllegalArgumentException { 
    // Bounds are inclusive. The cast keeps the low 8 bits, so 200 is stored as -56 and recovered
    // by toInt.
    if (value < MIN || value > MAX) {
      throw new IllegalArgumentException(
	"IP address element out of range: " + value);
    } else return (byte) value;
  }

  /**
   * Answers the byte array corresponding to the argument
   * integer array.
   */
  public static byte[] toByteArray(int[] address)
    throws IllegalArgumentException, NullPointerException {
    // Any length is accepted, and an empty array gives an empty array. The first out-of-range
    // element throws, and no result is returned.
    byte[] result = new byte[address.length];
    for (int i = 0; i < address.length; i++)
      result[i] = InetAddresses.toByte(address[i]);
    return result;
  }

  /**
   * Answers the integer value corresponding to the argument
   * byte.
   */
  static final int toInt(byte value) {
    return value & InetAddresses.MASK;
  }

  /**
   * Answers the integer array corresponding to the argument
   * byte array.
   */
  public static int[] toIntArray(byte[] address)
    throws NullPointerException {
    int[] result = new int[address.length];
    for (int i = 0; i < address.length; i++)
      result[i] = InetAddresses.toInt(address[i]);
    return result;
  }
}
