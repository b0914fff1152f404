package com.rennovan.informes.android.sf.folioview.controller;

import android.app.Activity;
import android.content.Context;

import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.vo.ArticleDescriptor;
import com.rennovan.informes.android.sf.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory operations for the folio view controllers.
 */
@Singleton
public class ViewControllerFactory
{
	/**
	 * Package-private rather than private because the inject adapter in this package assigns these
	 * fields directly. They stay null until that adapter's injectMembers has run.
	 */
	@Inject
	SignalFactory _signalFactory;
	@Inject
	FolioViewUtils _folioViewUtils;
	@Inject
	SettingsService _settingsService;
	
	/**
	 * The adapter builds the instance through this constructor and fills the fields only
	 * afterwards, so no injected field may be used here.
	 */
	@Inject
	public ViewControllerFactory()
	{
	}
	
	/**
	 * Create the base controller for the article view
	 * @param article the article this controller will render
	 * @param articleOffsetInFolio the starting page offset of the article in relation to the folio
	 * @param context the context of the view that has inflated the controller's view
	 * @param pageOfFolio the page number of this article in relation to the folio
	 * @param horizontalSplitIfInHorizontalSlice an optional indication to split this page if the folio is when in MultiPage mode
	 * @param memorableScreenSize the memorable screen size for coming up with a base size to render at
	 * @return the newly-created controller
	 */
	public ArticleViewController createArticleController(Article article, 
														 int articleOffsetInFolio, 
														 Context context, 
														 int pageOfFolio, 
														 boolean horizontalSplitIfInHorizontalSlice, 
														 float memorableScreenSize)
	{
		return new ArticleViewController(article, 
										 articleOffsetInFolio, 
										 context, 
										 pageOfFolio, 
										 horizontalSplitIfInHorizontalSlice, 
										 memorableScreenSize);
	}
	
	/**
	 * Create the content controller for the article view
	 * @param article the article this controller will render
	 * @param articleDescriptor the descriptor of the article containing the pertinant layout data
	 * @param context the context of the view that has inflated the controller's view
	 * @param pageOfFolio the page number of this article in relation to the folio
	 * @param horizontalSplitIfInHorizontalSlice an optional indication to split this page if the folio is when in MultiPage mode
	 * @param memorableScreenSize the memorable screen size for coming up with a base size to render at
	 * @return the newly-created controller for the content
	 */
	public ArticleContentViewController createArticleContentController(Article article, 
																	   ArticleDescriptor articleDescriptor, 
																	   Context context, 
																	   int pageOfFolio, 
																	   boolean horizontalSplitIfInHorizontalSlice, 
																	   float memorableScreenSize)
	{
		return new ArticleContentViewController(article, 
												articleDescriptor, 
												context,
												pageOfFolio, 
												horizontalSplitIfInHorizontalSlice, 
												memorableScreenSize);
	}
	
	/**
	 * Create the content controller for the article view with no descriptor.
	 * 
	 * @param article the article this controller will render
	 * @param context the context of the view that has inflated the controller's view
	 * @param pageOfFolio the page number of this article in relation to the folio
	 * @param horizontalSplitIfInHorizontalSlice an optional indication to split this page if the folio is when in MultiPage mode
	 * @param memorableScreenSize the memorable screen size for coming up with a base size to render at
	 * @return the newly-created controller for the content
	 */
	public ArticleContentViewController createArticleContentController(Article article, 
																	   Context context, 
																	   int pageOfFolio, 
																	   boolean horizontalSplitIfInHorizontalSlice, 
																	   float memorableScreenSize)
	{
		// This overload always passes a null descriptor, so the controller gets no
		// ArticleDescriptor layout data.
		return new ArticleContentViewController(article, 
												null, 
												context,
												pageOfFolio, 
												horizontalSplitIfInHorizontalSlice, 
												memorableScreenSize);
	}
	
	/**
	 * Create the controller for the entire folio, essentially a central access for 
	 * articles and folio-level operations
	 * @param folio the folio this controller will render
	 * @param context the context of the view that has inflated the controller's view
	 * @return the newly-created controller for the folio
	 */
	public FolioViewController createFolioController(Folio folio, Context context)
	{
		return new FolioViewController(folio, context);
	}
	
	/**
	 * Create the manager for the folio navigation back stack
	 * @param folio the folio for this manager to manage
	 * @return the newly-created manager for the folio back stack
	 */
	public FolioBackStackManager createBackStackManager(Folio folio)
	{
		// Hands over the injected collaborators, so on an instance not built by the inject adapter
		// both arguments are null.
		return new FolioBackStackManager(folio, _signalFactory, _folioViewUtils);
	}
	
	/**
	 * Create the hud view controller for dealing with the in-folio hud's state
	 * @param activity the activity for the controller to use
	 * @param folio the folio for the controller to use
	 * @return the newly-created hud view controller
	 */
	public HudViewController createHudViewController(Activity activity, Folio folio)
	{
		// The settings service is also injected and is null unless the adapter populated this
		// factory.
		HudViewController controller = new HudViewController(activity, _settingsService);
		
		// initWithFolio runs before the controller is returned, so callers always receive it
		// already bound to the folio.
		controller.initWithFolio(folio);
		
		return controller;
	}
}
