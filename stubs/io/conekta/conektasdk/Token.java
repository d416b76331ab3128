// Stand-in for the Conekta SDK (billing, not reachable here): tokenizes locally and answers on the
// main thread. A bad card answers {"object":"error","message":...,"message_to_purchaser":...}
// without "id"; a good one {"object":"token","id":"tok_<brand>_<last4>_<mm>_<yyyy>_<n>"} with
// brand visa, mastercard or amex, from which the server replacement reads the card's data.
package io.conekta.conektasdk;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Card checks run in a fixed order: public key, blank fields, 13 to 19 digits passing Luhn, brand,
 * CVC length (4 digits for amex, otherwise 3), date form, month 1 to 12, then expiry, where a card
 * stays valid through its own month. The first failure decides the message. The listener is read
 * when the posted task runs, not when create() is called, and the nSig suffix counter is shared by
 * every Token instance.
 */
public class Token {
    public interface CreateToken {
        void onCreateTokenReady(JSONObject data);
    }

    private static final AtomicInteger nSig = new AtomicInteger();

    private final Handler oHnd;
    private CreateToken oEscucha;

    public Token(Activity activity) {
        oHnd = new Handler(activity.getMainLooper());
    }

    public void onCreateTokenListener(CreateToken listener) {
        oEscucha = listener;
    }

    public void create(Card card) {
        final JSONObject oRes = new JSONObject(tokenizar(card));
        oHnd.post(() -> {
            if (oEscucha != null) {
                oEscucha.onCreateTokenReady(oRes);
            }
        });
    }

    private static Map<String, Object> tokenizar(Card c) {
        if (Conekta.sLlavePublica.isEmpty()) {
            return error("Falta la llave pública de Conekta");
        }
        if (c.sNom.isEmpty() || c.sNum.isEmpty() || c.sCvc.isEmpty() || c.sMes.isEmpty() || c.sAnio.isEmpty()) {
            return error("Todos los datos de la tarjeta son requeridos");
        }
        if (!c.sNum.matches("\\d{13,19}") || !luhn(c.sNum)) {
            return error("El número de tarjeta no es válido");
        }
        String sMarca = marca(c.sNum);
        if (sMarca == null) {
            return error("Solo se aceptan tarjetas Visa, Mastercard y American Express");
        }
        if (!c.sCvc.matches(sMarca.equals("amex") ? "\\d{4}" : "\\d{3}")) {
            return error("El código de seguridad no es válido");
        }
        if (!c.sMes.matches("\\d{1,2}") || !c.sAnio.matches("\\d{2}|\\d{4}")) {
            return error("La fecha de vencimiento no es válida");
        }
        int nMes = Integer.parseInt(c.sMes);
        int nAnio = Integer.parseInt(c.sAnio) + (c.sAnio.length() == 2 ? 2000 : 0);
        Calendar oHoy = Calendar.getInstance();
        if (nMes < 1 || nMes > 12) {
            return error("La fecha de vencimiento no es válida");
        }
        if (nAnio * 12 + nMes < oHoy.get(Calendar.YEAR) * 12 + oHoy.get(Calendar.MONTH) + 1) {
            return error("La tarjeta está vencida");
        }
        Map<String, Object> oTok = new LinkedHashMap<>();
        oTok.put("id", "tok_" + sMarca + "_" + c.sNum.substring(c.sNum.length() - 4) + "_"
                + String.format("%02d", nMes) + "_" + nAnio + "_" + nSig.incrementAndGet());
        oTok.put("object", "token");
        return oTok;
    }

    private static Map<String, Object> error(String sMsj) {
        Map<String, Object> oErr = new LinkedHashMap<>();
        oErr.put("object", "error");
        oErr.put("message", sMsj);
        oErr.put("message_to_purchaser", sMsj);
        return oErr;
    }

    private static boolean luhn(String sNum) {
        int nSuma = 0;
        for (int i = 0; i < sNum.length(); i++) {
            int nDig = sNum.charAt(sNum.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                nDig = nDig * 2 > 9 ? nDig * 2 - 9 : nDig * 2;
            }
            nSuma += nDig;
        }
        return nSuma % 10 == 0;
    }

    private static String marca(String sNum) {
        int n2 = Integer.parseInt(sNum.substring(0, 2));
        int n4 = Integer.parseInt(sNum.substring(0, 4));
        if (sNum.startsWith("4")) {
            return "visa";
        }
        if ((n2 >= 51 && n2 <= 55) || (n4 >= 2221 && n4 <= 2720)) {
            return "mastercard";
        }
        if (n2 == 34 || n2 == 37) {
            return "amex";
        }
        return null;
    }
}
