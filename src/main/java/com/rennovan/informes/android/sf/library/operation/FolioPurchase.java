/*
 * Runs a single-issue store purchase for a folio and records the resulting entitlement. doWork
 * logs a start event, asks the purchasing service to buy the folio's product, and accepts only OK
 * or ITEM_ALREADY_OWNED; for ITEM_ALREADY_OWNED it looks up an existing store receipt. The receipt
 * is then registered with the entitlement service. On success, or on any failure except three
 * ViewerException codes, setEntitled marks the folio entitled. Failures raise PurchasingException,
 * and some also show an alert on the purchasing activity's UI thread.
 */
package com.rennovan.informes.android.sf.library.operation;

import android.app.Activity;
import android.app.AlertDialog;

import com.rennovan.informes.android.sf.LibraryActivity;
import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.ViewerException;
import com.rennovan.informes.android.sf.ViewerExceptionCode;
import com.rennovan.informes.android.sf.analytics.PurchaseType;
import com.rennovan.informes.android.sf.analytics.TrackEventType;
import com.rennovan.informes.android.sf.analytics.TrackerService;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.entitlement.EntitlementService;
import com.rennovan.informes.android.sf.library.operation.exceptions.PurchasingException;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.vo.FolioDescriptor;
import com.rennovan.informes.android.sf.persistence.PersistenceManager;
import com.rennovan.informes.android.sf.purchasing.PurchasingActivity;
import com.rennovan.informes.android.sf.purchasing.PurchasingService;
import com.rennovan.informes.android.sf.purchasing.PurchasingServiceFactory;
import com.rennovan.informes.android.sf.purchasing.Receipt;

import java.util.List;

import javax.inject.Inject;

public class FolioPurchase extends Operation<Void>
{
	@Inject
	EntitlementService _entitlementService;
	
	@Inject
	TrackerService _trackerService;
	
	@Inject
	PurchasingServiceFactory _purchasingServiceFactory;
	
	@Inject
	PersistenceManager _persistenceManager;
	
	private PurchasingActivity _activity;
	private Folio _folio;
	
	protected FolioPurchase(Folio folio, PurchasingActivity activity) 
	{
		super(true);
		_folio = folio;
		_activity = activity;
	}
	
	@Override
	public void postConstruct()
	{
		super.postConstruct();
		this.setOwner(_folio);
	}
	
