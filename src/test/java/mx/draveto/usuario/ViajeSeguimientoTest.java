package mx.draveto.usuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import servidor.ServidorStub;

/** Pedir el viaje y seguir al chofer, los avisos del servidor, reabrir un viaje guardado y calificarlo. */
public class ViajeSeguimientoTest extends PruebaBase {

    private final List<ActivityController<?>> aAbiertas = new ArrayList<ActivityController<?>>();
    private final ClsValidacion oVal = new ClsValidacion(null, RuntimeEnvironment.getApplication());

    /** Cierra las pantallas de viaje: su seguimiento del chofer corre en un Timer. */
    @After
    public void cerrar() {
        for (ActivityController<?> oCtl : aAbiertas) oCtl.pause().stop().destroy();
    }

    private <T extends Activity> T abrir(Activity oAct, Class<T> cAct) {
        Intent oInt = shadowOf(oAct).getNextStartedActivity();
        assertEquals(cAct.getName(), oInt.getComponent().getClassName());
        ActivityController<T> oCtl = Robolectric.buildActivity(cAct, oInt).setup();
        aAbiertas.add(oCtl);
        return oCtl.get();
    }

    /** Cliente 1, del Zocalo al Angel en efectivo: la pantalla del viaje con los tres choferes cercanos. */
    private ActPedirTransporte alViaje() {
        ActConfirmaDireccion oCnf = ViajeTest.cotizar(1, 19.4270, -99.1677);
        oCnf.findViewById(R.id.rbtEfectivo).performClick();
        pulsar(oCnf, R.string.aceptar);
        final ActPedirTransporte oPed = abrir(oCnf, ActPedirTransporte.class);
        esperar(() -> mapa(oPed).getMarkers().size() == 3);
        assertTrue(seVe(oPed, R.string.pedir_transporte));
        return oPed;
    }

