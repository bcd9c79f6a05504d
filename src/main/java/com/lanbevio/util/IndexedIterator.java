package com.lanbevio.util;

import com.lanbevio.util.text.Formattable;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Iteration over objects that maintains: current index from an offset,
 * number of elements accessed (including skipped), and number of elements
 * iterated actually over.
 * 
 * This will:
 * <ul>
 * <li>Iterate until either all elements or limit has been iterated over
 * <li>Elements are iterated from the given container, where valid containers
 * are either {@link Iterator}, {@link Collection}, {@code Object[]} or
 * {@link java.util.List}.
 * <li>Maintain the current index of the element traversed so far
 * <li>Maintain the index offset from which index starts
 * <li>Register interest as to whether iteration is
 * currently traversing over an odd or even element
 * </ul>
 * 
 * Removal of elements is not supported.
 * 
 * This can be regarded as a type of Filter over all elements in a list.
 * 
 */
public class IndexedIterator implements Iterator, Formattable {

  /**
   * Strict decimal-based indexing.
   */
  public final static String DECIMAL_FORMAT = "decimal";

  /**
   * Roman numeral indexing.
   */
  public final static String ROMAN_FORMAT = "roman";

  /**
   * Iterator continuation.
   */
  protected final Iterator iterator;

  /**
   * Index number of the object being iterated over, counted from the offset;
   * the first element returned has index {@code offset + 1}.
   */
  private int index;

  /**
   * The index offset from which to start iterating from.
   */
  private int offset;

  /**
   * The count of elements already iterated over.
   */
  private int count;

  /**
   * The limit of elements to iterate.
   */
  private int limit;

  /**
   * The step size to iterate by.
   */
  private int step;

  /**
   * Constructor. Iterates over the entire collection.
   * 
   * @param container
   *          to iterate over.
   * @throws IllegalArgumentException
   *           if container is not an Iterator, Collection or Object[]
   * @throws NullPointerException
   *           if container is null
   */
  public IndexedIterator(final Object container) {
    this(container, 0, 0, 1);
  }

  /**
   * Constructor. Iterates over a portion of the collection using the given
   * step-size
   * 
   * @param container
   *          to iterate over.
   * @param offset
   *          index offset from which to start looking at elements in container
   * @param limit
   *          the maximum index limit to look at; 0 implies no limit
   * @param step
   *          the size by which to peek at the container.
   * @throws IllegalArgumentException
   *           if container is not an Iterator, Collection or Object[],
   *           or if container cannot handle the change in index into it.
   * @throws NullPointerException
   *           if container is null
   */
  @SuppressWarnings({"ConstantConditions"})
  public IndexedIterator(final Object container, int offset,
          final int limit, final int step) {
    // The field keeps the starting offset; the parameter is counted down by the skip loop below.
    this.offset = this.index = offset;
    // limit is an absolute index stored relative to the offset: offset 2 with limit 10 allows 8
    // elements, indices 3 to 10. Zero or negative means unlimited; a positive limit at or below
    // offset allows none.
    this.limit = limit > 0 ? limit - this.offset : Integer.MAX_VALUE;
    // A step below 2 visits every element.
    this.step = step;

    // adapt the container
    if (container instanceof Iterator) {
      this.iterator = (Iterator) container;
    } else if (container instanceof List) {
      // Lists and arrays are positioned directly and return before the skip loop; an offset above
      // the size throws IndexOutOfBoundsException.
      this.iterator = ((List) container).listIterator(offset);
      return;
    } else if (container instanceof Collection) {
      this.iterator = ((Collection) container).iterator();
    } else if (container instanceof Object[]) {
      this.iterator = Arrays.asList((Object[]) container).listIterator(offset);
      return;
    } else if (container == null) {
      throw new NullPointerException("Cannot iterate null object");
    } else {
      throw new IllegalArgumentException(
              "Object is not a recognised container type");
    }

    // plain iterators cannot be positioned directly, so skip up to the offset
    for (; offset-- > 0 && iterator.hasNext(); iterator.next()) {
    }
  }

  /**
   * Determines whether iteration is currently inspecting the first element.
   * 
   * @return true if the next element is to be the first element
   */
  public boolean isFirst() {
    // True once the first element has been returned; before any next call, index equals offset.
    return index == offset + 1;
  }

  /**
   * Determines whether iteration is currently inspecting the last element.
   * There is no more elements left to iterate over.
   * 
   * @return true if the next element is to be the last element, false if either
   *         in the middle or even not at all started
   */
  public boolean isLast() {
    // Equal to !hasNext(), so it is also true for an empty iteration before any next call.
    return !hasNext();
  }

  /**
   * Determines whether iteration is currently inspecting an odd numbered
   * element. Useful for coloring styles.
   * 
   * @return true if iteration is currently on an odd element
   */
  public boolean isOdd() {
    // Parity of index, which counts skipped elements too: with step 2 and offset 0, indices run 1,
    // 3, 5, so every visited element is odd.
    return (index & 1) == 1;
  }

  /**
   * Determines whether iteration is currently inspecting an even numbered
   * element. Useful for coloring styles.
   * 
   * @return true if iteration is currently on an even element
   */
  public boolean isEven() {
    return (index & 1) == 0;
  }

  /**
   * Format the index number.
   * 
   * @param mimeType
   *          ignored
   * @param format
   *          format
   * @return the string representation of the index number.
   */
  @SuppressWarnings({"JavaDoc"})
  public String format(@SuppressWarnings("unused") final Object mimeType,
          final String format) {
    // "roman" matches in any case; any other value, null included, gives decimal.
    if (format != null && format.equalsIgnoreCase(ROMAN_FORMAT)) {
      return RomanFormat.getRomanInstance().format(index);
    } else {
      return String.valueOf(index);
    }
  }

  /**
   * Converts the object into a {@code String} for debugging.
   * 
   * @return the string
   */
  public String toString() {
    return iterator.toString() + ", index=" + index;
  }

  /**
   * Calculates the hash code for this iterator, which is the current index.
   * 
   * @return the hash code
   */
  public int hashCode() {
    return index;
  }

  /**
   * Checks to see if there are more elements.
   * 
   * @return true if more
   */
  public boolean hasNext() {
    // count includes elements skipped by step, so the limit caps elements consumed, not elements
    // returned.
    return count < limit && iterator.hasNext();
  }

  /**
   * Retrieves the next object, but skipping step sizes if appropriate.
   * 
   * @return the next object
   * @throws NoSuchElementException
   *           if there are no more elements available
   */
  public Object next() throws NoSuchElementException {
    // The limit is enforced only through hasNext; at the end the underlying iterator throws
    // NoSuchElementException.
    final Object next = iterator.next();
    // Set before skipping, so index is the consumed count plus the offset at the returned element.
    index = ++count + offset;
    // Skips step - 1 elements after the returned one, stopping early at the limit or the end.
    for (int s = step; s > 1 && hasNext(); s--) {
      iterator.next();
      ++count;
    }
    return next;
  }

  /**
   * Removal is not supported.
   * 
   * @throws UnsupportedOperationException
   *           always
   */
  public void remove() throws UnsupportedOperationException {
    throw new UnsupportedOperationException(
            "Cannot remove items from indexed iterator");
  }

}
