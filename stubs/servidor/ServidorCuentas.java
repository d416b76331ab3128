/*
 * Part of the stand-in for the app's PHP server (see ServidorStub): the client's own endpoints,
 * i.e. sign up, sign in, password reset, profile and photo, cards, favourites, promotion code and
 * service history, over the in-memory state.
 */
package servidor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import static servidor.ServidorStub.*;

/**
 * Each endpoint takes the decoded form fields, reads or changes ServidorStub's shared static
 * arrays in place, and answers with the field names its PHP page used (nNvo/sMsj, nAff/sMsj,
 * sesion, sucess, respuesta), so reply shapes differ between endpoints. Clients are keyed by nCli.
 * E-mail matches ignore case and phone numbers must match exactly. New ids are one past the
 * largest present. responder calls these methods only while holding the ServidorStub class lock,
 * so they do no locking of their own.
 */
class ServidorCuentas {

    static JSONObject validaUsuario(Map<String, String> p) throws Exception {
        String sMsj = duplicado(s(p, "sEma"), s(p, "sCel"), 0);
        JSONObject oRes = new JSONObject().put("bExi", sMsj != null);
        return sMsj != null ? oRes.put("message", sMsj) : oRes.put("bVerificar", true);
    }

    /** wsaltaregistro_v3.php (sin tarjeta) y wsaltaregistro.php (con token de Conekta en sTjc, opcional). */
    static JSONObject alta(Map<String, String> p, boolean bConTarjeta) throws Exception {
        String sNom = s(p, "sNom"), sApe = s(p, "sApe"), sEma = s(p, "sEma"), sCel = s(p, "sCel"), sPwd = s(p, "sPwd");
        if (sNom.isEmpty() || sEma.isEmpty() || sCel.isEmpty() || sPwd.isEmpty()) return resultado(0, "Faltan datos obligatorios");
        String sDup = duplicado(sEma, sCel, 0);
        if (sDup != null) return resultado(0, sDup);
        JSONObject oTok = null;
        if (bConTarjeta && !s(p, "sTjc").isEmpty()) {
            oTok = leerToken(s(p, "sTjc"));
            if (oTok == null) return resultado(0, "La tarjeta no es válida");
        }
        int nCli = sigId(aClientes, "nCli");
        String sCod = (sNom.toUpperCase().replaceAll("[^A-Z]", "") + "CLI").substring(0, 3);
        aClientes.put(new JSONObject().put("nCli", nCli).put("sNom", sNom).put("sApe", sApe).put("sEma", sEma)
                .put("sCel", sCel).put("sPwd", sPwd).put("sGcm", s(p, "sGcm")).put("sImg", "")
                .put("sCodPro", sCod + (1000 + nCli)).put("nSumPts", 0)
                .put("bLck", false).put("sMsjLck", ""));
        if (oTok != null) aTarjetas.put(oTok.put("nTjc", sigId(aTarjetas, "nTjc")).put("nCli", nCli).put("sBen", (sNom + " " + sApe).trim()));
        return resultado(nCli, "Registro exitoso");
    }

    static JSONObject iniciaSesion(Map<String, String> p) throws Exception {
        JSONObject oCli = porCorreo(s(p, "sEma"));
        if (oCli == null || s(p, "sPwd").isEmpty() || !oCli.getString("sPwd").equals(s(p, "sPwd")))
            return new JSONObject().put("sesion", "N").put("message", "El correo o la contraseña son incorrectos");
        if (!s(p, "sGcm").isEmpty()) oCli.put("sGcm", s(p, "sGcm"));
        return new JSONObject().put("sesion", "S").put("oUsu", new JSONArray().put(copiar(oCli, "nCli", "sNom", "sApe", "sEma")));
    }

    static JSONObject restablecer(Map<String, String> p) throws Exception {
        String sEma = s(p, "sEma");
        if (sEma.isEmpty()) return fallo("Escribe tu correo electrónico");
        if (porCorreo(sEma) == null) return fallo("El correo " + sEma + " no está registrado");
        // Nothing is mailed here: the reset only prints this line to standard output and returns
        // the success text.
        System.out.println("[servidor] correo de restablecimiento de contraseña enviado a " + sEma);
        return new JSONObject().put("success", true)
                .put("message", "Te enviamos un correo a " + sEma + " con las instrucciones para restablecer tu contraseña");
    }

    static JSONObject perfil(Map<String, String> p) throws Exception {
        JSONArray aPer = new JSONArray();
        JSONObject oCli = buscar(aClientes, "nCli", n(p, "nCli"));
        if (oCli != null) aPer.put(copiar(oCli, "nCli", "sNom", "sApe", "sEma", "sCel", "sImg").put("sCodCli", oCli.getString("sCodPro")));
        return new JSONObject().put("aPerfil", aPer);
    }

