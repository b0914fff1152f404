package com.rennovan.informes.android.sf.library.operation.exceptions;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.ViewerException;
import com.rennovan.informes.android.sf.ViewerExceptionCode;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** This exception serves as a wrapper around all section-download-specific operations--it holds all exceptions raised by the section download operation's runnables if, in fact, any exceptions are raised. Besides referencing the dominant reason for why portion of the section failed to download, the exception also holds each exception's throwable.  */
public class SectionDownloadException extends ViewerException {

    private static final long serialVersionUID = 1L;
    
    private final List<Throwable> _throwables;
    
    /**
     * Throwables must not be null, because size() is called here. An empty list gives
     * UNKNOWN_ERROR and no cause. Exactly one throwable becomes the cause. The list is kept as
     * passed, so later changes by the caller show through.
     */
    public SectionDownloadException(String description, List<Throwable> throwables) {
	super(getDominantCauseError(throwables),
	      description,
	      throwables.size() == 1 ? throwables.iterator().next() : null);
	
	_throwables = throwables;
    }
    
    /**
     * Creates a SectionDownloadException with a message,
     * but with an unknown error.
     * @param message exception message string.
     */
    public SectionDownloadException(String message) {
	super(ViewerExceptionCode.UNKNOWN_ERROR, message, null);
	  
	// getThrowables() returns null for this constructor.
	_throwables = null;
    }

    /**
     * Get the collection of suppressed throwables.
     *
     * @return a collection of <code>Throwable</code>s.  May be <code>null</code>.
     */
    public Collection<Throwable> getThrowables() {
        return _throwables;
    }

    /**
     * Print stack trace a result of this exception to a PrintStream.  Also
     * prints any suppressed stack traces.  Overrides stack trace printing in
     * <code>Throwable</code>.
     *
     * @param stream A <code>PrintStream</code> used to print the stace trace.
     */
    @Override
    public void printStackTrace(PrintStream stream) {
        super.printStackTrace(stream);
        // A single throwable is skipped because super already printed it as the cause.
        if (_throwables != null && _throwables.size() > 1) {
            for (Throwable suppressed : _throwables) {
                stream.append("\tSuppressed: ");
                suppressed.printStackTrace(stream);
            }
        }
    }

    /**
     * Print stack trace as a result of this exception to a PrintWriter.  Also
     * prints any suppressed stack traces.  Overrides stack trace printing in
     * <code>Throwable</code>.
     *
     * @param writer A <code>PrintWriter</code> used to write the stace trace.
     */
    @Override
    public void printStackTrace(PrintWriter writer) {
        super.printStackTrace(writer);
        // Same rule as the PrintStream version: extra traces only when there are two or more
        // throwables.
        if (_throwables != null && _throwables.size() > 1) {
            for (Throwable suppressed : _throwables) {
                writer.append("\tSuppressed: ");
                suppressed.printStackTrace(writer);
            }
        }
    }

    /**
	 * Get a user readable description of this error based on the exception code
	 *
	 * @return a <code>String</code> representing a description of this error.
	 */
	@Override
	public String getUserFacingErrorMessage() {
		switch (this.getErrorCode()) {
			case ENTITLEMENT_ERROR:
				return MainApplication.getResourceString(R.string.download_error_no_entitlement);
			case FULFILLMENT_ERROR:
				return MainApplication.getResourceString(R.string.download_error_no_fulfillments);
			case INVALID_MD5:
				return MainApplication.getResourceString(R.string.download_error_md5_mismatch);
			case NETWORK_UNAVAILABLE:
				return MainApplication.getResourceString(R.string.download_error_no_network);
			case NO_FREE_DISK_SPACE:
				return MainApplication.getResourceString(R.string.download_error_no_free_space);
			case SD_FILESYSTEM_ERROR:
				return MainApplication.getResourceString(R.string.download_error_storage_error);
			// Codes not listed fall through to the unknown-error text.
			default:
		case UNKNOWN_ERROR:
		    	return MainApplication.getResourceString(R.string.download_error_unknown);
		}
	}

