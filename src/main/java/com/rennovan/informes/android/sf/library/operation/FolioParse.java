package com.rennovan.informes.android.sf.library.operation;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.SupportedOrientations;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.PropertyChange;
import com.rennovan.informes.android.sf.model.ScrollPosition;
import com.rennovan.informes.android.sf.signal.ChangeSignalMessage;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.collection.SignalingList;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.PriorityBlockingQueue;

import javax.inject.Inject;

import net.jcip.annotations.GuardedBy;

public class FolioParse extends Operation<FolioParse.Progress>
{
	public static final class Progress
	{
		private Article _article;

		Progress(Article article)
		{
			_article = article;
		}
		
		public Article getArticle()
		{
			return _article;
		}
	}
	
	private static final int ARTICLE_PRIORITY_WINDOW_SIZE = 3;
	
	@Inject
	OperationFactory _operationFactory;
	
	private final Folio _folio; 
	private final Object _lock = new Object();
	
	@GuardedBy("_lock")
	private volatile int _currentArticleIndex;
	
	@GuardedBy("_lock")
	private boolean _needToReprioritize = false;
	
	PriorityBlockingQueue<Article> _articleQueue  = null;
	
	private Set<Article> _needToBeInstalled = Collections.synchronizedSet(new HashSet<Article>());
	
	/*
	 * Wait for articles that are not immediately parsable to become installed (or install) before re-calling
	 * the useful work code.
	 */
	
	/** Listener for current page/article change events. */
	private final Signal.Handler<ChangeSignalMessage<ScrollPosition>> _folioChangeHandler = new Signal.Handler<ChangeSignalMessage<ScrollPosition>>()
	{
		@Override
		public void onDispatch(ChangeSignalMessage<ScrollPosition> message)
		{
			ScrollPosition newValue = message.getNewValue();
			
			final int focusIndex = newValue.getFocusIndex();
			synchronized (_lock)
			{
				if (_currentArticleIndex != focusIndex)
				{
					_currentArticleIndex = focusIndex;
					_needToReprioritize  = true;
				}
			}
		}
	};
	
	private final Signal.Handler<List<PropertyChange<Article>>> _changeHandler = new Signal.Handler<List<PropertyChange<Article>>>()
	{
		@Override
		public void onDispatch(List<PropertyChange<Article>> propertyChanges)
		{
			for (PropertyChange<Article> change : propertyChanges)
			{
				if (change.getPropertyName().equals("currentStateChangingOperation"))
				{
					Article article = change.getChangedObject();
					if (!article.isInstalled() && !article.isReadyToBeParsed())
						continue;
					
					//  An article is installed
					synchronized (_lock)
					{
						//  Insert it into the queue, remove listeners, and signal parser
						_articleQueue.add(article);
						removeSignalHandler(article);
						_lock.notify();
					}
				}
			}
		}
	};
	
	private Signal.Handler<Operation<PartDownload.Progress>> _partDownloadDoneHandler = new Signal.Handler<Operation<PartDownload.Progress>>()
	{
		@Override
		public void onDispatch(Operation<PartDownload.Progress> operation)
		{
			Article article = (Article)operation.getOwner();
			
			if (article.isInstalled() || article.isReadyToBeParsed())
				 synchronized (_lock)
				{
					_articleQueue.add(article);
					removeSignalHandler(article);
					_lock.notify();					
				}
		}
	};
	
	public FolioParse(Folio folio, int currentArticleIndex)
	{
		super(false);
			
		_isPausable = false;
		_isCancelable = true;
		_isDeterminate = true;
		
		_folio = folio;
		_currentArticleIndex = currentArticleIndex;
		
		this.setOwner(_folio);
	}
	
	public String getFolioId()
	{
		return _folio.getId();
	}
	
	@Override
	public void doWork() throws Throwable
	{
		// We need check if folio is RightBinding and add it accordingly to the prioritized operation
		boolean isRightBinding = _folio.isRightBinding();
		
		synchronized (_lock)
		{			
			_articleQueue = buildPrioritizedArticleList(_folio.getArticles(),
														_currentArticleIndex,
														isRightBinding);
		}
		
		if (_articleQueue == null) {
			DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "Folio parse with no articles is meaningless. Aborting.");
			return;
		}
		
		//  Take articles from the front of the queue and parse them.
		//  If a front article is not ready yet, set up observers to watch for when it
		//   becomes installed. That signal will re-queue the article.
		
