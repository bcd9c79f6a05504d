package com.lanbevio.util.tagext;

import com.lanbevio.util.Assert;
import com.lanbevio.util.IndexedIterator;

import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.IterationTag;
import javax.servlet.jsp.tagext.TagData;

/**
 * Implementation of the <tt>util:forEach</tt> tag.
 */
public class IteratorTagHandler extends ObjectTagHandler implements IterationTag {
  protected static final String INDEX = "index";
  protected static final String DEFAULT_ITEMS = "items";
  public static class Info extends AbstractTagHandler.Info {
    /**
     * An 'items' value must be one of the tag class's declared properties when it declares any.
     * Otherwise 'items' only has to be a valid identifier if present.
     */
    protected void validate(TagData tagData, Collection messages) {
      super.validate(tagData, messages);

      if(getProperties(false) != null && hasAttribute(tagData, DEFAULT_ITEMS)) {
        validateAttribute(tagData, messages, DEFAULT_ITEMS, getProperties(false));
      }
      else {
        validateOptionalIdentifier(tagData, messages, DEFAULT_ITEMS, false);
      }

      // test end and count are not used together
      String msg = "'end' and 'count' attributes cannot be used together";
      // 'end' and 'count' both fix the upper bound (getEnd derives the end from count), so only
      // one may be given.
      validate(tagData, messages, !hasAttribute(tagData, "end") || !hasAttribute(tagData, "count"), msg);

      // validate remaining attributes
      validateOptionalIntegerAttribute(tagData, messages, "begin");
      validateOptionalIntegerAttribute(tagData, messages, "end");
      validateOptionalIntegerAttribute(tagData, messages, "step");
      validateOptionalIntegerAttribute(tagData, messages, "count");
      validateOptionalIdentifier(tagData, messages, "var", true);
    }
  }

  /** A counter for iterating up to a number */
  protected static final Iterator COUNTER = new Iterator() {
    public String toString() {return "COUNTER";}
    // Every item is null and hasNext is always true, so a numeric loop depends on its begin, end
    // and count bounds to stop.
    public Object next() {return null;}
    public boolean hasNext() {return true;}
    public void remove() {}
  }; // end of Iterator

  /** The default collection of items to iterate over */
  private final String defaultItems;
  private final String defaultVariable;
  /** The starting item. */
  private int firstItem;
  /** The last item. */
  private int lastItem;
  /** The maximum number of items to iterate over. */
  private int maxItems;
  /** The amount to increment the index between iterations. */
  private int stepSize = 1;
  /** Container iterator. */
  private IndexedIterator iterator;
  /** The current object being iterated over. */
  private Object object;

  /*---------------- Constructors ----------------*/

  public IteratorTagHandler() {this(ObjectTagHandler.class, null, Scope.ANY, null, null);}

  protected IteratorTagHandler(Class tagClass, String id, Scope defaultScope) {
    this(tagClass, id, defaultScope, DEFAULT_ITEMS, null);
  }

  protected IteratorTagHandler(Class tagClass, String id, Scope defaultScope, String defaultItems, String defaultVariable) {
    super(tagClass, id, defaultScope);
    this.defaultItems = defaultItems;
    this.defaultVariable = defaultVariable;
  }

  /*---------------- Properties: XML attributes ----------------*/

  protected String getTagName() {return "util:forEach";}

  public final void setItems(String items) {setProperty(items);}
  public final String getItems() {return getProperty();}

  /**
   * 'begin' is 1-based in the page but stored 0-based. For example, begin="3" stores 2, and
   * getBegin adds the 1 back.
   */
  public final void setBegin(int item) {firstItem = (item - 1);}
  public final int getBegin() {return firstItem + 1;}

  public final void setEnd(int item) {lastItem = item;}
  /**
   * A positive 'end' wins. Otherwise the end is derived from the count, e.g. begin=3, count=4,
   * step=2 gives 2 + 4 * 2 = 10. With neither set, this returns 0, no limit.
   */
  public final int getEnd() {return lastItem > 0 ? lastItem : maxItems > 0 ? firstItem + (maxItems * stepSize) : 0;}

