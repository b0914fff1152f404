/*
 * Opens one folio as an operation. The folio passed to the constructor becomes the owner in
 * postConstruct, and doWork hands it to the injected FolioOpenController.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.rennovan.informes.android.sf.library.FolioOpenController;
import com.rennovan.informes.android.sf.model.Folio;

import javax.inject.Inject;

public class ViewFolio extends Operation<Void> {
	
	@Inject FolioOpenController _folioOpenController;
	
	Folio _folio;
	
	protected ViewFolio(Folio folio) {
		super(false);
		
		_folio = folio;
	}
	
	@Override
	public void postConstruct() {
		super.postConstruct();
		
		this.setOwner(_folio);
	}

	@Override
	protected void doWork() throws Throwable {
		_folioOpenController.openFolio(_folio);
	}

}
