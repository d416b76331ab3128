// Stand-in for the Conekta SDK (billing, not reachable here): holds the public key that Token
// needs; there is no device fingerprint to collect.
package io.conekta.conektasdk;

import android.app.Activity;

public class Conekta {
    static String sLlavePublica = "";

    public static void setPublicKey(String publicKey) {
        sLlavePublica = publicKey == null ? "" : publicKey;
    }

    public static void setApiVersion(String apiVersion) {
    }

    public static void collectDevice(Activity activity) {
    }
}
