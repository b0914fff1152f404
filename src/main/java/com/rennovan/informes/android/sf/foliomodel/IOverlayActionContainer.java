package com.rennovan.informes.android.sf.foliomodel;

/**
 * Marker interface for types that hold overlay actions.
 */
public interface IOverlayActionContainer {

}
