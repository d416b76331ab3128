/*
 * Stand-in for the app's PHP server (the ws*.php endpoints under `svr`), which cannot be had here:
 * a small working replacement on the JDK's HttpServer (port 8765), its state in memory, seeded from
 * stubs/datos/servidor.json. It also plays the programs that server talks to: the driver's side of a
 * service (chofer, GET/POST /control.php?accion=..&nSer=..), a broken reply for the tests (fallar)
 * and Google's directions API
 * (/maps/api/directions/json, an encoded polyline) and its static maps (a plain socket on port 8766,
 * since the JDK's HttpServer refuses the raw '|' of a static-map address). Images are plain
 * placeholder PNGs unless a profile photo was uploaded under that name.
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Every public entry point calls iniciar first; it loads the seed, starts the HTTP server on
 * daemon threads, then opens the static-map socket. atender merges the query and form body into
 * one map (a body starting with '{' is parsed as JSON instead). A pending fallar reply wins over
 * everything, image paths get image bytes, and other pages go to ServidorViajes or responder under
 * the class lock, where null becomes 404 and any exception becomes a 500 JSON. The arrays shared
 * with ServidorCuentas and ServidorViajes are replaced wholesale by cargar. When the port is
 * already bound, bAjeno sends chofer and reiniciar through control.php over HTTP.
 */
public class ServidorStub {

    static final int nPuerto = 8765;
    private static final String sSemilla = "stubs/datos/servidor.json";
    private static HttpServer oSrv;
    private static boolean bAjeno;
    private static byte[] aPngLiso;

    static JSONObject oConfig, oRenta;
    static JSONArray aClientes, aTarjetas, aFavoritos, aTarifas, aVehiculos, aServicios, aLlamadas, aRentas;
    static Map<String, byte[]> mImagenes;
    private static final Map<String, String> mFallas = new HashMap<String, String>();

