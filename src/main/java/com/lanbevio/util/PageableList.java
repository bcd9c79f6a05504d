package com.lanbevio.util;

import java.util.List;

/**
 * A list holding one page of a larger result, with the page's place in it. All numbers are
 * zero-based.
 * @see NavigablePagedList
 */
public interface PageableList extends List {

    public int getNumberOfPages();

    /**
     * Returns the desired number of items in each page.
     */
    public int getPageSize();

    /**
     * Returns the index of the first item on this page.
     */
    public int getPageStart();

    /**
     * Returns the index of the last item on this page.
     */
    public int getPageEnd();

    public int getPageNumber();

    /**
     * Returns the number of items in the whole result.
     */
    public int getTotalSize();
}
