package com.rennovan.informes.android.sf.library.operation.exceptions;

import com.rennovan.informes.android.sf.ViewerException;
import com.rennovan.informes.android.sf.ViewerExceptionCode;

/**
 * A <code>ViewerException</code> that should be thrown by Purchasing operations
 * when an exception occurs that doesn't otherwise map to a class of exceptions
 * already defined.
 */
public class PurchasingException extends ViewerException {
	private static final long serialVersionUID = 1L;
	
	private final int _alertMessageId;
	
	public PurchasingException(String message) {
		// Alert ID 0 means no alert resource; Android never assigns 0 as a resource ID.
		this(message, 0);
	}
	
	public PurchasingException(int alertMessageId) {
		this(null, alertMessageId);
	}
	
	public PurchasingException(String message, int alertMessageId) {
		// The code is always PURCHASING_EXCEPTION. A null message becomes "Unknown purchasing
		// exception".
		super(ViewerExceptionCode.PURCHASING_EXCEPTION, 
				message == null ? "Unknown purchasing exception" : message);
		
		_alertMessageId = alertMessageId;
	}
	
	public int getAlertMessageId() {
		return _alertMessageId;
	}
}
