/*
 * Part of the stand-in for the app's PHP server (see ServidorStub): quotes, vehicles near a point,
 * services and their states, the driver's side (chofer), Google's directions API, rides by the
 * hour and car rentals (catalogues, inventory, confirmation), over the in-memory state.
 */
package servidor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static servidor.ServidorStub.*;

class ServidorViajes {

    private static final String sActivos = "P PC A AC L I";

    static JSONObject presupuesto(Map<String, String> p) throws Exception {
        double dKms = distancia(d(p, "dLatOri"), d(p, "dLonOri"), d(p, "dLatDes"), d(p, "dLonDes"));
        JSONArray aTar = new JSONArray();
        for (JSONObject o : lista(aTarifas)) aTar.put(copiar(o, "nTar", "nCla", "nEst", "sCveCla").put("nImpTot", fmt(tarifa(o, dKms))));
        JSONObject oCli = buscar(aClientes, "nCli", n(p, "nCli"));
        JSONArray aTjc = ServidorCuentas.tarjetas(p).getJSONArray("tarjetas");
        return new JSONObject().put("tarifas", aTar).put("tarjetas", aTjc)
                .put("dKmtSer", String.format(Locale.US, "%.1f km", dKms))
                .put("nTimSer", String.valueOf(Math.max(1, Math.round(dKms / 25 * 60))))
                .put("nSumPts", String.valueOf(oCli == null ? 0 : oCli.getInt("nSumPts")))
                .put("bLck", oCli != null && oCli.getBoolean("bLck"))
                .put("sMsjLck", oCli == null ? "" : oCli.getString("sMsjLck"));
    }

    /** sTpo "T": transporte; "H": chofer por hora. Solo los libres dentro del radio, el más cercano primero. */
    static JSONObject disponibles(Map<String, String> p, String sTpo) throws Exception {
        final double dLat = d(p, "dLatOri"), dLon = d(p, "dLonOri");
        List<JSONObject> aCer = new ArrayList<JSONObject>();
        for (JSONObject o : lista(aVehiculos)) {
            if (o.getString("sTpo").equals(sTpo) && !ocupado(o.getInt("nTur"))
                    && distancia(dLat, dLon, o.getDouble("dLatVeh"), o.getDouble("dLonVeh")) <= oConfig.getDouble("radio_km")) aCer.add(o);
        }
        Collections.sort(aCer, new Comparator<JSONObject>() {
            public int compare(JSONObject o1, JSONObject o2) {
                return Double.compare(distancia(dLat, dLon, o1.optDouble("dLatVeh"), o1.optDouble("dLonVeh")),
                        distancia(dLat, dLon, o2.optDouble("dLatVeh"), o2.optDouble("dLonVeh")));
            }
        });
        JSONArray aVeh = new JSONArray();
        for (JSONObject o : aCer) {
            double dKms = distancia(dLat, dLon, o.getDouble("dLatVeh"), o.getDouble("dLonVeh"));
            aVeh.put(copiar(o, "nTur", "sNomCho", "sNomVeh", "sModVeh", "sColVeh", "sPlaVeh", "sGcmVeh", "sImgVeh",
                    "dLatVeh", "dLonVeh", "sCveCla", "sImgCho", "sCelCho")
                    .put("sEstCho", estrellas(o.getInt("nTur"))).put("sTpoDisponibilidad", "D").put("nSer", 0)
                    .put("tiempo_llegada", Math.max(1, Math.round(dKms / 25 * 60)) + " min"));
        }
        return new JSONObject().put("success", true).put("vehiculos", aVeh)
                .put("mostrar_boton", sTpo.equals("H") ? "S" : "N")
                .put("telefono_central", oConfig.getString("telefono_central"))
                .put("zoom_camara", oConfig.getInt("zoom_camara"))
                .put("message", aVeh.length() > 0 ? "" : "No hay transportes disponibles cerca de tu ubicación");
    }