    /** Levanta el servidor una sola vez; si otro cargador de clases ya tiene el puerto, se usa ese. */
    public static synchronized void iniciar() {
        if (oSrv != null || bAjeno) return;
        try {
            cargar();
            final HttpServer oNvo = HttpServer.create(new InetSocketAddress(nPuerto), 0);
            oNvo.createContext("/", new HttpHandler() {
                public void handle(HttpExchange oEx) throws IOException {
                    atender(oEx);
                }
            });
            oNvo.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                public Thread newThread(Runnable oRun) {
                    Thread oHil = new Thread(oRun, "servidor-stub");
                    oHil.setDaemon(true);
                    return oHil;
                }
            }));
            // El hilo despachador hereda "daemon" del hilo que llama a start()
            Thread oIni = new Thread(new Runnable() {
                public void run() {
                    oNvo.start();
                }
            });
            oIni.setDaemon(true);
            oIni.start();
            oIni.join();
            oSrv = oNvo;
            servirMapas(new ServerSocket(nPuerto + 1));
        } catch (BindException e) {
            bAjeno = true;
        } catch (Exception e) {
            throw new IllegalStateException("No se pudo iniciar el servidor stub", e);
        }
    }

    /** Mapas estáticos: lee la línea de petición tal como llega (con '|' sin escapar) y contesta la imagen. */
    private static void servirMapas(final ServerSocket oSoc) {
        Thread oHil = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try (Socket oCon = oSoc.accept()) {
                        BufferedReader oEnt = new BufferedReader(new InputStreamReader(oCon.getInputStream(), "ISO-8859-1"));
                        String sLin = oEnt.readLine();
                        for (String sCab = sLin; sCab != null && !sCab.isEmpty(); sCab = oEnt.readLine()) {
                        }
                        // Only the request line is examined and the headers are read and dropped.
                        // Every parameter of the map address is ignored, so each static map is the
                        // same image (an upload named "staticmap" or else the placeholder), unlike
                        // Google's service, which draws the requested map.
                        boolean bMapa = sLin != null && sLin.startsWith("GET /maps/api/staticmap?");
                        byte[] aSal = bMapa ? imagen("staticmap") : new byte[0];
                        OutputStream oOut = oCon.getOutputStream();
                        oOut.write(((bMapa ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: image/png\r\nContent-Length: "
                                + aSal.length + "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
                        oOut.write(aSal);
                        oOut.flush();
                    } catch (IOException e) {
                        // Conexión cortada: se atiende la siguiente
                    }
                }
            }
        }, "servidor-stub-mapas");
        oHil.setDaemon(true);
        oHil.start();
    }

    /** Vuelve al estado de la semilla. */
    public static synchronized void reiniciar() {
        iniciar();
        if (bAjeno) {
            remoto("reiniciar", 0);
        } else {
            try {
                cargar();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void main(String[] a) throws Exception {
        iniciar();
        System.out.println("Servidor stub en http://localhost:" + nPuerto + "/");
        new CountDownLatch(1).await();
    }

    /** La siguiente petición cuya ruta termina en sRuta recibe sCuerpo tal cual: sin campos, sin JSON... */
    public static synchronized void fallar(String sRuta, String sCuerpo) {
        iniciar();
        mFallas.put(sRuta, sCuerpo);
    }

    /** El lado del chofer: acepta, llega, inicia, finaliza, cancela, mueve. Regresa la respuesta JSON. */
    public static String chofer(String sAccion, int nSer) {
        iniciar();
        if (bAjeno) return remoto(sAccion, nSer);
        synchronized (ServidorStub.class) {
            try {
                return ServidorViajes.chofer(sAccion, nSer).toString();
            } catch (Exception e) {
                return "{\"success\":false,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
            }
        }
    }

    private static String remoto(String sAccion, int nSer) {
        try {
            URL oUrl = new URL("http://localhost:" + nPuerto + "/control.php?accion=" + sAccion + "&nSer=" + nSer);
            return new String(leerTodo(oUrl.openStream()), "UTF-8");
        } catch (IOException e) {
            return "{\"success\":false,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
    }

    private static synchronized void cargar() throws Exception {
        JSONObject o = new JSONObject(new String(Files.readAllBytes(Paths.get(sSemilla)), "UTF-8"));
        oConfig = o.getJSONObject("config");
        oRenta = o.getJSONObject("renta");
        aClientes = o.getJSONArray("clientes");
        aTarjetas = o.getJSONArray("tarjetas");
        aFavoritos = o.getJSONArray("favoritos");
        aTarifas = o.getJSONArray("tarifas");
        aVehiculos = o.getJSONArray("vehiculos");
        aServicios = o.getJSONArray("servicios");
        aLlamadas = o.getJSONArray("llamadas_renta");
        aRentas = o.getJSONArray("rentas");
        mImagenes = new HashMap<String, byte[]>();
        mFallas.clear();
    }

    private static synchronized String falla(String sRuta) {
        for (String sFin : mFallas.keySet()) {
            if (sRuta.endsWith(sFin)) return mFallas.remove(sFin);
        }
        return null;
    }

    private static void atender(HttpExchange oEx) throws IOException {
        int nCod = 200;
        String sTipo = "application/json; charset=utf-8";
        byte[] aSal;
        try {
            String sRuta = oEx.getRequestURI().getPath();
            String sNom = sRuta.substring(sRuta.lastIndexOf('/') + 1);
            Map<String, String> p = new HashMap<String, String>();
            leerPares(oEx.getRequestURI().getRawQuery(), p);
            String sCuerpo = new String(leerTodo(oEx.getRequestBody()), "UTF-8").trim();
            JSONObject oCuerpo = sCuerpo.startsWith("{") ? new JSONObject(sCuerpo) : null;
            if (oCuerpo == null) leerPares(sCuerpo, p);
            String sFalla = falla(sRuta);
            if (sFalla != null) {
                aSal = sFalla.getBytes("UTF-8");
            } else if (sRuta.matches(".*/(images|ryders|autos)(/.*)?") || sNom.matches("(?i).+\\.(png|jpe?g|gif)")) {
                sTipo = "image/png";
                aSal = imagen(sNom);
            } else {
                JSONObject oRes;
                synchronized (ServidorStub.class) {
                    oRes = sRuta.endsWith("/maps/api/directions/json") ? ServidorViajes.direcciones(p) : responder(sNom, p, oCuerpo);
                }
                if (oRes == null) {
                    nCod = 404;
                    oRes = fallo("No existe " + sRuta);
                }
                aSal = oRes.toString().getBytes("UTF-8");
            }
        } catch (Exception e) {
            nCod = 500;
            aSal = ("{\"success\":false,\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes("UTF-8");
        }
        oEx.getResponseHeaders().set("Content-Type", sTipo);
        oEx.sendResponseHeaders(nCod, aSal.length);
        OutputStream oOut = oEx.getResponseBody();
        oOut.write(aSal);
        oOut.close();
    }

    private static JSONObject responder(String sNom, Map<String, String> p, JSONObject oCuerpo) throws Exception {
        switch (sNom) {
            case "wsvalidausuario.php": return ServidorCuentas.validaUsuario(p);
            case "wsaltaregistro_v3.php": return ServidorCuentas.alta(p, false);
            case "wsaltaregistro.php": return ServidorCuentas.alta(p, true);
            case "wsiniciosesion.php": return ServidorCuentas.iniciaSesion(p);
            case "wsrestablecerpasswordusuario.php": return ServidorCuentas.restablecer(p);
            case "wsperfil.php": return ServidorCuentas.perfil(p);
            case "wsupdateperfil_v3.php": return ServidorCuentas.actualizaPerfil(p);
            case "wstarjetascliente.php": return ServidorCuentas.tarjetas(p);
            case "wsaddtarjeta.php": return ServidorCuentas.agregaTarjeta(p);
            case "wsdeltarjeta.php": return ServidorCuentas.borraTarjeta(p);
            case "wsgetfavoritos.php": return ServidorCuentas.favoritos(p);
            case "wsdeletefavorito.php": return ServidorCuentas.borraFavorito(p);
            case "ws_get_codigo_promocion.php": return ServidorCuentas.codigo(p);
            case "ws_update_codigo_promocion.php": return ServidorCuentas.actualizaCodigo(p);
            case "wshistorialservicios.php": return ServidorCuentas.historial(p);
            case "wspresupuesto_v3.php": return ServidorViajes.presupuesto(p);
            case "wsdisponibles_v3.php": case "wsdisponibles_v2.php": return ServidorViajes.disponibles(p, "T");
            case "wsdisponiblesrenta.php": return ServidorViajes.disponibles(p, "H");
            case "wspedirtransporte_v3.php": return ServidorViajes.pedir(p);
            case "wsdatosservicio.php": return ServidorViajes.datosServicio(p);
            case "wsgetposserv.php": return ServidorViajes.posicion(p);
            case "wscancelaservicio_v3.php": return ServidorViajes.cancelar(p);
            case "wscalificaservicio_v3.php": return ServidorViajes.califica(p);
            case "wscalificarenta.php": return ServidorViajes.calificaRenta(p);
            case "wsllamarrenta.php": return ServidorViajes.llamaRenta(p);
            case "wscatalogosrenta.php": return ServidorViajes.catalogos();
            case "wsinventariorenta.php": return ServidorViajes.inventario(oCuerpo);
            case "wsconfirmarenta.php": return ServidorViajes.confirmaRenta(oCuerpo);
            case "control.php":
                if (s(p, "accion").equals("reiniciar")) {
                    cargar();
                    return new JSONObject().put("success", true).put("message", "Estado reiniciado");
                }
                return ServidorViajes.chofer(s(p, "accion"), n(p, "nSer"));
            default: return null;
        }
    }

    private static void leerPares(String sTxt, Map<String, String> p) throws IOException {
        if (sTxt == null || sTxt.isEmpty()) return;
        for (String sPar : sTxt.split("&")) {
            int nIgu = sPar.indexOf('=');
            if (nIgu < 0) continue;
            p.put(URLDecoder.decode(sPar.substring(0, nIgu), "UTF-8"), URLDecoder.decode(sPar.substring(nIgu + 1), "UTF-8"));
        }
    }

    static byte[] leerTodo(InputStream oEnt) throws IOException {
        ByteArrayOutputStream oBuf = new ByteArrayOutputStream();
        byte[] aBuf = new byte[8192];
        int n;
        while ((n = oEnt.read(aBuf)) > 0) oBuf.write(aBuf, 0, n);
        oEnt.close();
        return oBuf.toByteArray();
    }

    private static synchronized byte[] imagen(String sNom) throws IOException {
        byte[] aImg = mImagenes.get(sNom);
        if (aImg != null) return aImg;
        if (aPngLiso == null) aPngLiso = pngLiso(64, 0x9E, 0xB4, 0xC8);
        return aPngLiso;
    }

    /** PNG de un solo color, RGB de 8 bits. */
    private static byte[] pngLiso(int nLado, int nR, int nG, int nB) throws IOException {
        ByteArrayOutputStream oZip = new ByteArrayOutputStream();
        DeflaterOutputStream oDef = new DeflaterOutputStream(oZip);
        for (int y = 0; y < nLado; y++) {
            oDef.write(0);
            for (int x = 0; x < nLado; x++) {
                oDef.write(nR);
                oDef.write(nG);
                oDef.write(nB);
            }
        }
        oDef.close();
        ByteArrayOutputStream oPng = new ByteArrayOutputStream();
        oPng.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        bloque(oPng, "IHDR", ByteBuffer.allocate(13).putInt(nLado).putInt(nLado).put(new byte[]{8, 2, 0, 0, 0}).array());
        bloque(oPng, "IDAT", oZip.toByteArray());
        bloque(oPng, "IEND", new byte[0]);
        return oPng.toByteArray();
    }

    private static void bloque(ByteArrayOutputStream oPng, String sTipo, byte[] aDat) throws IOException {
        byte[] aTip = sTipo.getBytes("US-ASCII");
        CRC32 oCrc = new CRC32();
        oCrc.update(aTip);
        oCrc.update(aDat);
        oPng.write(ByteBuffer.allocate(4).putInt(aDat.length).array());
        oPng.write(aTip);
        oPng.write(aDat);
        oPng.write(ByteBuffer.allocate(4).putInt((int) oCrc.getValue()).array());
    }

    /* Utilidades compartidas por las clases del servidor */

    static String s(Map<String, String> p, String sCla) {
        String sVal = p.get(sCla);
        return sVal == null ? "" : sVal.trim();
    }

    static int n(Map<String, String> p, String sCla) {
        return (int) d(p, sCla);
    }

    static double d(Map<String, String> p, String sCla) {
        try {
            return Double.parseDouble(s(p, sCla));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static List<JSONObject> lista(JSONArray a) {
        List<JSONObject> aLis = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) aLis.add(a.optJSONObject(i));
        return aLis;
    }

    static JSONObject buscar(JSONArray a, String sCla, int nVal) {
        for (JSONObject o : lista(a)) if (o.optInt(sCla) == nVal) return o;
        return null;
    }

    static void quitar(JSONArray a, JSONObject oEli) {
        for (int i = 0; i < a.length(); i++) {
            if (a.optJSONObject(i) == oEli) {
                a.remove(i);
                return;
            }
        }
    }

    static int sigId(JSONArray a, String sCla) {
        int nMax = 0;
        for (JSONObject o : lista(a)) nMax = Math.max(nMax, o.optInt(sCla));
        return nMax + 1;
    }

    static JSONObject copiar(JSONObject o, String... aCla) throws Exception {
        JSONObject oCop = new JSONObject();
        for (String sCla : aCla) oCop.put(sCla, o.opt(sCla));
        return oCop;
    }

    static JSONObject fallo(String sMsj) throws Exception {
        return new JSONObject().put("success", false).put("message", sMsj);
    }

    static String fmt(double dVal) {
        return String.format(Locale.US, "%.2f", dVal);
    }

    /** Distancia en km entre dos puntos (haversine). */
    static double distancia(double dLat1, double dLon1, double dLat2, double dLon2) {
        double dLat = Math.toRadians(dLat2 - dLat1), dLon = Math.toRadians(dLon2 - dLon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(dLat1)) * Math.cos(Math.toRadians(dLat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
