// Stand-in for the Nexmo Verify SDK (sign-in service, not reachable here): hears how a
// verification goes.
package com.nexmo.sdk.verify.event;

import com.nexmo.sdk.verify.client.VerifyClient;

import java.io.IOException;

public interface VerifyClientListener {
    void onVerifyInProgress(VerifyClient verifyClient, UserObject user);

    void onUserVerified(VerifyClient verifyClient, UserObject user);

    void onError(VerifyClient verifyClient, VerifyError errorCode, UserObject user);

    void onException(IOException exception);
}