    /** Promedio, con un decimal, de las calificaciones del chofer (servicios y llamadas de renta); vacío si no tiene. */
    private static String estrellas(int nTur) {
        double dSum = 0;
        int nCal = 0;
        for (JSONArray a : new JSONArray[]{aServicios, aLlamadas}) {
            for (JSONObject o : lista(a)) {
                double dCal = o.optDouble(a == aServicios ? "dCalSer" : "dCalificacion");
                if (o.optInt("nTur") == nTur && !Double.isNaN(dCal)) {
                    dSum += dCal;
                    nCal++;
                }
            }
        }
        return nCal == 0 ? "" : String.format(Locale.US, "%.1f", dSum / nCal);
    }

    static JSONObject pedir(Map<String, String> p) throws Exception {
        JSONObject oVeh = buscar(aVehiculos, "nTur", n(p, "nTur"));
        JSONObject oCli = buscar(aClientes, "nCli", n(p, "nCli"));
        if (oVeh == null || oCli == null || ocupado(oVeh.getInt("nTur")))
            return new JSONObject().put("nRegSer", 0).put("message", "El ryder ya está ocupado");
        double dCos = d(p, "dCosSer");
        if (dCos <= 0) dCos = tarifa(tarifaDe(oVeh.getString("sCveCla")), distancia(d(p, "dLatOri"), d(p, "dLonOri"), d(p, "dLatDes"), d(p, "dLonDes")));
        String sUsoPts = s(p, "sUsoPts").equals("S") ? "S" : "N";
        int nSer = sigId(aServicios, "nSer");
        Date oAho = new Date();
        aServicios.put(new JSONObject().put("nSer", nSer).put("nCli", oCli.getInt("nCli")).put("nTur", oVeh.getInt("nTur"))
                .put("sSta", "P").put("sTpoSer", s(p, "sTpoSer").isEmpty() ? "M" : s(p, "sTpoSer"))
                .put("dLatOri", d(p, "dLatOri")).put("dLonOri", d(p, "dLonOri")).put("sDirOri", s(p, "sDirOri"))
                .put("dLatDes", d(p, "dLatDes")).put("dLonDes", d(p, "dLonDes")).put("sDirDes", s(p, "sDirDes"))
                .put("sRefSer", s(p, "sRefSer")).put("dCosSer", dCos).put("dImpSer", dCos).put("dKmsSer", d(p, "dKmsSer"))
                .put("nTjc", n(p, "nTjc")).put("sFor", s(p, "sFor").isEmpty() ? "E" : s(p, "sFor")).put("sUsoPts", sUsoPts)
                .put("nPtsUso", sUsoPts.equals("S") ? Math.min(oCli.getInt("nSumPts"), (int) Math.ceil(dCos)) : 0)
                .put("dLatCho", oVeh.getDouble("dLatVeh")).put("dLonCho", oVeh.getDouble("dLonVeh"))
                .put("dFecSer", new SimpleDateFormat("yyyy-MM-dd").format(oAho)).put("sHraSer", new SimpleDateFormat("HH:mm").format(oAho)));
        return new JSONObject().put("success", true).put("nRegSer", nSer).put("message", "Servicio solicitado");
    }

