package com.lanbevio.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;
import java.util.Set;

/**
 * An implementation of the MappedSet interface that delegates to, and
 * uses, a .java.util.Map internally.
 *<p>
 * MappedHashSet differs from MappedTreeSet because the order in which
 * keys are iterated over is unpredictable. This is not optimal where
 * values have a natural order defined for them.
 *
 */
public class MappedHashSet extends AbstractSet implements MappedSet, Serializable {

    // CONSTANTS

    private static final long serialVersionUID = 23000L;

    // VARIABLES

    transient int size = 0;

    /**
     * Maps each key either to one element, stored masked so that null can be held, or, when
     * multiple values are allowed, to an ArraySet of two or more elements sharing that key.
     */
    transient Map map;

    /**
     * Zero means one element per key. Any other value, which must be at least 2, enables value
     * sets and is their initial capacity.
     */
    private int initialValueCapacity = 0;

    private float loadFactor = 0.75F;

    protected Mapper mapper;

    private transient Set unmodifiableKeySet = null;

    private transient Map unmodifiableView = null;

    /**
     * Running sum of key hash codes, adjusted in added and removed. equals uses it to reject
     * another MappedHashSet before comparing elements.
     */
    private transient int keyHash = 0;

    // CONSTRUCTORS

    /**
     * Constructs a new MappedHashSet with default initial capacity and no mapper.
     */
    public MappedHashSet() {
        // load factor is default for HashSets
        this( 16, 0, 0.75F, null );
    }

    /**
     * Constructs a new MappedHashSet with default initial capacity and use
     * of a Mapper if necessary.
     *
     * @param mapper an object to define a custom mapping
     */
    public MappedHashSet( Mapper mapper) {
        // load factor is default for HashSets
        this( 16, 0, 0.75F, mapper );
    }

    /**
     * Constructs an empty MappedHashSet with the specified initial capacity and
     * the default load factor (0.75).
     *
     * @param initialCapacity the initial capacity of the hash table.
     * @throws IllegalArgumentException if the initial capacity is less
     *( than zero.
     */
    public MappedHashSet( int initialCapacity) {
        this( initialCapacity, 0, 0.75F, null );
    }

    /**
     * Constructs an empty MappedHashSet with the specified initial capacities and
     * the default load factor (0.75).
     *
     * @param initialCapacity the initial capacity of the hash table.
     * @param initialValueCapacity the initial capacity of a Java.util.Set instance.
     * @throws IllegalArgumentException if the initial capacity is less
     *( than zero.
     */
    public MappedHashSet( int initialCapacity, int initialValueCapacity) {
        this( initialCapacity, initialValueCapacity, 0.75F, null );
    }

    /**
     * Constructs an empty MappedHashSet with the specified initial capacities and
     * load factor.
     *
     * @param initialCapacity the initial capacity of the hash table.
     * @param initialValueCapacity the initial capacity of a Java.util.Set instance.
     * @param loadFactor the load factor of the hash table.
     * @throws IllegalArgumentException if the initial capacities is less
     *( than zero, or if the load factor is nonpositive.
     */
    public MappedHashSet( int initialCapacity, int initialValueCapacity, float loadFactor ) throws IllegalArgumentException {
        this( initialCapacity, initialValueCapacity, loadFactor, null );
    }

    /**
     * Constructs an empty MappedHashSet with the specified initial capacities, load factor
     * and use of a Mapper if necessary.
     *
     * @param initialCapacity the initial capacity of the hash table.
     * @param initialValueCapacity the initial capacity of a Java.util.Set instance.
     * @param loadFactor the load factor of the hash table.
     * @param mapper an object to define a custom mapping
     * @throws IllegalArgumentException if the initial capacity is less
     *( than zero, or if the load factor is nonpositive.
     */
    public MappedHashSet( int initialCapacity, int initialValueCapacity, float loadFactor, Mapper mapper ) throws IllegalArgumentException {
        // Only 0 (single-valued) or a capacity of 2 or more is accepted; a value set is only
        // created once a key holds two elements.
        if ( initialValueCapacity != 0 && initialValueCapacity < 2 ) {
              throw new IllegalArgumentException( "Illegal initial value capacity: "
                                               + initialValueCapacity );
        }
        this.map = new HashMap( initialCapacity, loadFactor );
        this.initialValueCapacity = initialValueCapacity;
        this.loadFactor = loadFactor;
        this.mapper = mapper;
    }

