package com.rennovan.informes.android.sf.purchasing;

import com.rennovan.informes.android.sf.utils.DpsActivity;

/**
 * Base of the activities a store purchase can start from: the purchasing services show the store's
 * purchase screen over it, and FolioPurchase shows its alerts on it.
 */
public class PurchasingActivity extends DpsActivity {
}
