/*
 * Shows one folio to the reader. onCreate resolves the folio from the intent extras, either by
 * library id or by reading a manifest under a root URI, and stores it in the view model. It then
 * requests the orientation the folio needs and, if the device must still rotate, stops early so a
 * recreated instance can finish the setup. Otherwise it builds the HUD and folio controllers,
 * wires up gestures and navigation signals, and starts a background parse whose completion handler
 * clears the shared operation field and finishes the activity on error. The field
 * _folioParseOperation is read and written only under _folioParseOperationLock, both from onCreate
 * and onDestroy on the UI thread and from the completion handler. onPause saves the folio on the
 * executor, and onDestroy frees resources only when the activity is finishing.
 */
package com.rennovan.informes.android.sf.folioview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.content.ContentFactory;
import com.rennovan.informes.android.sf.content.MediaPlaybackManager;
import com.rennovan.informes.android.sf.content.RendererFactory;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.foliomodel.SupportedOrientations;
import com.rennovan.informes.android.sf.foliomodel.parser.FolioReaderException;
import com.rennovan.informes.android.sf.foliomodel.parser.FolioXmlReader;
import com.rennovan.informes.android.sf.folioview.controller.FolioViewController;
import com.rennovan.informes.android.sf.folioview.controller.HudViewController;
import com.rennovan.informes.android.sf.folioview.controller.NavigationController;
import com.rennovan.informes.android.sf.folioview.controller.ViewControllerFactory;
import com.rennovan.informes.android.sf.folioview.gesture.FolioViewGestureDetector;
import com.rennovan.informes.android.sf.folioview.gesture.FolioViewGestureListener;
import com.rennovan.informes.android.sf.folioview.model.FolioViewModel;
import com.rennovan.informes.android.sf.folioview.view.FolioDrawerLayout;
import com.rennovan.informes.android.sf.image.BitmapFactory;
import com.rennovan.informes.android.sf.image.BitmapPool;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.library.operation.FolioParse;
import com.rennovan.informes.android.sf.library.operation.Operation;
import com.rennovan.informes.android.sf.library.operation.OperationFactory;
import com.rennovan.informes.android.sf.model.Article;
import com.rennovan.informes.android.sf.model.ContentImpl;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.FolioPart;
import com.rennovan.informes.android.sf.model.Orientation;
import com.rennovan.informes.android.sf.model.ScrollPosition;
import com.rennovan.informes.android.sf.pdf.PdfManager;
import com.rennovan.informes.android.sf.persistence.PersistenceManager;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.utils.DeviceUtils;
import com.rennovan.informes.android.sf.utils.DpsActivity;
import com.rennovan.informes.android.sf.utils.ModificationKey;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.SQLException;

import javax.inject.Inject;

import net.jcip.annotations.GuardedBy;

/**
 * The main {@link Folio} View {@link android.app.Activity} responsible for showing
 * to the user the contents of a {@link Folio}.
 */
public class FolioActivity extends DpsActivity {
  /**
   * Extra naming the URI scheme to put in front of a folio_dir that is not already a Uri;
   * FOLIO_DEFAULT_SCHEME is used when this extra is absent or is not a String.
   */
  public static final String ARG_FOLIO_SCHEME = "folio_scheme";
  public static final String FOLIO_DEFAULT_SCHEME = "file";

  @Inject DeviceUtils                  _deviceUtils;
  @Inject NavigationController         _navigationController;
  @Inject ContentFactory               _contentFactory;
  @Inject FolioXmlReader               _folioXmlReader;
  @Inject ViewControllerFactory        _controllerFactory;
  @Inject LibraryModel                 _libraryModel;
  @Inject OperationFactory             _operationFactory;
  @Inject BackgroundExecutor           _executor;
  @Inject FolioViewModel               _viewModel;
  @Inject RendererFactory              _rendererFactory;
  @Inject BitmapFactory                _bitmapFactory;
  @Inject BitmapPool                   _bitmapPool;
  @Inject PdfManager                   _pdfManager;
  @Inject MediaPlaybackManager         _mediaPlaybackManager;
  @Inject PersistenceManager           _persistenceManager;
  @Inject FolioViewGestureDetector     _gestureDetector;
  @Inject FolioViewGestureListener     _gestureListener;
  /**
   * Created in onCreate after the folio check passes; the tap listener, the navigation handler,
   * toggleToc and onResume all use it.
   */
  private HudViewController            _hudController;
  @GuardedBy("_folioParseOperationLock") private FolioParse _folioParseOperation;
  private FolioViewController _folioViewController;
  private final Object                 _folioParseOperationLock = new Object();

