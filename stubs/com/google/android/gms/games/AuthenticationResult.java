// Stand-in for the Play Games Services SDK: the outcome of a sign-in check.
package com.google.android.gms.games;

public class AuthenticationResult {

    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
