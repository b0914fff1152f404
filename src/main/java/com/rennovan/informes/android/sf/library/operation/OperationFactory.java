/*
 * Builds library operations through one recipe: construct the operation with its arguments, set an
 * id where the method takes one, inject its fields from the application ObjectGraph, then call
 * postConstruct. Each overload without an id passes null, and OperationManager.registerOperation
 * replaces a null id with a generated one. The folio and section setters run after postConstruct,
 * so postConstruct sees those operations without their folio or section. Subscribe,
 * SectionDownload, SectionUpdate, PartDownload, FolioParse and ArticleParse never get a setId
 * call, so their id is whatever their constructor leaves.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.FolioPart;
import com.rennovan.informes.android.sf.model.Orientation;
import com.rennovan.informes.android.sf.model.Section;
import com.rennovan.informes.android.sf.purchasing.PurchasingActivity;
import com.rennovan.informes.android.sf.purchasing.PurchasingService;

import dagger.ObjectGraph;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class OperationFactory
{
    /**
     * Set by OperationFactory$$InjectAdapter.injectMembers; a factory made with plain new keeps
     * this null, and each create method would then throw NullPointerException at its inject call.
     */
    @Inject
    ObjectGraph _applicationGraph;

    @Inject
    public OperationFactory() {}

    public LibraryUpdate createUpdate(String id, LibraryModel libraryModel)
    {
        LibraryUpdate ret = new LibraryUpdate(libraryModel);
        ret.setId(id);
        // Injection comes before postConstruct so that postConstruct runs on an operation whose
        // injected fields are already set; swapping the two would run it on an uninjected
        // operation.
        _applicationGraph.inject(ret);
        ret.postConstruct();
        return ret;
    }

    public LibraryUpdate createUpdate(LibraryModel libraryModel)
    {
        return createUpdate(null, libraryModel);
    }

    public SignIn createSignIn(String id, String username, String password)
    {
        SignIn ret = new SignIn(username, password);
        ret.setId(id);
        _applicationGraph.inject(ret);
        ret.postConstruct();
        return ret;
    }

    public SignIn createSignIn(String username, String password)
    {
        return createSignIn(null, username, password);
    }

    public SignOut createSignOut(String id)
    {
        SignOut ret = new SignOut();
        ret.setId(id);
        _applicationGraph.inject(ret);
        ret.postConstruct();
        return ret;
    }

    public SignOut createSignOut()
    {
        return createSignOut(null);
    }

    public Subscribe createSubscribe(LibraryModel parent, String email, PurchasingService.PurchaseResponse purchaseResponse)
    {
        Subscribe ret = new Subscribe(parent, email, purchaseResponse);
        _applicationGraph.inject(ret);
        ret.postConstruct();
        return ret;
    }

    public FolioDownload createFolioDownload(String id, Folio folio)
    {
        FolioDownload ret = new FolioDownload();
        ret.setId(id);
        _applicationGraph.inject(ret);
        ret.postConstruct();

        // The folio is set only after postConstruct, the same order createFolioUpdate and
        // createFolioArchive use; moving it earlier would change what postConstruct sees.
        ret.setFolio(folio);

        return ret;
    }

    public FolioDownload createFolioDownload(Folio folio)
    {
        return createFolioDownload(null, folio);
    }

    public FolioUpdate createFolioUpdate(Folio folio)
    {
        return createFolioUpdate(null, folio);
    }

    public FolioUpdate createFolioUpdate(String id, Folio folio)
    {
        FolioUpdate ret = new FolioUpdate();
        ret.setId(id);
        _applicationGraph.inject(ret);
        ret.postConstruct();
        ret.setFolio(folio);
        return ret;
    }

    public FolioPurchase createFolioPurchase(Folio folio, PurchasingActivity purchasingActivity)
    {
        return createFolioPurchase(null, folio, purchasingActivity);
    }

    public FolioPurchase createFolioPurchase(String id, Folio folio, PurchasingActivity purchasingActivity)
    {
        FolioPurchase ret = new FolioPurchase(folio, purchasingActivity);
        ret.setId(id);
        _applicationGraph.inject(ret);
        ret.postConstruct();
        return ret;
    }

    public FolioArchive createFolioArchive(Folio folio)
    {
        return createFolioArchive(null, folio);
    }

    public FolioArchive createFolioArchive(String id, Folio folio)
    {
        FolioArchive ret = new FolioArchive();
        ret.setId(id);
        _applicationGraph.inject(ret);
        ret.postConstruct();
        ret.setFolio(folio);
        return ret;
    }

    public LoadPreview createLoadPreview(String id, Folio folio, Orientation orientation, int width, int height)
    {
        // Width and height are passed through as given. There is no overload without an id, so
        // callers pass null themselves to leave the id unset.
        LoadPreview ret = new LoadPreview(folio, orientation, width, height);
        ret.setId(id);
        _applicationGraph.inject(ret);
        ret.postConstruct();

        return ret;
    }

    /**
     * Like createLoadPreview, this has no id-less overload; pass null to leave the id unset.
     */
    public ViewFolio createViewFolio(String id, Folio folio)
    {
        ViewFolio ret = new ViewFolio(folio);
        ret.setId(id);
        _applicationGraph.inject(ret);
        ret.postConstruct();
        return ret;
    }

    public SectionDownload createSectionDownload(Section section)
    {
        SectionDownload ret = new SectionDownload();
        _applicationGraph.inject(ret);
        ret.postConstruct();
        // As with the folio setters, the section is attached after postConstruct.
        ret.setSection(section);

        return ret;
    }

    public SectionUpdate createSectionUpdate(Section section)
    {
        SectionUpdate ret = new SectionUpdate();
        _applicationGraph.inject(ret);
        ret.postConstruct();
        ret.setSection(section);
        return ret;
    }

    public PartDownload createPartDownload(FolioPart<?> folioPart)
    {
        // PartDownload accepts a FolioPart of any type argument, so this one method serves every
        // part kind.
        PartDownload ret = new PartDownload(folioPart);
        _applicationGraph.inject(ret);
        ret.postConstruct();
        return ret;
    }

    public FolioParse createFolioParse(Folio folio, int articleStartIndex)
    {
        FolioParse ret = new FolioParse(folio, articleStartIndex);
        _applicationGraph.inject(ret);
        ret.postConstruct();
        return ret;
    }
    
    public ArticleParse createArticleParse(Article article, boolean allowBreak)
    {
    	ArticleParse ret = new ArticleParse(article, allowBreak);
    	_applicationGraph.inject(ret);
    	ret.postConstruct();
    	return ret;
    }
}
