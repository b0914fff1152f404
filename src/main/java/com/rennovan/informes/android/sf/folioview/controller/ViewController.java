package com.rennovan.informes.android.sf.folioview.controller;

import android.view.View;

/**
 * A controller that owns a view.
 */
public interface ViewController {
    /**
     * Gets the root view for this controller's view.
     */
    View getView();
}//ViewController
