package com.rennovan.informes.android.sf.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.adobe.widget.ProgressBar;
import com.google.common.base.Strings;
import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.R;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.image.RefCountedBitmap;
import com.rennovan.informes.android.sf.library.operation.BaseFolioDownload;
import com.rennovan.informes.android.sf.library.operation.FolioDownload;
import com.rennovan.informes.android.sf.library.operation.FolioDownloadProgress;
import com.rennovan.informes.android.sf.library.operation.FolioUpdate;
import com.rennovan.informes.android.sf.library.operation.Operation;
import com.rennovan.informes.android.sf.library.operation.OperationFactory;
import com.rennovan.informes.android.sf.library.operation.OperationState;
import com.rennovan.informes.android.sf.library.preview.FolioPreviewProvider;
import com.rennovan.informes.android.sf.library.preview.PreviewDescriptor;
import com.rennovan.informes.android.sf.library.preview.PreviewLoadPriority;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.Orientation;
import com.rennovan.informes.android.sf.model.PropertyChange;
import com.rennovan.informes.android.sf.purchasing.PurchasingActivity;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;

import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;

/**
 * One cover of the library grid: the folio's portrait preview at the cover width, its title, and
 * its price or state, with the download progress while it downloads. A tap runs the folio's next
 * operation: update it when the server has a newer version, view it once viewable, resume its
 * paused or failed download or update, download it when it is free or entitled, else purchase it.
 * A long press archives an installed folio.
 * <p>
 * The view is measured at an exact width and takes the height its content needs. Changes of the
 * folio and of its download are shown while the view is attached.
 */
public class CoverView extends LinearLayout {

    @Inject
    FolioPreviewProvider _previewProvider;
    @Inject
    OperationFactory _operationFactory;
    @Inject
    FolioOpenController _folioOpenController;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    ThreadUtils _threadUtils;

    private ImageView _previewView;
    private CoverTextView _titleView;
    private CoverTextView _stateView;
    private ProgressBar _progressBar;

    private PreviewLoadPriority.PreviewLoadPriorityGenerator _loadPriorityGenerator;
    private Folio _folio = null;
    private int _coverWidth = 0;
    private boolean _attached = false;
    private BaseFolioDownload<?> _watchedDownload = null;

