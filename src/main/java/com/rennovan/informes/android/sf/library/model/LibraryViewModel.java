/*
 * Keeps a filtered, sorted list of folios for display and signals listeners whenever that list
 * changes. The constructor pulls dependencies from the application graph and subscribes to
 * operation additions and to the library model's changes. A library update or sign-out that
 * completes without error, or the removal of a folio archive operation, triggers
 * updateDisplayableFolios. That method rebuilds the list on the background executor and dispatches
 * the changed signal only when the result differs. getDisplayableFolios returns null until the
 * first rebuild has finished.
 */
package com.rennovan.informes.android.sf.library.model;

import com.google.common.base.Strings;
import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.library.operation.FolioArchive;
import com.rennovan.informes.android.sf.library.operation.FolioDownload;
import com.rennovan.informes.android.sf.library.operation.FolioDownloadProgress;
import com.rennovan.informes.android.sf.library.operation.LibraryUpdate;
import com.rennovan.informes.android.sf.library.operation.Operation;
import com.rennovan.informes.android.sf.library.operation.OperationManager;
import com.rennovan.informes.android.sf.library.operation.SignOut;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.PropertyChange;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.signal.SignalFactory;
import com.rennovan.informes.android.sf.utils.RenditionUtils;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Marked singleton so one instance owns the shared list and its signal subscriptions.
 */
@Singleton
public class LibraryViewModel {
    @Inject
    LibraryModel _libraryModel;
    @Inject
    BackgroundExecutor _executor;
    @Inject
    RenditionUtils _renditionUtils;
    @Inject
    SettingsService _settingsService;
    @Inject
    OperationManager _operationManager;

    /**
     * Dispatched with a null payload, so listeners must call getDisplayableFolios to see the new
     * list.
     */
    private final SignalFactory.SignalImpl<Void> _changedSignal;
    /**
     * Null until the first rebuild; each rebuild replaces it with a new list rather than changing
     * the old one.
     */
    private List<Folio> _displayableFolios = null;

    @Inject
    public LibraryViewModel(SignalFactory signalFactory, LibraryModel libraryModel) {
        // Must run before the next line, which reads the injected _operationManager; without it
        // that call would throw NullPointerException.
        MainApplication.getApplication().getApplicationGraph().inject(this);

        _operationManager.getCurrentOperations().getAddSignal().add(_operationAddedHandler);

        _changedSignal = signalFactory.createSignal();
        // Subscribes through the constructor parameter, while the handlers read the current
        // operation through the injected _libraryModel field.
        libraryModel.getChangedSignal().add(_changeHandler);
    }

    public SignalFactory.SignalImpl<Void> getChangedSignal() {
        return _changedSignal;
    }

