package com.rennovan.informes.android.sf.model;

/**
 * The distribution state of a folio as the distribution service reports it. The first commit
 * names no state, so the constants are left to the code that reads them from the service.
 */
public enum DistributionState {
}
