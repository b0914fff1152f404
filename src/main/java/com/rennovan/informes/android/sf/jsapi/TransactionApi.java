/*
 * Connects native library operations (folio download, update, archive, purchase, preview load,
 * view, library refresh, sign-in and sign-out) to a JavaScript API named "transactionManager".
 * JavaScript "add" actions carry a type, an id and an optional folio id; add builds an operation
 * through the factory, stores it in _allOperations under that id and subscribes shared signal
 * handlers to it. JavaScript "call" actions address an entry by path and start, pause, resume,
 * cancel or suspend it. The handlers push state, download step, progress and error codes back as
 * updates under _allTransactions['id']. When an operation is removed, its entry is dropped and a
 * remove message goes to JavaScript. onActivate must run before any registration, because init
 * creates the handler objects that registerOperation subscribes.
 */
package com.rennovan.informes.android.sf.jsapi;

import android.app.Activity;

import com.google.common.base.Strings;
import com.rennovan.informes.android.sf.LibraryActivity;
import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.ViewerException;
import com.rennovan.informes.android.sf.ViewerExceptionCode;
import com.rennovan.informes.android.sf.auth.AuthenticationProvider;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.entitlement.exceptions.EntitlementException;
import com.rennovan.informes.android.sf.library.model.LibraryModel;
import com.rennovan.informes.android.sf.library.operation.BaseFolioDownload;
import com.rennovan.informes.android.sf.library.operation.FolioArchive;
import com.rennovan.informes.android.sf.library.operation.FolioDownload;
import com.rennovan.informes.android.sf.library.operation.FolioDownloadProgress;
import com.rennovan.informes.android.sf.library.operation.FolioPurchase;
import com.rennovan.informes.android.sf.library.operation.FolioUpdate;
import com.rennovan.informes.android.sf.library.operation.LibraryUpdate;
import com.rennovan.informes.android.sf.library.operation.LoadPreview;
import com.rennovan.informes.android.sf.library.operation.Operation;
import com.rennovan.informes.android.sf.library.operation.OperationFactory;
import com.rennovan.informes.android.sf.library.operation.OperationManager;
import com.rennovan.informes.android.sf.library.operation.OperationOwner;
import com.rennovan.informes.android.sf.library.operation.OperationState;
import com.rennovan.informes.android.sf.library.operation.ViewFolio;
import com.rennovan.informes.android.sf.library.operation.exceptions.DistributionException;
import com.rennovan.informes.android.sf.library.operation.exceptions.FolioDownloadException;
import com.rennovan.informes.android.sf.library.operation.exceptions.ManifestRetrievalFailedException;
import com.rennovan.informes.android.sf.library.operation.exceptions.MetadataRetrievalFailedException;
import com.rennovan.informes.android.sf.library.operation.exceptions.NetworkUnavailableException;
import com.rennovan.informes.android.sf.library.operation.exceptions.OperationException;
import com.rennovan.informes.android.sf.library.operation.exceptions.PartDownloadException;
import com.rennovan.informes.android.sf.library.operation.exceptions.PurchasingException;
import com.rennovan.informes.android.sf.library.operation.exceptions.SectionDownloadException;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.Orientation;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.utils.concurrent.BackgroundExecutor;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Management of all native operations executed as transactions. */
@Singleton
public class TransactionApi extends JsApiService
{

    /**
     * Returned by getName and used as the first segment of the paths that call() parses.
     */
    protected static final String		API_NAME					= "transactionManager";
    /**
     * Collection key used for the initial list, for remove messages and as the parent segment of
     * each per-operation update path.
     */
    protected static final String		ALL_TRANSACTION_KEY			= "_allTransactions";

    /** transaction (operation) type */
    protected static final String		TYPE_KEY					= "type";
    /**
     * Carries the download step (0, 1 or 2) computed by getDownloadStep.
     */
    protected static final String		STEP_KEY					= "step";

    /** load preview fields */
    protected static final String		WIDTH_KEY					= "width";
    /**
     * Read with optInt in add, so a missing width or height arrives at the factory as 0.
     */
    protected static final String		HEIGHT_KEY					= "height";
    /**
     * Read with optBoolean in add, so a missing flag selects landscape.
     */
    protected static final String		IS_PORTRAIT_KEY				= "isPortrait";
    /**
     * Sent on each state change of a LoadPreview, with the value from getPreviewImagePath.
     */
    protected static final String		PREVIEW_IMAGE_KEY			= "previewImageURL";

