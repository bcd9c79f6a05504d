/*
 * Static helpers for copying, mapping, filtering, cloning and printing collections, mostly driven
 * by the Mapper and Filter callbacks. KEY_MAPPER reads the key of a Mappable object and
 * IDENTITY_MAPPER uses the object itself; the copy and createMap methods pass each item through
 * one of them to build key collections or key-to-object maps. The create and clone methods choose
 * a small-collection class (Flat3Map up to 3 entries, ArraySet up to 5 elements) or a hash-based
 * one by size, and hand back shared empty or singleton immutables when mutable is false. Private
 * iterator classes split a collection into chunks or stop after a fixed count.
 */
package com.lanbevio.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;

import org.apache.commons.collections.iterators.EnumerationIterator;
import org.apache.commons.collections.map.Flat3Map;

/**
 * Utility class for Iterators, Collections, Lists, etc.
 */
public final class CollectionUtils {
    /** MappedSet with no members */
    public static final MappedSet EMPTY_MAPPED_SET = new EmptyMappedSet();

    /* MappedSet with no members */
    private static class EmptyMappedSet
        extends AbstractSet
        implements MappedSet, Serializable, Cloneable
    {
        private static final long serialVersionUID = 23001L;

        /* MappedSet implementation */

        public boolean contains(Object obj) {
            return false;
        }

        public boolean containsKey(Object key) {
            return false;
        }

        public boolean removeKey(Object key) {
            return false;
        }

        public Object get(Object key) {
            return null;
        }

        /**
         * Delegates to the shared key mapper, so a key is still computed though the set holds
         * nothing; a non-null value that is not Mappable throws ClassCastException.
         */
        public Object getKey(Object value) {
            return keyMapper().getKey(value);
        }

        public Set getValues(Object key) {
            return Collections.EMPTY_SET;
        }

        public Set keySet() {
            return Collections.EMPTY_SET;
        }

        public Map valueMap() {
            return Collections.EMPTY_MAP;
        }

        /**
         * Returns null rather than a Mapper, so code calling mapper() on a MappedSet must cope
         * with null for the empty set.
         */
        public Mapper mapper() {
            return null;
        }

        /* Set implementation */

        public Iterator iterator() {
            return Collections.EMPTY_SET.iterator();
        }

        public int getCount(Object key) {
            return 0;
        }

        /**
         * Zero matches the Set rule that the hash is the sum of the members' hashes, which is zero
         * for no members.
         */
        public int hashCode() {
            return 0;
        }

        public int size() {
            return 0;
        }

        /**
         * Swaps any deserialized copy for the shared constant, so EMPTY_MAPPED_SET stays the
         * single instance.
         */
        protected Object readResolve() {
            return EMPTY_MAPPED_SET;
        }

        /**
         * The set has no state, so the instance itself serves as its clone.
         */
        public Object clone() {
            return this;
        }
    }

    /**
     * Casts each non-null object to Mappable and returns its key; null maps to null, and any other
     * type throws ClassCastException.
     */
    static final Mapper KEY_MAPPER = new Mapper() {
        public Object getKey(Object object) throws ClassCastException {
            return (object != null)
                ? ((Mappable) object).getKey()
                : null;
        }

        // Replaces a deserialized copy with the shared instance.
        private Object readResolve() {
            return KEY_MAPPER;
        }
    };

    static final Mapper IDENTITY_MAPPER = new Mapper() {
        public Object getKey(Object object) {
            return object;
        }

        private Object readResolve() {
            return IDENTITY_MAPPER;
        }
    };

    private CollectionUtils() {
        // prevent object from being created - use static members instead
    }

    /**
     * Pooling objects decide for themselves how they join the pool through addTo; anything else
     * uses the collection's own add, and the boolean of whichever ran is returned.
     */
    public static boolean add(Object object, Collection pool) {
        return (object instanceof Pooling)
            ? ((Pooling) object).addTo(pool)
            : pool.add(object);
    }

    public static boolean remove(Object object, Collection pool) {
        return (object instanceof Pooling)
            ? ((Pooling) object).removeFrom(pool)
            : pool.remove(object);
    }

