package com.rennovan.informes.android.sf.foliomodel;

/**
 * Overlay action that pauses the target overlay.
 */
public final class PauseOverlayAction extends OverlayAction {

}
