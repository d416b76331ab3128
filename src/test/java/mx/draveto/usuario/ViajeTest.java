/*
 * Robolectric tests that drive the client's home screen, the place picker and the quote screen
 * against a stubbed server. The static helpers build on each other: ubicacion sets permissions and
 * a last known location, inicio adds a session and opens the home screen, elegir feeds a chosen
 * place back as a picker result, aCotizar sets the Zocalo as origin plus a destination and presses
 * the trip button, and cotizar also waits for the fare. servicioEnviado reads the service handed
 * to the next screen, so the tests can check its payment key, card and points flag.
 */
package mx.draveto.usuario;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.NumberFormat;

import servidor.ServidorStub;

/** Elegir lugares en la pantalla de inicio, cotizar el viaje y elegir como pagarlo. */
public class ViajeTest extends PruebaBase {

    /**
     * Shared with other tests: the device's last known location and the trip origin both use these
     * coordinates.
     */
    static final double dLatZoc = 19.4326, dLonZoc = -99.1332;

    /** Como lo deja el anfitrion: permisos concedidos y ultima ubicacion conocida junto al Zocalo. */
    static void ubicacion() {
        Application oApp = RuntimeEnvironment.getApplication();
        // Granted on the shadow application, so the app's permission checks see them as already
        // held.
        shadowOf(oApp).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, CALL_PHONE);
        Location oLoc = new Location(LocationManager.GPS_PROVIDER);
        oLoc.setLatitude(dLatZoc);
        oLoc.setLongitude(dLonZoc);
        oLoc.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) oApp.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, oLoc);
    }

    /** La pantalla de inicio del cliente nCli, con su encabezado cargado. */
    static RydeRenta inicio(int nCli) {
        ubicacion();
        sesion(nCli);
        final RydeRenta oIni = Robolectric.buildActivity(RydeRenta.class).setup().get();
        // The user name in the menu header only fills once the session data has loaded, so callers
        // can act on a ready screen.
        esperar(() -> texto(oIni, R.id.txvNomUsuMnu).length() > 0);
        return oIni;
    }

    /** Toca la fila nFila y regresa el lugar como lo haria ActGooglePlace tras una busqueda. */
    static void elegir(RydeRenta oIni, int nFila, String sCalle, double dLat, double dLon) {
        oIni.findViewById(nFila).performClick();
        // startActivityForResult is recorded both as a for-result start and as a plain start; both
        // are popped so that a later getNextStartedActivity, as in servicioEnviado, sees only
        // later starts.
        Intent oPed = shadowOf(oIni).getNextStartedActivityForResult().intent;
        shadowOf(oIni).getNextStartedActivity();
        ClsDireccion oDir = new ClsDireccion(sCalle, "", dLat, dLon, null, null);
        // The pending intent is passed back so the result pairs with the original request code.
        shadowOf(oIni).receiveResult(oPed, Activity.RESULT_OK,
                new Intent().putExtra("lugar", oDir).putExtra("respuesta", false));
    }

    /** Del inicio con origen en el Zocalo y el destino dado, por "Pedir viaje", a la cotizacion pedida. */
    static ActConfirmaDireccion aCotizar(int nCli, double dLatDes, double dLonDes) {
        RydeRenta oIni = inicio(nCli);
        elegir(oIni, R.id.txvOrigen, "Plaza de la Constitución S/N", dLatZoc, dLonZoc);
        elegir(oIni, R.id.txvDestino, "Paseo de la Reforma 342", dLatDes, dLonDes);
        oIni.findViewById(R.id.btnViaje).performClick();
        return siguiente(oIni, ActConfirmaDireccion.class);
    }

    /** Como aCotizar, hasta la cotizacion respondida. */
    static ActConfirmaDireccion cotizar(int nCli, double dLatDes, double dLonDes) {
        final ActConfirmaDireccion oCnf = aCotizar(nCli, dLatDes, dLonDes);
        // An empty fare label means the quote reply has not been applied yet.
        esperar(() -> texto(oCnf, R.id.lblImporteTarifa).length() > 0);
        return oCnf;
    }

    static ClsServicio servicioEnviado(Activity oAct) {
        // Pops the start, so each call consumes one started activity; a second call would see the
        // next start or null.
        Intent oInt = shadowOf(oAct).getNextStartedActivity();
        assertEquals(ActPedirTransporte.class.getName(), oInt.getComponent().getClassName());
        return (ClsServicio) oInt.getSerializableExtra("oSer");
    }

    @Test
    public void eligeOrigenDeFavoritosYDestinoDeLaBusqueda() {
        RydeRenta oIni = inicio(1);

        oIni.findViewById(R.id.txvOrigen).performClick();
        // Peeked rather than popped, so the start stays queued for siguiente; the intent is kept
        // to deliver the picker's result later.
        Intent oPedOri = shadowOf(oIni).peekNextStartedActivityForResult().intent;
        final ActGooglePlace oFav = siguiente(oIni, ActGooglePlace.class);
        final ListView lstFav = (ListView) oFav.findViewById(R.id.lstFavoritos);
        // Client 1 has two favourites in the stub; the adapter may still be null until they load.
        esperar(() -> lstFav.getAdapter() != null && lstFav.getAdapter().getCount() == 2);
        lstFav.performItemClick(null, 0, 0);
        assertTrue(oFav.isFinishing());
        Intent oResFav = shadowOf(oFav).getResultIntent();
        assertEquals("Casa", ((ClsFavorito) oResFav.getSerializableExtra("favorito")).getsDes());
        // Robolectric does not route a finished activity's result to its caller, so it is
        // delivered by hand with the picker's own code and intent.
        shadowOf(oIni).receiveResult(oPedOri, shadowOf(oFav).getResultCode(), oResFav);
        assertEquals("Plaza de la Constitución S/N, Centro, CDMX", texto(oIni, R.id.txvOrigen));

        oIni.findViewById(R.id.txvDestino).performClick();
        Intent oPedDes = shadowOf(oIni).peekNextStartedActivityForResult().intent;
        final ActGooglePlace oBus = siguiente(oIni, ActGooglePlace.class);
        Toolbar oBar = (Toolbar) oBus.findViewById(R.id.tool_bar);
        ((SearchView) oBar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("reforma", false);
        // De los dos lugares en Reforma solo el Angel queda a menos de 5 km; el Museo de Antropologia no
        final ListView lstLug = (ListView) oBus.findViewById(R.id.lstLugares);
        esperar(() -> lstLug.getAdapter().getCount() > 0);
        assertEquals(1, lstLug.getAdapter().getCount());
        lstLug.performItemClick(null, 0, 0);
        esperar(oBus::isFinishing);
        Intent oResLug = shadowOf(oBus).getResultIntent();
        ClsDireccion oLug = (ClsDireccion) oResLug.getSerializableExtra("lugar");
        // The tolerance is 1e-9 because the coordinates pass through unchanged from the stub's
        // place.
        assertEquals(19.4270, oLug.getdLat(), 1e-9);
        assertEquals(-99.1677, oLug.getdLon(), 1e-9);
        shadowOf(oIni).receiveResult(oPedDes, shadowOf(oBus).getResultCode(), oResLug);
        assertEquals("Paseo de la Reforma 342, Juárez, Cuauhtémoc, 06600 Ciudad de México, CDMX", texto(oIni, R.id.txvDestino));
        // With both origin and destination chosen, the options block becomes visible.
        assertEquals(View.VISIBLE, oIni.findViewById(R.id.lytOpciones).getVisibility());
    }

    @Test
    public void cotizaYPagaConLaTarjetaGuardada() {
        // La primera cotizacion llega sin sus campos: se reintenta
        ServidorStub.fallar("wspresupuesto_v3.php", "{}");
        final ActConfirmaDireccion oCnf = aCotizar(1, 19.4270, -99.1677);
        // The reply without its fields surfaces as the connection error, which reintentar answers
        // before the second, complete quote.
        reintentar(oCnf.getString(R.string.errordeconexion));
        esperar(() -> texto(oCnf, R.id.lblImporteTarifa).length() > 0);
        Spinner spnTjc = (Spinner) oCnf.findViewById(R.id.spnTarjetas);
        assertEquals(View.VISIBLE, oCnf.findViewById(R.id.lyt_puntos).getVisibility());
        // Client 1 has 120 points, shown in the points block.
        assertTrue(texto(oCnf, R.id.txvPuntos).contains("120"));

        oCnf.findViewById(R.id.rbtTarjeta).performClick();
        assertEquals(View.VISIBLE, spnTjc.getVisibility());
        // Client 1 has exactly one saved card, so the spinner holds one entry.
        assertEquals(1, spnTjc.getAdapter().getCount());
        pulsar(oCnf, R.string.aceptar);

        ClsServicio oSer = servicioEnviado(oCnf);
        // "T" is card payment, nTjc the chosen card, and "N" means points were not used.
        assertEquals("T", oSer.getsCveForPag());
        assertEquals(1, oSer.getnTjc());
        assertEquals("N", oSer.getsUsoPts());
        assertEquals(3.7, oSer.getdKmsSer(), 1e-9);
        // The label uses the default locale's currency format, so the test formats the sent cost
        // the same way to stay locale independent.
        assertEquals(NumberFormat.getCurrencyInstance().format(oSer.getCostos_servicio()), texto(oCnf, R.id.lblImporteTarifa));
        assertTrue(oCnf.isFinishing());
    }

    @Test
    public void formaDePagoSegunEleccionPuntosTarjetasYBloqueo() {
        // Efectivo
        ActConfirmaDireccion oCnf = cotizar(1, 19.4270, -99.1677);
        oCnf.findViewById(R.id.rbtEfectivo).performClick();
        pulsar(oCnf, R.string.aceptar);
        ClsServicio oSer = servicioEnviado(oCnf);
        assertEquals("E", oSer.getsCveForPag());
        // Paying cash sends card 0.
        assertEquals(0, oSer.getnTjc());

        // Los 120 puntos cubren la tarifa maxima de un viaje corto: se paga con puntos sin elegir otra forma
        oCnf = cotizar(1, 19.4270, -99.1677);
        ((CheckBox) oCnf.findViewById(R.id.cbxPuntos)).setChecked(true);
        pulsar(oCnf, R.string.aceptar);
        oSer = servicioEnviado(oCnf);
        // "P" is payment by points, with the points flag set to "S".
        assertEquals("P", oSer.getsCveForPag());
        assertEquals("S", oSer.getsUsoPts());

        // Sin elegir nada se pide una forma de pago; con puntos que no alcanzan (viaje largo), el complemento
        oCnf = cotizar(1, 19.4270, -99.1677);
        pulsar(oCnf, R.string.aceptar);
        assertEquals(oCnf.getString(R.string.selecciona_forma_de_pago), mensajeDialogo());
        // This destination gives a longer trip whose fare the 120 points do not cover.
        oCnf = cotizar(1, 19.3029, -99.1505);
        ((CheckBox) oCnf.findViewById(R.id.cbxPuntos)).setChecked(true);
        pulsar(oCnf, R.string.aceptar);
        // The message is the complement prefix followed by the select-payment prompt.
        assertEquals(oCnf.getString(R.string.complemento_forma_de_pago) + oCnf.getString(R.string.selecciona_forma_de_pago),
                mensajeDialogo());
        // The screen stays open so another payment method can be picked.
        assertFalse(oCnf.isFinishing());

        // Pago con tarjeta sin tarjetas guardadas: a agregar una
        oCnf = cotizar(2, 19.4270, -99.1677);
        // Client 2 has no points, so the points block is hidden.
        assertEquals(View.GONE, oCnf.findViewById(R.id.lyt_puntos).getVisibility());
        oCnf.findViewById(R.id.rbtTarjeta).performClick();
        pulsar(oCnf, R.string.aceptar);
        assertEquals(ActAddTarjeta.class.getName(), shadowOf(oCnf).getNextStartedActivity().getComponent().getClassName());
        // Choosing card with none saved opens the add-card screen and shows this toast.
        assertEquals("Agrega una tarjeta valida", ShadowToast.getTextOfLatestToast());

        // Cliente bloqueado: solo el mensaje de bloqueo
        oCnf = cotizar(3, 19.4270, -99.1677);
        oCnf.findViewById(R.id.rbtEfectivo).performClick();
        pulsar(oCnf, R.string.aceptar);
        assertEquals("Tu cuenta está bloqueada por un adeudo pendiente. Comunícate con atención a clientes.", mensajeDialogo());
        // For blocked client 3 no next screen is started at all.
        assertEquals(null, shadowOf(oCnf).getNextStartedActivity());
    }
}