		try
		{
			/*
			 *  Listen for changes in folio focus.
			 */
			
			_folio.getScrollPositionChangedSignal().add(_folioChangeHandler);	
		
			DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: Starting parse of %d articles, current article index = %d", _articleQueue.size(), _currentArticleIndex);
	
			/*
			 *  Main loop to try to find an article that is ready to parse and call the parsing operation
			 */
			
			boolean justWaited = false;
			
			while (!_articleQueue.isEmpty() || !_needToBeInstalled.isEmpty())
			{				
				checkForInterruption(true);
	
				/*
				 *  Reprioritize if there was an update and there are more than 1 articles remaining
				 *  We have to skip reprioritizing if we just got woken up -- otherwise we might just get
				 *   spinning, updating, dropping articles as fast as the UI can create paging events.
				 */
				
				synchronized (_lock)
				{
					if (_needToReprioritize)
					{
						_needToReprioritize = false;
						if (justWaited || _articleQueue.size() <= 1)
							continue;
						
						DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, 
								 "LazyFolios: Reprioritizing parse of %d articles, current article index = %d", 
								 _articleQueue.size(), 
								 _currentArticleIndex);
						_articleQueue = reprioritizeArticleList(_articleQueue, 
																_currentArticleIndex,
																isRightBinding);
					}
				}
	
				justWaited = false;
				
				//  Get the article at the front of the queue, wait until one shows up
				
				Article article = _articleQueue.poll();
				if (article == null)
				{
					synchronized (_lock)
					{
						while ((_articleQueue.size() == 0) && getState().equals(OperationState.ACTIVE))
						{
							// Wait until something happens
							_lock.wait();
						}
						justWaited = true;
					}
					
					//  Try to find an article again, now that _articleQueue has an
					//   article, or we have been cancelled or suspended
					
					continue;
				}
								
				//  If the article has been configured, move on
				
				if (article.isArticleManifestLoaded())
				{
					continue;
				}
 
				
				//  If the article is installed (or ready to be parsed) and a new state changing operation
				//   is allowed, parse it now. Otherwise add signal handlers to run parse when content becomes available.
				
				if ((article.isInstalled() || article.isReadyToBeParsed()) && article.isNewStateChangingOperationAllowed())
				{
					parseArticle(article);
					continue;
				}
				
				addSignalHandler(article);
				
				//  The article could have become ready to parse after the first check.
				//   If that is the case, remove signal handlers and parse the article.
				
				if ((article.isInstalled() || article.isReadyToBeParsed()) && article.isNewStateChangingOperationAllowed())
				{
					removeSignalHandler(article);
					parseArticle(article);
					continue;
				}
					
				/*
				 *  If not, the loop will restart, wait for a signal to say an article has become installed,
				 *   get the top of the queue, and try again to see if it's a candidate for parse.
				 */
			}
		}
		catch (Throwable t)
		{
			if (t instanceof CancellationException)
			 	DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "FolioParse operation cancaled.");
			else if (t instanceof SuspensionException)
				DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "FolioParse operation suspended.");
			
			throw t;
		}
		finally
		{
			_folio.getScrollPositionChangedSignal().remove(_folioChangeHandler);
			
			/*
			 *  Remove any signal handlers
			 */
			
			synchronized (_lock)
			{
				for (Article article : _needToBeInstalled)
				{
					Operation<?> operation = article.getCurrentStateChangingOperation();
					if (operation instanceof PartDownload)
						((PartDownload)operation).getRemovedSignal().remove(_partDownloadDoneHandler);
					else
						article.getChangedSignal().remove(_changeHandler);
				}
				
				_needToBeInstalled.clear();
			}
		}
		
		DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: All done.");
	}
	
	@Override
	public boolean cancel()
	{
		boolean canceled = super.cancel();
		if (canceled)
		{
			/*
			 * Wake the worker thread so it re-checks its waiting condition.
			 */
			
			synchronized (_lock)
			{
				_lock.notify();
			}
		}
		
		return(canceled);
	}
		
	@Override
	public boolean suspend()
	{
		boolean suspended = super.suspend();
		if (suspended)
		{
			synchronized (_lock)
			{
				_lock.notify();
			}
		}

		return(suspended);
	}
	
	private void parseArticle(Article article) throws Throwable
	{
		DpsLog.d(DpsLogCategory.FOLIO_PROCESSING, "LazyFolios: About to parse %d (%s)", article.getIndex(), article.getId());
		
		ArticleParse parseOp = _operationFactory.createArticleParse(article, _folio.isRightBinding());
		parseOp.run();
		
		Throwable articleThrowable = parseOp.getThrowable();
		if (articleThrowable != null)
			throw articleThrowable;
		
		if (SupportedOrientations.lowestCommonSupportedOrientation(_folio.getSupportedOrientations(), article.getOrientations()) != _folio.getSupportedOrientations())
		{
			/*
			 *  Can't change orientations of existing folio.
			 */
			
			throw new IllegalStateException("Folio contains articles that do not support all of the folio's orientations!");
		}
		
		updateProgress(new Progress(article));
	}
	
	private void addSignalHandler(Article article)
	{
		_needToBeInstalled.add(article);
		Operation<?> op = article.getCurrentStateChangingOperation();
		if (op instanceof PartDownload)
			((PartDownload)op).getRemovedSignal().addOnce(_partDownloadDoneHandler);
		else
			article.getChangedSignal().add(_changeHandler);
	}
	
	private void removeSignalHandler(Article article)
	{
		_needToBeInstalled.remove(article);
		article.getChangedSignal().remove(_changeHandler);
	}
		
	/**
	 * Prioritizes the articles in the given list.
	 */
	
	static PriorityBlockingQueue<Article> buildPrioritizedArticleList(SignalingList<Article> unorderedL, int initialArticleIndex,
			boolean isRightToLeft)
	{
		final int size = unorderedL.size(); 
		
		if (size < 1)
			return(null);
		
		int focusIndex;
		
		if (initialArticleIndex < 0 || initialArticleIndex >= size)
			focusIndex = 0;
		else
			focusIndex = initialArticleIndex;
			
		WindowThenRemainderOrder comparator = new WindowThenRemainderOrder(focusIndex, isRightToLeft);
		
		PriorityBlockingQueue<Article> queue = new PriorityBlockingQueue<Article>(size, comparator); 
		
		for (int i = 0; i < size; i++)
			queue.add(unorderedL.get(i));
		
		return(queue);
	}
	
	/**
	 * Reorders the remaining articles around a new focus index.
	 */
	
	static PriorityBlockingQueue<Article> reprioritizeArticleList(PriorityBlockingQueue<Article> existingOrder, int newFocusIndex,
			boolean isRightToLeft)
	{
		final int size = existingOrder.size();
		
		WindowThenRemainderOrder comparator = new WindowThenRemainderOrder(newFocusIndex, isRightToLeft); 
		
		PriorityBlockingQueue<Article> newOrder = new PriorityBlockingQueue<Article>(size, comparator);
		
		existingOrder.drainTo(newOrder); 
		
		return(newOrder);
	}

	private static final class WindowThenRemainderOrder implements Comparator<Article>
	{
		final int _initialArticleIndex;
		final boolean _isRightToLeft;
		
		WindowThenRemainderOrder(final int initialArticleIndex, final boolean isRightToLeft)
		{
			_initialArticleIndex = initialArticleIndex;
			_isRightToLeft = isRightToLeft;
		}

		@Override
		public int compare(Article article, Article article2)
		{
			/*
			 * The initial article always comes first.
			 */
			
			final int index1 = article.getIndex();
			
			if (index1 == _initialArticleIndex)
				return(-1);
			
			final int index2 = article2.getIndex();
			
			if (index2 == _initialArticleIndex)
				return(1);
			
			/*
			 * Articles within the window around the initial article come before the rest.
			 */
			
			final int dist1 = Math.abs(index1 - _initialArticleIndex);
			
			final int dist2 = Math.abs(index2 - _initialArticleIndex);

			final boolean ahead1 = index1 > _initialArticleIndex ? true : false;
			
			final boolean ahead2 = index2 > _initialArticleIndex ? true : false;
			
			if (_initialArticleIndex > 0)
			{
				final boolean inWindow1 = dist1 <= ARTICLE_PRIORITY_WINDOW_SIZE ? true : false;
				final boolean inWindow2 = dist2 <= ARTICLE_PRIORITY_WINDOW_SIZE ? true : false;
				
				if (inWindow1)
				{
					if (inWindow2)
					{
						if (ahead1 != ahead2)
						{
							if (_isRightToLeft)
								return(ahead1 == false ? -1 : 1);
							else
								return(ahead1 == false ? 1 : -1);
						}
						
						if (dist1 < dist2)
							return(-1);
						else if (dist1 > dist2)
							return(1);
					}
					else
					{
						return(-1);
					}
				}
				else
				{
					if (inWindow2)
					{
						return(1);
					}
				}
			}
			
			if (ahead1 && !ahead2)
			{
				// Prefer the ahead one earlier in ordering.
				return(-1);
			}
			else if (!ahead1 && ahead2)
			{
				return(1);
			}
			else
			{
				/*
				 * Both are either ahead or behind.
				 */
				
				if (_isRightToLeft)
					return(dist1 >= dist2 ? -1 : 1);
				else
					return(dist1 >= dist2 ? 1 : -1);
			}
		}
	}
}