    /** Adds all of the items from <code>source</code> into <code>dest</code>.
     *
     * @return the number of items added to <code>dest</code>
     */
    public static int copyAll(Iterator source, Collection dest) {
        // Counts every item handed to add even when add returns false, so copying [a, a] into an
        // empty HashSet returns 2 while the set grows by 1.
        int count = 0;
        while (source.hasNext()) {
            dest.add(source.next());
            ++count;
        }
        return count;
    }

    /** Copies all of the items from <code>source</code>, for which
     * <code>filter.accept(item)</code> returns <code>true</code>, into
     * <code>dest</code>.
     *
     * @return the number of items added to <code>dest</code>
     */
    public static int copyFiltered(Iterator source, Collection dest, Filter filter) {
        // As with copyAll, the count covers every accepted item, not only those that changed dest.
        int count = 0;
        while (source.hasNext()) {
            Object next = source.next();
            if (filter.accept(next)) {
                dest.add(next);
                ++count;
            }
        }
        return count;
    }

    /** Adds the mapped keys of the objects in the <code>source</code> to
     * the <code>dest</code> collection.
     */
    public static int copyKeys(Iterator source, Collection dest) {
        return copyKeys(source, dest, KEY_MAPPER);
    }

    /** Adds the mapped keys of the objects in the <code>source</code> to
     * the <code>dest</code> collection.
     */
    public static int copyKeys(Iterator source, Collection dest, Mapper mapper) {
        // Unlike copyAll, counts only when add returns true, so two objects with the same key
        // copied into a HashSet return 1.
        int count = 0;
        while (source.hasNext()) {
            if (dest.add(mapper.getKey(source.next()))) {
                ++count;
            }
        }
        return count;
    }


    /** Copies the mapping from object to key of the objects in the <code>source</code> to
     * the <code>dest</code> map.
     */
    public static void copyMapping(Iterator source, Map dest) {
        copyMapping(source, dest, KEY_MAPPER);
    }

    /** Copies the mapping from object to key of the objects in the <code>source</code> to
     * the <code>dest</code> map.
     */
    public static void copyMapping(Iterator source, Map dest, Mapper mapper) {
        // A later value whose key is already present replaces the earlier entry, so the last
        // object with a given key wins.
        while (source.hasNext()) {
            Object value = source.next();
            dest.put(mapper.getKey(value), value);
        }
    }

    public static Map newMapFromCollectionOfMappable(Collection collectionOfMappable) {
        return createMap(collectionOfMappable, KEY_MAPPER, true);
    }

    public static Map createMap(Collection collectionOfMappable, boolean mutable) {
        return createMap(collectionOfMappable, KEY_MAPPER, mutable);
    }

    /**
     * The map is sized from collection.size(), so duplicate keys can leave fewer entries than that
     * size; for example four objects sharing two keys get a HashMap holding two entries.
     */
    public static Map createMap(final Collection collection, final Mapper mapper, boolean mutable) {
        Map map = createMap(collection.size(), mutable);
        copyMapping(collection.iterator(), map, mapper);
        // An empty immutable request already received Collections.EMPTY_MAP from createMap(int,
        // boolean), so only non-empty maps need wrapping.
        if (!mutable && map.size() > 0) {
            map = Collections.unmodifiableMap(map);
        }
        return map;
    }

    /** @return a new map with each <i>value</i> as the <i>key</i> and
     * each <i>key</i> as the <i>value</i>, based on the original
     * <code>map</code>.
     */
    public static Map reverseMapping(Map map) {
        // Builds the result as a new instance of the input's own class through its no-argument
        // constructor; if that fails, InvalidMetaDataException is thrown. Repeated values collapse
        // into one key, so {a=1, b=1} gives a single entry for 1 whose value is whichever key came
        // last in iteration.
        try {
            Map result = (Map) map.getClass().newInstance();
            for (Iterator keysIterator = map.keySet().iterator(); keysIterator.hasNext(); ) {
                Object key = keysIterator.next();
                result.put(map.get(key), key);
            }
            return result;
        } catch (InstantiationException exception) {
            throw new InvalidMetaDataException(map.getClass(), exception);
        } catch (IllegalAccessException exception) {
            throw new InvalidMetaDataException(map.getClass(), exception);
        }
    }

