/*
 * Expands a pattern by copying plain text, replacing each curly-brace token with one argument
 * formatted through MessageFormat, and dropping a square-bracketed section whose single token
 * comes out empty. format creates a MessageFormat cache, transform scans the pattern one character
 * at a time and recurses once into each bracketed section, and transformToken turns each token
 * into a one-argument MessageFormat pattern. For example, "Hello[ {0}]!" gives "Hello Bob!" with
 * argument "Bob" and "Hello!" with null.
 */
package com.lanbevio.util;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Formats patterns of {@link MessageFormat}-style tokens. A token enclosed in
 * square brackets, together with the surrounding bracketed text, is left out
 * when its argument is null.
 */

@SuppressWarnings({"JavaDoc"})
public class ExtendedMessageFormat
{

  // The counts let the caller of a bracketed section check that it held exactly one token, and
  // whether that token produced an empty string.
  private static class TransformResult
  {
    public int numTokens;
    public int numEmptyTokens;
    public String value;

    public TransformResult(int numTokens, int numEmptyTokens, String value)
    {
      this.numTokens = numTokens;
      this.numEmptyTokens = numEmptyTokens;
      this.value = value;
    }
  }

  // encoded token requests specify the argument numeric index
  private static String transformToken(Map mfCache, String tokenPattern, Object[] objs)
  {
    char[] chars = new char[tokenPattern.length()];
    tokenPattern.getChars(0, chars.length, chars, 0);

    // The leading digits are the argument index; whatever follows, such as ",number", is kept as
    // the format style.
    StringBuffer digits = new StringBuffer(4);
    int i = 0;
    for (; i < chars.length && Character.isDigit(chars[i]); i++)
    {
      digits.append(chars[i]);
    }

    if (digits.length() == 0)
    {
      throw new IllegalArgumentException("token has no digits - " + tokenPattern);
    }

    int origTokenIndex;
    try
    {
      origTokenIndex = Integer.parseInt(digits.toString());
    } catch (NumberFormatException exc) {
      throw new ImpossibleException(exc);
    }

    // Rebuilds the token against index 0, so "2,number" becomes "{0,number}" and is applied to
    // objs[2] alone; an index past the end of the array throws ArrayIndexOutOfBoundsException.
    StringBuffer newPattern = new StringBuffer(chars.length + 5);
    newPattern.append('{');
    newPattern.append('0');
    for (; i < chars.length; i++)
    {
      newPattern.append(chars[i]);
    }
    newPattern.append('}');

    String np = newPattern.toString();
    // Compiled formats are reused for the same rewritten pattern within one format call.
    MessageFormat mf = (MessageFormat)mfCache.get(np);
    if (mf == null)
    {
      mf = new MessageFormat(np);
      mfCache.put(np, mf);
    }

    // A null argument yields an empty string, which transform counts as an empty token.
    if (objs[origTokenIndex] == null)
    {
      return "";
    }
    else
    {
      return mf.format(new Object[] { objs[origTokenIndex] });
    }
  }

  private static TransformResult transform(Map mfCache, String pattern, Object[] objs)
  {
    // conversion vars
    int numTokens = 0;
    int numEmptyTokens = 0;
    char[] chars = new char[pattern.length()];
    pattern.getChars(0, chars.length, chars, 0);
    StringBuffer result = new StringBuffer(pattern.length() * 2);
    StringBuffer currToken = null;
    StringBuffer currConditionalToken = null;

    // iterate
    for (int i = 0; i < chars.length; i++)
    {
      char ch = chars[i];
      if (ch == '[')
      {
        // Brackets do not nest, so a second '[' before ']' is rejected.
        if (currConditionalToken != null)
        {
          throw new IllegalArgumentException("square brackets not closed in " + pattern);
        }
        currConditionalToken = new StringBuffer(100);
      }
      else if (ch == ']')
      {
        if (currConditionalToken == null)
        {
          throw new IllegalArgumentException("square brackets not opened in " + pattern);
        }
        // The bracketed text is formatted on its own and kept only when its one token is
        // non-empty, so an argument that formats to "" also drops the section.
        TransformResult tr = transform(mfCache, currConditionalToken.toString(), objs);
        if (tr.numTokens != 1)
        {
          throw new IllegalArgumentException("square brackets must contain only one token in " + pattern);
        }
        if (tr.numEmptyTokens == 0)
        {
          result.append(tr.value);
        }
        currConditionalToken = null;
      }
      else if (ch == '{' && currConditionalToken == null)
      {
        if (currToken != null)
        {
          throw new IllegalArgumentException("curly brackets not closed in " + pattern);
        }
        currToken = new StringBuffer(10);
      }
      else if (ch == '}' && currConditionalToken == null)
      {
        if (currToken == null)
        {
          throw new IllegalArgumentException("curly brackets not opened in " + pattern);
        }
        String value = transformToken(mfCache, currToken.toString(), objs);
        if (value.length() == 0)
        {
          numEmptyTokens++;
        }
        numTokens++;
        result.append(value);
        currToken = null;
      }
      else if (currConditionalToken != null)
      {
        // Inside square brackets every character, braces included, is buffered for the recursive
        // call.
        currConditionalToken.append(ch);
      }
      else
      {
        if (currToken != null)
        {
          currToken.append(ch);
        }
        else
        {
          result.append(ch);
        }
      }
    }

    // A token or section still open at the end of the pattern is rejected rather than emitted.
    if (currToken != null)
    {
      throw new IllegalArgumentException("curly brackets not closed in " + pattern);
    }

    if (currConditionalToken != null)
    {
      throw new IllegalArgumentException("square brackets not closed in " + pattern);
    }

    return new TransformResult(numTokens, numEmptyTokens, result.toString());
  }

  public static String format(String pattern, Object[] objs)
  {
    // The cache lives only for this call and is shared with the recursive calls for bracketed
    // sections.
    Map mfCache = new HashMap(10);
    return transform(mfCache, pattern, objs).value;
  }

}
