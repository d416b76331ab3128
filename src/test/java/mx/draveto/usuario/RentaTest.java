/*
 * Exercises hourly driver hire and car rental from the home screen RydeRenta against the stub
 * server. The hourly tests go through inicio: it saves a session, grants location and call
 * permissions, fixes the last GPS fix, and fills origin and destination through faked
 * ActGooglePlace results. porHora or tocarTarifa then opens ActRentarTransporte for a tariff row,
 * and buscarChoferes waits for driver markers on its map. The rental tests go through filtros,
 * elegir and autos: seven spinners set in SPINNERS order, then the car list and
 * ActConfirmacionRenta. Lists are laid out by hand with medir before rows are read, and image
 * loads are awaited with esperarConReloj, which advances the looper clock.
 */
package mx.draveto.usuario;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import servidor.ServidorStub;

/** Trabajos 15 y 16: chofer por hora y renta de autos, desde la pantalla de inicio. */
public class RentaTest extends PruebaBase {

    /**
     * inicio stores these coordinates as the last known location, and most tests also use them as
     * the origin. sinChoferesCercaDelOrigenAvisa passes a distant origin instead.
     */
    private static final double LAT = 19.4326, LON = -99.1332;
    /** Localidad, transmision, tiempo, domicilio, estado, seguro y tipo de vehiculo. */
    private static final int[] SPINNERS = {R.id.spnLocalidad, R.id.spnTransmision, R.id.spnTiempoRenta, R.id.spnDomicilio,
            R.id.spnSaleEstado, R.id.spnSeguro, R.id.spnTipoVehiculo};

