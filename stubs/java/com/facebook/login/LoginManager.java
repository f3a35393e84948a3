/*
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt here): the app only
 * logs out of it; nobody can sign in through it, so logging out just clears that state.
 */
package com.facebook.login;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private boolean loggedIn;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        loggedIn = false;
    }
}
