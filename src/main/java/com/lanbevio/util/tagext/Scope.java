/*
 * Defines a fixed set of JSP attribute scopes, each tied to its PageContext scope number, plus ANY
 * for a search across all scopes. Each constant registers itself in two lookup maps as it is
 * built. parse finds a scope by name and getInstance by number, and both throw on unknown input.
 */
package com.lanbevio.util.tagext;

import com.lanbevio.util.EnumInteger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.PageContext;

/**
 * JSP 2.0 Attribute Scope.
 */
public class Scope extends EnumInteger {
  /**
   * Declared before the constants, because static fields start in textual order and the
   * constructor writes to these maps; moved below them, the maps would be null there.
   */
  private final static Map nameToInstance = new HashMap(5);
  private final static Map levelToInstance = new HashMap(5);

  /**
   * 0 is not a PageContext scope; SimpleTagHandler.getAttribute treats ANY as a findAttribute
   * search.
   */
  private final static int ANY_SCOPE = 0;
  public final static Scope PAGE = new Scope("page", PageContext.PAGE_SCOPE); // 1
  public final static Scope REQUEST = new Scope("request", PageContext.REQUEST_SCOPE); // 2
  public final static Scope SESSION = new Scope("session", PageContext.SESSION_SCOPE); // 3
  public final static Scope APPLICATION = new Scope("application", PageContext.APPLICATION_SCOPE); // 4
  public final static Scope ANY = new Scope("any", ANY_SCOPE); // 0

  private String name;

  private Scope(String name, int value) {
    super(value);
    this.name = name;
    nameToInstance.put(name, this);
    levelToInstance.put(getKey(), this);
  }

  /** Returns the Scope equivalent of the named servlet scope. */
  public static Scope parse(String scope) {
    // A null name is rejected with its own message rather than a lookup failure.
    if(scope == null)
      throw new NullPointerException("attribute scope cannot be null");
    else {
      Scope result = (Scope) nameToInstance.get(scope);
      if(result == null)
        throw new IllegalArgumentException(scope + " is not a recognised attribute scope");
      else return result;
    }
  }

  public static Scope getInstance(int value) {
    Scope result = (Scope) levelToInstance.get(new Integer(value));
    if(result == null)
      throw new IllegalArgumentException(value + " is not a valid attribute scope");
    else return result;
  }

  public static Set names() {
    return Collections.unmodifiableSet(nameToInstance.keySet());
  }

  public String toString() {return name;}
}
