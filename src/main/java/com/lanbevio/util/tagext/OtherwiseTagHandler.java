/*
 * Implements util:otherwise, whose body runs only while ChooseTagHandler.isEvaluated(this) is
 * false; otherwise the tag logs the skip and returns false.
 */
package com.lanbevio.util.tagext;

import java.util.logging.Level;

/**
 * Implementation of the <tt>util:otherwise</tt> tag.
 */
public class OtherwiseTagHandler extends AbstractTagHandler {
  protected String getTagName() {return "util:otherwise";}

  protected boolean evaluateBody() throws TagHandlerException {
    if(ChooseTagHandler.isEvaluated(this)) {
      getLogger().logp(Level.FINER, className(), "evaluateBody", "Condition already evaluated, ignoring ''{0}'' tag", this);
      return false;
    }
    else return true;
  }
}