    static JSONObject datosServicio(Map<String, String> p) throws Exception {
        JSONObject oSer = buscar(aServicios, "nSer", n(p, "nRegSer"));
        if (oSer == null) return new JSONObject().put("oSer", new JSONArray()).put("total", "0.00").put("message", "El servicio no existe");
        JSONObject oVeh = buscar(aVehiculos, "nTur", oSer.getInt("nTur"));
        JSONObject oCli = buscar(aClientes, "nCli", oSer.getInt("nCli"));
        String[] aPag = desglose(oSer);
        String sFor = oSer.getString("sFor");
        JSONObject oRow = copiar(oSer, "nSer", "sDirOri", "sDirDes", "dLatOri", "dLonOri", "dLatDes", "dLonDes", "sUsoPts")
                .put("sNomCli", (oCli.getString("sNom") + " " + oCli.getString("sApe")).trim())
                .put("dLatVeh", oSer.getDouble("dLatCho")).put("dLonVeh", oSer.getDouble("dLonCho"))
                .put("sStaSer", oSer.getString("sSta")).put("dImpSer", fmt(oSer.getDouble("dImpSer")))
                .put("sCveForPag", sFor).put("sDesForPag", sFor.equals("T") ? "TARJETA" : sFor.equals("P") ? "PUNTOS" : "EFECTIVO")
                .put("sSumPts", aPag[0]).put("sSumEfe", aPag[1]).put("sSumTjc", aPag[2])
                .put("dPtsDet", aPag[0]).put("dEfeDet", aPag[1]).put("dTjcDet", aPag[2]).put("aExtras", new JSONArray());
        for (String sCla : new String[]{"sNomCho", "sCelCho", "sNomVeh", "sModVeh", "sColVeh", "sPlaVeh", "sImgCho", "sImgVeh", "sCveCla"})
            oRow.put(sCla, oVeh.getString(sCla));
        return new JSONObject().put("oSer", new JSONArray().put(oRow)).put("total", fmt(oSer.getDouble("dImpSer")));
    }

    static JSONObject posicion(Map<String, String> p) throws Exception {
        JSONObject oSer = buscar(aServicios, "nSer", n(p, "nRegSer"));
        if (oSer == null) return fallo("El servicio no existe");
        return new JSONObject().put("nSer", String.valueOf(oSer.getInt("nSer"))).put("sStaSer", oSer.getString("sSta"))
                .put("dLatCho", String.valueOf(oSer.getDouble("dLatCho"))).put("dLonCho", String.valueOf(oSer.getDouble("dLonCho")));
    }

    /** sTpoCan "T" (por tiempo) -> CT; "U" (usuario) -> CUP si estaba pendiente, CUB si ya tenía chofer. */
    static JSONObject cancelar(Map<String, String> p) throws Exception {
        JSONObject oSer = buscar(aServicios, "nSer", n(p, "nRegSer"));
        if (oSer == null) return fallo("El servicio no existe");
        String sSta = oSer.getString("sSta");
        if (!activo(sSta) || sSta.equals("I")) return fallo("El servicio ya no se puede cancelar");
        oSer.put("sSta", s(p, "sTpoCan").equals("T") ? "CT" : sSta.startsWith("P") ? "CUP" : "CUB").put("sMotCan", s(p, "sMot"));
        return new JSONObject().put("success", true).put("message", "Servicio cancelado");
    }

    static JSONObject califica(Map<String, String> p) throws Exception {
        JSONObject oSer = buscar(aServicios, "nSer", n(p, "nRegSer"));
        if (oSer == null) return fallo("El servicio no existe");
        oSer.put("dCalSer", d(p, "nCalSer")).put("sObsSer", s(p, "sObsSer"));
        return new JSONObject().put("success", true).put("message", "Gracias por calificar tu servicio");
    }

    /** sTipo "B": llamadas de renta sin comentario del cliente; "C": guarda el comentario de una llamada. */
    static JSONObject calificaRenta(Map<String, String> p) throws Exception {
        if (s(p, "sTipo").equals("B")) {
            JSONArray aPen = new JSONArray();
            for (JSONObject o : lista(aLlamadas)) {
                if (o.getInt("nCli") == n(p, "nCli") && !o.getBoolean("bComentada")) aPen.put(copiar(o, "IDELLAREN", "nTur", "FECLLAREN"));
            }
            return new JSONObject().put("success", true).put("servicios", aPen).put("message", "");
        }
        JSONObject oLla = buscar(aLlamadas, "IDELLAREN", n(p, "nLlamada"));
        if (oLla == null) return fallo("La llamada no existe");
        oLla.put("bComentada", true).put("dCalificacion", d(p, "calificacion")).put("sComentario", s(p, "comentario"));
        return new JSONObject().put("success", true).put("message", "Gracias por tu comentario");
    }

