package mx.draveto.usuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Base de las pruebas de trabajos: el servidor de stubs/ con su semilla, el proveedor de inicio de
 * Facebook creado como lo haria Android, y esperas acotadas sobre el hilo principal.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase {

    @Before
    public void prepararServidor() {
        servidor.ServidorStub.iniciar();
        servidor.ServidorStub.reiniciar();
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class,
                "mx.draveto.usuario.FacebookInitProvider");
    }

    /** Cliente con sesion guardada, como tras registrarse o iniciar sesion. */
    protected static void sesion(int nCli) {
        new ClsValidacion(null, RuntimeEnvironment.getApplication()).savCatCli(nCli);
    }

    /** Procesa el hilo principal hasta que la condicion se cumple (10 s como maximo). */
    protected static void esperar(Callable<Boolean> oCond) {
        long nFin = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < nFin) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(oCond.call())) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("La condicion no se cumplio a tiempo");
    }

    /** Abre, como lo haria Android, la actividad que oAct acaba de iniciar. */
    protected static <T extends Activity> T siguiente(Activity oAct, Class<T> cEsperada) {
        Intent oInt = shadowOf(oAct).getNextStartedActivity();
        assertNotNull("no se abrio " + cEsperada.getSimpleName(), oInt);
        if (!cEsperada.getName().equals(oInt.getComponent().getClassName())) {
            fail("se abrio " + oInt.getComponent().getClassName() + " en lugar de " + cEsperada.getName());
        }
        return Robolectric.buildActivity(cEsperada, oInt).setup().get();
    }

    /** El mensaje del ultimo dialogo mostrado que sigue abierto, o null. */
    protected static String mensajeDialogo() {
        Dialog oDlg = ShadowDialog.getLatestDialog();
        if (oDlg == null || !oDlg.isShowing()) return null;
        View oMsj = oDlg.findViewById(android.R.id.message);
        return oMsj instanceof TextView ? ((TextView) oMsj).getText().toString() : null;
    }

    /**
     * Espera el dialogo de error con el mensaje sMsj, sin ningun dialogo de progreso abierto debajo,
     * y pulsa su boton positivo (reintentar).
     */
    protected static void reintentar(final String sMsj) {
        esperar(() -> sMsj.equals(mensajeDialogo()));
        for (Dialog o : ShadowDialog.getShownDialogs()) {
            assertFalse("quedo abierto un dialogo de progreso", o instanceof ProgressDialog && o.isShowing());
        }
        Dialog oDlg = ShadowDialog.getLatestDialog();
        (oDlg instanceof AlertDialog ? ((AlertDialog) oDlg).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) oDlg).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
    }

    /** Pulsa la vista de la pantalla cuyo texto es el recurso nTxt (botones sin id). */
    protected static void pulsar(Activity oAct, int nTxt) {
        String sTxt = oAct.getString(nTxt);
        ArrayList<View> aVis = new ArrayList<View>();
        oAct.getWindow().getDecorView().findViewsWithText(aVis, sTxt, View.FIND_VIEWS_WITH_TEXT);
        for (View v : aVis) {
            if (v.isClickable() && sTxt.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            }
        }
        fail("no hay boton " + sTxt);
    }

    /** Se ve en pantalla una vista con el texto nTxt (la palabra de un boton de imagen). */
    protected static boolean seVe(Activity oAct, int nTxt) {
        String sTxt = oAct.getString(nTxt);
        ArrayList<View> aVis = new ArrayList<View>();
        oAct.getWindow().getDecorView().findViewsWithText(aVis, sTxt, View.FIND_VIEWS_WITH_TEXT);
        for (View v : aVis) if (v.isShown() && sTxt.contentEquals(((TextView) v).getText())) return true;
        return false;
    }

    /** Color del titulo en la barra de la pantalla. */
    protected static int colorTitulo(Activity oAct) {
        ViewGroup oBar = (ViewGroup) oAct.findViewById(R.id.tool_bar);
        for (int i = 0; i < oBar.getChildCount(); i++) {
            if (oBar.getChildAt(i) instanceof TextView) return ((TextView) oBar.getChildAt(i)).getCurrentTextColor();
        }
        return 0;
    }

    /** Cancela el servicio desde la barra: sin motivo no se acepta; con sMot la pantalla termina y vuelve a ActSplash. */
    protected static void cancelarConMotivo(Activity oAct, String sMot) {
        oAct.onOptionsItemSelected(new RoboMenuItem(R.id.action_cancel_servicio));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog oDlg = (AlertDialog) ShadowDialog.getLatestDialog();
        oDlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(oAct.getString(R.string.observacion_requerida), ShadowToast.getTextOfLatestToast());
        assertTrue(oDlg.isShowing());
        ((EditText) oDlg.findViewById(R.id.edtMotivo)).setText(sMot);
        oDlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(oAct::isFinishing);
        assertEquals(ActSplash.class.getName(), shadowOf(oAct).getNextStartedActivity().getComponent().getClassName());
    }

    /** El mapa del stand-in que la pantalla recibe en onMapReady. */
    protected static GoogleMap mapa(AppCompatActivity oAct) {
        final GoogleMap[] aMap = new GoogleMap[1];
        ((SupportMapFragment) oAct.getSupportFragmentManager().findFragmentById(R.id.mappedirtransporte))
                .getMapAsync(new OnMapReadyCallback() {
                    public void onMapReady(GoogleMap m) {
                        aMap[0] = m;
                    }
                });
        return aMap[0];
    }

    /** Pregunta directo al servidor de stubs/ con los pares nombre, valor, como lo hace la app. */
    protected static JSONObject servidor(String sWs, String... aPar) throws Exception {
        List<NameValuePair> aLis = new ArrayList<NameValuePair>();
        for (int i = 0; i < aPar.length; i += 2) aLis.add(new BasicNameValuePair(aPar[i], aPar[i + 1]));
        return new JSONParser().getJSONFromURL(RuntimeEnvironment.getApplication().getString(R.string.svr) + sWs, aLis);
    }

    protected static String texto(Activity oAct, int nId) {
        return ((TextView) oAct.findViewById(nId)).getText().toString();
    }
}