    /**
     * Constructs a new set mapping the given collection containing the elements
     * to create the keys and values. The initial load factor of the set is
     * the default (0.75).
     *
     * @param c a collection of values for the set.
     * @throws NullPointerException if the specified collection is null.
     */
    public MappedHashSet( Collection c ) throws NullPointerException {
        this( c, null );
    }

    /**
     * Constructs a new set mapping the given collection containing the elements
     * to create the keys and values. The initial load factor of the set is
     * the default (0.75).
     *
     * @param c a collection of values for the set.
     * @param mapper an object to define a custom mapping
     * @throws NullPointerException if the specified collection is null.
     */
    public MappedHashSet( Collection c, Mapper mapper ) throws NullPointerException {
        // Sized so the collection fits without rehashing at the 0.75 load factor: 100 elements
        // give (int)(100/0.75)+1 = 134, and small collections get at least 16.
        this( Math.max( (int)(c.size()/0.75f)+1, 16), 0, 0.75F, mapper );
        addAll( c );
    }

    /**
     * Constructs a new set mapping the given Map. This allows object creation
     * via the decorator pattern.
     *
     * @param map a map to back the set
     * @param mapper an object to define a custom mapping
     * @throws NullPointerException if the specified collection is null.
     */
    protected MappedHashSet( Map map, Mapper mapper ) throws NullPointerException {
        // The given map is used as is, not copied. With initialValueCapacity left at 0 the set is
        // single-valued, so size starts at the map's key count.
        this.map = map;
        this.mapper = mapper;
        this.size = map.size();
        this.keyHash = map.keySet().hashCode();
    }

    // OPERATIONS

    public void lock() {
        // Afterwards add, remove and clear fail with UnsupportedOperationException from the
        // wrapped map. A second call does nothing, since the wrapper is not a HashMap. A
        // deserialized copy is rebuilt on a fresh HashMap and is modifiable again.
        if ( this.map instanceof HashMap ) {
            this.map = Collections.unmodifiableMap( this.map );
        }
    }

    /**
     * Returns an iterator over the elements in this set
     *
     * @return an iterator over the elements in this set
     */
    public Iterator iterator() {
        return new ValueIterator();
    }

    /**
     * Returns the number of elements in this set.
     *
     * @return the number of elements in this set.
     */
    public int size() {
        // Counts elements, not keys; a key holding a value set contributes every element in it.
        return size;
    }

    /**
     * Returns true if this set contains no elements.
     *
     * @return true if this set contains no elements.
     */
    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * Returns true if this set contains the specified element.
     *
     * @param o object to be checked for containment in this set.
     * @return true if this set contains the specified element.
     */
    public boolean contains( Object o ) {
        // A null lookup means the key is absent, because stored nulls are masked.
        Object value = map.get( this.getKey( o ) );
        if ( value == null ) {
            return false;
        }
        else if ( allowMultipleValues() && isValueSet( value ) ) {
            return( toValueSet( value ).contains( o ) );
        }
        else {
            return value.equals( o );
        }

    }