    /**
     * The preview request for the current folio and width, and the preview it delivered. Both are
     * read and changed on the UI thread only.
     */
    private FolioPreviewProvider.RequestFuture _previewFuture = null;
    private RefCountedBitmap _previewBitmap = null;

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MainApplication app = (MainApplication) context.getApplicationContext();
        app.getApplicationGraph().inject(this);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                runNextOperation();
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return archive();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        _previewView = (ImageView) findViewById(R.id.cover_preview);
        _titleView = (CoverTextView) findViewById(R.id.cover_title);
        _stateView = (CoverTextView) findViewById(R.id.cover_state);
        _progressBar = (ProgressBar) findViewById(R.id.cover_progress);
    }

    public void setLoadPriorityGenerator(PreviewLoadPriority.PreviewLoadPriorityGenerator loadPriorityGenerator) {
        _loadPriorityGenerator = loadPriorityGenerator;
    }

    /**
     * A null folio leaves a blank cover.
     */
    public void setFolio(Folio folio) {
        if (folio == _folio) {
            return;
        }
        if (_attached) {
            stopWatching();
        }
        _folio = folio;
        if (_attached) {
            startWatching();
        }
        setVisibility(folio == null ? INVISIBLE : VISIBLE);
        loadPreview();
        refresh();
    }

    public void setCoverWidth(int coverWidth) {
        if (coverWidth != _coverWidth) {
            _coverWidth = coverWidth;
            loadPreview();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        _attached = true;
        startWatching();
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        _attached = false;
        stopWatching();
        super.onDetachedFromWindow();
    }

    /**
     * Runs the folio's next operation, as the cover's state text names it.
     */
    void runNextOperation() {
        final Folio folio = _folio;
        if (folio == null) {
            return;
        }
        Operation<?> operation = folio.getCurrentStateChangingOperation();
        try {
            if (operation == null && isUpdatable(folio)) {
                _operationFactory.createFolioUpdate(folio).start(_executor);
            } else if (folio.isViewable() && !(operation instanceof FolioUpdate)) {
                _operationFactory.createViewFolio(null, folio).start(_executor);
            } else if (operation != null) {
                if (operation instanceof BaseFolioDownload && isHalted(operation)) {
                    operation.resume();
                }
            } else if (isEntitled(folio)) {
                if (!folio.isInstalled()) {
                    startDownload(folio);
                }
            } else if (getContext() instanceof PurchasingActivity) {
                _operationFactory.createFolioPurchase(folio, (PurchasingActivity) getContext()).start(_executor);
            } else {
                DpsLog.w(DpsLogCategory.PURCHASING, "Cannot purchase %s outside a purchasing activity", folio);
            }
        } catch (Operation.DoubleStartException e) {
            DpsLog.w(DpsLogCategory.OPERATIONS, e, "Unexpected double start");
        }
    }

    /**
     * Archives an installed folio that no operation is changing.
     *
     * @return whether an archive started
     */
    boolean archive() {
        Folio folio = _folio;
        if (folio == null || !(folio.isInstalled() || folio.isViewable()) || !folio.isNewStateChangingOperationAllowed()) {
            return false;
        }
        try {
            _operationFactory.createFolioArchive(folio).start(_executor);
        } catch (Operation.DoubleStartException e) {
            DpsLog.w(DpsLogCategory.OPERATIONS, e, "Unexpected double start");
        }
        return true;
    }

    /**
     * The folio opens by itself when its download completes, if the app is set to do so.
     */
    private void startDownload(final Folio folio) throws Operation.DoubleStartException {
        FolioDownload download = _operationFactory.createFolioDownload(folio);
        download.getWorkDoneSignal().add(new Signal.Handler<Operation<FolioDownloadProgress>>() {
            @Override
            public void onDispatch(Operation<FolioDownloadProgress> operation) {
                if (operation.getState() == OperationState.COMPLETED) {
                    operation.getWorkDoneSignal().remove(this);
                    if (_folioOpenController.canAutoOpenFolio(folio)) {
                        _folioOpenController.openFolio(folio);
                    }
                }
            }
        });
        download.start(_executor);
    }

    /**
     * A download paused, or failed short of the end (no network, a bad part, ...), which a resume
     * runs again.
     */
    private static boolean isHalted(Operation<?> operation) {
        return operation.isPaused() || operation.getState() == OperationState.FAILED;
    }

    /**
     * Free folios and folios with an entitlement (a receipt, a subscription, ...) download without
     * a purchase.
     */
    private static boolean isEntitled(Folio folio) {
        return folio.isFree() || !Strings.isNullOrEmpty(folio.getEntitlementType());
    }

    /**
     * An installed folio older than the server's version has an update.
     */
    private static boolean isUpdatable(Folio folio) {
        return folio.isInstalled() && folio.getInstalledVersion() < folio.getCurrentServerVersion();
    }

    /**
     * Drops the current preview and requests the one for the current folio and width.
     */
    private void loadPreview() {
        if (_previewFuture != null) {
            _previewFuture.cancel(false);
            _previewFuture = null;
        }
        setPreviewBitmap(null);
        if (_folio == null || _coverWidth <= 0) {
            return;
        }

        final FolioPreviewProvider.RequestFuture future = _previewProvider.getPreviewFuture(
                new PreviewDescriptor(_folio, Orientation.PORTRAIT, _coverWidth),
                _loadPriorityGenerator.getNextPriority());
        _previewFuture = future;
        future.getDoneSignal().addOnce(new Signal.Handler<FolioPreviewProvider.RequestFuture>() {
            @Override
            public void onDispatch(FolioPreviewProvider.RequestFuture output) {
                _threadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPreviewDone(future);
                    }
                });
            }
        });
        _previewProvider.submit(future);
    }

    /**
     * Shows the preview if its request is still the current one, else lets go of it. A cancelled
     * request delivered nothing.
     */
    private void onPreviewDone(FolioPreviewProvider.RequestFuture future) {
        if (future.isCancelled()) {
            return;
        }
        RefCountedBitmap refCountedBitmap;
        try {
            refCountedBitmap = future.get();
        } catch (InterruptedException e) {
            return;
        } catch (ExecutionException e) {
            DpsLog.e(DpsLogCategory.PREVIEW_IMAGES, e, "Preview request failed for %s", future.getDescriptor());
            return;
        }
        if (future != _previewFuture) {
            if (refCountedBitmap != null) {
                refCountedBitmap.release();
            }
            return;
        }
        _previewFuture = null;
        setPreviewBitmap(refCountedBitmap);
    }

    private void setPreviewBitmap(RefCountedBitmap refCountedBitmap) {
        RefCountedBitmap previous = _previewBitmap;
        _previewBitmap = refCountedBitmap;
        _previewView.setImageBitmap(refCountedBitmap == null ? null : refCountedBitmap.getBitmap());
        if (previous != null) {
            previous.release();
        }
        updatePreviewHeight();
    }

    /**
     * The preview area has the height of the folio's portrait proportions at the cover width, as
     * the preview is scaled to; without them, the height of the preview, or of a 3:4 page until it
     * arrives.
     */
    private void updatePreviewHeight() {
        int height = 0;
        if (_folio != null && _coverWidth > 0) {
            height = new PreviewDescriptor(_folio, Orientation.PORTRAIT, _coverWidth).dimensions.height;
            if (height <= 0 && _previewBitmap != null) {
                height = _coverWidth * _previewBitmap.getBitmap().getHeight() / _previewBitmap.getBitmap().getWidth();
            } else if (height <= 0) {
                height = _coverWidth * 4 / 3;
            }
        }
        ViewGroup.LayoutParams layoutParams = _previewView.getLayoutParams();
        if (layoutParams.height != height) {
            layoutParams.height = height;
            _previewView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Shows the folio's title and its price or state, and the progress of its download.
     */
    private void refresh() {
        Folio folio = _folio;
        if (folio == null) {
            _titleView.setText(null);
            _stateView.setText(null);
            _progressBar.setVisibility(GONE);
            return;
        }
        String title = folio.getFolioNumber();
        _titleView.setText(Strings.isNullOrEmpty(title) ? folio.getMagazineTitle() : title);

        Operation<?> operation = folio.getCurrentStateChangingOperation();
        if (operation instanceof BaseFolioDownload) {
            FolioDownloadProgress progress = ((BaseFolioDownload<?>) operation).getProgress();
            _progressBar.setVisibility(VISIBLE);
            _progressBar.setProgress(progress == null || progress.getTotalBytes() <= 0 ? 0
                    : (int) (progress.getBytesDownloaded() * 100 / progress.getTotalBytes()));
        } else {
            _progressBar.setVisibility(GONE);
        }

        if (operation == null && isUpdatable(folio)) {
            _stateView.setText(R.string.cover_state_update);
            _stateView.setHighlightColor();
        } else if (folio.isViewable() && !(operation instanceof FolioUpdate)) {
            _stateView.setText(R.string.cover_state_view);
            _stateView.setHighlightColor();
        } else if (operation instanceof BaseFolioDownload) {
            _stateView.setText(isHalted(operation) ? R.string.cover_state_paused : R.string.cover_state_downloading);
            _stateView.setDarkColor();
        } else if (operation != null) {
            _stateView.setText(R.string.cover_state_busy);
            _stateView.setDarkColor();
        } else if (isEntitled(folio)) {
            _stateView.setText(folio.isFree() ? R.string.cover_state_free : R.string.cover_state_download);
            _stateView.setHighlightColor();
        } else if (!Strings.isNullOrEmpty(folio.getPrice())) {
            _stateView.setText(folio.getPrice());
            _stateView.setDefaultColor();
        } else {
            _stateView.setText(R.string.cover_state_purchase);
            _stateView.setDefaultColor();
        }
    }

    /**
     * Coalesces the refreshes asked for from other threads into one on the UI thread.
     */
    private final Runnable _refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    /**
     * A preview belongs to the folio's version: a new version loads its own.
     */
    private final Runnable _loadPreviewRunnable = new Runnable() {
        @Override
        public void run() {
            loadPreview();
        }
    };

    private void postRefresh() {
        _threadUtils.postOnUiThread(_refreshRunnable, 0, true);
    }

    private void startWatching() {
        if (_folio != null) {
            _folio.getChangedSignal().add(_folioChangeHandler);
            watchDownload(_folio.getCurrentStateChangingOperation());
        }
    }

    private void stopWatching() {
        if (_folio != null) {
            _folio.getChangedSignal().remove(_folioChangeHandler);
        }
        watchDownload(null);
    }

    private synchronized void watchDownload(Operation<?> operation) {
        if (_watchedDownload != null) {
            _watchedDownload.getProgressSignal().remove(_downloadChangeHandler);
            _watchedDownload.getStateChangeSignal().remove(_downloadChangeHandler);
            _watchedDownload = null;
        }
        if (operation instanceof BaseFolioDownload) {
            _watchedDownload = (BaseFolioDownload<?>) operation;
            _watchedDownload.getProgressSignal().add(_downloadChangeHandler);
            _watchedDownload.getStateChangeSignal().add(_downloadChangeHandler);
        }
    }

    private final Signal.Handler<List<PropertyChange<Folio>>> _folioChangeHandler =
            new Signal.Handler<List<PropertyChange<Folio>>>() {
                @Override
                public void onDispatch(List<PropertyChange<Folio>> changes) {
                    for (PropertyChange<Folio> change : changes) {
                        if (change.getPropertyName().equals(Folio.CURRENT_STATE_CHANGING_OPERATION)
                                && change.getChangedObject() == _folio) {
                            watchDownload((Operation<?>) change.getNewValue());
                        } else if (change.getPropertyName().equals(Folio.CURRENT_SERVER_VERSION)
                                && change.getChangedObject() == _folio) {
                            _threadUtils.runOnUiThread(_loadPreviewRunnable);
                        }
                    }
                    postRefresh();
                }
            };

    private final Signal.Handler<Operation<FolioDownloadProgress>> _downloadChangeHandler =
            new Signal.Handler<Operation<FolioDownloadProgress>>() {
                @Override
                public void onDispatch(Operation<FolioDownloadProgress> operation) {
                    postRefresh();
                }
            };
}
