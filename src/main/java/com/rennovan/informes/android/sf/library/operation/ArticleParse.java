/*
 * An operation that reads an article's Folio.xml manifest from the article's root directory into
 * an ArticleDescriptor, then applies it to the article. The constructor passes true to Operation
 * and registers the article as the owner. The injected fields are filled separately by the members
 * adapter and must be set before doWork runs. A missing manifest or a reader error is logged and
 * then rethrown, so the failure reaches the caller of doWork.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.parser.FolioReaderException;
import com.rennovan.informes.android.sf.foliomodel.parser.FolioXmlReader;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.vo.ArticleDescriptor;
import com.rennovan.informes.android.sf.persistence.PersistenceManager;
import com.rennovan.informes.android.sf.utils.FileUtils;
import com.rennovan.informes.android.sf.utils.factories.StreamFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URISyntaxException;

import javax.inject.Inject;

public class ArticleParse extends Operation<Void> {
    @Inject
    FolioXmlReader _folioXmlReader;
    @Inject
    StreamFactory _streamFactory;
    @Inject
    FileUtils _fileUtils;
    @Inject
    PersistenceManager _persistenceManager;

    private Article _article;

    /**
     * Forwarded unchanged to the XML reader as its third argument.
     */
    boolean _isRightBinding = false;

    public ArticleParse(Article article, boolean isRightBinding) {
        super(true);
        _article = article;
        _isRightBinding = isRightBinding;
        setOwner(article);
    }

    @Override
    public void doWork() throws FileNotFoundException, URISyntaxException, FolioReaderException, Throwable {
        ArticleDescriptor articleDescriptor;

        try {
            File articleRoot = _article.getRoot();
            // The path is the root's absolute path, a platform separator and the exact name
            // "Folio.xml", so the name's case matters on case-sensitive file systems.
            File folioXmlFile = _fileUtils.createFile(articleRoot.getAbsolutePath() + File.separatorChar + "Folio.xml");
            InputStream stream = _streamFactory.createFileInputStream(folioXmlFile);
            articleDescriptor = _folioXmlReader.readArticleFolioXml(stream, articleRoot, _isRightBinding);

            // Passes the inherited _key together with the parsed descriptor.
            _article.updateWith(_key, articleDescriptor);
        }
        catch (FileNotFoundException e) {
            DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, e, "Article manifest was not found %s", new Object[]{null});
            // Rethrowing the same exception keeps its original type and stack; exceptions other
            // than these two pass through without being logged.
            throw e;
        }
        catch (FolioReaderException e) {
            DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, e, "Exception thrown while reading folio.");
            throw e;
        }
    }
}