    /**
     * Adds the specified element to this set.
     *
     * @param o object which must be added to set.
     * @return true if the specified element did not already exist in this set.
     */
    public boolean add( Object o ) {
        Object key = this.getKey( o );
        // The new element is written first. The branches below use the displaced value to decide
        // whether this replaced an element, joined others under the key, or must be undone.
        Object value = map.put( key, ObjectUtils.maskNull( o ));

        if ( value == null ) {
            return added( key );
        }
        else if ( ! allowMultipleValues() ) {
            // Single-valued mode keeps only the newest element per key.
            if ( ObjectUtils.equals( getKey( ObjectUtils.unmaskNull( value ) ), key ) ) {
                // the existing value was replaced; the count is unchanged
                return( ! value.equals( o ) );
            }
            else {
                return added( key );
            }
        }
        else {
            // The put above overwrote whatever was stored under the key, so each path here must
            // leave the right value in the map.
            if ( ! this.isValueSet( value) ) {
                // we've got a different value to the one in the map
                if ( ! value.equals( o ) ) {
                    // we've got more than one value in the set
                    // Value sets hold elements unmasked.
                    Set set = this.createValueSet( ObjectUtils.unmaskNull( value ), initialValueCapacity );
                    // The new set already holds the old element, so adding o gives the two
                    // elements a value set needs.
                    value = set;
                    set.add( o );
                }
                else {
                    return false;
                }
            }
            else {
                if ( ! toValueSet( value ).add( o ) ) {
                    // revert to existing state
                    map.put( key, value );
                    return false;
                }
            }

            // we've replaced the value
            map.put( key, value );
            // Reached only when o joined the elements under the key, so the count grows by one.
            return added( key );
        }
    }

    /**
     * Removes the specified element from this set.
     *
     * @param o object which must be removed from set
     * @return true if the specified element was removed from the set.
     */
    public boolean remove( Object o ) {
        Object key = this.getKey( o );
        // The entry is removed up front and put back on every path that still has elements under
        // the key.
        Object value = map.remove( key );
        if( value == null ) {
            return false;
        }
        else if ( allowMultipleValues() && isValueSet( value ) ) {
            Set set = toValueSet( value );
            if ( set.remove( o ) ) {
                if ( set.size() == 1 ) {
                    // A set left with one element collapses back to that single masked element,
                    // keeping value sets at two or more elements.
                    value = ObjectUtils.maskNull( CollectionUtils.getFirstElement( set ) );
                }
                map.put( key, value );
                return removed( key, 1 );
            }
        }
        else if (value.equals(o) ) {
            return removed( key, 1 );
        }
        // o was not present under this key, so the removed entry is restored unchanged.
        map.put( key, value );
        return false;
    }

    /**
     * Removes all of the elements from this set
     */
    public void clear() {
        map.clear();
        size = 0;
        keyHash = 0;
    }

    /**
     * Returns true if the specified key has been mapped to a value in this Set.
     *
     * @param key key for which a mapping is sought
     * @return true if the specified key is mapped to a value
     * @throws ClassCastException if key is invalid key type
     * @throws NullPointerException if key is null.
     */
    public boolean containsKey( Object key ) throws ClassCastException, NullPointerException {
        return map.containsKey(key);
    }

    /**
     * Removes the element with the specified key from this set.
     *
     * @param key key of element to remove.
     * @return true if the specified element was removed from the set.
     * @throws ClassCastException if key is invalid key type
     * @throws NullPointerException if key is null.
     */
    public boolean removeKey( Object key ) throws ClassCastException, NullPointerException {
        // Drops every element under the key at once, reducing size by the whole set's size.
        Object value = map.remove( key );
        if( value == null ) {
            return false;
        }
        else if ( allowMultipleValues() && isValueSet( value ) ) {
            return removed( key, toValueSet( value ).size() );
        }
        else {
            return removed( key, 1 );
        }
    }

    /**
     * Returns the single value to which the specified key maps.
     * If the specified key is not associated with any value, returns <CODE>null</CODE>.
     *
     * @param key key whose associated value is to be returned.
     * @return the single value to which this set maps the specified key.
     * @throws IllegalArgumentException if the key maps to multiple values.
     * @throws ClassCastException if key is invalid key type
     * @throws NullPointerException if key is null.
     */
    public Object get( Object key ) throws IllegalArgumentException, ClassCastException, NullPointerException {
        Object value = this.map.get( key );
        // Fails rather than pick among several elements; getValues returns them all.
        if ( allowMultipleValues() && this.isValueSet( value ) ) {
            throw new IllegalArgumentException( "key '"+key+"' has multiple values" );
        }
        else {
            return ObjectUtils.unmaskNull( value );
        }
    }

