/*
 * Implements util:rss, which loads the feed at the url attribute through one shared FeedManager.
 * It stores the feed as a page-scope attribute named by var, or "feed" if var is unset. A
 * FeedManagerException is logged as a warning and leaves the attribute unset.
 */
package com.lanbevio.util.tagext;

import de.nava.informa.core.FeedIF;
import de.nava.informa.utils.FeedManager;
import de.nava.informa.utils.FeedManagerException;

import java.util.Collection;
import java.util.logging.Level;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagData;

public class RssFeedTagHandler extends AbstractTagHandler {
  /**
   * Static, so every tag instance and every request share this one manager.
   */
  private static final FeedManager feedManager = new FeedManager();

  private static final String DEFAULT_VAR = "feed";

  private String _url;
  private String _var;

  public static class Info extends AbstractTagHandler.Info {
    protected void validate(TagData tagData, Collection messages) {

    }
  }

  /*---------------- Properties (Accessors) ----------------*/

  public String getUrl() {
    return _url;
  }

  public String getVar() {
    return _var;
  }

  public void setUrl(String url) {
    _url = url;
  }

  public void setVar(String var) {
    _var = var;
  }

  protected String getTagName() {return "util:rss";}

  public int doStartTag() throws JspException {
    try {
      FeedIF feed = feedManager.addFeed(getUrl());

      pageContext.setAttribute(getVar() == null ? DEFAULT_VAR : getVar(), feed);

    } catch (FeedManagerException e) {
      getLogger().log(
        Level.WARNING,
        "Invalid RSS Feed at {0}: Cause: {1}",
        new Object[]{ getUrl(), e }
      );
    }

    // The body is included whether or not the feed loaded, so it must cope with a missing
    // attribute.
    return EVAL_BODY_INCLUDE;
  }
}
