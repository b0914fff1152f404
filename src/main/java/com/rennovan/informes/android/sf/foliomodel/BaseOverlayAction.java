package com.rennovan.informes.android.sf.foliomodel;

/**
 * Common base class for OverlayAction and OverlayActionGroup.
 */
public abstract class BaseOverlayAction {

    /**
     * The number of times to repeat this action.
     */
    public int loopCount = 1;
}