    /** Shared <code>Mapper</code> which gets the key of a
     * <code>Mappable</code> object.
     */
    public static Mapper keyMapper() {
        return KEY_MAPPER;
    }

    public static Mapper identityMapper() {
        return IDENTITY_MAPPER;
    }

    /** If <code>set</code> is already a <code>MappedSet</code>, returns it, otherwise a new
     * <code>MappedSet</code> is returned which is a copy of <code>set</code>.
     */
    public static MappedSet toMappedSet(Set set, final Mapper mapper) {
        // An existing MappedSet is returned unchanged and the given mapper is ignored; null or
        // empty gives the shared EMPTY_MAPPED_SET, and anything else is copied into a
        // MappedHashSet.
        return (set instanceof MappedSet)
            ? (MappedSet) set
            : (set == null || set.isEmpty())
            ? EMPTY_MAPPED_SET
            : new MappedHashSet(set, mapper);
    }

    public static MappedSet singleton(Object element, Mapper mapper) {
        // With no mapper the element is its own key.
        Mapper keyMapper = (mapper != null) ? mapper : IDENTITY_MAPPER;
        return new MappedHashSet(Collections.singletonMap(keyMapper.getKey(element), element), keyMapper);
    }

    public static String toString(Collection collection) {
        return toString(collection, null, null, ", ");
    }

    public static String toString(Collection collection, String eachSideDelimiter) {
        return toString(collection, eachSideDelimiter, eachSideDelimiter, ", ");
    }

    /**
     * A null collection yields "null" through string concatenation. Left and right delimiters wrap
     * each item when non-null and betweenDelimiter goes only between items, so [a, b] with "'" on
     * each side gives 'a', 'b'.
     */
    public static String toString(Collection collection, String leftDelimiter, String rightDelimiter, String betweenDelimiter) {
        if (collection == null) {
            return "" + collection;
        }
        StringBuffer buffer = new StringBuffer();
        for (Iterator i = collection.iterator(); i.hasNext();) {
            if (leftDelimiter != null) {
                buffer.append(leftDelimiter);
            }
            buffer.append(i.next());
            if (rightDelimiter != null) {
                buffer.append(rightDelimiter);
            }
            if (i.hasNext()) {
                buffer.append(betweenDelimiter);
            }
        }
        return buffer.toString();
    }

    /**
     * Commas separate all but the last pair, which gets " and ": for [a, b, c], index 0 is below
     * length-2 (1) and gets ", ", index 1 is below length-1 (2) and gets " and ", giving "a, b and
     * c"; a single item gets no separator.
     */
    public static String toStringAnd(Collection collection) {
        if (collection == null) {
            return "" + collection;
        }
        StringBuffer buffer = new StringBuffer();
        Object[] items = collection.toArray();
        for (int i = 0; i < items.length; i++) {
            buffer.append(items[i]);
            if (i < items.length - 2) {
                buffer.append(", ");
            } else if (i < items.length - 1) {
                buffer.append(" and ");
            }
        }
        return buffer.toString();
    }

    /** Returns true if given <code>nullableCollection</code> is non-<code>null</code> <b>and</b> non-empty. */
    public static boolean isNonEmpty(Collection nullableCollection) {
        return ((nullableCollection != null) && !nullableCollection.isEmpty());
    }

    /** If <code>nullableSet</code> is non-<code>null</code>, returns it, otherwise returns the empty set.
     */
    public static Set toNonNullSet(Set nullableSet) {
        return (nullableSet == null)
            ? Collections.EMPTY_SET
            : nullableSet;
    }

    /** If <code>object</code> is non-<code>null</code>, returns a singleton of it, 
     * otherwise returns the empty set.
     */
    public static Set toSingletonOrEmptySet(Object object) {
        return (object == null)
            ? Collections.EMPTY_SET
            : Collections.singleton(object);
    }

    /**
     * Uses List.get(0) or SortedSet.first() where available and the iterator otherwise; an empty
     * List throws IndexOutOfBoundsException from get(0), while an empty SortedSet or other
     * collection throws NoSuchElementException.
     */
    public static Object getFirstElement(Collection c) throws NoSuchElementException, NullPointerException {
        return c instanceof List
            ? ((List)c).get(0)
            : c instanceof SortedSet
            ? ((SortedSet)c).first()
            : c.iterator().next();
    }

