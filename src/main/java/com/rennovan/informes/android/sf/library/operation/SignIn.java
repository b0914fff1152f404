/*
 * Operation that, when run, passes the username and password given at construction to the injected
 * authentication provider; it is marked cancelable and, after base setup, owned by the library
 * model.
 */
package com.rennovan.informes.android.sf.library.operation;

import com.rennovan.informes.android.sf.auth.AuthenticationProvider;
import com.rennovan.informes.android.sf.library.model.LibraryModel;

import javax.inject.Inject;

/**
 * SignIn authenticates a user.
 */
public class SignIn extends Operation<Void> {

    @Inject LibraryModel _libraryModel;
    @Inject AuthenticationProvider _authenticationProvider;

    private String _username;
    private String _password;

    protected SignIn(String username, String password) {
        super(true);

        _username = username;
        _password = password;
        _isCancelable = true;
    }

    @Override
    public void postConstruct()
    {
        super.postConstruct();
        setOwner(_libraryModel);
    }


    @Override
    protected void doWork() throws Throwable {
        // Any exception from authenticate propagates out of doWork.
        _authenticationProvider.authenticate(_username, _password);
    }
}
