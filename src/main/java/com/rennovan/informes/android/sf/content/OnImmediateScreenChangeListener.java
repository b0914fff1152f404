/*
 * Declares two callbacks, one for entering and one for exiting the immediate screen.
 */
package com.rennovan.informes.android.sf.content;

public interface OnImmediateScreenChangeListener {

    void onImmediateScreenEnter();
    void onImmediateScreenExit();
}