    public static Object getFirstElementOrNull(Collection c) throws NullPointerException {
        // Checking isEmpty first turns the empty case into null; a null collection still throws
        // NullPointerException.
        return !c.isEmpty() ? getFirstElement(c) : null;
    }

    public static List serializableSubList(List list, int fromIndex, int toIndex) {
        // The bounds are clamped instead of rejected: for a list of 10, (-2, 15) becomes (0, 10),
        // and (7, 4) becomes (4, 4), an empty result.
        if (fromIndex < 0) fromIndex = 0;
        if (toIndex > list.size()) toIndex = list.size();
        if (fromIndex > toIndex) fromIndex = toIndex;

        List subList = list.subList(fromIndex, toIndex);
        // Copying the subList view gives an independent ArrayList, so later changes to list do not
        // reach the result.
        return new ArrayList(subList);
    }
    
    /** Wraps an <code>Enumeration</code> with an <code>Iterator</code> API */
    public static Iterator iterator(Enumeration enumeration) {
        return new EnumerationIterator(enumeration);
    }

    public static Iterator chunkyIterator(Collection collection, int chunkSize) {
        return new ChunkyIterator(collection, chunkSize);
    }

    /**
     * Each next() returns a new ArrayList of up to chunkSize items, so 7 items with chunkSize 3
     * come out as chunks of 3, 3 and 1.
     */
    private static class ChunkyIterator implements Iterator {
        private Iterator iterator;
        private int chunkSize;
        
        public ChunkyIterator(Collection collection, int chunkSize) {
            this.iterator = collection.iterator();
            this.chunkSize = chunkSize;
        }

        public boolean hasNext() {
            return iterator.hasNext();
        }

        public Object next() {
            Collection chunk = new ArrayList();
            // The loop always runs chunkSize times and simply skips adding once the source runs
            // out, which is what makes the last chunk shorter.
            for (int i = 0; i < chunkSize; i++) {
                if (iterator.hasNext()) {
                    chunk.add(iterator.next());
                }
            }
            return chunk;
        }
        
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    public static Iterator firstFewIterator(Collection collection, int howMany) {
        return new FirstFewIterator(collection, howMany);
    }
    
    /**
     * Yields items until either the source ends or howMany items have been returned, so 5 items
     * with howMany 2 give just the first 2.
     */
    private static class FirstFewIterator implements Iterator {
        Iterator iterator;
        int itemsLeft;
        public FirstFewIterator(Collection collection, int howMany) {
            if (collection == null) {
                throw new IllegalArgumentException("collection is null");
            }
            // A non-positive count is rejected at construction rather than producing an iterator
            // that is empty from the start.
            if (howMany <= 0) {
                throw new IllegalArgumentException("howMany is zero or less: " + howMany);
            }
            this.itemsLeft = howMany;
            this.iterator = collection.iterator();
        }

        public boolean hasNext() {
            return this.iterator.hasNext() && this.itemsLeft > 0;
        }

        public Object next() {
            // Going through hasNext keeps itemsLeft from dropping below zero and makes a call past
            // the limit throw NoSuchElementException even when the source has more items.
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            itemsLeft--;
            return this.iterator.next();
        }

        public void remove() {
            throw new UnsupportedOperationException(getClass().getName() + ".remove() is not supported");
        }
    }

    public static Filter nonNullFilter() {
        return new Filter() {
            public boolean accept(Object item) {
                return (item != null);
            }
        };
    }

    /**
     * The one-argument form passes true, so only instances of type are accepted.
     */
    public static Filter filter(Class type) {
        return new ClassFilter(type, true);
    }

    public static Filter filter(final Class type, final boolean condition) {
        return new ClassFilter(type, condition);
    }
    
    public static Iterator iterator(Collection collection, Class type) {
        return new FilteredIterator(collection, filter(type));
    }
    
    public static Iterator iterator(Collection collection, Class type, final boolean condition) {
        return new FilteredIterator(collection, filter(type, condition));
    }
    
