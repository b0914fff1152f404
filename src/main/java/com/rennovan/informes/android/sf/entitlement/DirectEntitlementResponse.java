/*
 * Sign-in result; -1 and null values mean no reply was parsed.
 */
package com.rennovan.informes.android.sf.entitlement;

public class DirectEntitlementResponse
{
  public int httpResponseCode = -1;
  public String token = null;
  public String errorCode = null;
}
