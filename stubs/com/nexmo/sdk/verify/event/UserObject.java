// Stand-in for the Nexmo Verify SDK (sign-in service, not reachable here): the user being verified.
package com.nexmo.sdk.verify.event;

public class UserObject {
    private final String sTel;

    public UserObject(String phoneNumber) {
        sTel = phoneNumber;
    }

    public String getPhoneNumber() {
        return sTel;
    }
}