  /** Sets the amount to increment the index between iterations. Must be larger than zero. */
  public final void setStep(int amount) {
    Assert.argument(amount > 0, "Step size of 'for' loop must be greater than zero");
    stepSize = amount;
  }
  public final int getStep() {return stepSize;}

  public final void setCount(int count) {maxItems = count;}
  public final int getCount() {return maxItems;}

  /**
   * Falls back to the variable supplied by the constructor when no 'var' attribute is set.
   */
  public final String getVar() {return setVariable != null ? setVariable : defaultVariable;}

  public String getProperty() {return objectProperty != null ? objectProperty : defaultItems;}

  /**
   * The loop is numeric only when there is neither an id nor items, including the constructor's
   * default items.
   */
  protected boolean isNumeric() {
    return getId() == null && getProperty() == null;
  }

  protected Object getContainer(String property) throws TagHandlerException {
    return super.getObject(parentTagClass, property);
  }

  protected Object getNext(Iterator iterator) throws TagHandlerException {
    return iterator.next();
  }

  /** Retrieve the current subject from the tag hierarchy. */
  public Object getObject(Class tagClass, String subject) throws TagHandlerException {
    getLogger().exiting(className(), "getObject", object);
    return object;
  }

  /*---------------- Methods: overrides (and supporting methods) ----------------*/

  /** Advances the tag iterator to the next item. */
  private void next() throws TagHandlerException {
    // The variable is reset on every advance so the body sees the current item.
    object = getNext(iterator);
    getLogger().logp(Level.FINER, className(), "next", "For item \"{0}\"", object);
    setVariable(object); // reset the variable with the new current object
  }

  /** Cleans up the tag iterator. */
  private void end() {
    // A nested loop that finishes re-publishes the enclosing loop's iterator as "index" and that
    // loop's current object through this tag's variable. The outermost loop removes both.
    IteratorTagHandler parent = (IteratorTagHandler) findParent(this, IteratorTagHandler.class);
    if(parent != null) {
      getLogger().logp(Level.FINEST, className(), "end", "Restoring nested loop");
      setAttribute(Scope.PAGE, INDEX, parent.iterator);
      setVariable(parent.object);
    }
    else {
      getLogger().logp(Level.FINEST, className(), "end", "Resetting loop index");
      removeAttribute(Scope.PAGE, INDEX);
      resetVariable();
    }
  }

  public int doStartTag() throws JspException {
    final String METHOD = "doStartTag";
    final String items = getItems();

    getLogger().logp(Level.FINEST, className(), METHOD, "ENTER ({0})", items);
    // Numeric loops iterate COUNTER; any other loop looks up its container by the items name.
    Object container = isNumeric() ? COUNTER : getContainer(items);

    if(container != null) {
      try {
        iterator = new IndexedIterator(container, firstItem, getEnd(), stepSize);
        setAttribute(Scope.PAGE, INDEX, iterator);
      }
      catch(RuntimeException e) {
        getLogger().logp(Level.WARNING, className(), METHOD, "Unrecognised container type in ''for'' tag: {0}", container);
        throw new JspException(e);
      }
    }
    else getLogger().logp(Level.FINER, className(), METHOD, "Null container for ''{0}'' items", items);

    // The first item is fetched only when the body will run, so it is in place before the body's
    // first pass. A body skipped at once still ends the loop.
    int result = doTag();
    if(result != SKIP_BODY) next();
    else end();
    return result;
  }

  public int doAfterBody() throws JspException {
    int result = doTag();
    // end() runs on the pass that stops the body.
    if(result != SKIP_BODY) next();
    else end();
    // An IterationTag repeats its body only on EVAL_BODY_AGAIN.
    return result != SKIP_BODY ? EVAL_BODY_AGAIN : SKIP_BODY;
  }

  /**
   * With no iterator, e.g. after a null container, the body is skipped.
   */
  protected boolean evaluateBody() {return iterator != null && iterator.hasNext();}
}
