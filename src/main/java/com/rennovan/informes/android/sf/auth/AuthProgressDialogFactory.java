/*
 * Singleton factory; each createAuthProgressDialog call returns a new, unconfigured
 * AuthProgressDialog.
 */
package com.rennovan.informes.android.sf.auth;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AuthProgressDialogFactory {

    @Inject
    public AuthProgressDialogFactory() {
    }

    public AuthProgressDialog createAuthProgressDialog() {
        return new AuthProgressDialog();
    }
}
