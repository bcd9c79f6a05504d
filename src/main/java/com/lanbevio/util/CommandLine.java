package com.lanbevio.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Utility class to simplifying handling of <code>main</code> method parameters. The
 * class assists to extract switches (options) and values from the <code>main</code>
 * array parameter for further processing.
 * <p/>
 * A switch begins with a dash &quot;-&quot; and can be followed by
 * none, one, or multiple values. For instance the parameter switches:
 * <pre>
 *   -bat -d c:\temp -id 75 muk TT 301 mullah
 * </pre>
 * consist of 3 switches:
 * <pre>
 *   &quot;-bat&quot;:    no values,
 *   &quot;-d&quot;:      the value &quot;c:\temp&quot;
 *   &quot;-id&quot;:     the values following it
 * </pre>
 * Using this utility class the &quot;-bat&quot;, &quot;-d&quot;, and &quot;-id&quot; switches
 * can be retrieved by the respective
 * {@link #consumeOptionalSwitch(String) -consumeOptionalSwitch(String)} methods.
 * This method returns a boolean to indicate whether or not the switch was
 * specified. When the switch is present the corresponding (optional) value can be
 * retrieved by via the <code>consumeOptionalXyz</code> methods (e.g.
 * {@link #consumeOptionalValue consumeOptionalValue} or
 * {@link #consumeOptionalIntegerValue consumeOptionalIntegerValue}).
 * The switch consumption needs to be performed in the following order:
 * <ol>
 *   <li>Consume the switch: {@link #consumeOptionalSwitch(String) consumeOptionalSwitch}</li>
 *   <li>Consume the value, if present: {@link #consumeOptionalValue consumeOptionalValue}</li>
 * </ol>
 * The &quot;-bat&quot; switch has no values so the sequence could be:
 * <blockquote><pre>
 * boolean batSwitch = cmdLine.<b>consumeOptionalSwitch</b>(&quot;-bat&quot;);
 * if (batSwitch) {
 *     String batfileNm = cmdLine.<b>consumeOptionalValue</b>();
 *     ...
 * }
 * </pre></blockquote>
 * Whereas the &quot;-d&quot; allows for the provision of a value after the switch
 * token, e.g. &quot;-d c:\temp&quot;. The following code could be used to handle this:
 * <blockquote><pre>
 * boolean directorySwitch = cmdLine.<b>consumeOptionalSwitch</b>(&quot;-d&quot;);
 * if (directorySwitch) {
 *     String batfileNm = cmdLine.<b>consumeOptionalValue</b>();
 *     ...
 *
 * Alternatively for a mandatory value:
 *
 * cmdLine.<b>consumeMandatorySwitch</b>(&quot;-d&quot;);
 * String batfileNm = cmdLine.<b>consumeMandatoryValue</b>(&quot;dir_name&quot;);
 * ...
 * </pre></blockquote>
 *
 * @see com.lanbevio.util.CommandLineException
 */
public class CommandLine {
    // source of command line tokens:
    private String[] args;

    // index into args array - used to keep track of which value is currently
    // being extracted from args:
    private int cursor;
    
    // The most recently consumed "switch" whose value(s) are currently being
    // extracted from args:
    private SwitchInfo currentSwitch;

    // Used when requesting the value, if any, associated with a switch.
    // Once consumed the switch is removed from this map and
    // its recorded locations are used to select the values to be retrieved.
    private HashMap switchNameToSwitchInfo = new HashMap();

    /**
     * Simple java Object for grouping together a switch name and all of its
     * locations in the command line arguments.
     */
    private static class SwitchInfo {

        private String switchName;
        /**
         * Argument indexes of every occurrence, in command-line order. Null until the first
         * addLocation, and null again once nextLocation has run past the end.
         */
        private ArrayList locationList;
        /**
         * Created by the first nextLocation call; null before iteration starts.
         */
        private Iterator locationIter;

        /**
         * Constructor.
         *
         * @param switchName the 'name' of the switch being represented.
         */
        SwitchInfo(String switchName) {

            this.switchName = switchName;
        }

        /**
         * Method to track the occurrence of the switch in the command line arguments
         *
         * @param argsIndex zero-based index of the argument in the command line
         */
         void addLocation(int argsIndex) {

             if (locationList == null) {
                locationList = new ArrayList();
            }
            locationList.add(new Integer(argsIndex));
        }

        /**
         * Method used to retrieve the associated 'name' of the switch being represented
         * by this object.
         *
         * @return this object's switch name.
         */
         String getSwitchName() {

            return switchName;
        }

        /**
         * Method used to determine if this object still has occurrences of its switch
         * requiring attention.
         *
         * @return <code>true</code> if this switch still has occurrences that have
         *      not been dealt with; <code>false</code> otherwise.
         */
        boolean hasMoreLocations() {

            // Before the first nextLocation, a non-null list always holds at least one entry, so
            // true is correct without an iterator. Afterwards this reports whether occurrences
            // remain.
            return locationList != null && (locationIter == null || locationIter.hasNext());
        }

        /**
        * This method is used to successively step through and report the next unprocessed
        * occurrence of this switch stored by this object
        *
        * @return the next occurrence of the switch being represented by this object,
        *      or <code>null</code> if there are none left.
        */
        Integer nextLocation() {
            // Once the occurrences are exhausted, the list and iterator are dropped, so later
            // calls return null and hasMoreLocations returns false. For '-id 1 -x -id 2' this
            // yields 0, then 3, then null.
            Integer location = null;

            if (locationList != null) {
                if (locationIter == null) {
                    locationIter = locationList.iterator();
                }
                if (locationIter.hasNext()) {
                    location = (Integer) locationIter.next();
                } else {
                    locationList = null;
                    locationIter = null;
                }
            }
            return location;
        }
    }

    /**
     * Constructs a new <code>CommandLine</code> instance from the command line.
     * The passed-in tokens are searched for command switches and their locations
     * are recorded; the switch tokens themselves are marked as consumed.
     *
     * @param args the command line arguments passed to the &quot;main&quot; method
     *      of an application.
     */
    public CommandLine(String[] args) {

        // The caller's array is kept and changed in place. Switch tokens are nulled here, and
        // values are nulled as they are consumed, so at any time the non-null entries are exactly
        // the unconsumed values. A null element would fail in isSwitch.
        this.args = args;
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            // Any token starting with '-' counts as a switch, including '-' alone and negative
            // numbers such as '-5', so such tokens can never be read as values. Repeats of the
            // same switch are grouped under one entry.
            if (isSwitch(arg)) {
                registerSwitch(arg, i);
                // Consumed entries are nulled, so the switch token itself is never
                // reported as a value.
                args[i] = null;
            }
        }
    }


    /**
     * If the specified <code>switchName</code> is present, the current switch is set
     * to it and the cursor is set to point to the element following its first
     * occurrence.
     *
     * @param switchName the (optional) switch name to be consumed
     * @return <code>boolean</code> value: false if the specified switch is NOT present
     *      or true if the specified switch is present
     */
    public boolean consumeOptionalSwitch(String switchName) {
        // Only the first occurrence positions the cursor; later occurrences are reached through
        // consumeOptionalValue. nextLocation cannot return null here because a registered switch
        // always has at least one location. Because the entry is then removed, asking for the same
        // switch again returns false. checkNoUnconsumedSwitches then no longer reports it, even if
        // some occurrences' values were left unread; those show up as surplus arguments instead.
        SwitchInfo switchInfo = getSwitchInfo(switchName);

        if (switchInfo != null) {
            currentSwitch = switchInfo;
            cursor = currentSwitch.nextLocation().intValue() + 1;

            // Remove from hash since this switch is about to be 'consumed'
            switchNameToSwitchInfo.remove(switchName);
            return true;
        }
        return false;
    }

    /**
     * Consumes the first of the switches supplied in the parameter that is present.
     *
     * @return  <code>true</code> (<code>false</code>) if one (if none) of the
     *          switches in the parameter was consumed.
     * @param   switchNames - names of the command-line switches to be consumed. These
     *          should match the switches exactly (including the '-' character and case).
     *          Must NOT be <code>null</code> or empty.
     */
    public boolean consumeOptionalSwitchIn(String[] switchNames) {
        Assert.assertNotNull(switchNames, "switchNames != null");
        Assert.assertTrue(switchNames.length > 0, "switchNames.length > 0");

        // The first name found wins and the others stay registered. If both '-a' and '-b' were
        // given, the other one is later reported as a surplus switch.
        for (int i = 0; i < switchNames.length; i++) {
            if (consumeOptionalSwitch(switchNames[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * As for <code>consumeOptionalSwitch</code> except that a checked exception is
     * thrown if the switch is not present.
     *
     * @param switchName the mandatory switch name to be consumed
     * @throws CommandLineException if switch not present
     */
    public void consumeMandatorySwitch(String switchName) throws CommandLineException {
        if (!consumeOptionalSwitch(switchName)) {
            throw new CommandLineException("Mandatory switch: " + switchName + " not specified");
        }
    }

    /**
     * Allows clients to ensure that at least one of a set of switches is present.
     * The names of the accepted switches are added to the exception's descriptive text.
     *
     * @param  switchNames - names of switches to be consumed. These should match
     *          the switches exactly (including the '-' character and case).
     *          Must NOT be <code>null</code> or empty.
     * @throws <code>CommandLineException</code> - if none of the switches is present
     */
    public void consumeMandatorySwitchIn(String[] switchNames) throws CommandLineException {
        if (!consumeOptionalSwitchIn(switchNames)) {
            StringBuffer sb = new StringBuffer();

            // Lists every accepted name separated by '|', e.g. "Mandatory switch: -a|-b not
            // specified".
            for (int i = 0; i < switchNames.length; i++) {
                if (i > 0) {
                    sb.append('|');
                }
                sb.append(switchNames[i]);
            }
            throw new CommandLineException("Mandatory switch: " + sb.toString() + " not specified");
        }
    }

    /**
     * Retrieves a value, or <code>null</code> if no value exists.
     * The value at the cursor is consumed if present; otherwise, if the current
     * switch has further occurrences, the cursor is moved to the element after
     * its next occurrence and the value there is consumed.
     *
     * @return the next unconsumed value associated with the current switch as
     *      described above.
     */
    public String consumeOptionalValue() {
        // Before any switch has been consumed, the cursor is 0 and currentSwitch is null, so this
        // returns leading positional arguments. A run of values stops at the next null entry,
        // which is either a switch token or an already consumed value.
        String value;

        // try to return next unconsumed item from args
        value = consumeValueAtCursor();

        // if one not available, try to get a further value from current switch, if
        // any:
        if ((value == null) && (currentSwitch != null)) {
            // Only one further occurrence is tried per call. For '-id 1 -x -id 2', the first call
            // returns '1'. The second call finds the nulled '-x' at index 2, jumps to index 4 and
            // returns '2'. If the token after that occurrence is also null, null is returned even
            // when more occurrences remain.
            if (currentSwitch.hasMoreLocations()) {
                cursor = currentSwitch.nextLocation().intValue() + 1;
                value = consumeValueAtCursor();
            }
        }
        return value;
    }


    /**
     * Method used to retrieve an indefinite number of optional values that may
     * occur. This method will iterate calling <code>consumeOptionalValue</code>
     * until there are no more values to be retrieved.
     *
     * @return a <code>String</code> array containing all values from the command
     *      line; otherwise a zero length array of <code>String</code> objects
     *      if no value can be retrieved.
     */
    public String[] consumeOptionalValues() {
        ArrayList list = new ArrayList();
        String value;

        // Collects values across all remaining occurrences of the current switch, and ends at the
        // first call that returns null.
        while (null != (value = consumeOptionalValue())) {
            list.add(value);
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * Consumes and returns exactly <code>numValues</code> values.
     *
     * @param  description - describes the value (ie. what is it's supposed to mean) for making the exception
     *          message nicer
     * @param  numValues - expected number of values
     * @return String array of (value!=null) values
     * @throws CommandLineException - if the there are more or less than numValues
     *          values found in the command line.
     */
    public String[] consumeMandatoryValues(String description, int numValues)
            throws CommandLineException {
        return consumeValues(description, numValues, numValues);
    }


   /**
    * Consumes and returns a variable number of optional values.
    *
    * @param  description - describes the value (ie. what is it's supposed to mean) for making the exception
    *  message nicer
    * @param  minNumValues - minimum number of values expected for consumption
    * @param  maxNumValues - maximum number of values expected for consumption
    * @return String array of (value!=null) values
    * @throws CommandLineException - if the number of values found in the command line
    *  is outside the given range.
    */
    public String[] consumeValues(String description, int minNumValues, int maxNumValues)
            throws CommandLineException {
        // Values are consumed before the count is checked, so they stay consumed even when an
        // exception is thrown.
        String[] values = consumeOptionalValues();

        // Do not check minNumValues>maxNumValues here, because
        // then in case of minNumValues == maxNumValues
        // error-message would be inconsistent.
        if ((minNumValues == maxNumValues) && (values.length != minNumValues)) {
            throw new CommandLineException(addCurrentSwitchName("Expecting " + minNumValues + ' ' + description + " value" + plural(minNumValues)));
        }

        // Reversed bounds are accepted and swapped, so (5, 2) behaves as (2, 5).
        if (minNumValues > maxNumValues) {
            int oldMinNumValues = minNumValues;

            minNumValues = maxNumValues;
            maxNumValues = oldMinNumValues;
        }

        if (values.length < minNumValues) {
            throw new CommandLineException(addCurrentSwitchName("Expecting at least " + minNumValues + ' ' + description + " value" + plural(minNumValues)));
        }

        if (values.length > maxNumValues) {
            throw new CommandLineException(addCurrentSwitchName("Expecting no more than " + maxNumValues + ' ' + description + " value" + plural(maxNumValues)));
        }
        return values;
    }

    /**
     * Method used to retrieve a mandatory value element from the command line.
     *
     * @param description used to construct any messages.
     * @return value retrieved from the command line.
     * @throws com.lanbevio.util.CommandLineException if the expected element cannot not
     *      be found.
     */
    public String consumeMandatoryValue(String description) throws CommandLineException {
        String value = consumeOptionalValue();

        if (value == null) {
            throw new CommandLineException(addCurrentSwitchName("Missing " + description + " argument"));
        }
        return value;
    }

    /**
     * As for <code>consumeOptionalValue</code> except here the elements are converted to
     * <code>Integer</code> objects. If the conversion fails a <code>CommandLineException</code>
     * is thrown.
     *
     * @return the next value after the current switch
     * @see #consumeOptionalValue
     * @throws CommandLineException if the value is not an integer
     */
    public Integer consumeOptionalIntegerValue() throws CommandLineException {
        Integer result = null;
        // The token is consumed before parsing, so after a NumberFormatException it no longer
        // counts as a surplus argument.
        String value = consumeOptionalValue();

        if (value != null) {
            try {
                // Only decimal integers within the int range parse; '3000000000' or '1.5' throws.
                result = new Integer(value);
            } catch (NumberFormatException nfe) {
                throw new CommandLineException(addCurrentSwitchName("Integer value expected instead of: \"" + value + '"'));
            }
        }
        return result;
    }

    /**
     * As for <code>consumeOptionalIntegerValue()</code> except here, if the element cannot be
     * retrieved, an exception is thrown.
     *
     * @see #consumeOptionalIntegerValue
     * @throws CommandLineException if the expected value cannot be retrieved
     */
    public int consumeMandatoryIntValue(String description) throws CommandLineException {
        Integer value = consumeOptionalIntegerValue();

        if (value == null) {
            throw new CommandLineException(addCurrentSwitchName("Missing " + description + " argument"));
        }
        return value.intValue();
    }

    /**
     * As for <code>consumeOptionalValue</code> except here the elements are converted to
     * <code>Float</code> objects. If the conversion fails a <code>CommandLineException</code>
     * is thrown.
     *
     * @return the next value after the current switch
     * @see #consumeOptionalValue
     * @throws CommandLineException if the value is not a floating point number
     */
    public Float consumeOptionalFloatValue() throws CommandLineException {
        Float result = null;
        // As with integers, a value that fails to parse has already been consumed.
        String value = consumeOptionalValue();

        if (value != null) {
            try {
                // Float parsing also accepts forms such as '1e3', 'NaN' and '2.5f'.
                result = new Float(value);
            } catch (NumberFormatException nfe) {
                throw new CommandLineException(addCurrentSwitchName("Floating point value expected instead of: \"" + value + '"'));
            }
        }
        return result;
    }


    /**
     * As for <code>consumeOptionalFloatValue()</code> except here, if the element cannot be
     * retrieved, an exception is thrown.
     *
     * @see #consumeOptionalFloatValue
     * @throws CommandLineException if the expected value cannot be retrieved
     */
    public float consumeMandatoryFloatValue(String description) throws CommandLineException {
        Float value = consumeOptionalFloatValue();

        if (value == null) {
            throw new CommandLineException(addCurrentSwitchName("Missing " + description + " argument"));
        }
        return value.floatValue();
    }

    /**
     * Consume an enumeration style parameter, which is matched with the given
     * <code>enumConstants</code>.
     *
     * @return the index of one of the passed-in <code>enumConstants</code> matching
     *      the next value, or <code>null</code> if there is no value.
     * @see #consumeOptionalValue
     * @throws CommandLineException if the value matches none of the constants.
     */
    public Integer consumeOptionalEnumConstant(String[] enumConstants) throws CommandLineException {
        Assert.assertNotNull(enumConstants, "enumConstants != null");
        Assert.assertTrue(enumConstants.length > 0, "enumConstants.length > 0");

        String value = consumeOptionalValue();

        if (value != null) {
            // Matching is exact and case-sensitive. With duplicate constants the first index is
            // returned. A null constant is only detected if the loop reaches it before a match.
            for (int i = 0; i < enumConstants.length; i++) {
                Assert.assertNotNull(enumConstants[ i ], "enumConstants[" + i + "] != null");
                if (value.equals(enumConstants[ i ])) {
                    return new Integer(i);
                }
            }
            StringBuffer sb = new StringBuffer("Invalid value: \"" + value + "\"" + " - valid value(s): ");

            for (int i = 0; i < enumConstants.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(enumConstants[ i ]);
            }
            throw new CommandLineException(sb.toString());
        }
        return null;
    }

    /**
     * As for <code>consumeOptionalEnumConstant()</code> except here, if the element cannot be
     * retrieved, an exception is thrown.
     *
     * @see #consumeOptionalEnumConstant
     * @throws CommandLineException if the expected element cannot not be found.
     */
    public int consumeMandatoryEnumConstant(String description, String[] enumConstants) throws CommandLineException {
        Integer result = consumeOptionalEnumConstant(enumConstants);

        if (result == null) {
            throw new CommandLineException(addCurrentSwitchName("Missing " + description + " argument"));
        }
        return result.intValue();
    }

    /**
     * Checks that all switches and values have been consumed.
     *
     * @throws CommandLineException if there are any unprocessed switches or arguments.
     */
    public void checkNoUnconsumedElements() throws CommandLineException {
        // Switches are checked first, so when both kinds remain, only the surplus switches are
        // reported.
        checkNoUnconsumedSwitches();
        checkNoUnconsumedValues();
    }

    /**
     * currentSwitch is kept after its switch leaves the map, so messages name the most recently
     * consumed switch, including for values read after it.
     */
    private String addCurrentSwitchName(String msg) {
        String currSwitchName = getCurrentSwitchName();

        return ((currSwitchName != null) ? msg + " for switch: \"" + currSwitchName + '"' : msg);
    }

    private String getCurrentSwitchName() {
        return (currentSwitch == null) ? null : currentSwitch.getSwitchName();
    }

    private void checkNoUnconsumedSwitches() throws CommandLineException {
        if (!switchNameToSwitchInfo.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            Iterator iter = switchNameToSwitchInfo.keySet().iterator();
            String separator = "";

            // HashMap iteration order is unspecified, so the listed order can differ from the
            // command line.
            while (iter.hasNext()) {
                sb.append(separator);
                sb.append('\"');
                sb.append((String) iter.next());
                sb.append('\"');
                separator = ", ";
            }

            // Use plural form if there is more than one surplus switch
            // otherwise just "switch".
            throw new CommandLineException("Surplus switch" + (switchNameToSwitchInfo.size() > 1 ? "es" : "") + ": " + sb.toString());
        }
    }

    private void checkNoUnconsumedValues() throws CommandLineException {
        StringBuffer sb = null;
        String separator = "";
        int count = 0;

        // Every entry that is still non-null is unconsumed, since switch tokens were nulled in the
        // constructor and values were nulled when consumed.
        for (int i = 0; i < args.length; i++) {
            String arg = args[ i ];

            if (arg != null) {
                if (sb == null) {
                    sb = new StringBuffer();
                }
                sb.append(separator);
                sb.append('\"');
                sb.append(arg);
                sb.append('\"');
                separator = ", ";
                count++;
            }
        }

        if (sb != null) {
            throw new CommandLineException("Surplus argument" + (count > 1 ? "s" : "") + ": " + sb.toString());
        }
    }

    private String consumeValueAtCursor() {
        String result = valueAtCursor();

        // The cursor only advances past a non-null value. At a null entry it stays put, so
        // repeated calls keep returning null until a jump to another occurrence.
        if (result != null) {
            // Mark the value as consumed and advance the cursor.
            args[cursor++] = null;
        }
        return result;
    }

    private String valueAtCursor() {
        return cursorInBounds() ? args[ cursor ] : null;
    }

    private boolean cursorInBounds() {
        // Covers a switch given as the final token, which leaves the cursor at args.length.
        return (cursor >= 0) && (cursor < args.length);
    }

    private void registerSwitch(String switchName, int argIndex) {
        SwitchInfo switchInfo = getSwitchInfo(switchName);

        if (switchInfo == null) {
            switchNameToSwitchInfo.put(switchName, switchInfo = new SwitchInfo(switchName));
        }
        // Occurrences are appended in argument order, so the values of a repeated switch are read
        // left to right.
        switchInfo.addLocation(argIndex);
    }

    private SwitchInfo getSwitchInfo(String switchName) {
        return (SwitchInfo) switchNameToSwitchInfo.get(switchName);
    }

    /**
     * Returns "s" for every count other than 1, including 0, e.g. "Expecting 0 file values".
     */
    private static String plural(int value) {
        return value == 1 ? "" : "s";
    }

    private static boolean isSwitch(String arg) {
        return arg.startsWith("-");
    }
}
