package com.lanbevio.util.tagext;

/**
 * An object that can respond to the <tt>util:object</tt> tag.
 */
public interface TagObject {
  /**
   * Retrieve the named property reachable in the current context.
   * @param tagClass The custom tag class with which to search the tag hierarchy,
   * including the current tag context.
   * @param property The name of the property to retrieve, or <code>null</code> to
   * retrieve the default property for the object.
   * @return The value referred to by the specified property, within the tag iterator
   * represented by <i>tagClass</i>.
   * @throws TagHandlerException If the property cannot be searched for or invoked.
   */
  public Object getObject(Class tagClass, String property) throws TagHandlerException;
}
