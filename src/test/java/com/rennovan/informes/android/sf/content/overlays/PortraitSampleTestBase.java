package com.rennovan.informes.android.sf.content.overlays;

import org.junit.After;
import org.junit.Before;

/** Opens the portrait sample in the viewer before each test and closes it after. */
public abstract class PortraitSampleTestBase {

	protected OpenedFolio _folio;

	@Before
	public void open() {
		_folio = new OpenedFolio("informes-portrait");
	}

	@After
	public void close() {
		_folio.close();
	}
}