    /**
     * mutable matters here only at capacity zero, where the shared immutable EMPTY_MAP is
     * returned; otherwise capacities up to 3 get a Flat3Map and larger ones a HashMap sized to
     * capacity, both modifiable.
     */
    public static Map createMap(int capacity, boolean mutable) {
        if (!mutable && (capacity == 0)) {
            return Collections.EMPTY_MAP;
        }
        return (capacity <= 3)
            ? new Flat3Map()
            : new HashMap(capacity);
    }

    /**
     * Same scheme as createMap with a threshold of 5: ArraySet up to 5 elements, HashSet above,
     * EMPTY_SET for an immutable zero capacity.
     */
    public static Set createSet(int capacity, boolean mutable) {
        if (!mutable && (capacity == 0)) {
            return Collections.EMPTY_SET;
        }
        return (capacity <= 5)
            ? new ArraySet(capacity)
            : new HashSet(capacity);
    }

    public static List createList(int capacity, boolean mutable) {
        return (!mutable && capacity == 0)
            ? Collections.EMPTY_LIST
            : new ArrayList(capacity);
    }
    
    @SuppressWarnings("unchecked")
    public static Map clone(Map map, boolean mutable) {
        // Immutable requests for zero or one entry get the shared empty map or a singletonMap
        // instead of a copy.
        if (!mutable) {
            if (map.isEmpty()) {
                return Collections.EMPTY_MAP;
            }
            if (map.size() == 1) {
                Map.Entry entry = (Map.Entry) map.entrySet().iterator().next();
                return Collections.singletonMap(entry.getKey(), entry.getValue());
            }
        }
        // Up to three entries are copied into a Flat3Map, which is returned without the
        // unmodifiable wrapper regardless of mutable.
        if (map.size() <= 3) {
            return new Flat3Map(map);
        }
        // Larger Cloneable maps are cloned through ObjectUtils.clone and others copied into a
        // HashMap; an IllegalArgumentException from cloning also falls back to the HashMap copy.
        try {
            map = (map instanceof Cloneable)
                ? (Map) ObjectUtils.clone(map)
                : new HashMap(map);
        } catch (IllegalArgumentException ignore) {
            map = new HashMap(map);
        }
        return mutable ? map : Collections.unmodifiableMap(map);
    }

    /**
     * Mirrors the map version with a threshold of five elements, copying small sets into an
     * ArraySet returned without wrapping.
     */
    public static Set clone(Set set, boolean mutable) {
        if (!mutable) {
            if (set.isEmpty()) {
                return Collections.EMPTY_SET;
            }
            if (set.size() == 1) {
                return Collections.singleton(set.iterator().next());
            }
        }
        if (set.size() <= 5) {
            return new ArraySet(set);
        }
        try {
            set = (set instanceof Cloneable)
                ? (Set) ObjectUtils.clone(set)
                : new HashSet(set);
        } catch (IllegalArgumentException ignore) {
            set = new HashSet(set);
        }
        return mutable ? set : Collections.unmodifiableSet(set);
    }

    /**
     * linkedList only picks the fallback copy's class, which is used when list is not Cloneable or
     * cloning throws IllegalArgumentException; a successful clone keeps the original list's class.
     */
    public static List clone(List list, boolean mutable, boolean linkedList) {
        if (!mutable) {
            if (list.isEmpty()) {
                return Collections.EMPTY_LIST;
            }
            if (list.size() == 1) {
                return Collections.singletonList(list.iterator().next());
            }
        }
        List clone = null;
        try {
            if (list instanceof Cloneable) {
                clone = (List) ObjectUtils.clone(list);
            }
        } catch (IllegalArgumentException ignore) {
        }
        if (clone == null) {
            clone = linkedList
                ? new LinkedList(list)
                : new ArrayList(list);
        }
        return mutable ? clone : Collections.unmodifiableList(clone);
    }

    /**
     * Accepts an item when its instance test against _class equals _condition, so condition true
     * keeps instances and false keeps everything else.
     */
    private static class ClassFilter implements Filter, Serializable {
        private final Class _class;
        private boolean _condition;

        public ClassFilter(Class type, boolean condition) {
            Assert.object(type, "filter class required");
            _class = type;
            _condition = condition;
        }

        public boolean accept(Object item) {
            // isInstance(null) is false, so null passes only when _condition is false;
            // filter(String.class, false) accepts 5 and null but rejects "x".
            return (_class.isInstance(item) == _condition);
        }
    }
}
