/*
 * Decides whether downloaded folios open automatically and starts the folio viewer activity. Both
 * openFolio overloads build an intent for FolioActivity from the activity the application reports
 * as current, and log an error instead when there is none. One overload passes a folio id and the
 * other passes a folder URI. The auto-open setting is read once and cached for the life of this
 * singleton.
 */
package com.rennovan.informes.android.sf.library;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.rennovan.informes.android.sf.MainApplication;
import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.folioview.FolioActivity;
import com.rennovan.informes.android.sf.model.Folio;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FolioOpenController {

    @Inject
    SettingsService _settingsService;

    /**
     * Null until first read; after that it holds true or false and the settings service is not
     * asked again.
     */
    private Boolean _autoOpenConfig = null;


    @Inject
    public FolioOpenController() {
    }

    /**
     * Returns whether a downloaded folio can be auto-opened. Also verifies if folio is viewable or not.
     *
     * @param folio Folio to verify state for
     * @return true if the app is configured to auto-open folios
     */
    public boolean canAutoOpenFolio(Folio folio) {
        if (_autoOpenConfig == null) {
            _autoOpenConfig =
                    _settingsService.getBoolean("AutoOpenFolioAfterDownload");
            // A missing setting counts as false, so nothing auto-opens unless the setting is
            // present and true.
            if (_autoOpenConfig == null) {
                _autoOpenConfig = false;
            }
        }
        // Both conditions must hold: with the setting true but a folio that is not viewable, the
        // result is false.
        return _autoOpenConfig && folio.isViewable();
    }

    /**
     * Opens a folio in the viewer.
     * @param folio A downloaded folio to open.
     */
    public void openFolio(Folio folio) {
        Activity currentActivity = MainApplication.getCurrentActivity();
        if (currentActivity != null) {
            Intent intent = new Intent(currentActivity, FolioActivity.class);
            intent.putExtra("folioId", folio.getId());
            // REORDER_TO_FRONT brings an existing FolioActivity in the task to the front instead
            // of starting another instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            currentActivity.startActivity(intent);
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
        }
    }

    public void openFolio(File assetDir) {
        Activity currentActivity = MainApplication.getCurrentActivity();

        if (currentActivity != null) {
            Intent intent = new Intent(currentActivity, FolioActivity.class);
            // This overload passes the folder as a file URI under folio_dir, where the other
            // overload passes an id under folioId.
            intent.putExtra("folio_dir", Uri.fromFile(assetDir));
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            currentActivity.startActivity(intent);
        } else {
            DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot open folio because the currentActivity is null");
        }
    }
}