    static JSONObject llamaRenta(Map<String, String> p) throws Exception {
        JSONObject oVeh = buscar(aVehiculos, "nTur", n(p, "sTurno"));
        if (oVeh == null || !oVeh.getString("sTpo").equals("H") || buscar(aClientes, "nCli", n(p, "nCli")) == null)
            return fallo("No se pudo registrar la llamada");
        int nId = sigId(aLlamadas, "IDELLAREN");
        aLlamadas.put(new JSONObject().put("IDELLAREN", nId).put("nCli", n(p, "nCli")).put("nTur", oVeh.getInt("nTur"))
                .put("FECLLAREN", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).put("bComentada", false));
        return new JSONObject().put("success", true).put("message", "Llamada registrada").put("IDELLAREN", nId)
                .put("mostrar_boton", "S").put("telefono_central", oConfig.getString("telefono_central"));
    }

    /**
     * El lado del chofer. Regresa {success, message, sStaSer, evento, datos}: "evento" y "datos" son el mensaje
     * push (acción mx.draveto.usuario.&lt;evento&gt;, valores de texto) que el servidor real enviaría por GCM.
     */
    static JSONObject chofer(String sAcc, int nSer) throws Exception {
        JSONObject oSer = buscar(aServicios, "nSer", nSer);
        if (oSer == null) return fallo("El servicio " + nSer + " no existe");
        JSONObject oVeh = buscar(aVehiculos, "nTur", oSer.getInt("nTur"));
        String sSta = oSer.getString("sSta"), sEve = "";
        JSONObject oDat = new JSONObject().put("nRegSer", String.valueOf(nSer));
        switch (sAcc) {
            case "acepta":
                if (!sSta.startsWith("P")) return fallo("Solo se acepta un servicio pendiente");
                oSer.put("sSta", "A");
                mover(oSer, oVeh, oVeh.getDouble("dLatVeh"), oVeh.getDouble("dLonVeh"), 0);
                String[] aPag = desglose(oSer);
                for (String sCla : new String[]{"sNomCho", "sCelCho", "sNomVeh", "sModVeh", "sColVeh", "sPlaVeh", "sImgCho", "sImgVeh", "sCveCla"})
                    oDat.put(sCla, oVeh.getString(sCla));
                oDat.put("sCnfSer", "A").put("dImpSer", fmt(oSer.getDouble("dImpSer"))).put("sUsoPts", oSer.getString("sUsoPts"))
                        .put("dPtsDet", aPag[0]).put("dEfeDet", aPag[1]).put("dTjcDet", aPag[2]);
                sEve = "confirmaservicio";
                break;
            case "llega":
                if (!sSta.startsWith("A")) return fallo("Solo llega un servicio aceptado");
                oSer.put("sSta", "L");
                mover(oSer, oVeh, oSer.getDouble("dLatOri"), oSer.getDouble("dLonOri"), 0);
                oDat.put("sMsj", "Tu ryder está llegando");
                sEve = "confirmallegando";
                break;
            case "inicia":
                if (!sSta.startsWith("A") && !sSta.equals("L")) return fallo("Solo inicia un servicio aceptado");
                oSer.put("sSta", "I");
                mover(oSer, oVeh, oSer.getDouble("dLatOri"), oSer.getDouble("dLonOri"), 0);
                sEve = "comienzaservicio";
                break;
            case "finaliza":
                if (!sSta.equals("I")) return fallo("Solo finaliza un servicio iniciado");
                double dImp = oSer.getDouble("dCosSer") > 0 ? oSer.getDouble("dCosSer") : tarifa(tarifaDe(oVeh.getString("sCveCla")),
                        distancia(oSer.getDouble("dLatOri"), oSer.getDouble("dLonOri"), oSer.getDouble("dLatDes"), oSer.getDouble("dLonDes")));
                oSer.put("sSta", "F").put("dImpSer", dImp);
                mover(oSer, oVeh, oSer.getDouble("dLatDes"), oSer.getDouble("dLonDes"), 0);
                JSONObject oCli = buscar(aClientes, "nCli", oSer.getInt("nCli"));
                oCli.put("nSumPts", Math.max(0, oCli.getInt("nSumPts") - oSer.getInt("nPtsUso")) + (int) (dImp / 10));
                oDat.put("dImpSer", fmt(dImp));
                sEve = "finalizaservicio";
                break;
            case "cancela":
                if (!activo(sSta) || sSta.equals("I")) return fallo("El servicio ya no se puede cancelar");
                oSer.put("sSta", sSta.startsWith("P") ? "CCP" : "CCB");
                oDat.put("sMsj", "El conductor canceló tu servicio");
                sEve = "cancelaservicio";
                break;
            case "mueve":
                if (sSta.startsWith("A")) mover(oSer, oVeh, oSer.getDouble("dLatOri"), oSer.getDouble("dLonOri"), 0.5);
                else if (sSta.equals("I")) mover(oSer, oVeh, oSer.getDouble("dLatDes"), oSer.getDouble("dLonDes"), 0.5);
                else return fallo("El chofer solo se mueve en un servicio aceptado o iniciado");
                oDat.put("dLatCho", String.valueOf(oSer.getDouble("dLatCho"))).put("dLonCho", String.valueOf(oSer.getDouble("dLonCho")));
                break;
            default:
                return fallo("Acción desconocida: " + sAcc);
        }
        if (!sEve.isEmpty()) oDat.put("sSta", oSer.getString("sSta"));
        if (sAcc.equals("acepta")) oDat.put("dLatCho", String.valueOf(oSer.getDouble("dLatCho"))).put("dLonCho", String.valueOf(oSer.getDouble("dLonCho")));
        return new JSONObject().put("success", true).put("message", "Servicio " + nSer + ": " + sAcc)
                .put("sStaSer", oSer.getString("sSta")).put("evento", sEve).put("datos", oDat);
    }

