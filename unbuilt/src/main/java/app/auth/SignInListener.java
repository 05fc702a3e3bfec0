/*
 * GmsClient extension that receives a SignInResult through onResult and has an argument-free
 * onStart.
 */
package app.auth;

import gms.client.GmsClient;
import signin.SignInResult;

public interface SignInListener extends GmsClient {
    void onResult(SignInResult result);

    void onStart();
}
