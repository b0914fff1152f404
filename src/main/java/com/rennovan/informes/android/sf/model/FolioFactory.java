package com.rennovan.informes.android.sf.model;

import android.content.Context;

import com.rennovan.informes.android.sf.model.vo.ArticleDescriptor;
import com.rennovan.informes.android.sf.model.vo.ArticleInstallationDescriptor;
import com.rennovan.informes.android.sf.model.vo.FolioDescriptor;
import com.rennovan.informes.android.sf.purchasing.Receipt;

import java.io.File;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.ObjectGraph;

/**
 * Creates new model objects: each gets a new local storage id, is injected from the application
 * graph and post-constructed, then takes its values from its descriptor.
 *
 * A folio's files go in a directory named after its local storage id in the app's external files
 * directory, a part's in a directory named after its id in its folio's directory (unless the
 * descriptor gives a root), and downloads in a file named after the local storage id in the cache
 * directory.
 */
@Singleton
public class FolioFactory {
	/**
	 * Application graph used to inject the objects this factory creates with new.
	 */
	@Inject
	ObjectGraph _applicationGraph;
	@Inject
	Context _context;

	@Inject
	public FolioFactory() {
	}

	public Folio createFolio(FolioDescriptor descriptor) {
		Folio folio = new Folio();
		String localStorageId = createLocalStorageId();
		File filesDirectory = _context.getExternalFilesDir(null);
		if (filesDirectory == null) {
			filesDirectory = _context.getFilesDir();
		}
		setUp(folio, localStorageId, new File(filesDirectory, localStorageId));
		folio.applyDescriptor(descriptor);
		return folio;
	}

	/**
	 * Creates an article from a description of it; with local state in the descriptor the article
	 * keeps that state.
	 */
	public Article createArticle(ArticleInstallationDescriptor descriptor, Folio folio) {
		Article article = new Article();
		setUpPart(article, descriptor, folio);
		return article;
	}

	public OtherFolioPart createOtherFolioPart(ArticleInstallationDescriptor descriptor, Folio folio) {
		OtherFolioPart part = new OtherFolioPart();
		setUpPart(part, descriptor, folio);
		return part;
	}

	public Subscription createSubscription(Receipt receipt) {
		Subscription subscription = new Subscription();
		_applicationGraph.inject(subscription);
		subscription.postConstruct();
		subscription.initialize(receipt);
		return subscription;
	}

	/**
	 * A part listed in a folio's metadata: a descriptor with an index is an article, one without
	 * is another part.
	 */
	FolioPart<?> createPart(ArticleDescriptor descriptor, Folio folio) {
		FolioPart<?> part = descriptor.index != null ? new Article() : new OtherFolioPart();
		setUpPart(part, descriptor, folio);
		return part;
	}

	Section createSection(String name, Folio folio) {
		Section section = new Section();
		section.setId(name);
		_applicationGraph.inject(section);
		section.postConstruct();
		section.initialize(createLocalStorageId(), folio.getRoot(), null);
		return section;
	}

	private void setUpPart(FolioPart<?> part, ArticleDescriptor descriptor, Folio folio) {
		String localStorageId = createLocalStorageId();
		if (descriptor instanceof ArticleInstallationDescriptor) {
			ArticleInstallationDescriptor installationDescriptor = (ArticleInstallationDescriptor) descriptor;
			if (installationDescriptor.localStorageId != null) {
				localStorageId = installationDescriptor.localStorageId;
			}
			if (installationDescriptor.isInstalled != null) {
				part._isInstalled = installationDescriptor.isInstalled;
			}
			if (installationDescriptor.installedVersion != null) {
				part._installedVersion = installationDescriptor.installedVersion;
			}
		}
		part.setId(descriptor.id);
		part._sectionName = descriptor.section;
		setUp(part, localStorageId, new File(folio.getRoot(), descriptor.id));
		part.applyDescriptor(descriptor);
	}

	private void setUp(ContentImpl<?> content, String localStorageId, File root) {
		_applicationGraph.inject(content);
		content.postConstruct();
		content.initialize(localStorageId, root, new File(_context.getCacheDir(), localStorageId));
	}

	private String createLocalStorageId() {
		return UUID.randomUUID().toString();
	}
}
