package com.rennovan.informes.android.sf.foliomodel;

/**
 * Overlay action that stops the target overlay.
 */
public final class StopOverlayAction extends OverlayAction {

}
