package com.rennovan.informes.android.sf.foliomodel;

/**
 * Marker interface used by BindableOverlay to reference either MatchOverlayBinding or
 * OnEventOverlayBinding instances.
 */
public interface IOverlayBinding {

}
