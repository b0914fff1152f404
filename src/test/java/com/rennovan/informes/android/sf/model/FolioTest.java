/*
 * Tests how a Folio built by FolioFactory from the metadata() descriptor takes in descriptors
 * through updateWith, and which change signals it fires. It also tests how its state setters check
 * a ModificationKey. Keys come either from the content's own private field, read by keyOf, or from
 * a KeyHoldingOperation that registeredWith injects, initialises and attaches to an owner.
 * metadata() is also used by FolioPreviewProviderTest.
 */
package com.rennovan.informes.android.sf.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.model.vo.ArticleDescriptor;
import com.rennovan.informes.android.sf.model.vo.FolioDescriptor;
import com.rennovan.informes.android.sf.model.vo.SectionDescriptor;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.utils.ModificationKey;

import dagger.ObjectGraph;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FolioTest {
	/**
	 * Rebuilt before each test, so no folio or library model is shared between tests.
	 */
	private ObjectGraph _graph;
	private Folio _folio;

	/**
	 * A folio as the distribution metadata lists it: one section, two articles given out of
	 * order and a part that is not an article.
	 */
	public static FolioDescriptor metadata() {
		// Folio, section and parts all carry server version 3, and no descriptor field beyond
		// those shown is set.
		FolioDescriptor descriptor = new FolioDescriptor();
		descriptor.id = "issue-1";
		descriptor.magazineTitle = "Informes";
		descriptor.serverVersion = 3;
		SectionDescriptor section = new SectionDescriptor();
		section.name = "main";
		section.serverVersion = 3;
		descriptor.sectionDescriptors.add(section);
		// "second" is listed before "cover" but has the higher index, so the folio's article order
		// must come from index and not from list position.
		descriptor.articleDescriptors.add(part("second", 1));
		descriptor.articleDescriptors.add(part("cover", 0));
		// A null index makes this part an OtherFolioPart and not an article, as the first test
		// asserts.
		descriptor.articleDescriptors.add(part("resources", null));
		return descriptor;
	}

	/**
	 * Every part is in section "main" at version 3, with its id as its title.
	 */
	private static ArticleDescriptor part(String id, Integer index) {
		ArticleDescriptor descriptor = new ArticleDescriptor();
		descriptor.id = id;
		descriptor.index = index;
		descriptor.section = "main";
		descriptor.serverVersion = 3;
		descriptor.title = id;
		return descriptor;
	}

	/**
	 * Reads the private field by reflection, since the tests need the content's own key to call
	 * the setters.
	 */
	static ModificationKey keyOf(ContentImpl<?> content) throws Exception {
		// As FolioActivity reads it
		Field field = ContentImpl.class.getDeclaredField("modificationKey");
		field.setAccessible(true);
		return (ModificationKey) field.get(content);
	}

	/**
	 * The steps run in the order inject, postConstruct, setOwner, and the returned operation then
	 * holds a key valid for that owner.
	 */
	private ModelTestModule.KeyHoldingOperation registeredWith(LibraryModel owner) {
		ModelTestModule.KeyHoldingOperation operation = new ModelTestModule.KeyHoldingOperation();
		_graph.inject(operation);
		operation.postConstruct();
		operation.setOwner(owner);
		return operation;
	}

	@Before
	public void createFolio() {
		_graph = ModelTestModule.createGraph();
		_folio = _graph.get(FolioFactory.class).createFolio(metadata());
	}

	@Test
	public void updateWithCopiesOnlyTheValuesTheDescriptorHolds() {
		// The first three assertions check that articles are ordered by index (cover 0, second 1)
		// and that the null-index part is kept only in the parts map.
		assertEquals("Informes", _folio.getMagazineTitle());
		assertEquals("cover", _folio.getArticles().get(0).getId());
		assertEquals("second", _folio.getArticles().get(1).getId());
		assertTrue(_folio.getPartsMap().get("resources") instanceof OtherFolioPart);
		// The article refers to the same Section object that the folio holds, not to a copy.
		assertSame(_folio.getSections().get("main"), _folio.getArticles().get(0).getSection());

		// LibraryUpdate's way: the library model's key, a descriptor with the id and a price
		final List<String> changed = new ArrayList<String>();
		_folio.getChangedSignal().add(new Signal.Handler<List<PropertyChange<Folio>>>() {
			@Override
			public void onDispatch(List<PropertyChange<Folio>> changes) {
				for (PropertyChange<Folio> change : changes) {
					changed.add(change.getPropertyName());
				}
			}
		});
		ModificationKey libraryKey = registeredWith(_graph.get(LibraryModel.class)).getKey();
		// Only id and price are set here, so every other field is null or empty. The following
		// assertions show that those empty values leave the folio's values in place.
		FolioDescriptor price = new FolioDescriptor();
		price.id = "issue-1";
		price.price = "1,99";
		// The first call changes the price and returns true; the identical second call changes
		// nothing and returns false.
		assertTrue(_folio.updateWith(libraryKey, price));
		assertFalse(_folio.updateWith(libraryKey, price));
		assertEquals("1,99", _folio.getPrice());
		assertEquals("Informes", _folio.getMagazineTitle());
		assertEquals(2, _folio.getArticles().size());
		// Exactly one change, price, is recorded over both calls, so the no-op call dispatched no
		// property change.
		assertEquals("[price]", changed.toString());

		// Metadata that no longer lists a part marks it as gone from the server
		FolioDescriptor newer = metadata();
		// Removes index 1 of the list, which is "cover", leaving "second" and "resources".
		newer.articleDescriptors.remove(1);
		assertTrue(_folio.updateWith(libraryKey, newer));
		// A part missing from newer metadata gets server version -1, while a part still listed
		// keeps version 3.
		assertEquals(-1, _folio.getPartsMap().get("cover").getCurrentServerVersion());
		assertEquals(3, _folio.getPartsMap().get("second").getCurrentServerVersion());
	}

	@Test
	public void stateChangesNeedAValidKey() throws Exception {
		Article cover = _folio.getArticles().get(0);
		try {
			// A newly made key belongs to no content, so the folio rejects it.
			_folio.setInstalled(new ModificationKey(), true);
			fail();
		}
		catch (IllegalArgumentException expected) {
		}
		try {
			// An article's own key does not open its folio.
			_folio.setViewable(keyOf(cover), true);
			fail();
		}
		catch (IllegalArgumentException expected) {
		}
		// The rejected calls left the folio unchanged.
		assertFalse(_folio.isViewable());

		// The folio's key also opens its parts, as FolioActivity uses it
		_folio.setViewable(keyOf(_folio), true);
		cover.setInstalled(keyOf(_folio), true);
		assertTrue(_folio.isViewable() && cover.isInstalled());

		// A state-changing operation gets the key, and loses it when it completes
		ModelTestModule.KeyHoldingOperation operation = new ModelTestModule.KeyHoldingOperation();
		_graph.inject(operation);
		operation.postConstruct();
		operation.setOwner(_folio);
		// While the registered operation holds the key, the folio allows no other state-changing
		// operation.
		assertFalse(_folio.isNewStateChangingOperationAllowed());
		_folio.setInstalled(operation.getKey(), true);
		_folio.operationComplete(operation);
		assertTrue(_folio.isNewStateChangingOperationAllowed());
		try {
			// After operationComplete the operation's key is rejected, so the installed flag set
			// with it stays true.
			_folio.setInstalled(operation.getKey(), false);
			fail();
		}
		catch (IllegalArgumentException expected) {
		}
		assertTrue(_folio.isInstalled());
	}
}
