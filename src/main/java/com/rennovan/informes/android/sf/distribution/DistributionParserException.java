/*
 * Exception for distribution parsing failures that writes an error entry under the distribution
 * log category as soon as any of its constructors runs. The entry holds the message, the cause, or
 * both, so building one logs it even if it is never thrown.
 */
package com.rennovan.informes.android.sf.distribution;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;

public class DistributionParserException extends Exception
{
  private static final long serialVersionUID = 3086534210562855238L;
  
  public DistributionParserException(String detailMessage)
  {
    super(detailMessage);
    // Logging happens at construction, so wrapping the same cause in two of these exceptions logs
    // it twice.
    DpsLog.e(DpsLogCategory.DISTRIBUTION, detailMessage);
  }
  
  public DistributionParserException(Throwable throwable)
  {
    super(throwable);
    DpsLog.e(DpsLogCategory.DISTRIBUTION, throwable);
  }
  
  public DistributionParserException(String detailMessage, Throwable throwable)
  {
    super(detailMessage, throwable);
    DpsLog.e(DpsLogCategory.DISTRIBUTION, detailMessage, throwable);
  }
}
