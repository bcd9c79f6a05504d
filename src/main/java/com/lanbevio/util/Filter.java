package com.lanbevio.util;

/**
 * <h3>Title:</h3>
 * 
 * Filter definition.
 * 
 * <h3>Description:</h3>
 * 
 * Provides callbacks for whether the element should be accepted.
 * 
 * 
 */
public interface Filter {

    /**
     * Accepts an element.
     * 
     * @param element
     *            the element to accept if it matches the filter condition
     * @return true if accepted
     */
    public boolean accept(Object element);

}
