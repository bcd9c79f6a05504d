package com.lanbevio.util;

import java.util.List;

/**
 * A utility interface for bundling a list holding a page of results from some
 * operation, along with information about the page; providing navigation to 
 * the next/previous pages and outlining the position of the page in the
 * entire result set.
 * @see PageableList
 *
 */
public interface NavigationList {

    /**
     * Returns the 1-based index of this page.
     */
    public int getPageNumber();
    /**
     * Returns the total number of pages in the set of data.
     */
    public int getPageCount();
    /**
     * Returns true if this page is empty.
     */
    public boolean isEmpty();
    /**
     * Returns the desired number of items in each page, which may be different to the
     * actual number of items on the page (for example, the last page).
     */
    public int getPageSize();
    /**
     * Returns the 1-based index of the first item on this page.
     */
    public int getPageStart();
    /**
     * Returns the 1-based index of the last item on this page.
     */
    public int getPageEnd();
    /**
     * Returns the number of items in this page.
     */
    public int getItemCount();
    /**
     * Returns the items in this page.
     */
    public List getItems();
    /**
     * Returns the total number of items in the entire set of data.
     */
    public int getTotalCount();
}
