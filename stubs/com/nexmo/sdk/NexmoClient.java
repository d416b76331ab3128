// Stand-in for the Nexmo Verify SDK (sign-in service, not reachable here): the client that a
// VerifyClient is built on; the builder refuses a missing context, application id or secret.
package com.nexmo.sdk;

import android.content.Context;

import com.nexmo.sdk.core.client.ClientBuilderException;

public class NexmoClient {
    private NexmoClient() {
    }

    public static class NexmoClientBuilder {
        private Context oCnt;
        private String sAppId, sSecreto;

        public NexmoClientBuilder context(Context context) {
            oCnt = context;
            return this;
        }

        public NexmoClientBuilder applicationId(String applicationId) {
            sAppId = applicationId;
            return this;
        }

        public NexmoClientBuilder sharedSecretKey(String sharedSecretKey) {
            sSecreto = sharedSecretKey;
            return this;
        }

        public NexmoClient build() throws ClientBuilderException {
            if (oCnt == null || sAppId == null || sAppId.isEmpty() || sSecreto == null || sSecreto.isEmpty()) {
                throw new ClientBuilderException("Faltan el contexto, el id de aplicación o la llave secreta de Nexmo");
            }
            return new NexmoClient();
        }
    }
}
