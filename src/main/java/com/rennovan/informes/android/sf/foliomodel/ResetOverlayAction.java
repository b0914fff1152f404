package com.rennovan.informes.android.sf.foliomodel;

/**
 * Overlay action that resets the target overlay.
 */
public final class ResetOverlayAction extends OverlayAction {

}
