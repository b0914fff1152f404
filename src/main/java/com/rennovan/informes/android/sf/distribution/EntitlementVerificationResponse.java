/*
 * Plain holder that pairs a download-complete nonce with a folio descriptor; both public fields
 * are unvalidated.
 */
package com.rennovan.informes.android.sf.distribution;

import com.rennovan.informes.android.sf.model.vo.FolioDescriptor;

public class EntitlementVerificationResponse
{
  public String downloadCompleteNonce;
  public FolioDescriptor folioDescriptor;
}
