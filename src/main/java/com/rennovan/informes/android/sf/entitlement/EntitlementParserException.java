/*
 * Checked exception that only wraps a cause; it adds no message or logging of its own.
 */
package com.rennovan.informes.android.sf.entitlement;

public class EntitlementParserException extends Exception
{
  private static final long serialVersionUID = 1L;

  public EntitlementParserException(Throwable throwable)
  {
    super(throwable);
  }

}
