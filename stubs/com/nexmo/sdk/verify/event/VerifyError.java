// Stand-in for the Nexmo Verify SDK (sign-in service, not reachable here): why a verification failed.
package com.nexmo.sdk.verify.event;

public enum VerifyError {
    WRONG_CODE
}
