package com.rennovan.informes.android.sf.foliomodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A BindableOverlay is an overlay that has a list of zero or more bindings.
 */
public abstract class BindableOverlay extends Overlay {

    /**
     * Final and created here, so it is never null; callers can add to it but not replace it.
     */
    public final List<IOverlayBinding> bindings = new ArrayList<IOverlayBinding>();

    public BindableOverlay(String id) {
        super(id);
    }
}
