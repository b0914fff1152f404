package com.rennovan.informes.android.sf.jsapi;

import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.library.model.LibraryViewModel;
import com.rennovan.informes.android.sf.library.operation.Operation;
import com.rennovan.informes.android.sf.model.Folio;
import com.rennovan.informes.android.sf.model.PropertyChange;
import com.rennovan.informes.android.sf.signal.Signal;
import com.rennovan.informes.android.sf.utils.concurrent.ThreadUtils;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's issues as the native library shows them (the view model's displayable folios), in
 * its order: for each, what its cover shows and the id the transaction manager takes. The list is
 * sent again whenever it or one of its folios changes. The library's actions go through the
 * transaction manager.
 */
@Singleton
public class LibraryApi extends JsApiService {

    @Inject
    LibraryViewModel _libraryViewModel;
    @Inject
    ThreadUtils _threadUtils;

    /**
     * The folios whose changes are sent: the displayed ones.
     */
    private List<Folio> _watchedFolios = Collections.emptyList();

    @Inject
    public LibraryApi() {
    }

    @Override
    public String getName() {
        return API_NAME;
    }

    @Override
    public JSONObject onActivate() {
        _libraryViewModel.getChangedSignal().add(_libraryChangedHandler);
        watchFolios();
        // As the native library does when it shows: the list is made in the background and a
        // change of it is sent as an update.
        _libraryViewModel.updateDisplayableFolios();

        return super.onActivate();
    }

    @Override
    protected JSONObject getInitJson() {
        JSONObject results = null;

        try {
            results = getUpdateJson(getName());
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
        }

        return results;
    }

    private JSONObject getUpdateJson(String path) throws JSONException {
        JSONArray folios = new JSONArray();
        List<Folio> displayableFolios = _libraryViewModel.getDisplayableFolios();

        if (displayableFolios != null) {
            for (Folio folio : displayableFolios) {
                Operation<?> operation = folio.getCurrentStateChangingOperation();
                JSONObject folioJson = new JSONObject();
                folioJson.put("id", folio.getId());
                folioJson.put("magazineTitle", folio.getMagazineTitle());
                folioJson.put("folioNumber", folio.getFolioNumber());
                folioJson.put("isFree", folio.isFree());
                folioJson.put("price", folio.getPrice());
                folioJson.put("entitlementType", folio.getEntitlementType());
                folioJson.put("isViewable", folio.isViewable());
                folioJson.put("isInstalled", folio.isInstalled());
                folioJson.put("isDownloading", folio.isDownloading());
                folioJson.put("currentTransactionId", operation == null ? null : operation.getId());
                folios.put(folioJson);
            }
        }

        JSONObject json = new JSONObject();
        JSONObject update = new JSONObject();
        json.put("path", path);
        update.put("folios", folios);
        json.put("update", update);

        return json;
    }

    private synchronized void watchFolios() {
        for (Folio folio : _watchedFolios) {
            folio.getChangedSignal().remove(_folioChangedHandler);
        }
        List<Folio> displayableFolios = _libraryViewModel.getDisplayableFolios();
        _watchedFolios = displayableFolios == null ? Collections.<Folio>emptyList() : displayableFolios;
        for (Folio folio : _watchedFolios) {
            folio.getChangedSignal().add(_folioChangedHandler);
        }
    }

    /**
     * Runs on the UI thread, out of the folio locks that changes are signalled under, and once for
     * the changes signalled meanwhile.
     */
    private final Runnable _sendFoliosRunnable = new Runnable() {
        @Override
        public void run() {
            watchFolios();
            try {
                sendUpdate(getUpdateJson(null));
            } catch (JSONException e) {
                DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            }
        }
    };

    private final Signal.Handler<Void> _libraryChangedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void value) {
            _threadUtils.postOnUiThread(_sendFoliosRunnable, 0, true);
        }
    };

    private final Signal.Handler<List<PropertyChange<Folio>>> _folioChangedHandler =
            new Signal.Handler<List<PropertyChange<Folio>>>() {
                @Override
                public void onDispatch(List<PropertyChange<Folio>> changes) {
                    _threadUtils.postOnUiThread(_sendFoliosRunnable, 0, true);
                }
            };

    protected static final String API_NAME = "libraryService";
}