    private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler =
            new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
                @Override
                public void onDispatch(List<PropertyChange<LibraryModel>> changes) {
                    for (PropertyChange<LibraryModel> change : changes) {
                        // Reacts only to changes of the current state-changing operation; every
                        // other property change in the batch is ignored.
                        if (change.getPropertyName().equals("currentStateChangingOperation"))
                        {
                            Operation op = _libraryModel.getCurrentStateChangingOperation();
                            // instanceof is false for null, so clearing the current operation
                            // registers nothing.
                            if (op instanceof LibraryUpdate || op instanceof SignOut) {
                                op.getWorkDoneSignal().addOnce(_updateDoneHandler);
                            }
                        }
                    }
                }
            };

    private final Signal.Handler<Operation<Void>> _updateDoneHandler =
            new Signal.Handler<Operation<Void>>() {
                @Override
                public void onDispatch(Operation<Void> op) {
                    // An operation that ended with a throwable leaves the displayed list
                    // unchanged.
                    if (op.getThrowable() == null) {
                        updateDisplayableFolios();
                    }
                }
            };

    private final Signal.Handler<Operation<FolioDownloadProgress>> _folioDownloadDoneHandler =
            new Signal.Handler<Operation<FolioDownloadProgress>>() {
                @Override
                public void onDispatch(Operation<FolioDownloadProgress> op) {
                }
            };

    private final Signal.Handler<Operation<Void>> _folioArchiveDoneHandler =
            new Signal.Handler<Operation<Void>>() {
                @Override
                public void onDispatch(Operation<Void> op) {
                    // Unlike the update handler, this rebuilds without checking the operation's
                    // throwable.
                    updateDisplayableFolios();
                }
            };

    private final Signal.Handler<List<Operation<?>>> _operationAddedHandler =
            new Signal.Handler<List<Operation<?>>>() {
                @Override
                public void onDispatch(List<Operation<?>> ops) {
                    // Only the first operation in the dispatched list is examined.
                    Operation op = ops.get(0);

                    if (op != null) {
                        if (op instanceof FolioDownload) {
                            ((FolioDownload) op).getRemovedSignal().add(_folioDownloadDoneHandler);
                        }
                        else if (op instanceof FolioArchive) {
                            ((FolioArchive) op).getRemovedSignal().add(_folioArchiveDoneHandler);
                        }
                    }
                }
            };

    public void updateDisplayableFolios() {
        // The rebuild runs on the executor, so this returns at once; the list assignment and
        // signal dispatch happen on the executor's thread.
        _executor.execute(new Runnable() {
            @Override
            public void run() {
                // Copies the model's values into a new list, so iter.remove() below drops folios
                // only from the copy, never from the model's map.
                List<Folio> folios = new ArrayList<>(_libraryModel.getFolios().values());
                Iterator<Folio> iter = folios.iterator();

                while (iter.hasNext()) {
                    Folio folio = iter.next();

                    // In content-viewer mode a folio that only has a price is dropped; otherwise
                    // the price alone keeps it.
                    if (_settingsService.isAdobeContentViewer()) {
                        //if CV we only display free or viewable content
                        if (folio.isFree() || folio.isViewable()) {
                            //skip
                        }
                        else {
                            //remove from public presence
                            iter.remove();
                        }
                    }
                    else {
                        //if this is not CV the folio is kept only if it is viewable,
                        //being touched by an operation, free, or has an entitlement type or price
                        if (folio.isViewable() || null != folio.getCurrentStateChangingOperation() ||
                                folio.isFree() ||
                                !Strings.isNullOrEmpty(folio.getEntitlementType()) ||
                                !Strings.isNullOrEmpty(folio.getPrice())) {
                        }
                        else {
                            //remove from public presence
                            iter.remove();
                        }
                    }
                }

                // Sorting before the comparison makes the equality check below depend on order as
                // well as membership.
                Collections.sort(folios, _folioComparator);

                // ArrayList.equals(null) is false, so the first rebuild always dispatches, even
                // when it yields an empty list; later rebuilds dispatch only when the elements or
                // their order differ.
                if (!folios.equals(_displayableFolios)) {
                    _displayableFolios = folios;

                    _changedSignal.dispatch(null);
                }
            }
        });
    }

    public List<Folio> getDisplayableFolios() {
        return _displayableFolios;
    }

    /**
     * Orders by date (newest first), then magazine title, then folio number, then Stage status; at
     * every level a null value sorts ahead of a non-null one.
     */
    public final Comparator<Folio> _folioComparator = new Comparator<Folio>() {
        @Override
        public int compare(Folio lhs, Folio rhs) {
            int result = 0;
            Date lhsDate = lhs.getDate();
            Date rhsDate = rhs.getDate();

            // Example: when lhs is dated the 2nd and rhs the 1st, compareTo gives 1 and the
            // negation gives -1, so the newer folio comes first.
            if (lhsDate == null && rhsDate == null) {
                result = 0;
            }
            else if (lhsDate == null) {
                result = -1;
            }
            else if (rhsDate == null) {
                result = 1;
            }
            else {
                //descending
                result = -lhsDate.compareTo(rhsDate);
            }

            // Ties on date fall through to the magazine title, compared without regard to case.
            if (result == 0) {
                String lhsMagazineTitle = lhs.getMagazineTitle();
                String rhsMagazineTitle = rhs.getMagazineTitle();

                if (lhsMagazineTitle == null && rhsMagazineTitle == null) {
                    result = 0;
                }
                else if (lhsMagazineTitle == null) {
                    result = -1;
                }
                else if (rhsMagazineTitle == null) {
                    result = 1;
                }
                else {
                    result = lhsMagazineTitle.compareToIgnoreCase(rhsMagazineTitle);
                }

                if (result == 0) {
                    // Folio numbers are compared as text, so "10" sorts before "9" because '1' is
                    // less than '9'.
                    String lhsFolioTitle = lhs.getFolioNumber();
                    String rhsFolioTitle  = rhs.getFolioNumber();

                    if (lhsFolioTitle == null && rhsFolioTitle == null) {
                        result = 0;
                    }
                    else if (lhsFolioTitle == null) {
                        result = -1;
                    }
                    else if (rhsFolioTitle == null) {
                        result = 1;
                    }
                    else {
                        result = lhsFolioTitle.compareToIgnoreCase(rhsFolioTitle);
                    }
                }

                if (result == 0) {
                    //put Stage folios before non-Stage folios
                    Boolean lhsIsStage = lhs.isStage();
                    Boolean rhsIsStage = rhs.isStage();

                    // Reversed operands: when lhs is Stage and rhs is not, false.compareTo(true)
                    // gives -1, so the Stage folio sorts first.
                    result = rhsIsStage.compareTo(lhsIsStage);
                }
            }

            return result;
        }
    };
}