	// This method retrieves an error code from a given throwable
	private static ViewerExceptionCode getErrorCodeFromThrowable(Throwable throwable) {
		// Every DistributionException counts as FULFILLMENT_ERROR, whatever its own code.
		if (throwable instanceof DistributionException) {
			return ViewerExceptionCode.FULFILLMENT_ERROR;
		}
		else if (throwable instanceof PartDownloadException) {
			switch (((PartDownloadException) throwable).getErrorCode()) {
				case NETWORK_UNAVAILABLE:
					return ViewerExceptionCode.NETWORK_UNAVAILABLE;

				case INVALID_MD5:
					return ViewerExceptionCode.INVALID_MD5;

				case SD_FILESYSTEM_ERROR:
				// Filesystem and extraction failures collapse into SD_FILESYSTEM_ERROR, which
				// dominates below.
				case INTERNAL_FILESYSTEM_EXCEPTION:
				case EXTRACTION_EXCEPTION:
					return ViewerExceptionCode.SD_FILESYSTEM_ERROR;

				default:
					// Any other part code, and any other throwable type, maps to UNKNOWN_ERROR.
					return ViewerExceptionCode.UNKNOWN_ERROR;
			}
		}
		else {
			return ViewerExceptionCode.UNKNOWN_ERROR;
		}
	}

	/**
	 * Picks one code for many failures. Any SD_FILESYSTEM_ERROR wins outright. Otherwise a strict
	 * majority of network, unknown or fulfillment wins. If network and fulfillment each reach a
	 * third, network wins. Everything else is unknown.
	 */
	public static ViewerExceptionCode getDominantCauseError(List<Throwable> failures) {
		// If any of the specified exceptions is SD_FILESYSTEM_ERROR, return it immediately
		if (failures == null || failures.size() == 0) {
			return ViewerExceptionCode.UNKNOWN_ERROR;
		}
		else {
			int count = failures.size();
			if (count == 1) {
				// With one failure its mapped code is returned as is. This is the only way
				// INVALID_MD5 can come out.
				return getErrorCodeFromThrowable(failures.get(0));
			}
			else {
				Collection<ViewerExceptionCode> errorCodes = new ArrayList<ViewerExceptionCode>();

				// Tally the number of errors for all problematic exception codes
				int numNetwork     = 0;
				int numFulfillment = 0;
				int numUnknown     = 0;

				for (Throwable failure : failures) {
					// Returns on the first filesystem failure without looking at the rest.
					if (getErrorCodeFromThrowable(failure) == ViewerExceptionCode.SD_FILESYSTEM_ERROR) {
						return ViewerExceptionCode.SD_FILESYSTEM_ERROR;
					}
					else {
						errorCodes.add(getErrorCodeFromThrowable(failure));
					}
				}

				for (ViewerExceptionCode errorCode : errorCodes) {
					switch (errorCode) {
						case NETWORK_UNAVAILABLE:
							numNetwork++;
							break;
						case FULFILLMENT_ERROR:
							numFulfillment++;
							break;
						case UNKNOWN_ERROR:
							numUnknown++;
							break;
						// INVALID_MD5 is tallied as unknown here.
						default:
							numUnknown++;
					}
				}

				// Determine who the winner is (if the count is more than half, N/2, they're the winner)
				int halfFloor = (int)Math.floor((double)count / 2);
				// Example with 4 failures: halfFloor 2 and thirdCeiling 2. Two network plus two
				// fulfillment has no majority, so it gives NETWORK_UNAVAILABLE. With 3 failures of
				// one network, one fulfillment and one unknown, both thresholds are 1, which also
				// gives network.
				int thirdCeiling = (int)Math.ceil((double)count / 3);

				// At most one tally can exceed half, so the order of these three checks only
				// matters for the tie rules that follow.
				if (numNetwork > halfFloor)
					return ViewerExceptionCode.NETWORK_UNAVAILABLE;
				else if (numUnknown > halfFloor)
					return ViewerExceptionCode.UNKNOWN_ERROR;
				else if (numFulfillment > halfFloor)
					return ViewerExceptionCode.FULFILLMENT_ERROR;
				// First preferred tie
				else if (numNetwork >= thirdCeiling && numFulfillment >= thirdCeiling)
					return ViewerExceptionCode.NETWORK_UNAVAILABLE;
				// Second preferred tie
				else
					return ViewerExceptionCode.UNKNOWN_ERROR;
			}
		}
	}
}