    /** sImg llega en Base64 (vacío = sin cambio de foto); sPwd vacío conserva la contraseña. */
    static JSONObject actualizaPerfil(Map<String, String> p) throws Exception {
        JSONObject oCli = buscar(aClientes, "nCli", n(p, "nCli"));
        if (oCli == null) return new JSONObject().put("nAff", -1).put("sMsj", "Cliente no encontrado");
        if (s(p, "sNom").isEmpty() || s(p, "sEma").isEmpty() || s(p, "sCel").isEmpty())
            return new JSONObject().put("nAff", -1).put("sMsj", "Faltan datos obligatorios");
        String sDup = duplicado(s(p, "sEma"), s(p, "sCel"), oCli.getInt("nCli"));
        if (sDup != null) return new JSONObject().put("nAff", -1).put("sMsj", sDup);
        oCli.put("sNom", s(p, "sNom")).put("sApe", s(p, "sApe")).put("sEma", s(p, "sEma")).put("sCel", s(p, "sCel"));
        if (!s(p, "sPwd").isEmpty()) oCli.put("sPwd", s(p, "sPwd"));
        if (!s(p, "sImg").isEmpty()) {
            String sArc = "cli" + oCli.getInt("nCli") + "_" + (mImagenes.size() + 1) + ".png";
            mImagenes.put(sArc, Base64.getMimeDecoder().decode(s(p, "sImg")));
            oCli.put("sImg", sArc);
        }
        return new JSONObject().put("nAff", 1).put("sMsj", "Datos actualizados");
    }

    static JSONObject tarjetas(Map<String, String> p) throws Exception {
        JSONArray aTjc = new JSONArray();
        for (JSONObject o : lista(aTarjetas)) if (o.getInt("nCli") == n(p, "nCli")) aTjc.put(o);
        return new JSONObject().put("tarjetas", aTjc);
    }

    static JSONObject agregaTarjeta(Map<String, String> p) throws Exception {
        int nCli = n(p, "nCli");
        JSONObject oCli = buscar(aClientes, "nCli", nCli);
        if (oCli == null) return resultado(0, "Cliente no encontrado");
        JSONObject oTok = leerToken(s(p, "sTokCar"));
        if (oTok == null) return resultado(0, "La tarjeta no es válida");
        for (JSONObject o : lista(aTarjetas)) {
            if (o.getInt("nCli") == nCli && o.getString("sNum").equals(oTok.getString("sNum")) && o.getString("sTpo").equals(oTok.getString("sTpo"))
                    && o.getString("sMes").equals(oTok.getString("sMes")) && o.getString("sAni").equals(oTok.getString("sAni")))
                return resultado(0, "La tarjeta ya está registrada");
        }
        int nTjc = sigId(aTarjetas, "nTjc");
        aTarjetas.put(oTok.put("nTjc", nTjc).put("nCli", nCli).put("sBen", (oCli.getString("sNom") + " " + oCli.getString("sApe")).trim()));
        return resultado(nTjc, "Tarjeta agregada");
    }

    static JSONObject borraTarjeta(Map<String, String> p) throws Exception {
        JSONObject oTjc = buscar(aTarjetas, "nTjc", n(p, "nTjc"));
        if (oTjc == null) return resultado(0, "La tarjeta no existe");
        quitar(aTarjetas, oTjc);
        return resultado(1, "Tarjeta eliminada");
    }

    static JSONObject favoritos(Map<String, String> p) throws Exception {
        JSONArray aFav = new JSONArray();
        for (JSONObject o : lista(aFavoritos)) if (o.getInt("nCli") == n(p, "nCli")) aFav.put(o);
        return new JSONObject().put("sucess", true).put("favoritos", aFav)
                .put("message", aFav.length() > 0 ? "" : "No tienes lugares favoritos");
    }

    static JSONObject borraFavorito(Map<String, String> p) throws Exception {
        JSONObject oFav = buscar(aFavoritos, "nFav", n(p, "nFav"));
        if (oFav == null) return new JSONObject().put("sucess", false).put("message", "El favorito no existe");
        quitar(aFavoritos, oFav);
        return new JSONObject().put("sucess", true).put("message", "Favorito eliminado");
    }

    static JSONObject codigo(Map<String, String> p) throws Exception {
        JSONArray aCod = new JSONArray();
        JSONObject oCli = buscar(aClientes, "nCli", n(p, "nCli"));
        if (oCli != null) aCod.put(copiar(oCli, "sCodPro"));
        return new JSONObject().put("aCodigo", aCod).put("texto", oConfig.getString("texto_promocion"));
    }