    /**
     * Returns the count of elements with the specified key.
     * If the specified key is not associated with any values, returns zero.
     *
     * @param key key whose associated value is to be returned.
     * @return the count of values to which this set maps the specified key.
     * @throws ClassCastException if key is invalid key type
     * @throws NullPointerException if key is null.
     */
    public int getCount( Object key ) {
        if ( ! allowMultipleValues() ) {
            return( map.containsKey( key ) ? 1 : 0 );
        }
        else {
            Object value = map.get( key );
            if ( this.isValueSet( value ) ) {
                return toValueSet( value ).size();
            }
            else {
                return ( value != null ) ? 1 : 0;
            }
        }
    }

    /**
     * Returns the Set of values to which the specified key is mapped,
     * or an empty Set if it maps to none.
     *
     * @param key key whose associated values are to be returned.
     * @return the Set of values for the specified key.
     * @throws ClassCastException if key is invalid key type
     * @throws NullPointerException if key is null.
     */
    public Set getValues( Object key ) throws ClassCastException, NullPointerException {
        Object value = map.get( key );
        if ( allowMultipleValues() && this.isValueSet( value ) ) {
            return getValueSet( value );
        }
        else {
            // Single elements are unmasked; an absent key gives the shared empty set.
            return ( value != null ) ? Collections.singleton( ObjectUtils.unmaskNull( value ) ) : Collections.EMPTY_SET;
        }
    }
    /**
     * Returns the key to which the specified value maps. The value must map to the key.
     *
     * @param value value whose key is to be returned
     * @return the key to which the value maps.
     * @throws ClassCastException if value is invalid value type
     * @throws NullPointerException if value is null.
     */
    public Object getKey( Object value ) throws ClassCastException, NullPointerException {
        // Without a mapper every element must implement Mappable, otherwise the cast throws
        // ClassCastException.
        return (mapper!=null) ? mapper.getKey(value) : ((Mappable)ObjectUtils.maskNull( value ) ).getKey();
    }


    /**
     * Returns a set consisting of the keys mapped in this set.
     * The set is backed by this set, so changes to this set are reflected in the
     * set. The returned set is unmodifiable.
     *
     * @return a set view of the keys contained in this set.
     */
    public Set keySet() {
        if ( unmodifiableKeySet == null ) {
            // Created on first use and cached for later calls.
            unmodifiableKeySet = Collections.unmodifiableSet( this.map.keySet() );
        }
        return unmodifiableKeySet;
    }

    /**
     * Returns an unmodifiable Map implementation backed by this Set.
     * The Map is updated whenever the set is changed.
     * The modifying methods of the map behave as unsupported operations.
     *
     * @return a Map view to this set.
     */
    public Map valueMap() {
        if ( unmodifiableView == null ) {
            unmodifiableView = new ValueMap();
        }
        return unmodifiableView;
    }

    /**
     * Returns the mapper used to map values to keys.
     *
     * @return the mapper used, or null if values are Mappable.
     */
    public Mapper mapper() {
        return mapper;
    }

    /**
     * Returns a clone of this mapped hash set.
     *
     * @return a cloned copy of this mapped hash set.
     */
    public Object clone() {
        try {
            MappedHashSet newSet = (MappedHashSet) super.clone();
            // Cached views are cleared because they refer to this set's map, not the copy's.
            newSet.map = CollectionUtils.clone( this.map, true );
            // Value sets are copied too, so that the clone and this set don't share them.
            for ( Iterator i = newSet.map.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();
                if ( isValueSet( entry.getValue() ) ) {
                    entry.setValue( new ArraySet( (Set) entry.getValue() ) );
                }
            }
            newSet.unmodifiableKeySet = null;
            newSet.unmodifiableView = null;
            return newSet;
        }
        catch ( CloneNotSupportedException e ) {
            throw new ImpossibleException( "failed to clone MappedHashSet", e );
        }
    }

