// Stand-in for the Nexmo Verify SDK (sign-in service, not reachable here): a client built without
// its settings.
package com.nexmo.sdk.core.client;

public class ClientBuilderException extends Exception {
    public ClientBuilderException(String message) {
        super(message);
    }
}
