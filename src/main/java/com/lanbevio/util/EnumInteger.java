package com.lanbevio.util;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Map;

/**
 * Base class for an enumerated integer value.
 *
 */
public abstract class EnumInteger implements Mappable, Serializable {

    /**
     * The value field is transient and written by writeObject as a single int, so keep this UID
     * and that stream layout stable to read existing streams.
     */
    private static final long serialVersionUID = 23001L;

    /**
     * Set only by the constructor or readObject; equals, hashCode and toString all dereference it.
     */
    protected transient Integer value;

    /**
     * Constructor.
     *
     * @param integerValue the unique ID
     */
    protected EnumInteger(final int integerValue) {
        this(new Integer(integerValue));
    }

    /**
     * Constructor.
     *
     * @param integerValue the unique ID
     */
    protected EnumInteger(final Integer integerValue) {
        Assert.object(integerValue,
                "Unable to construct enumerated integer constant");
        this.value = integerValue;

        // add to the map if available
        Map m = getInstanceMap();
        // getInstanceMap runs inside the constructor, before subclass instance fields are set, so
        // the map it returns must already exist, such as a static map initialized ahead of the
        // constants. Registering the same value twice replaces the earlier instance.
        if (m != null) {
            m.put(integerValue, this);
        }
    }

    /**
     * Obtains the instance value for the key from the specified map.
     * 
     * @param map       the map to query
     * @param integerID the id to query
     * @return the instance
     * @throws IllegalArgumentException if the id is not in the map
     */
    protected static Object getInstance(final Map map, final int integerID)
            throws IllegalArgumentException {
        // A missing key throws rather than returning null; the message lists the whole map to show
        // the valid IDs.
        final Object obj = map.get(new Integer(integerID));
        if (obj != null) {
            return obj;
        } else {
            throw new IllegalArgumentException(Integer.toString(integerID) + " does not match "
                    + map);
        }
    }

    /**
     * Obtains the map instance that holds all instances.
     * 
     * @return the instance map, null if no map
     */
    protected Map getInstanceMap() {
        return null;
    }

    /**
     * Obtains the integer value.
     *
     * @return the integer value
     */
    public Integer getValue() {
        return value;
    }

    /**
     * Obtains the integer value as a primitive.
     *
     * @return the integer value
     */
    public int intValue() {
        return value.intValue();
    }

    /**
     * Gets the key.
     *
     * @return the key
     */
    public Object getKey() {
        return value;
    }

    /**
     * Checks for equality.
     *
     * @param other the instance to compare to
     * @return true if the specified instance used the same ID
     */
    @Override
    public boolean equals(final Object other) {
        // Exact class match, not instanceof, so two subclasses that both use the value 3 are
        // unequal.
        return
                // true if equal by reference
                other == this ||

                // false if null or different instance types
                (other != null && getClass() == other.getClass() &&

                // true if value is the same
                        (value.equals(((EnumInteger) other).value)));
    }

    /**
     * Obtain the hash code.
     *
     * @return the hash code
     */
    @Override
    public int hashCode() {
        // Consistent with equals, since equal instances share the same value.
        return value.hashCode();
    }

    /**
     * Converts to object to a {@code String} for debugging.
     *
     * @return the string
     */
    @Override
    public String toString() {
        return value.toString();
    }

    /**
     * Return the proper instance from the parent class's map when
     * deserializing to avoid creating duplicates.
     *
     * @return a properly registered instance for this deserialized enum
     * @throws ObjectStreamException if an object stream exception occurred
     */
    protected Object readResolve() throws ObjectStreamException {
        // ask subclass for instance map
        Map m = getInstanceMap();
        // With no map there is no registered instance, so the deserialized copy is kept and only
        // equals, not ==, matches the constant.
        if (m == null) {
            return this;
        }

        // replace with actual instance - if none then error
        final Object obj = m.get(value);
        // Returning the registered instance keeps == comparisons valid after deserialization; a
        // value no constant was built with fails the stream.
        if (obj != null) {
            return obj;
        } else {
            throw new InvalidObjectException(
                    getClass().getName() + ": " + value);
        }
    }

    /**
     * Write object for serialization.
     *
     * @param out the output stream
     * @throws IOException if an error occurs
     */
    private void writeObject(ObjectOutputStream out)
            throws IOException {
        out.writeInt(value.intValue());
    }

    /**
     * Read object for serialization.
     *
     * @param in the input stream
     * @throws IOException if an error occurs
     * @throws ClassNotFoundException if the class cannot be found
     */
    private void readObject(ObjectInputStream in)
            throws IOException,
                   java.lang.ClassNotFoundException {
        // Runs before readResolve, which needs value to find the registered instance.
        value = new Integer(in.readInt());
    }

}
