/*
 * String constants for entitlement type values. The private constructor prevents instantiation, so
 * the class serves only as a namespace for these values.
 */
package com.rennovan.informes.android.sf.entitlement;

public class EntitlementType
{
  public static final String RECEIPT = "receipt";
  public static final String FREE = "free";
  public static final String PROMOTION = "promotion";
  public static final String INTEGRATOR = "integrator";
  public static final String SUBSCRIPTION = "subscription";
  public static final String OTHER = "other";

  private EntitlementType() { }
}