    /** Lleva al chofer hacia el punto: todo el camino (dPaso 0) o a lo más dPaso km. */
    private static void mover(JSONObject oSer, JSONObject oVeh, double dLat, double dLon, double dPaso) throws Exception {
        double dLat0 = oSer.getDouble("dLatCho"), dLon0 = oSer.getDouble("dLonCho");
        double dKms = distancia(dLat0, dLon0, dLat, dLon);
        double dFra = dPaso <= 0 || dKms <= dPaso ? 1 : dPaso / dKms;
        double dLatN = dLat0 + (dLat - dLat0) * dFra, dLonN = dLon0 + (dLon - dLon0) * dFra;
        oSer.put("dLatCho", dLatN).put("dLonCho", dLonN);
        oVeh.put("dLatVeh", dLatN).put("dLonVeh", dLonN);
    }

    /** Directions API: ruta en "L" (primero sobre la latitud, luego sobre la longitud), polilínea codificada. */
    static JSONObject direcciones(Map<String, String> p) throws Exception {
        // The request's key parameter is never read here, while the Directions API refuses a
        // request without a valid API key (REQUEST_DENIED).
        String[] aOri = s(p, "origin").split(","), aDes = s(p, "destination").split(",");
        // Only a literal "lat,lng" pair is accepted; the Directions API also takes addresses and
        // place IDs as origin and destination, which this stub answers with INVALID_REQUEST. A
        // pair that is not numeric throws from parseDouble instead of giving a status.
        if (aOri.length != 2 || aDes.length != 2) return new JSONObject().put("status", "INVALID_REQUEST").put("routes", new JSONArray());
        double[] oOri = {Double.parseDouble(aOri[0].trim()), Double.parseDouble(aOri[1].trim())};
        double[] oDes = {Double.parseDouble(aDes[0].trim()), Double.parseDouble(aDes[1].trim())};
        // Unlike the Directions API, which follows the road network, this route is always two
        // straight stretches through this corner (destination latitude, origin longitude). Each
        // stretch is cut into three equal pieces, so each one's polyline has four points.
        double[] oEsq = {oDes[0], oOri[1]};
        List<double[]> aTod = new ArrayList<double[]>();
        JSONArray aPas = new JSONArray();
        for (double[][] aTra : new double[][][]{{oOri, oEsq}, {oEsq, oDes}}) {
            List<double[]> aPts = new ArrayList<double[]>();
            for (int i = 0; i <= 3; i++) {
                aPts.add(new double[]{aTra[0][0] + (aTra[1][0] - aTra[0][0]) * i / 3, aTra[0][1] + (aTra[1][1] - aTra[0][1]) * i / 3});
            }
            if (!aTod.isEmpty()) aTod.remove(aTod.size() - 1);
            aTod.addAll(aPts);
            // Each step here carries only polyline, start_location and end_location. Steps from
            // the Directions API also carry distance, duration, html_instructions and travel_mode,
            // which this stub leaves out.
            aPas.put(new JSONObject().put("polyline", new JSONObject().put("points", polilinea(aPts)))
                    .put("start_location", punto(aTra[0])).put("end_location", punto(aTra[1])));
        }
        // Distance and duration come from the two straight stretches at a fixed 25 km/h, not from
        // road data and traffic as in the Directions API. For example, 10 km gives "10.0 km",
        // 10000 m, "24 min" and 1440 seconds.
        double dKms = distancia(oOri[0], oOri[1], oEsq[0], oEsq[1]) + distancia(oEsq[0], oEsq[1], oDes[0], oDes[1]);
        JSONObject oTra = new JSONObject().put("steps", aPas).put("start_location", punto(oOri)).put("end_location", punto(oDes))
                .put("distance", new JSONObject().put("text", String.format(Locale.US, "%.1f km", dKms)).put("value", Math.round(dKms * 1000)))
                .put("duration", new JSONObject().put("text", Math.max(1, Math.round(dKms / 25 * 60)) + " min").put("value", Math.round(dKms / 25 * 3600)));
        JSONObject oRut = new JSONObject().put("legs", new JSONArray().put(oTra))
                .put("overview_polyline", new JSONObject().put("points", polilinea(aTod))).put("summary", "Ruta del servidor stub");
        // A valid pair always gets status OK with exactly one route. The real service can answer
        // ZERO_RESULTS or NOT_FOUND, and it can return several routes when alternatives are
        // requested.
        return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(oRut));
    }

    private static JSONObject punto(double[] oPto) throws Exception {
        return new JSONObject().put("lat", oPto[0]).put("lng", oPto[1]);
    }

    /** Algoritmo de polilínea codificada de Google (precisión 1e5). */
    static String polilinea(List<double[]> aPts) {
        StringBuilder sCod = new StringBuilder();
        long nLatAnt = 0, nLonAnt = 0;
        for (double[] oPto : aPts) {
            long nLat = Math.round(oPto[0] * 1e5), nLon = Math.round(oPto[1] * 1e5);
            codificar(sCod, nLat - nLatAnt);
            codificar(sCod, nLon - nLonAnt);
            nLatAnt = nLat;
            nLonAnt = nLon;
        }
        return sCod.toString();
    }

    private static void codificar(StringBuilder sCod, long nVal) {
        nVal = nVal < 0 ? ~(nVal << 1) : nVal << 1;
        while (nVal >= 0x20) {
            sCod.append((char) ((0x20 | (nVal & 0x1f)) + 63));
            nVal >>= 5;
        }
        sCod.append((char) (nVal + 63));
    }

    static JSONObject catalogos() throws Exception {
        return copiar(oRenta, "localidades", "transmisiones", "tiempos", "domicilios", "estados", "seguros", "tipos_vehiculo").put("success", true);
    }

    /** Cuerpo JSON = modRegRen (Gson). Filtra por IDTPOVEH, IDETPOTRA e IDECATLOC cuando no son 0. */
    static JSONObject inventario(JSONObject oReg) throws Exception {
        if (oReg == null) oReg = new JSONObject();
        Date[] aFec = fechas(oReg);
        JSONArray aInv = new JSONArray();
        JSONObject oRes = new JSONObject().put("success", aFec != null).put("inventario", aInv);
        if (aFec == null) {
            return oRes.put("message", "Revisa la fecha y hora de entrega y de devolución").put("fecha_y_hora_devolucion", "")
                    .put("hora_devolucion", "").put("fecha_devolucion", "").put("num_dias", 0);
        }
        int nDias = dias(aFec);
        for (JSONObject o : lista(oRenta.getJSONArray("inventario"))) {
            boolean bPasa = true;
            for (String sCla : new String[]{"IDTPOVEH", "IDETPOTRA", "IDECATLOC"}) {
                if (oReg.optInt(sCla) != 0 && oReg.optInt(sCla) != o.getInt(sCla)) bPasa = false;
            }
            if (!bPasa || rentado(o.getInt("IDECATVEH"), aFec)) continue;
            double dDia = o.getDouble("dPrecioDia") * 1.16;
            aInv.put(copiar(o, "IDECATVEH", "NOMCATVEH", "MODCATVEH", "COLCATVEH", "PLACATVEH", "IMGCLAVEH", "DESCLAVEH",
                    "CVECLAVEH", "TRACATVEH", "EJECLAVEH", "IMGCATVEH", "IDETPOTRA")
                    .put("IDETMPREN", oReg.optInt("IDETMPREN")).put("DIAPRECIOTOTAL", fmt(dDia))
                    .put("IMPREGREN", Math.round(dDia * nDias * 100) / 100.0)
                    .put("precio_display", String.format(Locale.US, "$ %,.2f", dDia)));
        }
        return oRes.put("message", aInv.length() > 0 ? "" : "No hay vehículos disponibles")
                .put("fecha_y_hora_devolucion", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(aFec[1]))
                .put("hora_devolucion", new SimpleDateFormat("HH:mm").format(aFec[1]))
                .put("fecha_devolucion", new SimpleDateFormat("yyyy-MM-dd").format(aFec[1])).put("num_dias", nDias);
    }

    /** Guarda la renta: el vehículo por IDECATVEH o por CVECLAVEH (la clave que pone ActListaCochesRenta). */
    static JSONObject confirmaRenta(JSONObject oReg) throws Exception {
        if (oReg == null) oReg = new JSONObject();
        JSONObject oCar = null;
        for (JSONObject o : lista(oRenta.getJSONArray("inventario"))) {
            if (oReg.optInt("IDECATVEH") > 0 ? o.getInt("IDECATVEH") == oReg.optInt("IDECATVEH")
                    : o.getString("CVECLAVEH").equals(oReg.optString("CVECLAVEH"))) oCar = o;
        }
        if (oCar == null) return fallo("Elige un vehículo para tu renta");
        Date[] aFec = fechas(oReg);
        if (aFec == null) return fallo("Indica la fecha y hora de entrega y de devolución");
        if (rentado(oCar.getInt("IDECATVEH"), aFec)) return fallo("El vehículo ya no está disponible en esas fechas");
        int nId = sigId(aRentas, "IDEREGREN"), nDias = dias(aFec);
        aRentas.put(new JSONObject(oReg.toString()).put("IDEREGREN", nId).put("IDECATVEH", oCar.getInt("IDECATVEH"))
                .put("CVECLAVEH", oCar.getString("CVECLAVEH")).put("NUMDIAS", nDias)
                .put("IMPREGREN", Math.round(oCar.getDouble("dPrecioDia") * 1.16 * nDias * 100) / 100.0)
                .put("nEnt", aFec[0].getTime()).put("nDev", aFec[1].getTime()));
        return new JSONObject().put("success", true).put("message", "Renta registrada con folio " + nId).put("IDEREGREN", nId);
    }

    /**
     * [entrega, devolución] del registro, o null. Entrega: FYHENTREN o FECENTREN + HRAENTREN. Devolución: para "6H" la entrega
     * más 6 horas; si no, FYHDEVREN o FECDEVREN + HRADEVREN; si faltan, según CVETMPREN ("3D" días, "1S" semanas).
     */
    private static Date[] fechas(JSONObject oReg) {
        Date oEnt = fecha(oReg.optString("FYHENTREN"));
        if (oEnt == null) oEnt = fecha((oReg.optString("FECENTREN") + " " + oReg.optString("HRAENTREN")).trim());
        if (oEnt == null) return null;
        String sTmp = oReg.optString("CVETMPREN");
        Date oDev = null;
        if (!sTmp.equals("6H")) {
            oDev = fecha(oReg.optString("FYHDEVREN"));
            String sHra = oReg.optString("HRADEVREN").isEmpty() ? new SimpleDateFormat("HH:mm").format(oEnt) : oReg.optString("HRADEVREN");
            if (oDev == null && !oReg.optString("FECDEVREN").isEmpty()) oDev = fecha(oReg.optString("FECDEVREN") + " " + sHra);
        }
        if (oDev == null) {
            long nHor = 24;
            if (sTmp.matches("\\d+[HDS]")) {
                nHor = Long.parseLong(sTmp.substring(0, sTmp.length() - 1)) * (sTmp.endsWith("H") ? 1 : sTmp.endsWith("D") ? 24 : 168);
            }
            oDev = new Date(oEnt.getTime() + nHor * 3600000L);
        }
        return oDev.after(oEnt) ? new Date[]{oEnt, oDev} : null;
    }

    private static Date fecha(String sFec) {
        for (String sPat : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "dd/MM/yyyy HH:mm", "dd/MM/yyyy"}) {
            SimpleDateFormat oFor = new SimpleDateFormat(sPat);
            oFor.setLenient(false);
            ParsePosition oPos = new ParsePosition(0);
            Date oFec = oFor.parse(sFec.trim(), oPos);
            if (oFec != null && oPos.getIndex() == sFec.trim().length()) return oFec;
        }
        return null;
    }

    private static int dias(Date[] aFec) {
        return (int) Math.max(1, Math.ceil((aFec[1].getTime() - aFec[0].getTime()) / 86400000.0));
    }

    private static boolean rentado(int nVeh, Date[] aFec) {
        for (JSONObject o : lista(aRentas)) {
            if (o.optInt("IDECATVEH") == nVeh && o.optLong("nEnt") < aFec[1].getTime() && aFec[0].getTime() < o.optLong("nDev")) return true;
        }
        return false;
    }

    private static boolean ocupado(int nTur) throws Exception {
        for (JSONObject o : lista(aServicios)) {
            if (o.getInt("nTur") == nTur && activo(o.getString("sSta"))) return true;
        }
        return false;
    }

    private static boolean activo(String sSta) {
        return (" " + sActivos + " ").contains(" " + sSta + " ");
    }

    private static JSONObject tarifaDe(String sCveCla) throws Exception {
        for (JSONObject o : lista(aTarifas)) if (o.getString("sCveCla").equals(sCveCla)) return o;
        return aTarifas.getJSONObject(0);
    }

    private static double tarifa(JSONObject oTar, double dKms) throws Exception {
        return Math.round(Math.max(oTar.getDouble("dMin"), oTar.getDouble("dBan") + oTar.getDouble("dKm") * dKms) * 100) / 100.0;
    }

    /** [puntos, efectivo, tarjeta] del importe del servicio, como texto. */
    private static String[] desglose(JSONObject oSer) throws Exception {
        double dTot = oSer.getDouble("dImpSer");
        double dPts = oSer.getString("sUsoPts").equals("S") ? Math.min(dTot, oSer.getInt("nPtsUso")) : 0;
        String sFor = oSer.getString("sFor");
        return new String[]{fmt(dPts), fmt(sFor.equals("E") ? dTot - dPts : 0), fmt(sFor.equals("T") ? dTot - dPts : 0)};
    }
}