    /** "message" vacío = guardado; otro texto = rechazado. */
    static JSONObject actualizaCodigo(Map<String, String> p) throws Exception {
        JSONObject oCli = buscar(aClientes, "nCli", n(p, "nCli"));
        String sCod = s(p, "sCodPro"), sMsj = "";
        if (oCli == null) sMsj = "Cliente no encontrado";
        else if (!sCod.matches("[A-Za-z0-9]{4,12}")) sMsj = "El código debe tener de 4 a 12 letras o números";
        else {
            for (JSONObject o : lista(aClientes)) {
                if (o != oCli && o.getString("sCodPro").equalsIgnoreCase(sCod)) sMsj = "El código " + sCod + " ya está en uso por otro cliente";
            }
        }
        JSONObject oRes = new JSONObject().put("message", sMsj);
        if (sMsj.isEmpty()) {
            oCli.put("sCodPro", sCod);
            oRes.put("aCodigo", copiar(oCli, "sCodPro"));
        }
        return new JSONObject().put("respuesta", oRes);
    }

    static JSONObject historial(Map<String, String> p) throws Exception {
        JSONArray aHis = new JSONArray();
        for (JSONObject o : lista(aServicios)) {
            if (o.getInt("nCli") != n(p, "nCli") || !o.getString("sSta").equals("F")) continue;
            JSONObject oVeh = buscar(aVehiculos, "nTur", o.getInt("nTur"));
            aHis.put(copiar(o, "nSer", "nCli", "dFecSer", "sHraSer", "dLatOri", "dLonOri", "dLatDes", "dLonDes")
                    .put("sNomVeh", oVeh.getString("sNomVeh")).put("sModVeh", oVeh.getString("sModVeh"))
                    .put("sImgVeh", oVeh.getString("sImgVeh")).put("sImgCho", oVeh.getString("sImgCho"))
                    .put("dImpSer", fmt(o.getDouble("dImpSer"))).put("sCodSer", String.format("RY%05d", o.getInt("nSer"))));
        }
        return new JSONObject().put("sucess", true).put("servicios", aHis)
                .put("message", aHis.length() > 0 ? "" : "Aún no tienes servicios realizados");
    }

    /** Token de Conekta "tok_<marca>_<ultimos4>_<mm>_<aaaa>_<n>" -> tarjeta (sTok, sNum, sTpo, sMes, sAni), o null. */
    static JSONObject leerToken(String sTok) throws Exception {
        // The card's last four digits, brand and expiry are parsed out of the token text itself,
        // which works only with ids made by the Token stub. For example, "tok_visa_4242_7_2030_3"
        // gives sNum 4242, sTpo VISA, sMes 07 and sAni 30. The brand is everything between "tok"
        // and the last four parts, so a brand containing underscores still parses.
        String[] a = sTok.split("_");
        int n = a.length;
        if (n < 6 || !a[0].equals("tok")) return null;
        String sMarca = String.join("_", Arrays.asList(a).subList(1, n - 4)).toLowerCase();
        String sTpo = sMarca.equals("visa") ? "VISA" : sMarca.startsWith("master") || sMarca.equals("mc") ? "MC"
                : sMarca.startsWith("amex") || sMarca.startsWith("american") ? "AMERICAN_EXPRESS" : null;
        if (sTpo == null || !a[n - 4].matches("\\d{4}") || !a[n - 3].matches("\\d{1,2}") || !a[n - 2].matches("\\d{2}|\\d{4}")) return null;
        return new JSONObject().put("sTok", sTok).put("sNum", a[n - 4]).put("sTpo", sTpo)
                .put("sMes", String.format("%02d", Integer.parseInt(a[n - 3]))).put("sAni", a[n - 2].substring(a[n - 2].length() - 2));
    }

    private static String duplicado(String sEma, String sCel, int nCli) throws Exception {
        for (JSONObject o : lista(aClientes)) {
            if (o.getInt("nCli") == nCli) continue;
            if (o.getString("sEma").equalsIgnoreCase(sEma)) return "El correo " + sEma + " ya está registrado";
            if (o.getString("sCel").equals(sCel)) return "El celular " + sCel + " ya está registrado";
        }
        return null;
    }

    private static JSONObject porCorreo(String sEma) throws Exception {
        for (JSONObject o : lista(aClientes)) if (!sEma.isEmpty() && o.getString("sEma").equalsIgnoreCase(sEma)) return o;
        return null;
    }

    private static JSONObject resultado(int nNvo, String sMsj) throws Exception {
        return new JSONObject().put("nNvo", nNvo).put("sMsj", sMsj);
    }
}