  /**
   * When both are present, folioId takes precedence; folio_dir and folio_manifest are read only
   * when no id is given.
   */
  public static final String ARG_FOLIO_ID = "folioId";
  public static final String ARG_FOLIO_DIR = "folio_dir";
  public static final String ARG_FOLIO_MANIFEST = "folio_manifest";

  public FolioActivity() {
    // Injects the fields at construction time from the application graph, so they are already set
    // before onCreate runs.
    MainApplication.getApplication().getApplicationGraph().inject(this);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle extras = getIntent().getExtras();
    final Folio folio = getFolioFromExtras(extras);

    // A missing folio and a folio not marked viewable are both rejected before anything is built.
    if (folio == null || !folio.isViewable()) {
      DpsLog.e(DpsLogCategory.FOLIO_VIEW, "Failed to load a folio from the Activity extras");
      finish();
      return;
    }

    // The view model is given the folio before the HUD controller is created and before its
    // requested orientation is queried below.
    _viewModel.setCurrentFolio(folio);

    _hudController = _controllerFactory.createHudViewController(this, folio);
    _hudController.hideHud();

    final SupportedOrientations folioOrientation = _viewModel.getOrientationToRequest();

    // NONE means no orientation can be requested for this folio, and the activity closes with the
    // invalid-articles toast.
    if (folioOrientation == SupportedOrientations.NONE) {
      DpsLog.toast(DpsLogCategory.FOLIO_VIEW, getString(R.string.toast_invalid_articles_error));
      finish();
      return;
    }

    final Orientation currentOrientation = _deviceUtils.getCurrentOrientation();

    // Example: with a PORTRAIT_ONLY folio and the device held in LANDSCAPE the flag becomes true;
    // a folio that allows both orientations leaves it false.
    if (folioOrientation == SupportedOrientations.PORTRAIT_ONLY) {
      _activityNeedsRotation = currentOrientation == Orientation.LANDSCAPE;
    } else if (folioOrientation == SupportedOrientations.LANDSCAPE_ONLY) {
      _activityNeedsRotation = currentOrientation == Orientation.PORTRAIT;
    }

    _deviceUtils.setRequestedOrientation(this, folioOrientation);

    // While a rotation is pending, building the views is skipped; onConfigurationChanged recreates
    // the activity, and onCreate then runs again in the right orientation.
    if (_activityNeedsRotation) {
      return;
    }

    // Makes the hardware volume keys adjust media playback volume while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    _navigationController.setCurrentFolio(folio);
    // These two signals show and hide the back menu item as reading positions are saved and
    // revisited.
    _navigationController.getNewPositionSavedSignal().add(_backStackSavedHandler);
    _navigationController.getNavigatedBackSignal().add(_navigatedBackHandler);

    _folioViewController = _controllerFactory.createFolioController(folio, this);
    // The cast requires the folio controller's root view to be a FolioDrawerLayout; toggleToc uses
    // this field to open and close the drawer.
    _contentView = (FolioDrawerLayout)_folioViewController.getView();
    setContentView(_contentView);

    _gestureListener.setRoot(_contentView);
    // Only taps the content view leaves unhandled arrive here; a confirmed single tap toggles the
    // HUD, and double taps are left unconsumed.
    _gestureListener.setUnhandledOnDoubleTapListener(new GestureDetector.OnDoubleTapListener(){
          @Override
          public boolean onSingleTapConfirmed(MotionEvent event) {
            if (_hudController != null) {
              if (_hudController.hudIsVisible()) {
                _hudController.hideHud();
              } else {
                _hudController.showHud();
              }
              return true;
            } else {
              return false;
            }
          }

          @Override
          public boolean onDoubleTap(MotionEvent event) {
            return false;
          }

          @Override
          public boolean onDoubleTapEvent(MotionEvent event) {
            return false;
          }
        }
    );

    final String id = folio.getId();

    // Example: a right-bound folio of 10 articles opened at the beginning parses article 9 first,
    // a left-bound one parses article 0, and a folio with a saved position parses its focus index.
    final int articleToParse;
    if (folio.getScrollPosition().equals(ScrollPosition.BEGINNING))
      articleToParse = folio.isRightBinding() ? folio.getArticles().size() - 1 : 0;
    else
      articleToParse = folio.getScrollPosition().getFocusIndex();


    // Any earlier operation is cancelled before a new one replaces it; the lock is shared with the
    // completion handler, which also clears the field.
    synchronized (_folioParseOperationLock) {
      if (_folioParseOperation != null) {
        _folioParseOperation.cancel();
        _folioParseOperation = null;
      }

      _folioParseOperation = _operationFactory.createFolioParse(folio, articleToParse);
      // addOnce detaches the handler after its first dispatch, so the handler runs at most once
      // per operation.
      _folioParseOperation.getWorkDoneSignal().addOnce(_folioParseHandler);

      DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Kicking off lazy parse of %s...", id);

      try {
        // The operation was created just above and never started, so a double start cannot happen
        // at this point.
        _folioParseOperation.start(_executor);
      } catch (Operation.DoubleStartException e) {
        // Impossible
        DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
      }
    }
  }