	@Override
	protected void doWork() throws Throwable
	{
		final String productId = _folio.getProductId();
		
		_trackerService.trackFolioPurchase(TrackEventType.FOLIO_PURCHASE_START, PurchaseType.SINGLE, productId, _folio.getId(), _folio.getIssueId(), _folio.getPrice());
		
		PurchasingService.PurchaseResponse response = null;
		// The purchase needs a non-null service; without one the operation fails at once with a
		// PurchasingException that carries no message.
		if(_purchasingServiceFactory.getPurchasingService() != null)
			response = _purchasingServiceFactory.getPurchasingService().purchase(_activity, productId, "");
		else
			throw(new PurchasingException(null));
		
		// A null response, or any response other than OK or ITEM_ALREADY_OWNED, ends the
		// operation; only BILLING_UNAVAILABLE also shows an alert before the throw.
		if (response == null)
			throw(new PurchasingException(null));
		else if (response.response != PurchasingService.Response.ITEM_ALREADY_OWNED && response.response != PurchasingService.Response.OK)
		{
			if (response.response == PurchasingService.Response.BILLING_UNAVAILABLE)
				alert(R.string.alert_billing_unavailable);
				
			throw(new PurchasingException("Response: " + response.response));
		}
		
		//  All is well at the store. Receipt data available. Register with server.
		
		if (response.response == PurchasingService.Response.OK)
			_trackerService.trackFolioPurchase(TrackEventType.FOLIO_PURCHASE_COMPLETE, PurchaseType.SINGLE, productId, _folio.getId(), _folio.getIssueId(), _folio.getPrice());
		else if (response.response == PurchasingService.Response.ITEM_ALREADY_OWNED)
		{
			/*
			 * The item has already been purchased but we don't have a receipt.
			 * 
			 * Obtain the store's receipts and find one for this folio's product.
			 */
			
			DpsLog.w(DpsLogCategory.PURCHASING, "Item already owned but no store receipt yet. Marking entitled and calling getReceipts()..."); 
			
			List<Receipt> receipts = null;
			
			try
			{
				// An InterruptedException is only logged and leaves receipts null, so the
				// missing-receipt check below still runs and fails the purchase.
				receipts = _purchasingServiceFactory.getPurchasingService().getReceipts();
			}
			catch (InterruptedException e)
			{
				DpsLog.e(DpsLogCategory.PURCHASING, e, "Got an interrupted exception while attempting to retrieve receipts from purchasing store.");
			}
			
			if (receipts != null)
			{
				for (Receipt receipt : receipts)
				{
					// The first receipt whose productId matches is stored in the response and the
					// search stops, so later duplicates are ignored.
					if (productId.equals(receipt.productId))
					{
						response.receipt = receipt;
						DpsLog.d(DpsLogCategory.PURCHASING, "Found receipt for %s after ITEM_ALREADY_OWNED response", productId);
						break;
					}
				}
			}
			
			// Without a matching receipt the folio is not entitled: the user is alerted and the
			// purchase fails.
			if (response.receipt == null)
			{
				DpsLog.e(DpsLogCategory.ENTITLEMENT, "No receipt found for %s", productId);
				alert(R.string.alert_no_receipt);
				throw(new PurchasingException("Response: " + response.response));
			}
		}
		
		try
		{		
			// Registration runs before setEntitled, so if registerReceipt throws, the folio is not
			// marked here and the catch below decides instead.
			_entitlementService.registerReceipt(_folio.getId(), response.receipt);
			this.setEntitled();
		}
		catch(Exception ex)
		{
			// Only the INVALID_PURCHASE, PUBLICATION_CONFIGURATION and NOT_FOUND codes leave the
			// folio unentitled; each shows its own alert and throws a PurchasingException with no
			// message.
			if(ex instanceof ViewerException && ((ViewerException)ex).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE){
				DpsLog.e(DpsLogCategory.ENTITLEMENT, ex, "Receipt validation reported INVALID_PURCHASE. Folio not entitled.");
				alert(R.string.alert_invalid_purchase);
				throw(new PurchasingException(null));
			}
			else if(ex instanceof ViewerException && ((ViewerException)ex).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION){
				DpsLog.e(DpsLogCategory.ENTITLEMENT, ex, "Receipt validation reported PUBLICATION_CONFIGURATION. Folio not entitled.");
				alert(R.string.alert_missing_shared_secret);
				throw(new PurchasingException(null));
			}
			else if(ex instanceof ViewerException && ((ViewerException)ex).getErrorCode() == ViewerExceptionCode.NOT_FOUND){
				DpsLog.e(DpsLogCategory.ENTITLEMENT, ex, "Receipt validation reported NOT_FOUND. Folio not entitled.");
				alert(R.string.alert_purchase_not_found);
				throw(new PurchasingException(null));
			}
			else{
				// Any other failure, including one that is not a ViewerException, still marks the
				// folio entitled and is only logged.
				this.setEntitled();
				DpsLog.e(DpsLogCategory.ENTITLEMENT, ex, "Receipt validation failed. Folio marked entitled anyway.");
			}
		}
	}
	
	
    /**
     * Builds a descriptor holding only the folio id and entitlementType "receipt" and applies it
     * to the folio with _key.
     */
    private void setEntitled()
    {
    	FolioDescriptor descriptor = new FolioDescriptor();
    	descriptor.id = _folio.getId();
    	descriptor.entitlementType = "receipt";
		_folio.updateWith(_key, descriptor);
    }
    
    
    /**
     * Shows a message only when the current activity is a LibraryActivity that does not disable
     * native alerts; the dialog is shown on the purchasing activity's UI thread, not on the
     * current activity.
     */
    private void alert(final int messageId)
    {
    	Activity activity = MainApplication.getCurrentActivity();
    			
    	if (activity instanceof LibraryActivity)
    	{
    		LibraryActivity libActivity = (LibraryActivity) activity;
    		if (!libActivity.shouldDisableNativeAlert())
	    		_activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The dialog has a single OK button with a null listener, which simply
						// dismisses it.
						new AlertDialog.Builder(_activity)
							.setMessage(messageId)
							.setPositiveButton(R.string.alert_ok, null)
							.show();
					}
				});
    	}
    }
    
}
