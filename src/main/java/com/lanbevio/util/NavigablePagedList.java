package com.lanbevio.util;

import java.io.Serializable;
import java.util.List;

/**
 * A utility class for bundling a list holding a page of results from some
 * operation, along with information about the page providing navigation to 
 * the next/previous pages and outlining the position of the page in the
 * entire result set.
 * @see PageableList
 * @see NavigationList
 *
 */
public class NavigablePagedList implements NavigationList, Serializable {

    // CONSTANTS
    
    private static final long serialVersionUID = 24000L;
    
    // VARIABLES

	private final PageableList pageableList;

    // CONSTRUCTORS

	/**
	 * Constructs a new NavigablePagedList from the PageableList specified.
	 *
	 * @param list a list of data of a known page size with information about 
     * the paged set of data.
	 */
	public NavigablePagedList( PageableList list) { 
	    // The list is kept, not copied, so getItems and the counts reflect it as it currently
	    // stands.
	    this.pageableList = list; 
	}

	// OPERATIONS 

	// the lower numbers do not maintain consistency with the list, or with
	// zero-based language conventions.
	// ie pageEnd() generally tells you the number of the last item, not the
	// item after

	/**
	 * Returns the number of items in this page.
	 */
	public int getItemCount() { 
	    return pageableList.size(); 
	}
	/**
	 * Returns the items in this page
	 */
	public List getItems() { 
	    return pageableList; 
	}
	/**
	 * Returns the total number of pages in the set of data.
	 */
	public int getPageCount() { 
	    return pageableList.getNumberOfPages(); 
	}
	/**
	 * Returns the desired number of items in each page.
	 */
	public int getPageSize() { 
	    return pageableList.getPageSize(); 
	}
	/**
	 * Returns the 1-based index of the first item on this page.
	 */
	public int getPageStart() { 
	    // converted to 1-base.
	    return pageableList.getPageStart()+1; 
	}
	/**
	 * Returns the 1-based index of the last item on this page.
	 */
	public int getPageEnd() { 
	    // Zero-based values from the list are shifted by one; zero-based page 2 starting at item
	    // 20 reports page number 3 and start 21.
	    return pageableList.getPageEnd()+1; 
	}
	/**
	 * Returns the 1-based index of this page.
	 */
	public int getPageNumber() { 
	    return pageableList.getPageNumber()+1; 
	}
	/**
	 * Returns the total number of items in the entire set of data.
	 */
	public int getTotalCount() { 
	    // Size of the whole result set, not of this page, which getItemCount gives.
	    return pageableList.getTotalSize(); 
	}
	/**
	 * Returns true if this page is empty.
	 */
	public boolean isEmpty() { 
	    return pageableList.isEmpty(); 
	}

}