    /** Pide el chofer del marcador y regresa el servicio registrado, ya en la espera de respuesta. */
    private int pedir(ActPedirTransporte oPed, Marker oMrk) {
        mapa(oPed).clickMarker(oMrk);
        oPed.findViewById(R.id.imgPedirAuto).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> oVal.getRegSer() > 0);
        ProgressDialog oEsp = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(oEsp.isShowing() && shadowOf(oEsp).getMessage().toString().startsWith(oPed.getString(R.string.esperando_respuesta_ryder)));
        return oVal.getRegSer();
    }

    private static JSONObject chofer(String sAcc, int nSer) throws Exception {
        JSONObject oRes = new JSONObject(ServidorStub.chofer(sAcc, nSer));
        assertTrue(oRes.getString("message"), oRes.getBoolean("success"));
        return oRes;
    }

    /** Hace la parte de GCM: entrega al listener de la app el aviso que el servidor mandaria. */
    private static void avisar(String sEve, JSONObject oDat) throws Exception {
        Bundle oBun = new Bundle();
        oBun.putString("evento", sEve);
        for (Iterator<String> it = oDat.keys(); it.hasNext(); ) {
            String sCla = it.next();
            oBun.putString(sCla, oDat.getString(sCla));
        }
        Robolectric.buildService(ClsGcmListener.class).create().get().onMessageReceived("gcm", oBun);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void avisar(JSONObject oRes) throws Exception {
        avisar(oRes.getString("evento"), oRes.getJSONObject("datos"));
    }

    private static boolean hayMarcadorEn(GoogleMap oMap, double dLat, double dLon) {
        for (Marker oMrk : oMap.getMarkers()) {
            if (Math.abs(oMrk.getPosition().latitude - dLat) < 1e-9 && Math.abs(oMrk.getPosition().longitude - dLon) < 1e-9) return true;
        }
        return false;
    }

    private static boolean cancelarVisible(ActPedirTransporte oPed) {
        return ((Toolbar) oPed.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.action_cancel_servicio).isVisible();
    }

    private static void cerca(double dLat, double dLon, LatLng oPto) {
        assertEquals(dLat, oPto.latitude, 1e-5);
        assertEquals(dLon, oPto.longitude, 1e-5);
    }

    @Test
    public void pideUnChoferLoSigueYCancelaConMotivo() throws Exception {
        final ActPedirTransporte oPed = alViaje();
        final GoogleMap oMap = mapa(oPed);
        // El mas cercano primero: Jorge Perez (101, en 19.435,-99.135); la tarifa es la Eco cotizada
        Marker oMrk = oMap.getMarkers().get(0);
        oMap.clickMarker(oMrk);
        assertEquals("Jorge Pérez", ((TextView) oMrk.getInfoWindowView().findViewById(R.id.txvChofer)).getText().toString());
        assertEquals("$66.20", ((TextView) oMrk.getInfoWindowView().findViewById(R.id.txvImpVehDis)).getText().toString());
        assertEquals("5.0", ((TextView) oMrk.getInfoWindowView().findViewById(R.id.txvEstrellas)).getText().toString());

        int nSer = pedir(oPed, oMrk);
        assertEquals("Plaza de la Constitución S/N",
                servidor("wsdatosservicio.php", "nRegSer", String.valueOf(nSer)).getJSONArray("oSer").getJSONObject(0).getString("sDirOri"));
        chofer("acepta", nSer);
        // Al vencer la espera de 60 s la pantalla lee el servicio (wsdatosservicio.php): ya aceptado
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        esperar(() -> "Jorge Pérez".equals(texto(oPed, R.id.txvNomCho)));
        assertEquals("Servicio Aceptado", oPed.getTitle().toString());
        pulsar(oPed, R.string.llamar_chofer);
        assertEquals("tel:5520000101", shadowOf(oPed).getNextStartedActivity().getDataString());

        // La ruta del chofer al origen llega del servidor de direcciones; luego se sigue su posicion (wsgetposserv.php)
        JSONObject oMov = chofer("mueve", nSer).getJSONObject("datos");
        final double dLatCho = oMov.getDouble("dLatCho"), dLonCho = oMov.getDouble("dLonCho");
        esperar(() -> oMap.getPolylines().size() == 1 && hayMarcadorEn(oMap, dLatCho, dLonCho));
        List<LatLng> aRuta = oMap.getPolylines().get(0).getPoints();
        cerca(19.435, -99.135, aRuta.get(0));
        cerca(ViajeTest.dLatZoc, ViajeTest.dLonZoc, aRuta.get(aRuta.size() - 1));

        // Cancelar: sin motivo no se acepta; con motivo se cancela en el servidor y se vuelve a empezar
        cancelarConMotivo(oPed, "Tardó demasiado");
        assertEquals(0, oVal.getRegSer());
        assertFalse(new JSONObject(ServidorStub.chofer("llega", nSer)).getBoolean("success"));
    }

    @Test
    public void servicioPendienteSeCancelaPorTiempoAlVencerLaEsperaOAlReabrir() throws Exception {
        // Nadie acepta en 60 s: se cancela por tiempo y, al aceptar el aviso, se buscan choferes otra vez
        final ActPedirTransporte oPed = alViaje();
        final GoogleMap oMap = mapa(oPed);
        final Marker oMrk = oMap.getMarkers().get(0);
        int nSer = pedir(oPed, oMrk);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        esperar(() -> oPed.getString(R.string.canceladotiempo).equals(mensajeDialogo()));
        assertEquals(0, oVal.getRegSer());
        assertFalse(new JSONObject(ServidorStub.chofer("acepta", nSer)).getBoolean("success"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> oMap.getMarkers().size() == 3 && !oMap.getMarkers().contains(oMrk));

        // La app se cierra con el servicio pendiente: la espera termina con la pantalla, que ya no muestra nada;
        // al reabrirla se recarga y tambien se cancela por tiempo
        nSer = pedir(oPed, oMap.getMarkers().get(0));
        Dialog oEsp = ShadowDialog.getLatestDialog();
        aAbiertas.remove(0).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertSame(oEsp, ShadowDialog.getLatestDialog());
        Activity oSpl = Robolectric.buildActivity(ActSplash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ActSplash.nMilSeg));
        final ActPedirTransporte oRec = abrir(oSpl, ActPedirTransporte.class);
        esperar(() -> oRec.getString(R.string.canceladotiempo).equals(mensajeDialogo()));
        assertFalse(new JSONObject(ServidorStub.chofer("acepta", nSer)).getBoolean("success"));
    }

    /** Sin ubicacion conocida se ven los choferes y "Mi ubicacion" no falla; una lista incompleta se reintenta. */
    @Test
    public void sinUbicacionConocidaYConListaIncompletaSeVenLosChoferes() {
        ActConfirmaDireccion oCnf = ViajeTest.cotizar(1, 19.4270, -99.1677);
        shadowOf((LocationManager) oCnf.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        ServidorStub.fallar("wsdisponibles_v3.php", "{}");
        oCnf.findViewById(R.id.rbtEfectivo).performClick();
        pulsar(oCnf, R.string.aceptar);
        final ActPedirTransporte oPed = abrir(oCnf, ActPedirTransporte.class);
        reintentar("No value for mostrar_boton");
        esperar(() -> mapa(oPed).getMarkers().size() == 3);
        pulsar(oPed, R.string.mi_ubicacion);
        assertNull(mensajeDialogo());
    }

    /** Si el servidor de direcciones no da ruta, igual se sigue la posicion del chofer. */
    @Test
    public void sinRutaIgualSeSigueAlChofer() throws Exception {
        final ActPedirTransporte oPed = alViaje();
        final GoogleMap oMap = mapa(oPed);
        int nSer = pedir(oPed, oMap.getMarkers().get(0));
        JSONObject oAce = chofer("acepta", nSer);
        final JSONObject oMov = chofer("mueve", nSer).getJSONObject("datos");
        ServidorStub.fallar("directions/json", "{\"routes\":[],\"status\":\"ZERO_RESULTS\"}");
        final double dLatAce = oAce.getJSONObject("datos").getDouble("dLatCho"), dLonAce = oAce.getJSONObject("datos").getDouble("dLonCho");
        avisar(oAce);
        // El chofer deja el punto donde acepto y aparece donde se movio
        esperar(() -> !hayMarcadorEn(oMap, dLatAce, dLonAce) && hayMarcadorEn(oMap, oMov.getDouble("dLatCho"), oMov.getDouble("dLonCho")));
        assertTrue(oMap.getPolylines().isEmpty());
    }

    @Test
    public void avisosDelServidorLleganALaPantallaDelViaje() throws Exception {
        // Un viaje que el chofer cancela despues de aceptarlo
        final ActPedirTransporte oCan = alViaje();
        int nSer = pedir(oCan, mapa(oCan).getMarkers().get(0));
        avisar(chofer("acepta", nSer));
        avisar(chofer("cancela", nSer));
        assertEquals("El conductor canceló tu servicio", mensajeDialogo());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, oVal.getRegSer());
        assertEquals(ActSplash.class.getName(), shadowOf(oCan).getNextStartedActivity().getComponent().getClassName());

        // Otro viaje, de la aceptacion al final
        final ActPedirTransporte oPed = alViaje();
        final GoogleMap oMap = mapa(oPed);
        nSer = pedir(oPed, oMap.getMarkers().get(0));
        avisar(chofer("acepta", nSer));
        esperar(() -> "Jorge Pérez".equals(texto(oPed, R.id.txvNomCho)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ListView lstPag = (ListView) oPed.findViewById(R.id.lstFormasPago);
        ClsDetPag oPag = (ClsDetPag) lstPag.getAdapter().getItem(0);
        assertEquals("EFECTIVO 66.20", oPag.getsDesForPag() + " " + oPag.getdImpForPag());

        avisar(chofer("llega", nSer));
        assertEquals(oPed.getString(R.string.llegando), mensajeDialogo());
        assertEquals(oPed.getString(R.string.llegando), oPed.getTitle().toString());
        NotificationManager oNot = (NotificationManager) oPed.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> aNot = shadowOf(oNot).getAllNotifications();
        assertEquals(1, aNot.size());
        assertEquals(oPed.getString(R.string.llegando), aNot.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        assertTrue(cancelarVisible(oPed));
        avisar(chofer("inicia", nSer));
        assertEquals("Yendo a tu lugar de destino", oPed.getTitle().toString());
        assertFalse(cancelarVisible(oPed));

        // Descuento y nuevo destino no los manda el chofer: la pantalla relee el servicio en cada uno
        final JSONObject oMov = chofer("mueve", nSer).getJSONObject("datos");
        avisar("descuentoservicio", new JSONObject().put("nRegSer", String.valueOf(nSer)));
        esperar(() -> hayMarcadorEn(oMap, oMov.getDouble("dLatCho"), oMov.getDouble("dLonCho")));
        final JSONObject oMov2 = chofer("mueve", nSer).getJSONObject("datos");
        avisar("nuevodestino", new JSONObject().put("nRegSer", String.valueOf(nSer)));
        esperar(() -> hayMarcadorEn(oMap, oMov2.getDouble("dLatCho"), oMov2.getDouble("dLonCho")));

        avisar(chofer("finaliza", nSer));
        assertTrue(oPed.isFinishing());
        assertEquals(ActCalificacion.class.getName(), shadowOf(oPed).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viajeGuardadoSeRecargaEnCadaEstadoYSeCalifica() throws Exception {
        ActPedirTransporte oPed = alViaje();
        final int nSer = pedir(oPed, mapa(oPed).getMarkers().get(0));
        chofer("acepta", nSer);

        // La app se reabre: la bienvenida lleva al viaje guardado, que se recarga ya aceptado
        Activity oSpl = Robolectric.buildActivity(ActSplash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ActSplash.nMilSeg));
        final ActPedirTransporte oRec = abrir(oSpl, ActPedirTransporte.class);
        esperar(() -> "Jorge Pérez".equals(texto(oRec, R.id.txvNomCho)) && mapa(oRec).getPolylines().size() == 1);
        assertEquals("Servicio Aceptado", oRec.getTitle().toString());

        // Cada estado se lee con "Actualizar"
        chofer("llega", nSer);
        oRec.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh_servicio));
        esperar(() -> oRec.getString(R.string.llegando).equals(oRec.getTitle().toString()));
        chofer("inicia", nSer);
        oRec.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh_servicio));
        esperar(() -> !cancelarVisible(oRec));
        chofer("finaliza", nSer);
        oRec.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh_servicio));
        esperar(oRec::isFinishing);

        // Calificar: se envia al servidor para este servicio, se borra el guardado y se vuelve al inicio
        ActCalificacion oCal = abrir(oRec, ActCalificacion.class);
        ((RatingBar) oCal.findViewById(R.id.rtbCalificacion)).setRating(4);
        ((EditText) oCal.findViewById(R.id.edtObsSer)).setText("Muy amable");
        pulsar(oCal, R.string.calificar);
        esperar(oCal::isFinishing);
        assertEquals(RydeRenta.class.getName(), shadowOf(oCal).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, oVal.getRegSer());
        String sRes = ShadowLog.getLogsForTag(ActCalificacion.class.getName()).get(0).msg;
        assertTrue(sRes, new JSONObject(sRes).getBoolean("success"));
    }
}
