/*
 * Exposes a static ClientBuilder as scopes; loading the class also builds profile and email
 * Scopes.
 */
package app.auth;

import com.google.android.gms.common.api.Scope;

import app.pkg.DivUtils;

public abstract class AuthScopes {
    public static final DivUtils scopes = new ClientBuilder(0);

    static {
        new Scope("profile");
        new Scope("email");
    }
}
