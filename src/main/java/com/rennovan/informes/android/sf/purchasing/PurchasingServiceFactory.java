/*
 * Lazily picks one PurchasingService for the configured marketplace and caches it, so later calls
 * return the same object; the SettingsService it reads is set on the field by the Dagger adapter
 * after construction.
 */
package com.rennovan.informes.android.sf.purchasing;

import com.rennovan.informes.android.sf.configuration.SettingsService;
import com.rennovan.informes.android.sf.debug.log.DpsLog;
import com.rennovan.informes.android.sf.debug.log.DpsLogCategory;
import com.rennovan.informes.android.sf.library.model.Marketplace;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Properly instantiates the marketplace specific implementation of PurchasingService based on Application settings. <br>
*/
@Singleton
public class PurchasingServiceFactory {
    /**
     * The singleton instance of the purchasing service.
     */
    private PurchasingService enabledPurchasingService = null;

    @Inject
    SettingsService _settingsService;
    
    @Inject
    public PurchasingServiceFactory() {}

    /**
     * Synchronized so that concurrent first calls build only one service. If the marketplace is
     * neither GOOGLE nor AMAZON the field stays null, null is returned, and the next call reads
     * the settings again.
     */
    public synchronized PurchasingService getPurchasingService() {
        if (enabledPurchasingService == null) {
            if (_settingsService.getMarketplace() == Marketplace.GOOGLE) {
                DpsLog.i(DpsLogCategory.PURCHASING, "GooglePurchasingService registered");
                enabledPurchasingService = new GooglePurchasingService();
            } else if (_settingsService.getMarketplace() == Marketplace.AMAZON) {
                DpsLog.i(DpsLogCategory.PURCHASING, "AmazonPurchasingService registered");
                enabledPurchasingService = new AmazonPurchasingService(new AmazonPurchasingManager());
            }
        }
        
        return enabledPurchasingService;
    }
}