    public boolean equals(Object o) {
        if ( o instanceof MappedHashSet ) {
            // A mismatch in key hash sums returns false at once; a match still needs the full
            // element comparison in AbstractSet.
            if ( ((MappedHashSet)o).keyHash != keyHash ) {
                return false;
            }
        }
        return (super.equals(o));
    }

    // IMPLEMENTATION

    protected boolean isValueSet( Object value) throws IllegalArgumentException {
        // Only an ArraySet marks a value set, so in multi-valued mode an element that is itself an
        // ArraySet would be read as a value set.
        return( (value instanceof ArraySet) );
    }

    protected Set getValueSet( Object container) throws IndexOutOfBoundsException, IllegalArgumentException {
        return( ((ArraySet) container).unmodifiableSet() );
    }

    protected Set createValueSet( Object value, int initialCapacity) {
        Set set = new ArraySet( initialCapacity );
        set.add( value );
        return set;
    }

    protected Set toValueSet( Object container) {
        return (Set) container;
    }

    protected Object toValue( Object container) throws IllegalArgumentException {
        // Meant for a set holding one element; value sets stored in the map hold two or more.
        Assert.assertTrue( ((Set) container).size() == 1, "not a single value set");
        return ((ArraySet) container).get( 0 );
    }

    boolean allowMultipleValues() {
        // A value capacity of zero selects single-valued mode.
        return (initialValueCapacity != 0);
    }

    boolean removed( Object key, int count) {
        // Callers pass the number of elements dropped: 1, or the size of a whole value set.
        size -= count;
        keyHash -= count * ObjectUtils.getHashCode( key );
        Assert.assertTrue( size >= 0, "set size is negative" );
        return true;
    }

    private boolean added( Object key) {
        size++;
        keyHash += ObjectUtils.getHashCode( key );
        // Elements can never be fewer than keys, since each key holds at least one element.
        Assert.assertTrue( size >= map.size(), "set size is too small" );
        return true;
    }

    /**
     * Default fields carry the capacity settings and the mapper. The element count and the
     * unmasked elements follow, and readObject reads them back in that order.
     */
    private void writeObject( ObjectOutputStream out ) throws IOException {
        // Write out any hidden stuff
        out.defaultWriteObject();

        // Write out size (number of elements)
        out.writeInt( size );

        // Write out values
        Iterator i = this.iterator();
        while ( i.hasNext() ) {
            out.writeObject( ObjectUtils.unmaskNull( i.next() ) );
        }
    }

    private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException {
        // Read in any hidden stuff
        in.defaultReadObject();

        // Read in size (number of elements)
        int count = in.readInt();

        // Capacity is derived from the stored count as in the collection constructor; 30 elements
        // give (int)(30/0.75)+1 = 41. The transient size and keyHash start at zero and are rebuilt
        // by add.
        this.map = new HashMap( Math.max( (int)(count/0.75f)+1, 16), this.loadFactor );

        // Read the values and add them to the set
        while ( count-- != 0 ) {
            // Each element goes through add, so grouping by key and both counters are recomputed.
            Object value = in.readObject();
            this.add( value );
        }
    }

    /**
     * An Iterator over the map values, that allows modifications to be made through it.
     *
     */
    protected class ValueIterator implements Iterator {

        /**
         * Walks the map entries. A value set is then stepped through by index when it supports
         * RandomAccess, otherwise by its own iterator.
         */
        protected final Iterator keyIterator;
        protected Iterator valueIterator = null;
        private Object lastKey = null;
        private Set values = null;
        int valueIndex = -1;

        // CONSTRUCTORS

        public ValueIterator() {
            keyIterator = map.entrySet().iterator();
        }

        // OPERATIONS

        /**
         * Returns true if this iterator has more elements.
         *
         * @return true if this iterator has more elements.
         */
        public boolean hasNext() {
            // A non-null values means the current key still has elements left.
            return( keyIterator.hasNext() || values != null );
        }