    /** transaction types */
    protected static final String		TRANSACTION_DOWNLOAD		= "DownloadTransaction";
    /**
     * The incoming "type" field must equal one of these strings exactly, because add compares them
     * with equals. getOperationType maps operations back to these strings, but it has no branch
     * for the sign-in and sign-out types.
     */
    protected static final String		TRANSACTION_VIEW			= "ViewTransaction";
    protected static final String		TRANSACTION_LIBRARY_UPDATE	= "LibraryUpdateTransaction";
    protected static final String		TRANSACTION_UPDATE			= "UpdateTransaction";
    protected static final String		TRANSACTION_PREVIEW_IMAGE	= "PreviewImageTransaction";
    protected static final String		TRANSACTION_ARCHIVE			= "ArchiveTransaction";
    protected static final String		TRANSACTION_PURCHASE		= "PurchaseTransaction";
    protected static final String		TRANSACTION_LOGIN			= "UserSigninTransaction";
    protected static final String		TRANSACTION_LOGOUT			= "UserSignoutTransaction";

    /** error reporting keys */
    protected static final String		ERROR_KEY					= "error";
    /**
     * Nested inside the ERROR_KEY object and holds the negative code from getErrorCode or
     * getGenericErrorCode.
     */
    protected static final String		CODE_KEY					= "code";

    /** transaction id and related value */
    protected static final String		USERNAME_KEY				= "username";
    /**
     * Holds the folio id, which add looks up in the library model and getInitJson reports for each
     * operation.
     */
    protected static final String		FOLIO_KEY					= "folio";

    /**
     * Keyed by the transaction id that JavaScript supplies. operationComplete removes entries by
     * operation.getId(), so the key must equal the operation's own id for the entry to be removed.
     */
    protected Map<String, Operation<?>>	_allOperations;

    /**
     * Scale for normalizeProgress, so JavaScript receives a percentage from 0 to 100.
     */
    private static final int			MAX_PROGRESS				= 100;

    /**
     * All five handlers are null until init runs. Each one is a single shared instance that is
     * subscribed to every registered operation of its kind.
     */
    private Signal.Handler<Operation<Void>> _operationStateChangeHandler = null;
    private Signal.Handler<Operation<Void>> _operationRemovedHandler;
    private Signal.Handler<Operation<FolioDownloadProgress>>	_downloadCompleteHandler	= null;
    private Signal.Handler<Operation<FolioDownloadProgress>>	_downloadStateChangeHandler	= null;
    private Signal.Handler<Operation<FolioDownloadProgress>>	_downloadProgressHandler	= null;

    @Inject
    OperationFactory _libraryOperationFactory;

    @Inject
    AuthenticationProvider	_authenticationProvider;

    @Inject
    LibraryModel _libraryModel;

    @Inject
    OperationManager _operationManager;

    @Inject
    BackgroundExecutor _executor;

    @Inject
    public TransactionApi()
    {
        // Starts with no registered operations; entries appear only through add or getInitJson.
        _allOperations = new HashMap<String, Operation<?>>();
    }

    @Override
    public String getName()
    {
        return API_NAME;
    }

    @Override
    public JSONObject onActivate()
    {

        // Handlers have to exist before the parent activation proceeds, since any registration
        // after this point subscribes these handler fields.
        init();

        return super.onActivate();
    }

