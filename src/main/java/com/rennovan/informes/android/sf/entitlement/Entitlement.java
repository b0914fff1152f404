/*
 * Value object for one entitlement: a product id, a type string, a subscriber id and a subscriber
 * type. equals and hashCode both use all four fields with null-tolerant comparison, so two
 * instances with the same four values, nulls included, are equal and hash alike. They work as set
 * or map keys only while their public fields are left unchanged after insertion.
 */
package com.rennovan.informes.android.sf.entitlement;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class Entitlement
{
  public String productId = null;
  public String type = null;
  public String subscriberId = null;
  public String subscriberType = null;

  public Entitlement()
  {

  }

  public Entitlement(String productId, String type, String subscriberId, String subscriberType)
  {
    this.productId = productId;
    this.type = type;
    this.subscriberId = subscriberId;
    this.subscriberType = subscriberType;
  }

  @Override
  public String toString()
  {
    return MoreObjects.toStringHelper(this)
      .add("productId", productId)
      .add("type", type)
      .add("subscriberId", subscriberId)
      .add("subscriberType", subscriberType)
      .toString();
  }

  @Override 
  public int hashCode() 
  {
    return Objects.hashCode(productId, type, subscriberId, subscriberType);
  }

  @Override
  public boolean equals(Object obj)
  {
    boolean equal = false;
    // instanceof also admits subclasses, and a null obj makes equals return false.
    if (obj instanceof Entitlement)
    {
      Entitlement e = (Entitlement) obj;
      equal = (Objects.equal(productId, e.productId)
        && Objects.equal(type, e.type)
        && Objects.equal(subscriberId, e.subscriberId)
        && Objects.equal(subscriberType, e.subscriberType));
    }
    return equal;
  }
}
