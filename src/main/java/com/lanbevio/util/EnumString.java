package com.lanbevio.util;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.Map;

/**
 * Base class for an enumerated string value constant.
 * This is not final to allow subclasses to add features.
 *
 */
public abstract class EnumString implements Serializable, Mappable {

    /**
     * Only the UTF string from writeObject is in the stream; keep this UID and that layout stable
     * to read existing streams.
     */
    private static final long serialVersionUID = 23001L;

    /**
     * The constructor does not check for null, yet equals, hashCode and writeObject dereference
     * this, so every constant needs a non-null ID.
     */
    protected transient String value;

    /**
     * Constructor.
     *
     * @param uniqueID the unique ID
     */
    protected EnumString(final String uniqueID) {
        this.value = uniqueID;

        // add to the map if available
        Map m = getInstanceMap();
        // getInstanceMap runs during construction, so the map must already exist; a repeated ID
        // replaces the earlier instance.
        if (m != null) {
            m.put(uniqueID, this);
        }
    }

    /**
     * Obtains the instance value for the key from the specified map.
     * 
     * @param map       the map to query
     * @param stringID  the id to query
     * @return the instance
     * @throws IllegalArgumentException if the id is not in the map
     */
    protected static Object getInstance(final Map map, final String stringID)
            throws IllegalArgumentException {
        // Exact, case-sensitive lookup; an unknown ID throws, with the map contents in the
        // message.
        final Object obj = map.get(stringID);
        if (obj != null) {
            return obj;
        } else {
            throw new IllegalArgumentException(stringID + " does not match "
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
     * Gets the unique code.
     *
     * @return the code
     */
    public Object getKey() {
        return value;
    }

    /**
     * Checks for equality.
     *
     * @param other the instance to compare to
     * @return true if the specified instance used the same unique code
     */
    @Override
    public boolean equals(final Object other) {
        // Exact class match, so different subclasses that use the same code are unequal.
        return
                // true if equal by reference
                other == this ||

                // false if null or different instance types
                (other != null && getClass() == other.getClass() &&

                // true if value is the same
                        (value.equals(((EnumString) other).value)));
    }

    /**
     * Obtain the hash code.
     *
     * @return the hash code
     */
    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * Converts to object to a {@code String} for debugging.
     *
     * @return the string
     */
    @Override
    public String toString() {
        return value;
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
        if (m == null) {
            return this;
        }

        // replace with actual instance - if none then error
        Object obj = m.get(value);
        // Returning the registered instance keeps == valid after deserialization; an ID with no
        // constant fails the stream.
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
        // writeUTF throws UTFDataFormatException when the encoded ID exceeds 65535 bytes.
        out.writeUTF(value);
    }

    /**
     * Read object for serialization.
     *
     * @param in the input stream
     * @throws IOException if an error occurs
     * @throws ClassNotFoundException if the class cannot be found
     */
    private void readObject(ObjectInputStream in) throws IOException,
            java.lang.ClassNotFoundException {
        value = in.readUTF();
    }
}