    /**
     * Initialize handlers for operation updates.
     */
    private void init()
    {
        // Handlers for operations other than download operations
        _operationRemovedHandler = new Signal.Handler<Operation<Void>>(){

            @Override
            public void onDispatch(Operation<Void> operation)
            {
                // Removal of a non-download operation follows the same path as a finished
                // download, through onOperationRemove.
                onOperationRemove(operation);
            }

        };

        _operationStateChangeHandler = new Signal.Handler<Operation<Void>>(){

            @Override
            public void onDispatch(Operation<Void> operation)
            {
                onOperationStateChange(operation);
            }

        };

        // Handlers for download operations
        _downloadCompleteHandler = new Signal.Handler<Operation<FolioDownloadProgress>>(){

            @Override
            public void onDispatch(Operation<FolioDownloadProgress> operation)
            {
                // Downloads report completion through their removed signal, so this handler also
                // leads to onOperationRemove.
                onOperationRemove(operation);
            }

        };

        _downloadStateChangeHandler = new Signal.Handler<Operation<FolioDownloadProgress>>(){

            @Override
            public void onDispatch(Operation<FolioDownloadProgress> operation)
            {
                onOperationStateChange(operation);
            }

        };

        _downloadProgressHandler = new Signal.Handler<Operation<FolioDownloadProgress>>(){

            // Held by the one shared progress handler, so it is compared across all downloads, not
            // per download. Its start value of -1 makes the first dispatch always send an update.
            private int _lastProgress	= -1;

            @Override
            public void onDispatch(Operation<FolioDownloadProgress> operation)
            {
                try
                {
                    FolioDownloadProgress progress = operation.getProgress();
                    // Computes thousandths, so an update goes out only when progress moves by at
                    // least 0.1 percent. For example, 512,345 of 1,000,000 bytes gives 512, and a
                    // later 512,800 also gives 512, so nothing is sent. If the total is 0, the
                    // double division gives NaN or Infinity, which the cast turns into 0 or
                    // Integer.MAX_VALUE.
                    int newProgress = (int) ((progress.getBytesDownloaded() * 1000.0 / progress.getTotalBytes()));
                    if (newProgress != _lastProgress)
                    {
                        _lastProgress = newProgress;
                        JSONObject update = new JSONObject();
                        update.put(STEP_KEY, getDownloadStep(operation));
                        // The thousandths value serves only for throttling; JavaScript receives
                        // the percentage from normalizeProgress.
                        update.put("progress", normalizeProgress(progress));
                        sendTransactionUpdate(update, operation);
                    }
                }
                catch (JSONException e)
                {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        };
    }

    /**
     * Method is called from parent service to get initialization JSON for JavaScript API. Active operations owned by
     * folios are reported and registered.
     * 
     */
    @Override
    protected JSONObject getInitJson()
    {
        // Stays null if building the JSON fails, and that null is what the parent receives.
        JSONObject initJson = null;
        try
        {
            JSONObject serviceJson = new JSONObject();
            serviceJson.put("path", getName());

            // Collect initial information from active operations if they exist
            JSONObject updateJson = new JSONObject();
            JSONArray operations = new JSONArray();
            // Takes operations that are already running in the shared manager, such as ones
            // started before this API was activated.
            for (Operation<?> op : _operationManager.getCurrentOperations().values())
            {
                OperationOwner owner = op.getOwner();
                // The instanceof test is already false for null, so only operations owned by a
                // folio are reported and registered.
                if (owner != null && owner instanceof Folio)
                {
                    Folio folio = (Folio) owner;
                    // Collect properties from operation
                    JSONObject opJson = getOperationPropsJSON(op);
                    opJson.put("id", op.getId());
                    opJson.put(FOLIO_KEY, folio.getId());
                    opJson.put(TYPE_KEY, getOperationType(op));
                    operations.put(opJson);

                    // Register active operations
                    registerOperation(op, op.getId());

                }
            }
            // The resulting shape is {"path": "transactionManager", "update": {"_allTransactions":
            // [ ... ]}}.
            updateJson.put(ALL_TRANSACTION_KEY, operations);
            serviceJson.put("update", updateJson);
            initJson = serviceJson;
        }
        catch (JSONException e)
        {
            initJson = null;
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }

        return initJson;
    }

    /**
     * Add transaction is received from JavaScript. Transaction just initialized and should have all fields ready for
     * analysis. Transaction may or may not have correct type or fields, any failure to do so we will report.
     */
    @Override
    protected void add(JsApiAction action)
    {
        Operation<?> operation = null;
        try
        {
            // getString throws JSONException when "type" or "id" is missing. The catch below only
            // logs it, so no remove message is sent in that case.
            String type = action.data.getString(TYPE_KEY);
            String operationId = action.data.getString("id");
            Folio folio = null;
            // optString returns an empty string when the field is absent, and then folio stays
            // null.
            String fn = action.data.optString(FOLIO_KEY);
            if (!Strings.isNullOrEmpty(fn))
            {
                folio = (Folio) _libraryModel.getFolios().get(fn);
            }

            // Every branch below leaves operation null when its precondition fails, and the shared
            // check after the chain turns that into a remove message.
            if (type.equals(TRANSACTION_LIBRARY_UPDATE))
            {
                // A library refresh is refused while another state-changing operation is running
                // in the library model.
                if (_libraryModel.getCurrentStateChangingOperation() == null)
                {
                    operation = _libraryOperationFactory.createUpdate(operationId, _libraryModel);
                }
            }
            else if (type.equals(TRANSACTION_PREVIEW_IMAGE))
            {
                if (folio != null)
                {
                    boolean isPortrait = action.data.optBoolean(IS_PORTRAIT_KEY);
                    int width = action.data.optInt(WIDTH_KEY);
                    int height = action.data.optInt(HEIGHT_KEY);

                    // When the portrait flag is absent, optBoolean yields false, so the preview is
                    // requested in landscape.
                    operation = _libraryOperationFactory.createLoadPreview(operationId,
                            folio,
                            isPortrait ? Orientation.PORTRAIT : Orientation.LANDSCAPE,
                            width,
                            height);
                }
            }
            else if (type.equals(TRANSACTION_DOWNLOAD))
            {
                // Download, update, archive and purchase all require a known folio that currently
                // accepts a new state-changing operation.
                if (folio != null && folio.isNewStateChangingOperationAllowed())
                {
                    operation = _libraryOperationFactory.createFolioDownload(operationId, folio);
                }
            }
            else if (type.equals(TRANSACTION_VIEW))
            {
                if (folio != null)
                {
                    operation = _libraryOperationFactory.createViewFolio(operationId, folio);
                }
            }
            else if (type.equals(TRANSACTION_UPDATE))
            {
                if (folio != null && folio.isNewStateChangingOperationAllowed())
                {
                    operation = _libraryOperationFactory.createFolioUpdate(operationId, folio);
                }
            }
            else if (type.equals(TRANSACTION_ARCHIVE))
            {
                if (folio != null && folio.isNewStateChangingOperationAllowed())
                {
                    operation = _libraryOperationFactory.createFolioArchive(operationId, folio);
                }
            }
            else if (type.equals(TRANSACTION_PURCHASE))
            {
                if (folio != null && folio.isNewStateChangingOperationAllowed())
                {
                    // Purchase also needs the current activity to be a LibraryActivity; with any
                    // other activity, or none, the request is refused.
                    Activity owningActivity = MainApplication.getCurrentActivity();
                    if (owningActivity instanceof LibraryActivity)
                    {
                        LibraryActivity libraryActivity = (LibraryActivity) owningActivity;
                        operation = _libraryOperationFactory.createFolioPurchase(operationId, folio, libraryActivity);
                    }
                }
            }
            else if (type.equals(TRANSACTION_LOGIN))
            {
                // Make sure no change operation is going on already
                if (_libraryModel.getCurrentStateChangingOperation() == null)
                {
                    // Missing credentials arrive at the factory as empty strings, because
                    // optString is used.
                    String userName = action.data.optString(USERNAME_KEY);
                    String password = action.data.optString("password");
                    operation = _libraryOperationFactory.createSignIn(operationId, userName, password);
                }
            }
            else if (type.equals(TRANSACTION_LOGOUT))
            {
                // Make sure no change operation is going on already
                if (_libraryModel.getCurrentStateChangingOperation() == null)
                {
                    operation = _libraryOperationFactory.createSignOut(operationId);
                }
            }
            else
            {
                // An unrecognised type leaves operation null, so JavaScript also gets a remove
                // message for that id.
                DpsLog.w(DpsLogCategory.JS_BRIDGE,
                        "Warning: transaction type received from javascript is not recognized");
            }
            if (operation != null)
            {
                // The operation is registered but not started; JavaScript has to send a "start"
                // call for it.
                registerOperation(operation, operationId);
                // The first update tells JavaScript whether the transaction can be cancelled or
                // paused, whether its progress is determinate, and its current state.
                sendOperationProperties(operation);
            }
            else
            {
                // Some requests will result in no operation created. Possible reasons for not
                // creating operation: invalid arguments to library factory, some operation is in
                // progress and so on. In any such case we need to report javascript level that
                // transaction is rejected. This is achieved by sending "remove" signal to
                // javascript.
                sendRemoveSignal(operationId);
            }
        }
        catch (JSONException e)
        {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on add action");
        }
    }

    /**
     * Extract operation state as expected by JavaScript component.
     * 
     * @param operation Operation to analyze
     * @return JavaScript state
     */
    private int getOperationState(Operation<?> operation)
    {
        /*
         * +400 - completed successfully 
         * +200 - in progress (active, pausable) 
         * +100 - paused, or failed download 
         *
         *    0 - ready to start, not started yet 
         * -100 - complete with failure 
         *  -1 - cancelled / suspended
         */

        int state = 0;
        // A state that matches no branch keeps the value 0.
        OperationState opState = operation.getState();
        if (opState == OperationState.INITIALIZED)
        {
            state = 0;
        }
        else if (opState == OperationState.PAUSED)
        {
            state = 100;
        }
        else if (opState == OperationState.ACTIVE)
        {
            state = 200;
        }
        else if (opState == OperationState.COMPLETED)
        {
            state = 400;
        }
        else if (opState == OperationState.FAILED)
        {
            // A failed download is reported as 100, the same value as paused. Every other failed
            // operation is reported as -100.
            if (operation instanceof BaseFolioDownload)
            {
                state = 100;
            }
            else
            {
                state = -100;
            }
        }
        else if (opState == OperationState.CANCELLED)
        {
            state = -1;
        }
        else if (opState == OperationState.SUSPENDED)
        {
            // Cancelled and suspended both map to -1, so JavaScript cannot tell them apart.
            state = -1;
        }

        return state;
    }

    /**
     * Translate internal step to JS steps.
     * 
     * @param operation Operation to analyze
     * @return JS representation of information.
     */
    private int getDownloadStep(Operation<FolioDownloadProgress> operation)
    {
        /*
         * 2 - past downloading 
         * 1 - downloading 
         * 0 - non-started downloading
         */
        int step = 0;
        
        // The step comes from the operation's progress object. Each registered download is handled
        // by the shared download handlers.
        FolioDownloadProgress.State downloadState = operation.getProgress().getState();        
        // Compares enum ordinals, so the result depends on the declaration order of
        // FolioDownloadProgress.State. States declared before DOWNLOADING give 0 and states after
        // it give 2.
        if(downloadState.ordinal() < FolioDownloadProgress.State.DOWNLOADING.ordinal())
            	step = 0;
        else if(downloadState.ordinal() > FolioDownloadProgress.State.DOWNLOADING.ordinal())
        		step = 2;
        else 
        		step = 1;
        
        return step;
    }

    /**
     * Operation type is exposed for JavaScript. We need to return one of accepted types or empty string. All other will
     * be unacceptable for JavaScript.
     * 
     * @param operation Operation to analyze
     * @return string representation of operation type or empty string.
     */
    private String getOperationType(Operation<?> operation)
    {
        // Any operation without a matching branch, including sign-in and sign-out, is reported
        // with the empty string.
        String type = "";
        if (operation instanceof FolioDownload)
        {
            type = TRANSACTION_DOWNLOAD;
        }
        else if (operation instanceof FolioUpdate)
        {
            type = TRANSACTION_UPDATE;
        }
        else if (operation instanceof LoadPreview)
        {
            type = TRANSACTION_PREVIEW_IMAGE;
        }
        else if (operation instanceof LibraryUpdate)
        {
            type = TRANSACTION_LIBRARY_UPDATE;
        }
        else if (operation instanceof ViewFolio)
        {
            type = TRANSACTION_VIEW;
        }
        else if (operation instanceof FolioArchive)
        {
            type = TRANSACTION_ARCHIVE;
        }
        else if (operation instanceof FolioPurchase)
        {
            type = TRANSACTION_PURCHASE;
        }

        return type;
    }

    /**
     * Map operation error into state expected by JavaScript layer.
     * 
     * @param throwable error to be used to calculate error code.
     */

    private int getErrorCode(ViewerException throwable)
    {
        // -150 is the default and stays for INVALID_TICKET, ENTITLEMENT_VERIFICATION_FAILED and
        // entitlement INVALID_CREDENTIALS. The instanceof checks run in order, so an exception
        // matching an earlier class takes that class's code.
        int code = -150;
        if (throwable instanceof DistributionException)
        {
            if (throwable.getErrorCode() == ViewerExceptionCode.INVALID_TICKET)
            {
                code = -150; // ticket
            }
            else if (throwable.getErrorCode() == ViewerExceptionCode.BAD_RESPONSE
                    || throwable.getErrorCode() == ViewerExceptionCode.UNEXPECTED_CONTENT_TYPE)
            {
                // A bad response or an unexpected content type from the distribution service gives
                // -510; any other distribution code gives -110.
                code = -510; // response from distribution service
            }
            else
            {
                code = -110; // unknown response from distribution service
            }
        }
        else if (throwable instanceof FolioDownloadException)
        {
            // Storage problems give -500, verification failure -300, a refused completion -100 and
            // unsupported versions -400. Any other download code gives -900.
            switch (throwable.getErrorCode())
            {
                case NOT_ENOUGH_SPACE_TO_DOWNLOAD:
                case SD_FILESYSTEM_ERROR:
                case EXTERNAL_STORAGE_ERROR:
                {
                    code = -500;
                    break;
                }
                case DOWNLOAD_VERIFICATION_FAILED:
                {
                    code = -300;
                    break;
                }
                case DOWNLOAD_COMPLETE_NOT_ACCEPTED:
                {
                    code = -100;
                    break;
                }
                case APP_VERSION_NOT_SUPPORTED:
                case FOLIO_FORMAT_VERSION_NOT_SUPPORTED:
                {
                    code = -400;
                    break;
                }
                case ENTITLEMENT_VERIFICATION_FAILED:
                {
                    // keeps the default code
                    break;
                }
                default:
                {
                    code = -900;
                    break;
                }
            }

        }
        else if (throwable instanceof EntitlementException)
        {
            // Only INVALID_CREDENTIALS keeps the default -150; every other entitlement code
            // becomes -900.
            switch (throwable.getErrorCode())
            {
                case INVALID_CREDENTIALS:
                {
                    break;
                }
                default:
                {
                    code = -900;
                    break;
                }
            }
        }
        else if (throwable instanceof ManifestRetrievalFailedException)
        {
            code = -510; // folio manifest
        }
        else if (throwable instanceof MetadataRetrievalFailedException)
        {
            code = -510; // metadata manifest
        }
        else if (throwable instanceof NetworkUnavailableException)
        {
            code = -100; // localized reachability error
        }
        else if (throwable instanceof OperationException)
        {
            code = -900; // unknown operation error
        }
        else if (throwable instanceof PurchasingException)
        {
            code = -210; // purchase paywall process error
        }
        else if (throwable instanceof SectionDownloadException)
        {
            code = -510; // folio manifest
        }
        else if (throwable instanceof PartDownloadException)
        {
            code = -510; // manifest files
        }
        else
        {
            code = -900; // unknown operation error
        }
        
        return code;
    }

    /**
     * Map generic error into state expected by JavaScript layer.
     * 
     * @param throwable error to be used to calculate error code.
     */
    private int getGenericErrorCode(Throwable throwable)
    {
        // Used for errors that are not ViewerException. Only UnknownHostException is told apart,
        // as the -100 reachability code; every other error gives -900.
        int code = -900; // generic error
        if (throwable instanceof UnknownHostException)
        {
            code = -100; // reachability error
        }

        return code;
    }

    /**
     * Call is received from JavaScript and may contain requests to operate with service. Service actively searches for
     * commands: start/pause/resume/cancel/suspend. In case of any discrepancies it just reports them to the log.
     */
    @Override
    protected void call(JsApiAction action)
    {
        try
        {
            // Counts the characters in the prefix "transactionManager._allTransactions['", which
            // is 37. endIndex then removes the closing "']". For the path
            // transactionManager._allTransactions['abc'] (42 characters), substring(37, 40) gives
            // "abc". A shorter path throws StringIndexOutOfBoundsException, which the
            // JSONException catch below does not handle.
            final int startIndex = (API_NAME + "." + ALL_TRANSACTION_KEY + "['").length();
            final int endIndex = action.path.length() - 2;
            String operationId = action.path.substring(startIndex, endIndex);
            // get operation in (path: _allTransactions)
            Operation<?> operation = _allOperations.get(operationId);
            // getString throws JSONException when "method" is absent; the catch below logs that.
            String method = action.data.getString("method");
            if (operation == null || method == null)
            {
                DpsLog.w(DpsLogCategory.JS_BRIDGE,
                        "Warning: the opertion id or method received from javascript is not recognized by native viewer");
            }
            else
            {
                // A method name that matches none of the branches below is ignored without a log
                // entry.
                if (method.equals("start"))
                {
                    try
                    {
                        // Runs the operation on the injected background executor. A second start
                        // on the same operation is only logged.
                        operation.start(_executor);
                    }
                    catch (Operation.DoubleStartException e)
                    {
                        DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Unexpected double start");
                    }
                }
                else if (method.equals("pause"))
                {
                    // pause, resume, cancel and suspend report refusal by returning false, and a
                    // refusal is only logged; JavaScript is not told.
                    if (!operation.pause())
                    {
                        DpsLog.w(DpsLogCategory.JS_BRIDGE, "pause failed, operation id =%s", operationId);
                    }
                }
                else if (method.equals("resume"))
                {
                    if (!operation.resume())
                    {
                        DpsLog.w(DpsLogCategory.JS_BRIDGE, "resume failed, operation id =%s", operationId);
                    }
                }
                else if (method.equals("cancel"))
                {
                    if (!operation.cancel())
                    {
                        DpsLog.w(DpsLogCategory.JS_BRIDGE, "cancel failed, operation id =%s", operationId);
                    }
                }
                else if (method.equals("suspend"))
                {
                    if (!operation.suspend())
                    {
                        DpsLog.w(DpsLogCategory.JS_BRIDGE, "suspend failed, operation id =%s", operationId);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    /**
     * Register operation under the given identifier and subscribe to its signals.
     */
    protected void registerOperation(Operation<?> operation, String identifier)
    {
        // put replaces any earlier operation stored under the same id. The earlier operation keeps
        // its signal subscriptions.
        _allOperations.put(identifier, operation);
        if (operation instanceof BaseFolioDownload)
        {
            // Downloads are the only operations that get a progress subscription. Other operations
            // only get removal and state-change handlers.
            final BaseFolioDownload download = ((BaseFolioDownload) operation);
            download.getRemovedSignal().add(_downloadCompleteHandler);
            download.getStateChangeSignal().add(_downloadStateChangeHandler);
            download.getProgressSignal().add(_downloadProgressHandler);
        }
        else
        {
            // The cast to the raw Signal.Handler type lets the Operation<Void> handlers be added
            // to signals typed for Operation<?>.
            operation.getRemovedSignal().add((Signal.Handler) _operationRemovedHandler);
            operation.getStateChangeSignal().add((Signal.Handler) _operationStateChangeHandler);
        }
    }

    private void sendOperationProperties(Operation<?> operation)
    {
        try
        {
            // Holds the same properties reported during initialization, but without id, folio and
            // type, which JavaScript already has from its add request.
            JSONObject opProps = getOperationPropsJSON(operation);
            sendTransactionUpdate(opProps, operation);
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

    /**
     * Collect information regarding operation for both update / initialization.
     * 
     * @param operation to be checked
     * @return operation JSON to sent to JavaScript component
     */
    private JSONObject getOperationPropsJSON(Operation<?> operation)
    {
        // A null operation yields an empty object. A JSONException partway through leaves the
        // fields added so far.
        JSONObject opJson = new JSONObject();
        if (operation != null)
        {
            try
            {
                opJson.put("isCancelable", operation.isCancelable());
                opJson.put("isPausable", operation.isPausable());
                opJson.put("isDeterminate", operation.isDeterminate());
                opJson.put("state", getOperationState(operation));

                if (operation instanceof BaseFolioDownload)
                {
                    BaseFolioDownload download = (BaseFolioDownload) operation;
                    opJson.put(STEP_KEY, getDownloadStep(download));
                    // Progress is sent as a percentage, together with the step, so JavaScript can
                    // draw the bar as soon as the transaction is added.
                    opJson.put("progress", normalizeProgress((FolioDownloadProgress) operation.getProgress()));
                }
            }
            catch (JSONException e)
            {
                DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            }
        }

        return opJson;
    }

    /**
     * Operation is completed and should be removed from {@link #_allOperations}.
     */
    private void operationComplete(Operation<?> operation)
    {
        // The entry is removed first, so later calls for this id are logged as unknown.
        _allOperations.remove(operation.getId());
        try
        {
            // The error update is sent before the remove message, so JavaScript gets the code
            // while it still has the transaction.
            Throwable error = operation.getThrowable();
            if (error != null)
            {
                JSONObject operationError = new JSONObject();

                if (error instanceof ViewerException)
                {
                    operationError.put(CODE_KEY, getErrorCode((ViewerException) error));
                }
                else
                {
                    operationError.put(CODE_KEY, getGenericErrorCode(error));
                }

                JSONObject errorJson = new JSONObject();
                errorJson.put(ERROR_KEY, operationError);
                sendTransactionUpdate(errorJson, operation);
            }

            // The remove message is sent whether or not an error occurred.
            sendRemoveSignal(operation.getId());

        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

    private void sendRemoveSignal(String operationId)
    {
        JSONObject removeJson;
        try
        {
            removeJson = new JSONObject();
            // Sent to the collection path rather than the per-operation path, as {"remove": id}.
            // add also uses it to refuse a request.
            removeJson.put("remove", operationId);
            sendUpdate(removeJson, ALL_TRANSACTION_KEY);
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

    /**
     * Operation has changed state. Inform JavaScript.
     */
    private void onOperationStateChange(Operation<?> operation)
    {
        DpsLog.d(DpsLogCategory.JS_BRIDGE, "operationStateChange, %s", operation.getState());
        JSONObject changeState;
        try
        {
            changeState = new JSONObject();

            // Each state change sends the state code. A LoadPreview also sends its image path, and
            // a download also sends its current step.
            changeState.put("state", getOperationState(operation));

            if (operation instanceof LoadPreview)
            {
                String previewPath = ((LoadPreview) operation).getPreviewImagePath();

                changeState.put(PREVIEW_IMAGE_KEY, previewPath);
            }
            else if (operation instanceof BaseFolioDownload)
            {
                changeState.put(STEP_KEY, getDownloadStep((BaseFolioDownload) operation));
            }
            sendTransactionUpdate(changeState, operation);
        }
        catch (JSONException e)
        {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }
    }

    /**
     * Operation is being removed. Inform JavaScript and unregister handlers.
     */
    private void onOperationRemove(Operation<?> operation)
    {
        DpsLog.d(DpsLogCategory.JS_BRIDGE, "operation[%s] removed", operation.getId());

        if (operation instanceof BaseFolioDownload)
        {
            // A download that failed without a terminal failure stays subscribed, so its later
            // signals (for example after a resume) are still forwarded. It is still dropped from
            // _allOperations and reported as removed below.
            if (operation.getState() != OperationState.FAILED || operation.isFailureTerminal())
            {
                operation.getRemovedSignal().remove((Signal.Handler) _downloadCompleteHandler);
                operation.getProgressSignal().remove((Signal.Handler) _downloadProgressHandler);
                operation.getStateChangeSignal().remove((Signal.Handler) _downloadStateChangeHandler);
            }
        }
        else
        {
            // The same rule applies to non-download operations, using the two handlers they were
            // given in registerOperation.
            if (operation.getState() != OperationState.FAILED || operation.isFailureTerminal())
            {
                operation.getRemovedSignal().remove((Signal.Handler) _operationRemovedHandler);
                operation.getStateChangeSignal().remove((Signal.Handler) _operationStateChangeHandler);
            }
        }

        operationComplete(operation);
    }

    private void sendTransactionUpdate(JSONObject update, Operation<?> operation) throws JSONException
    {
        JSONObject responseBlock = new JSONObject();
        responseBlock.put("update", update);
        // The per-operation path has the same form as the path that call() parses, for example
        // _allTransactions['abc'].
        sendUpdate(responseBlock, ALL_TRANSACTION_KEY + "['" + operation.getId() + "']");
    }

    /**
     * Calculate downloaded share of {@link FolioDownloadProgress#getTotalBytes()}, scaled to {@link #MAX_PROGRESS}.
     */
    private float normalizeProgress(FolioDownloadProgress progress)
    {
        // For example, 250 of 1000 bytes gives 25.0. A total of 0 yields NaN or Infinity.
        double total = progress.getTotalBytes();
        return (float) ((progress.getBytesDownloaded() / total) * MAX_PROGRESS);
    }

}
