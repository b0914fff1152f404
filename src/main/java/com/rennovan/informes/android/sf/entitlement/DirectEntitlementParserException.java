/*
 * Checked exception that only wraps a cause; DirectEntitlementParser throws it for I/O, XML and
 * number-format failures.
 */
package com.rennovan.informes.android.sf.entitlement;

public class DirectEntitlementParserException extends Exception
{
  private static final long serialVersionUID = 1L;
  
  public DirectEntitlementParserException(Throwable throwable)
  {
    super(throwable);
  }
}
