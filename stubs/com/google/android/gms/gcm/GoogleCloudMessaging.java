// Stand-in for Google Cloud Messaging (not available here): register() answers a fresh
// registration id made from the sender id and a random UUID.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static final GoogleCloudMessaging oInstancia = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context) {
        return oInstancia;
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        return senderIds[0] + ":" + UUID.randomUUID();
    }
}
