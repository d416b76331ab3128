// Stand-in for the Nexmo Verify SDK (sign-in service, not reachable here): getVerifiedUser issues
// a random 4-digit PIN and logs it as the SMS would carry it (Log.i, tag "NexmoVerify",
// "PIN para <phone>: <pin>"); checkPinCode compares. Listeners hear the outcome on the main thread.
package com.nexmo.sdk.verify.client;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nexmo.sdk.NexmoClient;
import com.nexmo.sdk.verify.event.UserObject;
import com.nexmo.sdk.verify.event.VerifyClientListener;
import com.nexmo.sdk.verify.event.VerifyError;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class VerifyClient {
    private final List<VerifyClientListener> aEscuchas = new ArrayList<>();
    private final Handler oHnd = new Handler(Looper.getMainLooper());
    private UserObject oUsuario;
    private String sPin;

    public VerifyClient(NexmoClient nexmoClient) {
    }

    public void addVerifyListener(VerifyClientListener listener) {
        aEscuchas.add(listener);
    }

    public void getVerifiedUser(String countryCode, String phoneNumber) {
        final UserObject oUsu = new UserObject(phoneNumber);
        oUsuario = oUsu;
        sPin = String.format("%04d", new SecureRandom().nextInt(10000));
        Log.i("NexmoVerify", "PIN para " + phoneNumber + ": " + sPin);
        oHnd.post(() -> {
            for (VerifyClientListener oEsc : aEscuchas) {
                oEsc.onVerifyInProgress(this, oUsu);
            }
        });
    }

    public void checkPinCode(String pinCode) {
        final UserObject oUsu = oUsuario;
        final boolean bOk = sPin != null && sPin.equals(pinCode);
        if (bOk) {
            sPin = null;
        }
        oHnd.post(() -> {
            for (VerifyClientListener oEsc : aEscuchas) {
                if (bOk) {
                    oEsc.onUserVerified(this, oUsu);
                } else {
                    oEsc.onError(this, VerifyError.WRONG_CODE, oUsu);
                }
            }
        });
    }
}
