package com.lanbevio.util.tagext;

/**
 * A container of objects that can respond to the <tt>util:object</tt> tag.
 */
public interface TagObjectContainer {
  /**
   * Retrieve the items named by the specified subject reachable in the current context.
   * @param tagClass The custom tag class with which to search the tag hierarchy,
   * including the current tag context.
   * @param subject The name of the object collection to retrieve, or <code>null</code> or
   * the empty string for all objects collected by this tag iterator.
   * @return The value referred to by the specified subject, within the tag iterator
   * represented by <i>tagClass</i>.
   * @throws TagHandlerException If the tag context is not valid.
   */
  public Object getItems(Class tagClass, String subject) throws TagHandlerException;


  /**
   * Retrieve the identity of the container.
   * @param tagClass The custom tag class with which to search the tag hierarchy,
   * including the current tag context.
   * @param subject The name of the object collection, or <code>null</code> or
   * the empty string for all objects collected by this tag iterator.
   * @return The value referred to by the specified subject, within the tag iterator
   * represented by <i>tagClass</i>.
   * @throws TagHandlerException If the tag context is not valid.
   */
  public String getItemId(Class tagClass, String subject) throws TagHandlerException;

  /**
   * Finds the scope in which items listed in the node are stored.
   * @param tagClass The custom tag class with which to search the tag hierarchy,
   * including the current tag context.
   * @param subject The name of the object collection, or <code>null</code> or
   * the empty string for all objects collected by this tag iterator.
   * @return The value defined for the tag iterator (or superiors) matching the specified name, or
   * null if not found.
   * @throws TagHandlerException If the tag context is not valid.
   */
  public Scope getItemScope(Class tagClass, String subject) throws TagHandlerException;
}
