/*
 * Turns a purchase response into subscription state held by the library model. On an OK response,
 * doWork builds a Subscription from the receipt with the folio factory. It then either registers
 * the receipt, adds the subscription and persists it, or updates the subscription already stored
 * under the same hash key. Owned, unavailable or failed purchases are only logged. A missing
 * response, a missing receipt or an unknown response code ends in a PurchasingException. Both
 * injected fields must be filled before doWork runs.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.ViewerException;
import com.rennovan.informes.android.sf.ViewerExceptionCode;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.entitlement.EntitlementService;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.library.operation.exceptions.PurchasingException;
import com.rennovan.informes.android.sf.model.FolioFactory;
import com.rennovan.informes.android.sf.model.Subscription;
import com.rennovan.informes.android.sf.purchasing.PurchasingService;
import com.rennovan.informes.android.sf.purchasing.Receipt;

import java.util.Arrays;

import javax.inject.Inject;

public class Subscribe extends Operation<Void> {
	private LibraryModel      _libraryModel;
	private PurchasingService.PurchaseResponse _response;
	private String           _productId;
	
	/**
	 * Package-private so the members injector in this package can assign it directly.
	 */
	@Inject EntitlementService _entitlementService;
	@Inject FolioFactory       _folioFactory;
	
	protected Subscribe(LibraryModel libraryModel, String productId, PurchasingService.PurchaseResponse response) {
		super(true);
		
		_libraryModel = libraryModel;
		
		_response  = response;
		_productId = productId;
	}
	
	@Override
	public void postConstruct() {
		super.postConstruct();
		
		// postConstruct runs after the constructor has stored _libraryModel, so the library model
		// can be set as this operation's owner here.
		this.setOwner(_libraryModel);
	}

	@Override
	protected void doWork() throws Throwable {
		// Validate that the response exists
		if (_response == null) {
			throw new PurchasingException("No PurchaseResponse for Subscribe operation to work with");
		}
		
		if (_response.response == PurchasingService.Response.OK) {
			DpsLog.d(DpsLogCategory.PURCHASING, "Subscription successful.");
			
			// Register the receipt if it was present
			if (_response.receipt != null) {
				// Build a subscription from the receipt and check whether it is already known
				Subscription subscription = _folioFactory.createSubscription(_response.receipt);
				// Both branches are keyed on getHashKey. An unknown key is registered first, then
				// added and persisted. If registration throws, the exception leaves doWork and
				// nothing is added or persisted. A known key instead calls updateWith on the
				// stored subscription, and persist is called only when updateWith returns true.
				if (!_libraryModel.getSubscriptions().containsKey(subscription.getHashKey())) {
					registerSubscriptionReceipt(_response.receipt);

					// Since there was a successful purchase, we want to add
					// a subscription
					_libraryModel.addSubscriptions(_key, Arrays.asList(subscription));
					
					// Don't forget to persist it afterwards!
					subscription.persist();
				}
				// Otherwise we need to update the current one
				else if (_libraryModel.getSubscriptions().get(subscription.getHashKey()).updateWith(_key, _response.receipt)) {
					// There's been an update to the object that needs
					// to be persisted
					subscription.persist();
				}
			} else {
				// An OK response that has no receipt is treated as a failure, not as a silent
				// success.
				DpsLog.e(DpsLogCategory.ENTITLEMENT, "No receipt found");
				throw new PurchasingException("No receipt found");
			}
		} else if (_response.response == PurchasingService.Response.ITEM_ALREADY_OWNED) {
			// This branch and the next two only log and return normally, so the caller gets no
			// exception for an owned, unknown or cancelled item.
			DpsLog.e(DpsLogCategory.PURCHASING, "Attempted to subscribe to something that is already subscribed.");
		} else if (_response.response == PurchasingService.Response.ITEM_UNAVAILABLE) {
			DpsLog.e(DpsLogCategory.PURCHASING, "[%s] SKU does not exist.", _productId);
		} else if (_response.response == PurchasingService.Response.ERROR) {
			// The purchase failed or the user cancelled the screen
			DpsLog.w(DpsLogCategory.PURCHASING, "Subscription dialog cancelled or failed.");
		} else {
			// Any response code not matched above ends in a PurchasingException whose message
			// includes the response object.
			DpsLog.e(DpsLogCategory.PURCHASING, "Unhandled response: %s", _response.response);
			throw new PurchasingException("Reponse: " + _response);
		}
	}

	/**
	 * Every registration failure is turned into a PurchasingException. INVALID_PURCHASE and
	 * PUBLICATION_CONFIGURATION carry an alert string id and a null message, so their text falls
	 * back to PurchasingException's default. NOT_FOUND and every other failure carry a message and
	 * an alert id of 0.
	 */
	private void registerSubscriptionReceipt(Receipt receipt) throws PurchasingException {
		try {
			_entitlementService.registerSubscriptionReceipt(receipt);
		 } catch (Exception e) {
			if (e instanceof ViewerException) {
				if (((ViewerException) e).getErrorCode() == ViewerExceptionCode.INVALID_PURCHASE) {
					DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation reported INVALID_PURCHASE.");
					throw new PurchasingException(null, R.string.alert_invalid_purchase);
				}
				else if (((ViewerException)e).getErrorCode() == ViewerExceptionCode.PUBLICATION_CONFIGURATION) {
					DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation reported PUBLICATION_CONFIGURATION.");
					throw new PurchasingException(null, R.string.alert_missing_shared_secret);
				}
				else if (((ViewerException)e).getErrorCode() == ViewerExceptionCode.NOT_FOUND) {
					DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation reported NOT_FOUND. Account ID doesn't exist.");
					throw new PurchasingException("Account ID not found");
				}
				else {
					DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation failed.");
					throw new PurchasingException("Subscription receipt validation failed.");
				}
			} else {
				DpsLog.e(DpsLogCategory.ENTITLEMENT, e, "Subscription receipt validation failed.");
				throw new PurchasingException("Subscription receipt validation failed.");
			}
		}
	}
}