    /** Cliente con sesion, permisos y ultima ubicacion en el Zocalo; origen y destino elegidos. */
    private RydeRenta inicio(int nCli, double dLatOri, double dLonOri) {
        // sesion saves the client number, so RydeRenta opens as a signed-in user.
        sesion(nCli);
        Application oApp = RuntimeEnvironment.getApplication();
        // CALL_PHONE is granted up front so calls start directly. One test denies it later.
        shadowOf(oApp).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, CALL_PHONE);
        Location oLoc = new Location(LocationManager.GPS_PROVIDER);
        oLoc.setLatitude(LAT);
        oLoc.setLongitude(LON);
        shadowOf((LocationManager) oApp.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, oLoc);
        // The home screen is built only after permissions and location are in place.
        final RydeRenta oIni = Robolectric.buildActivity(RydeRenta.class).setup().get();
        // An "@" in the menu header means the user's data has loaded, so places can be picked.
        esperar(() -> texto(oIni, R.id.txvNomUsuMnu).contains("@"));
        lugar(oIni, R.id.txvOrigen, "Origen elegido", dLatOri, dLonOri);
        // The destination is offset by +0.0026 latitude and −0.008 longitude. For the default
        // origin that gives 19.4352, −99.1412, the same destination servicioGuardado sends.
        lugar(oIni, R.id.txvDestino, "Destino elegido", dLatOri + 0.0026, dLonOri - 0.008);
        // Once origin and destination are set, the options panel must be visible.
        assertEquals(View.VISIBLE, oIni.findViewById(R.id.lytOpciones).getVisibility());
        return oIni;
    }

    /** ActGooglePlace contesta un lugar buscado, como lo hace tras Places. */
    private static void lugar(RydeRenta oIni, int nVis, String sCalle, double dLat, double dLon) {
        oIni.findViewById(nVis).performClick();
        // Clicking the field starts ActGooglePlace for a result. Robolectric lists that intent
        // both as started-for-result and as started, so the plain copy is discarded to keep later
        // siguiente calls from picking it up.
        Intent oPide = shadowOf(oIni).getNextStartedActivityForResult().intent;
        shadowOf(oIni).getNextStartedActivity();
        assertEquals(ActGooglePlace.class.getName(), oPide.getComponent().getClassName());
        ClsDireccion oDir = new ClsDireccion();
        oDir.setsCalle(sCalle);
        oDir.setdLat(dLat);
        oDir.setdLon(dLon);
        // Returns a ClsDireccion under "lugar" with respuesta false as the result. The field must
        // then show the chosen street.
        shadowOf(oIni).receiveResult(oPide, Activity.RESULT_OK, new Intent().putExtra("lugar", oDir).putExtra("respuesta", false));
        assertEquals(sCalle, texto(oIni, nVis));
    }

    /** Cotiza por hora y toca la tarifa de la fila nFila (E, J, P). */
    private static ActRentarTransporte porHora(RydeRenta oIni, int nFila) {
        oIni.findViewById(R.id.btnPorHora).performClick();
        final ListView lstTar = (ListView) oIni.findViewById(R.id.lstTarifas);
        // The tariff list appears only after the hourly quote arrives.
        esperar(() -> lstTar.getVisibility() == View.VISIBLE);
        // An unmeasured ListView creates no child rows, so getChildCount would be 0.
        medir(lstTar);
        // There must be exactly three tariff rows.
        assertEquals(3, lstTar.getChildCount());
        return tocarTarifa(oIni, nFila);
    }

    private static ActRentarTransporte tocarTarifa(RydeRenta oIni, int nFila) {
        // The row is clicked by position. The next screen must receive a ClsServicio of type "H".
        shadowOf((ListView) oIni.findViewById(R.id.lstTarifas)).performItemClick(nFila);
        ActRentarTransporte oRen = siguiente(oIni, ActRentarTransporte.class);
        assertEquals("H", ((ClsServicio) oRen.getIntent().getSerializableExtra("oSer")).getsTipoServicio());
        return oRen;
    }

    private static String tarifa(RydeRenta oIni, int nFila) {
        // Reads the price from a laid-out row, so porHora must already have measured the list. The
        // tests compare it with the price in a driver's info window.
        return ((TextView) ((ListView) oIni.findViewById(R.id.lstTarifas)).getChildAt(nFila).findViewById(R.id.txvTarSer)).getText().toString();
    }

    /** Toca el boton de buscar choferes hasta ver nMar marcadores en el mapa. */
    private static GoogleMap buscarChoferes(ActRentarTransporte oRen, final int nMar) {
        // The map is captured before the search because the markers are added to this same map
        // object.
        final GoogleMap oMap = mapa(oRen);
        // The search button is an image, and its word must be visible.
        assertTrue(seVe(oRen, R.string.pedir_transporte));
        oRen.findViewById(R.id.imgPedirAuto).performClick();
        // Waits for exactly nMar markers. Any other count keeps the wait going until esperar's
        // limit fails the test.
        esperar(() -> oMap.getMarkers().size() == nMar);
        return oMap;
    }

    private static String llamadaA(final Activity oAct) {
        // Waits for the call intent, consumes it and returns its URI, for example
        // "tel:5550001234".
        esperar(() -> shadowOf(oAct).peekNextStartedActivity() != null);
        Intent oInt = shadowOf(oAct).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, oInt.getAction());
        return oInt.getData().toString();
    }

    /** Como esperar, avanzando el reloj: Picasso entrega sus imagenes en lotes con 200 ms de retraso. */
    private static void esperarConReloj(final Callable<Boolean> oCond) {
        // Each poll first advances the clock 250 ms, more than Picasso's 200 ms batch delay, so at
        // least one batch is delivered before the condition is checked.
        esperar(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return oCond.call();
        });
    }

    /** La imagen que Picasso bajo del servidor ya sustituyo al marcador de posicion. */
    private static boolean imagenCargada(ImageView img) {
        // A null or different drawable means the downloaded image has not replaced the placeholder
        // yet. The class is matched by simple name.
        return img.getDrawable() != null && img.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    private static String vista(View v, int nId) {
        return ((TextView) v.findViewById(nId)).getText().toString();
    }

    @Test
    public void contrataChoferPorHoraYLlamaAlChoferOALaCentral() {
        // Client 1 picks tariff row 0 and expects two drivers near the default origin.
        RydeRenta oIni = inicio(1, LAT, LON);
        ActRentarTransporte oRen = porHora(oIni, 0);
        GoogleMap oMap = buscarChoferes(oRen, 2);

        Marker oPri = oMap.getMarkers().get(0), oSeg = oMap.getMarkers().get(1);
        // The first marker's info window must already be open after the search, without a click.
        assertTrue(oPri.isInfoWindowShown());
        assertEquals("Pedro Ramírez", vista(oPri.getInfoWindowView(), R.id.txvChofer));
        assertEquals("Chevrolet Aveo 2020 Rojo", vista(oPri.getInfoWindowView(), R.id.txvAuto));
        assertEquals(tarifa(oIni, 0), vista(oPri.getInfoWindowView(), R.id.txvImpVehDis));
        // This driver's star text is empty here, unlike the "4.0" shown in the comment test.
        assertEquals("", vista(oPri.getInfoWindowView(), R.id.txvEstrellas));
        esperarConReloj(() -> imagenCargada((ImageView) oPri.getInfoWindowView().findViewById(R.id.imgChofer)));

        View btnRes = oRen.findViewById(R.id.btnReservaAuto);
        assertEquals(View.VISIBLE, btnRes.getVisibility());
        btnRes.performClick();
        // The reserve button dials a number different from the drivers' numbers used below.
        assertEquals("tel:5550001234", llamadaA(oRen));

        oMap.clickMarker(oSeg);
        // The second marker's window shows the price of tariff row 1.
        assertEquals(tarifa(oIni, 1), vista(oSeg.getInfoWindowView(), R.id.txvImpVehDis));
        oMap.clickInfoWindow(oSeg);
        // Clicking the info window calls that driver.
        assertEquals("tel:5520000202", llamadaA(oRen));
    }

    @Test
    public void comentarioPendienteVaAntesDeLosChoferesYCadaLlamadaDejaOtro() {
        // Client 2 has a call still waiting for a comment.
        RydeRenta oIni = inicio(2, LAT, LON);
        ActRentarTransporte oRen = porHora(oIni, 1);
        GoogleMap oMap = mapa(oRen);
        oRen.findViewById(R.id.imgPedirAuto).performClick();
        // The search opens ActComentarioRenta instead of showing drivers.
        esperar(() -> shadowOf(oRen).peekNextStartedActivity() != null);
        final ActComentarioRenta oCom = siguiente(oRen, ActComentarioRenta.class);
        // The first pending call arrives as nLlamada 1.
        assertEquals(1, oCom.getIntent().getIntExtra("nLlamada", 0));
        // No drivers are drawn while the comment is pending.
        assertTrue(oMap.getMarkers().isEmpty());

        ((RatingBar) oCom.findViewById(R.id.rtbCalificacion)).setRating(4);
        EditText edtObs = (EditText) oCom.findViewById(R.id.edtObsSer);
        edtObs.setText("Muy puntual");
        // Si el servidor no guarda el comentario, la pantalla lo dice y sigue abierta
        ServidorStub.fallar("wscalificarenta.php", "{\"success\":false,\"message\":\"No se pudo guardar el comentario\"}");
        ((ViewGroup) edtObs.getParent()).getChildAt(2).performClick();
        // The send button is the third child of the comment field's parent, reached by position.
        // The server's failure message appears as a toast, and the screen must stay open.
        esperar(() -> "No se pudo guardar el comentario".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(oCom.isFinishing());
        ((ViewGroup) edtObs.getParent()).getChildAt(2).performClick();
        // The same press is expected to succeed the second time and to finish the screen.
        esperar(oCom::isFinishing);

        // Ya comentada: ahora si se ven los choferes; la llamada registrada queda pendiente de comentario.
        buscarChoferes(oRen, 2);
        // The rating of 4 saved in the comment now shows as "4.0" on the first driver.
        assertEquals("4.0", vista(oMap.getMarkers().get(0).getInfoWindowView(), R.id.txvEstrellas));
        oMap.clickInfoWindow(oMap.getMarkers().get(0));
        // Calling a driver records a new call.
        assertEquals("tel:5520000201", llamadaA(oRen));
        oRen.findViewById(R.id.imgPedirAuto).performClick();
        esperar(() -> shadowOf(oRen).peekNextStartedActivity() != null);
        // The next search again asks for a comment, now for call number 2.
        assertEquals(2, siguiente(oRen, ActComentarioRenta.class).getIntent().getIntExtra("nLlamada", 0));
    }

    @Test
    public void sinPermisoDeLlamarPidePermisoYMarcaAlChoferSoloSiSeConcede() {
        RydeRenta oIni = inicio(1, LAT, LON);
        final ActRentarTransporte oRen = porHora(oIni, 0);
        GoogleMap oMap = buscarChoferes(oRen, 2);
        // Permission is revoked after the markers appear, so only the call step is affected.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CALL_PHONE);

        oMap.clickInfoWindow(oMap.getMarkers().get(0));
        esperar(() -> shadowOf(oRen).peekNextStartedActivity() != null);
        // Robolectric records the permission request as a started activity with the
        // REQUEST_PERMISSIONS action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(oRen).getNextStartedActivity().getAction());
        // The request code is reused to answer by hand.
        int nCod = shadowOf(oRen).getLastRequestedPermission().requestCode;
        oRen.onRequestPermissionsResult(nCod, new String[]{CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied answer must start no call.
        assertNull(shadowOf(oRen).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CALL_PHONE);
        oRen.onRequestPermissionsResult(nCod, new String[]{CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting the permission and answering with the same request code makes the pending call
        // go to the first driver.
        assertEquals("tel:5520000201", llamadaA(oRen));
    }

    /** Sin ubicacion conocida se ven los choferes y "Mi ubicacion" no falla; una lista incompleta se reintenta. */
    @Test
    public void sinUbicacionConocidaYConListaIncompletaSeVenLosChoferes() {
        RydeRenta oIni = inicio(1, LAT, LON);
        // The last GPS fix is cleared after inicio has used it, so only ActRentarTransporte runs
        // without a location.
        shadowOf((LocationManager) oIni.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        final ActRentarTransporte oRen = porHora(oIni, 0);
        // The first driver list reply is an empty JSON object, which the screen reports as a
        // connection error.
        ServidorStub.fallar("wsdisponiblesrenta.php", "{}");
        oRen.findViewById(R.id.imgPedirAuto).performClick();
        reintentar(oRen.getString(R.string.errordeconexion));
        // The retry fetches the full list of two drivers.
        esperar(() -> mapa(oRen).getMarkers().size() == 2);
        pulsar(oRen, R.string.mi_ubicacion);
        // Pressing Mi ubicacion without a fix must raise no dialog.
        assertNull(mensajeDialogo());
    }

    @Test
    public void sinChoferesCercaDelOrigenAvisa() {
        // With the origin moved to these coordinates, no driver is near and the server's
        // no-transport message is shown.
        RydeRenta oIni = inicio(1, 20.6767, -103.3475);
        ActRentarTransporte oRen = porHora(oIni, 0);
        oRen.findViewById(R.id.imgPedirAuto).performClick();
        esperar(() -> "No hay transportes disponibles cerca de tu ubicación".equals(mensajeDialogo()));
    }

    /** Servicio del cliente 1 con el chofer 201, pendiente o ya aceptado, guardado como el servicio en curso. */
    private static int servicioGuardado(boolean bAceptado) throws Exception {
        // Creates the service by calling the stub server directly, for client 1, driver 201 and
        // type H, with the same origin and destination inicio uses. It reads back the service id
        // from nRegSer.
        int nSer = servidor("wspedirtransporte_v3.php", "nCli", "1", "nTur", "201", "sTpoSer", "H", "dLatOri", "19.4326",
                "dLonOri", "-99.1332", "dLatDes", "19.4352", "dLonDes", "-99.1412", "sFor", "E").getInt("nRegSer");
        // ServidorStub.chofer has the driver accept the service.
        if (bAceptado) servidor.ServidorStub.chofer("acepta", nSer);
        // setRegSer saves the id as the service in progress, for the screens to find when they
        // open.
        new ClsValidacion(null, RuntimeEnvironment.getApplication()).setRegSer(nSer);
        return nSer;
    }

    private static String estado(int nSer) throws Exception {
        // The service state comes from the first object of the oSer array.
        return servidor("wsdatosservicio.php", "nRegSer", String.valueOf(nSer)).getJSONArray("oSer").getJSONObject(0).getString("sStaSer");
    }

    @Test
    public void servicioGuardadoPendienteSeCancelaPorTiempoYAceptadoConMotivo() throws Exception {
        ClsValidacion oVal = new ClsValidacion(null, RuntimeEnvironment.getApplication());
        RydeRenta oIni = inicio(1, LAT, LON);
        int nPen = servicioGuardado(false);
        porHora(oIni, 0);
        // With a pending saved service, opening the hourly screen shows canceladotiempo.
        esperar(() -> RuntimeEnvironment.getApplication().getString(R.string.canceladotiempo).equals(mensajeDialogo()));
        // The server marks the service CT.
        assertEquals("CT", estado(nPen));
        // The saved service id returns to 0.
        assertEquals(0, oVal.getRegSer());

        int nAce = servicioGuardado(true);
        // The accepted service is reopened through the same tariff list, without quoting again.
        final ActRentarTransporte oAce = tocarTarifa(oIni, 0);
        esperar(() -> "Servicio Aceptado".equals(String.valueOf(oAce.getTitle())));
        // The screen shows the Servicio Aceptado title and exactly three markers.
        assertEquals(3, mapa(oAce).getMarkers().size());
        cancelarConMotivo(oAce, "Cambie de planes");
        assertEquals(0, oVal.getRegSer());
        // Cancelling with a reason clears the saved id and leaves the server state as CUB.
        assertEquals("CUB", estado(nAce));
    }

    /** Pantalla de filtros abierta desde inicio, sin origen ni destino, con sus siete catalogos cargados. */
    private static ActFiltrosRenta filtros() {
        // Home comes from ViajeTest's setup for client 1 instead of this class's inicio.
        RydeRenta oIni = ViajeTest.inicio(1);
        assertEquals(Color.WHITE, colorTitulo(oIni));
        assertTrue(oIni.findViewById(R.id.btnRentaAuto).isShown());
        oIni.findViewById(R.id.btnRentaAuto).performClick();
        final ActFiltrosRenta oFil = siguiente(oIni, ActFiltrosRenta.class);
        // Waits until the vehicle-type spinner has an adapter before any spinner is set.
        esperar(() -> ((Spinner) oFil.findViewById(R.id.spnTipoVehiculo)).getAdapter() != null);
        assertEquals(Color.WHITE, colorTitulo(oFil));
        return oFil;
    }

    private static void elegir(ActFiltrosRenta oFil, int... aPos) {
        // aPos must hold one position for each entry of SPINNERS, in the same order.
        for (int i = 0; i < SPINNERS.length; i++) {
            ((Spinner) oFil.findViewById(SPINNERS[i])).setSelection(aPos[i]);
        }
        // A condition that is already true still runs one idle pass, so selection listeners fire
        // before returning.
        esperar(() -> true);
    }

    private static RecyclerView autos(ActFiltrosRenta oFil, final ActListaCochesRenta[] aLis) {
        // aLis is an out parameter that carries the list activity back, while the method returns
        // its RecyclerView.
        oFil.findViewById(R.id.btnBuscarAutos).performClick();
        aLis[0] = siguiente(oFil, ActListaCochesRenta.class);
        final RecyclerView rv = (RecyclerView) aLis[0].findViewById(R.id.RecyclerView_Lista_Coches);
        // The inventory request has finished once no progress dialog is on top. Only then is the
        // list measured so its rows exist.
        esperar(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        medir(rv);
        return rv;
    }

    /** Las listas no caben en la pantalla de Robolectric: se miden y acomodan para leer sus filas. */
    private static void medir(View v) {
        // Lays the view out at exactly 1000 by 2000 pixels, room for the rows these tests read.
        v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1000, 2000);
    }

    private static String manana(int nDias) {
        Calendar oCal = Calendar.getInstance();
        oCal.add(Calendar.DAY_OF_MONTH, nDias);
        // Returns today plus nDias as yyyy-MM-dd in the default time zone; manana(3) is the date
        // three days ahead.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(oCal.getTime());
    }

    @Test
    public void rentaUnAutoYLaConfirma() {
        ActFiltrosRenta oFil = filtros();
        // Expected item counts, in SPINNERS order. For example, rental time offers 4 options.
        int[] aTot = {2, 2, 4, 2, 2, 3, 3};
        for (int i = 0; i < SPINNERS.length; i++) {
            assertEquals(aTot[i], ((Spinner) oFil.findViewById(SPINNERS[i])).getAdapter().getCount());
        }
        // Sets index 1 for rental time, insurance and vehicle type, and 0 for the other spinners.
        elegir(oFil, 0, 0, 1, 0, 0, 1, 1);
        // La entrega se cambia despues del tiempo de renta: la devolucion la sigue
        ((EditText) oFil.findViewById(R.id.edtFecEnt)).setText(manana(3));
        ActListaCochesRenta[] aLis = new ActListaCochesRenta[1];
        final RecyclerView rv = autos(oFil, aLis);
        // Exactly one car matches these filters.
        assertEquals(1, rv.getAdapter().getItemCount());
        View vFil = rv.getChildAt(0);
        assertEquals("Nissan Versa", vista(vFil, R.id.TextView_descripcion_carro));
        // The daily price carries two decimals and the IVA note.
        assertEquals("$ 870.00 por día IVA incluido", vista(vFil, R.id.TextView_diaPrecioCarro_card));
        final ImageView imgAut = (ImageView) vFil.findViewById(R.id.ImageView_carro_card);
        // The car photo is awaited the same way as the driver photos.
        esperarConReloj(() -> imagenCargada(imgAut));

        vFil.performClick();
        final ActConfirmacionRenta oCon = siguiente(aLis[0], ActConfirmacionRenta.class);
        assertEquals(Color.WHITE, colorTitulo(oCon));
        assertEquals("Auto: ICAR", texto(oCon, R.id.txvAuto));
        assertEquals("Precio por día: $ 870.00, IVA incluido", texto(oCon, R.id.txvPrecioDia));
        // With delivery on manana(3), the return is expected one day later, on manana(4) at 10:00.
        assertEquals("Devolución: " + manana(4) + " 10:00", texto(oCon, R.id.txvFecDev));
        oCon.findViewById(R.id.btnConfirmar).performClick();
        // Confirming shows the folio dialog.
        esperar(() -> "Renta registrada con folio 1".equals(mensajeDialogo()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(oCon::isFinishing);
        Intent oVue = shadowOf(oCon).getNextStartedActivity();
        assertEquals(RydeRenta.class.getName(), oVue.getComponent().getClassName());
        // Accepting it finishes the screen and goes back to RydeRenta with CLEAR_TOP set.
        assertTrue((oVue.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Catalogos, inventario y confirmacion comparten una cola de Volley: sus 4 hilos de red
        long nHil = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
        // Volley starts 4 NetworkDispatcher threads per request queue, so more than 4 live threads
        // mean more than one queue was started.
        assertTrue(nHil + " hilos de red de Volley", nHil <= 4);
    }

    @Test
    public void tiempoDeRentaFijaLaDevolucionY6HorasTomaLaDelServidor() {
        ActFiltrosRenta oFil = filtros();
        elegir(oFil, 0, 0, 2, 0, 0, 0, 0);
        // With rental time at index 2 and no delivery date typed, the return date is filled as
        // manana(4).
        assertEquals(manana(4), texto(oFil, R.id.edtFecDev));
        elegir(oFil, 0, 0, 0, 0, 0, 0, 1);
        // With rental time back at index 0 the return field is hidden.
        assertEquals(View.GONE, oFil.findViewById(R.id.edtFecDev).getVisibility());
        ((EditText) oFil.findViewById(R.id.edtHraEnt)).setText("09:30");

        ActListaCochesRenta[] aLis = new ActListaCochesRenta[1];
        RecyclerView rv = autos(oFil, aLis);
        assertEquals(1, rv.getAdapter().getItemCount());
        rv.getChildAt(0).performClick();
        ActConfirmacionRenta oCon = siguiente(aLis[0], ActConfirmacionRenta.class);
        assertEquals("Auto: ICAR", texto(oCon, R.id.txvAuto));
        // The return is tomorrow at 15:30, six hours after the 09:30 delivery.
        assertEquals("Devolución: " + manana(1) + " 15:30", texto(oCon, R.id.txvFecDev));
    }

    @Test
    public void fechaMalaOInventarioVacioAvisan() {
        ActFiltrosRenta oFil = filtros();
        elegir(oFil, 1, 0, 1, 0, 0, 0, 0);
        ((EditText) oFil.findViewById(R.id.edtFecEnt)).setText("2025-02-30");
        oFil.findViewById(R.id.btnBuscarAutos).performClick();
        // A date that does not exist, February 30, is refused with a toast.
        assertEquals("Datos requeridos", ShadowToast.getTextOfLatestToast());
        // Nothing is started after the refused date.
        assertNull(shadowOf(oFil).getNextStartedActivity());

        ((EditText) oFil.findViewById(R.id.edtFecEnt)).setText(manana(1));
        ActListaCochesRenta[] aLis = new ActListaCochesRenta[1];
        RecyclerView rv = autos(oFil, aLis);
        // With location index 1 the list opens but shows the no-vehicles dialog.
        assertEquals("No hay vehículos disponibles", mensajeDialogo());
        // The empty inventory leaves the list with no rows.
        assertEquals(0, rv.getChildCount());
    }
}
