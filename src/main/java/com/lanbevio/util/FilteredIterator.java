package com.lanbevio.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * <h3>Title:</h3>
 * 
 * A filtered iterator.
 * 
 * <h3>Description:</h3>
 * 
 * Provides a wrapped iteration where elements need to be accepted by the
 * specified filter. Note, because of the filter, the {@code hasNext()} cannot
 * be determined until an element is actually found. This guarantees a look-ahead
 * of 1 object.
 * 
 * 
 */
public class FilteredIterator implements Iterator {

    /**
     * The filter to apply.
     */
    protected Filter filter;

    /**
     * The embedded iterator.
     */
    protected Iterator iterator;

    /**
     * The acceptable condition; only elements for which the filter result
     * matches this condition will be iterated over.
     */
    protected boolean condition;

    /**
     * The next object to be returned.
     */
    private Object nextObject = null;

    /**
     * Indicator of no more elements.
     */
    private boolean noMoreElements = false;

    /**
     * Constructor.
     * 
     * @param iterator
     *            the iterator to wrap around
     * @param filter
     *            the filter to employ
     */
    public FilteredIterator(Iterator iterator, Filter filter) {
        // The default condition true keeps elements the filter accepts; false keeps those it
        // rejects.
        this(iterator, filter, true);
    }

    /**
     * Constructor.
     * 
     * @param collection
     *            the collection to wrap around
     * @param filter
     *            the filter to employ
     */
    public FilteredIterator(Collection collection, Filter filter) {
        this(collection.iterator(), filter, true);
    }

    /**
     * Constructor.
     * 
     * @param collection
     *            the collection to wrap around
     * @param filter
     *            the filter to employ
     * @param condition
     *            the condition to be met
     */
    public FilteredIterator(Collection collection, Filter filter,
          boolean condition) {
        this(collection.iterator(), filter, condition);
    }

    /**
     * Constructor.
     * 
     * @param iterator
     *            the iterator to wrap around
     * @param filter
     *            the filter to employ
     * @param condition
     *            the condition to be met
     */
    public FilteredIterator(Iterator iterator, Filter filter,
          boolean condition) {
        Assert.assertNotNull(filter);
        Assert.assertNotNull(iterator);
        this.filter = filter;
        this.iterator = iterator;
        this.condition = condition;
    }

    /**
     * Returns whether the collection contains at least one element that matches
     * the filter conditions.
     * 
     * @param collection
     *            the collection to examine
     * @param filter
     *            the filter to employ
     * @param condition
     *            the condition to be met
     * @return true if a non-null element is accepted
     */
    public static boolean collectionContains(Collection collection,
          Filter filter, boolean condition) {
        // Uses a fresh iterator, so the collection itself is not changed.
        return findNext(collection.iterator(), filter, condition) != null;
    }

    /**
     * Returns the next element accepted by the filter.
     * 
     * @param iterator
     *            the iterator to examine
     * @param filter
     *            the filter to employ
     * @param condition
     *            the condition to be met
     * @return the next element, null if none left
     */
    public static Object findNext(Iterator iterator, Filter filter,
          boolean condition) {
        // Rejected elements are consumed from the underlying iterator and cannot be revisited.
        while (iterator.hasNext()) {
            Object obj = iterator.next();
            // Comparing with condition lets one Filter serve for both inclusion and exclusion.
            if (filter.accept(obj) == condition) {
                return obj;
            }
        }
        // null means none left, so an accepted null element also ends the search.
        return null;
    }

    /**
     * Checks to see if there are more elements.
     * 
     * @return true if more
     */
    public boolean hasNext() {
        // The cached look-ahead lets hasNext be called repeatedly without advancing the underlying
        // iterator.
        if (nextObject != null) {
            return true;
        } else if (!noMoreElements) {
            this.nextObject = findNext();
            if (nextObject != null)
                return true;
            else {
                // Remembered so the underlying iterator is not polled again once exhausted.
                noMoreElements = true;
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Retrieves the next object.
     * 
     * @return the next object
     * @throws NoSuchElementException
     *             if there are no more elements available
     */
    public Object next() {
        // next works without a preceding hasNext call by fetching the look-ahead itself.
        if (nextObject == null) {
            if (!hasNext()) {
                throw new NoSuchElementException(
                      "No more elements in filtered iteration");
            }
        }
        Object next = nextObject;
        // Clearing the cache makes the next hasNext call fetch a fresh element.
        nextObject = null;
        return next;
    }

    /**
     * Remove method. Not supported because of the filter behaviour.
     * 
     */
    public void remove() {
        // The underlying iterator may already have moved past the element last returned here.
        throw new UnsupportedOperationException(
              "Cannot remove item from a filtered iteration");
    }

    /**
     * Returns the next element accepted by the filter.
     * 
     * @return the next element, null if none left
     */
    protected Object findNext() {
        return findNext(iterator, filter, condition);
    }

}