  /**
   * Called when resuming the application
   */
  @Override
  protected void onResume() {
    super.onResume();
    // The HUD starts hidden every time the activity comes back to the foreground.
    _hudController.hideHud();
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
  }


  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Touch events that no view consumed go to the gesture detector, and its return value tells
    // Android whether the event was handled.
    return _gestureDetector.onTouchEvent(event);
  }

  /**
   * Loads the Folio named by the extras, either by ID from the library or from a manifest on disk
   * @param extras Extras from Activity
   * @return The Folio or {@code null} if it could not be loaded
   */
  private Folio getFolioFromExtras(Bundle extras) {
    // Returning null here makes onCreate log the failure and finish.
    if(extras == null) {
      DpsLog.e(DpsLogCategory.FOLIO_CONTROLLER, "Bundle extras are null. Arguments are required to start the folio activity");
      return null;
    }

    final String folioId = extras.getString(ARG_FOLIO_ID);
    if (folioId != null) {
      // The library lookup is returned as it stands; whether that folio exists and is viewable is
      // checked by the caller.
      return _libraryModel.getFolios().get(folioId);
    }

    // folio_dir may be a Uri or any object whose toString() is a path.
    Object rootArg = extras.get(ARG_FOLIO_DIR);
    if (rootArg == null) {
      DpsLog.e(DpsLogCategory.FOLIO_CONTROLLER, "Folio root directory was null");
      return null;
    }

    Object schemeArg = extras.get(ARG_FOLIO_SCHEME);
    final String scheme = schemeArg instanceof String
        ? (String)schemeArg
        : FOLIO_DEFAULT_SCHEME;

    Uri rootUri;
    if (rootArg instanceof Uri) {
      rootUri = (Uri)rootArg;
    } else {
      rootUri = Uri.parse(scheme + "://" + rootArg.toString());
    }

    Object manifestArg = extras.get(ARG_FOLIO_MANIFEST);
    final String manifestPath = manifestArg instanceof String
        ? (String)manifestArg
        : "Folio.xml";

    final Uri manifestUri = Uri.withAppendedPath(rootUri, manifestPath);

    InputStream manifestStream;
    Folio folio;

    Context context = getApplicationContext();
    try {
      // The content resolver opens the stream for both file and content URIs.
      manifestStream = context.getContentResolver().openInputStream(manifestUri);
      folio = _folioXmlReader.readTopLevelFolioXml(manifestStream, rootUri);

      try {
        // Mark the folio and its parts as installed and viewable through its private modification key
        Field modificationKeyField = ContentImpl.class.getDeclaredField("modificationKey");
        modificationKeyField.setAccessible(true);
        ModificationKey mk = (ModificationKey)modificationKeyField.get(folio);
        folio.setInstalled(mk, true);
        folio.setViewable(mk, true);
        for (final String partId : folio.getPartsMap().keySet()) {
          FolioPart part = folio.getPartsMap().get(partId);
          part.setInstalled(mk, true);
        }
        return folio;
      } catch (Exception e) {
        // Any failure in the reflection step is logged and the method goes on to return null.
        DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
      }

    } catch (FolioReaderException e) {
    } catch (FileNotFoundException e) {
      // A FolioReaderException is caught without logging, and a missing manifest is logged; in
      // both cases null is returned.
      DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
    }

    return null;
  }

  @Override
  protected void onPause() {
    super.onPause();

    // Persist the folio in the background so that the database reflects the changes.
    final Folio folio = _viewModel.getCurrentFolio();
    // The folio is captured before the task is queued, so clearing the view model later in
    // onDestroy does not change what gets saved; saving runs on the executor, off the UI thread,
    // and a SQLException is only logged.
    if (folio != null) {
      _executor.execute(new Runnable() {
        @Override
        public void run() {
          DpsLog.d(DpsLogCategory.FOLIO_VIEWMODEL, "Persisting folio model for folio view: id = %s", folio.getId());
          try {
            folio.persist();
          } catch (SQLException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e);
          }
        }
      });
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Teardown happens only when the activity is really closing; a destroy that is part of
    // recreation, such as after rotation, skips it.
    if (isFinishing()) {
      synchronized (_folioParseOperationLock) {
        if (_folioParseOperation != null) {
          _folioParseOperation.cancel();
          _folioParseOperation = null;
        }
      }
      if (_folioViewController != null) {
        _folioViewController.onDestroy();
        _folioViewController = null;
      }

      _rendererFactory.releaseResources();
      _bitmapFactory.releaseResources(false);
      _viewModel.setCurrentFolio(null);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // No menu items are added when onCreate stopped early, because the folio controller exists
    // only after full setup.
    if (_folioViewController != null) {
      MenuInflater inflater = getMenuInflater();
      //noinspection ConstantConditions
      inflater.inflate(R.menu.activity_folio, menu);
      menu.removeItem(R.id.menu_about);
      _backButton = menu.findItem(R.id.back_button);
      // The back item starts visible only if there is a saved position to return to; the signal
      // handlers update it after that.
      _backButton.setVisible(_navigationController.canGoToPreviousReadingPosition());
    }
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        _navigationController.gotoLibrary();
        return true;
      case R.id.menu_about:
        showAboutDialog();
        return true;
      case R.id.back_button:
        _navigationController.goToLastSavedPosition();
        return true;
      case R.id.toc_button:
        toggleToc();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Recreates the activity when the new intent names a different folio than the current one.
   *
   * @param intent the new intent
   */
  @Override
  protected void onNewIntent(Intent intent) {
    Bundle extras = intent.getExtras();
    Folio folio = getFolioFromExtras(extras);
    // The activity is recreated with the new intent only when the new extras name a folio whose id
    // differs from the current one; the same folio, or one that cannot be loaded, leaves the
    // activity unchanged.
    if(folio != null && !TextUtils.equals(folio.getId(), (_viewModel.getCurrentFolio()).getId())) {
      setIntent(intent);
      this.recreate();
    }
  }

  private void postParseError(Throwable t) {
    // The completion signal may arrive on a non-UI thread, so the toast and finish() are posted to
    // the UI thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        DpsLog.toast(DpsLogCategory.FOLIO_VIEW, getString(R.string.toast_invalid_articles_error));
        finish();
      }
    });
  }

  private final Signal.Handler<Operation<FolioParse.Progress>> _folioParseHandler = new Signal.Handler<Operation<FolioParse.Progress>>() {
    @Override
    public void onDispatch(Operation<FolioParse.Progress> operation) {
      // The id is read under the lock only for the log message, and the field is then cleared so
      // onDestroy does not cancel an operation that has already finished.
      String folioId = null;
      synchronized (_folioParseOperationLock) {
        if (_folioParseOperation != null) {
          folioId = _folioParseOperation.getFolioId();
        }
        _folioParseOperation = null;
      }
      DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Lazy parse of %s completed!", folioId != null ? folioId : "<unknown>");

      Throwable t = operation.getThrowable();
      // Only a failed parse ends the activity; a successful parse just clears the operation.
      if (t != null) {
        postParseError(t);
      }
    }
  };

  /**
   * Stays null if onCreate returned before building the view, which is why toggleToc checks it
   * first.
   */
  private FolioDrawerLayout _contentView = null; // main DrawerLayout for FolioView
  /**
   * Recreates the activity when it still has to be rotated to the orientation the folio requires.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The flag is set only in onCreate, so this recreation happens only for a rotation that
    // onCreate requested.
    if(_activityNeedsRotation) {
      recreate();
      return;
    }
  }

  // Back button is stored because its state depends on folio navigation
  private MenuItem _backButton = null;
  /**
   * True between requesting an orientation change in onCreate and the recreation that follows it.
   */
  private boolean _activityNeedsRotation = false;


  private final Signal.Handler<Void> _backStackSavedHandler = new Signal.Handler<Void>() {
    @Override
    public void onDispatch(Void v) {
      // _backButton stays null until the options menu has been created, so a signal that arrives
      // earlier is ignored.
      if(_backButton != null && !_backButton.isVisible()) {
        _backButton.setVisible(true);
      }
    }
  };

  private final Signal.Handler<Void> _navigatedBackHandler = new Signal.Handler<Void>() {
    @Override
    public void onDispatch(Void v) {
      // The back item is hidden once there is no earlier position to go back to, and the HUD timer
      // restarts after every backward navigation.
      if (!_navigationController.canGoToPreviousReadingPosition()) {
        _backButton.setVisible(false);
      }
      _hudController.startHudTimer();
    }
  };

  /**
   * Toggles the ToC when MENU is pressed.
   *
   * @param keyCode
   * @param event
   * @return returns true when successfully consumed.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The MENU key opens or closes the table of contents instead of Android's default menu
    // behavior.
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      toggleToc();
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  /**
   * Code-repetition is reduced from onKeyDown & OnOptionsItemSelected through this method.
   * This is responsible for enabling & disabling the visibility of ToC from FolioView
   *
   */
  private void toggleToc() {
    if (_contentView != null) {
      // The table of contents lives in the left drawer; the HUD is hidden whether the drawer opens
      // or closes.
      if (_contentView.isDrawerOpen(Gravity.LEFT))
        _contentView.closeDrawer(Gravity.LEFT);
      else
        _contentView.openDrawer(Gravity.LEFT);
    }
    _hudController.hideHud();
  }

  private void showAboutDialog() {
    Folio folio = _viewModel.getCurrentFolio();
    if (folio != null) {
      StringBuilder sb = new StringBuilder();
      sb.append("Folio ID: ")
          .append(folio.getLocalStorageId())
          .append("\n");
      // The article shown is the one at the folio's current focus index.
      Article currentArticle = folio.getArticles().get(folio.getScrollPosition().getFocusIndex());
      sb.append("Article ID: ")
          .append(currentArticle.getLocalStorageId());
      // The dialog is attached to whichever activity MainApplication reports as current, and is
      // skipped with an error log when there is none.
      final Activity currentActivity = MainApplication.getCurrentActivity();
      if (currentActivity != null) {
        new AlertDialog.Builder(currentActivity)
            .setMessage(sb.toString())
            .setPositiveButton(R.string.alert_ok, null)
            .show();
      } else {
        DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show about dialog because the currentActivity is null");
      }
    }
  }
}