        /**
         * Returns the next object in the collection.
         *
         * @return the next element in the iterator
         */
        public Object next() {
            Object value;
            if ( values == null ) {
                // retrieve the next value
                Map.Entry entry = (Map.Entry) keyIterator.next();
                lastKey = entry.getKey();
                value = entry.getValue();
                if ( allowMultipleValues() && isValueSet( value ) ) {
                    // advance the iterator and return the first value in the set belonging to this key
                    values = toValueSet( value );
                    Assert.assertFalse( values.isEmpty(), "MappedSet contains empty value set" );
                    if ( values instanceof RandomAccess ) {
                        valueIndex = 0;
                    }
                    else {
                        valueIterator = values.iterator();
                    }
                    // The recursive call takes the first element of the new set through the in-set
                    // branch. The set has at least two elements, so more remain.
                    value = next();
                    Assert.assertTrue( this.hasNext(), "MappedSet contains single item value set" );
                }
                else {
                    // there is only one value for this key, return it
                    value = ObjectUtils.unmaskNull( value );
                }
            }
            else {
                // retrieve the value from within the value set
                if ( valueIndex != -1 ) {
                    // index directly into random access value sets
                    value = ((List)values).get( valueIndex++ );
                    // After the last element of the set, the next call returns to the key
                    // iterator.
                    if ( valueIndex >= values.size() ) {
                        valueIndex = -1;
                        values = null;
                    }
                }
                else {
                    value = valueIterator.next();
                    if ( ! valueIterator.hasNext() ) {
                        valueIterator = null;
                        values = null;
                    }
                }
            }
            return value;
        }

        /**
         * Removes the last value mapped to by the iterator. Not supported
         * when multiple values are allowed.
         */
        public void remove() {
            // Removing one element from a value set is not supported through this iterator.
            if ( allowMultipleValues() ) {
                throw new UnsupportedOperationException( "cannot remove elements from multi-valued SortedMap" );
            }
            else {
                // Removes the whole entry, which in single-valued mode is exactly one element.
                keyIterator.remove();
                MappedHashSet.this.removed( this.lastKey, 1 );
            }
        }

    }

    // Map view that is backed by the mapped hash set

    protected class ValueMap implements Map, Serializable {

    /**
     * Read-only Map view of the set. Lookups go through the set's own methods, so multi-valued
     * keys behave as in get.
     */
    public boolean containsKey(Object key) {
        return MappedHashSet.this.containsKey( key );
    }
    public boolean containsValue(Object value) {
        return MappedHashSet.this.contains( value );
    }

    public Set entrySet() {
        // The live entry set of the internal map, so its values appear as stored: masked nulls or
        // value sets.
        return MappedHashSet.this.map.entrySet();
    }

    public Object get( Object key ) {
        return MappedHashSet.this.get( key );
    }

    public boolean isEmpty() {
        return MappedHashSet.this.isEmpty();
    }

    public Set keySet() {
        return MappedHashSet.this.keySet();
    }

    public int size() {
        // The element count, which exceeds the number of keys when a key holds several elements.
        return MappedHashSet.this.size;
    }

    public Collection values() {
        // The set itself serves as the values collection.
        return MappedHashSet.this;
    }

    public boolean equals( Object obj ) {
        // Comparison and hashing use the internal map with its stored values.
        return MappedHashSet.this.map.equals( obj );
    }

    public int hashCode() {
        return MappedHashSet.this.map.hashCode();
    }

    public String toString() {
        return MappedHashSet.this.map.toString();
    }

    // modifying methods

    public Object put( Object key, Object value ) {
        throw new UnsupportedOperationException( "value map is unmodifiable" );
    }

    public void putAll( Map t ) {
        throw new UnsupportedOperationException( "value map is unmodifiable" );
    }

    public Object remove( Object key ) {
        throw new UnsupportedOperationException( "value map is unmodifiable" );
    }

    public void clear() {
        throw new UnsupportedOperationException( "value map is unmodifiable" );
    }
}

}
