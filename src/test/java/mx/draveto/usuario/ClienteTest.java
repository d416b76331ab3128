/*
 * Robolectric tests of the signed-in customer screens: home header, profile, cards, history,
 * favourites and promotion code. Every test starts from inicio, which saves a session, lets
 * ActSplash open RydeRenta and waits for the header text and photo. Screens are opened through the
 * toolbar menu and driven through their views. Results are checked on screen and also by querying
 * the stub server directly through servidor. Rows are read only after lista lays the ListView out,
 * and dialogs are answered through the latest AlertDialog. Images load asynchronously, so
 * esperarImagen advances the simulated clock until the bitmap has the expected width.
 */
package mx.draveto.usuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.time.Duration;

import javax.imageio.ImageIO;

import servidor.ServidorStub;

public class ClienteTest extends PruebaBase {

    /** Cliente con sesion: ActSplash lo lleva a RydeRenta, que carga su encabezado (foto de 64 px del servidor). */
    private static RydeRenta inicio(int nCli) {
        // The session must be saved before the splash is built, since the splash decides where to
        // go from the saved customer.
        sesion(nCli);
        ActSplash oSpl = Robolectric.buildActivity(ActSplash.class).setup().get();
        // Advances the simulated clock by the splash delay so that its delayed start of the next
        // screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ActSplash.nMilSeg));
        final RydeRenta oIni = siguiente(oSpl, RydeRenta.class);
        // Both the header text and the photo load asynchronously. Waiting for each means later
        // steps start from a fully loaded home screen.
        esperar(() -> texto(oIni, R.id.txvNomUsuMnu).length() > 0);
        esperarImagen(RydeRenta.imgFotPerMnu, 64);
        return oIni;
    }

    /** Elige la opcion del menu que la pantalla infla en su barra. */
    private static void menu(Activity oAct, int nMnu) {
        // The item is taken from the Toolbar's own menu and passed straight to
        // onOptionsItemSelected, so no view click is needed. The assert fails if the screen
        // reports the item as unhandled.
        MenuItem oOpc = ((Toolbar) oAct.findViewById(R.id.tool_bar)).getMenu().findItem(nMnu);
        assertTrue(oAct.onOptionsItemSelected(oOpc));
    }

    private static <T extends Activity> T abrir(RydeRenta oIni, int nMnu, Class<T> cPan) {
        menu(oIni, nMnu);
        // The menu call must come first, because siguiente works on the intent that RydeRenta has
        // just started.
        return siguiente(oIni, cPan);
    }

    /** Ancho del bitmap que muestra la imagen (0 sin bitmap). */
    private static int ancho(ImageView oImg) {
        Drawable oDrw = oImg.getDrawable();
        // Any drawable that is not a bitmap, such as a placeholder, gives 0, so the wait continues
        // until the real bitmap replaces it.
        return oDrw instanceof BitmapDrawable && ((BitmapDrawable) oDrw).getBitmap() != null
                ? ((BitmapDrawable) oDrw).getBitmap().getWidth() : 0;
    }

    /** Picasso entrega sus imagenes en lotes 200 ms despues (reloj simulado): avanza el reloj. */
    private static void esperarImagen(ImageView oImg, int nAncho) {
        esperar(() -> {
            // Each check moves the clock 250 ms, more than the 200 ms batch delay, so each round
            // can release a pending batch.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return ancho(oImg) == nAncho;
        });
    }

    private static String toast() { return ShadowToast.getTextOfLatestToast(); }

    /** Los renglones que la lista muestra, ya acomodados. */
    private static ListView lista(Activity oAct, int nId) {
        ListView oLst = (ListView) oAct.findViewById(nId);
        // A ListView creates its row views only when it is measured and laid out. A fixed 480 by
        // 2000 px box fits the few rows used here, so getChildAt(i) is the row at position i.
        oLst.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        oLst.layout(0, 0, 480, 2000);
        return oLst;
    }

    private static String fila(ListView oLst, int nPos, int nId) {
        // Reads through getChildAt, so the list must already have been laid out by lista and the
        // row must be within the laid-out area.
        return ((TextView) oLst.getChildAt(nPos).findViewById(nId)).getText().toString();
    }

    /** Pulsacion larga sobre un renglon, como la entrega la lista a su escucha. */
    private static void pulsarLargo(ListView oLst, int nPos) {
        // Calls the listener directly instead of simulating a touch. The id is passed as the same
        // number as the position.
        oLst.getOnItemLongClickListener().onItemLongClick(oLst, oLst.getChildAt(nPos), nPos, nPos);
    }

    private static void responderDialogo(int nBoton) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(nBoton).performClick();
    }

    @Test
    public void inicioMuestraCorreoYFotoYAbreCadaPantalla() {
        RydeRenta oIni = inicio(1);
        assertEquals("ana.ruiz@correo.mx", texto(oIni, R.id.txvNomUsuMnu));
        assertEquals(64, ancho(RydeRenta.imgFotPerMnu));
        // aMnu and aPan are parallel arrays: menu item i must open screen i.
        int[] aMnu = {R.id.mnuPerfil, R.id.mnuTarjetas, R.id.mnuHistorial, R.id.mnuFavoritos, R.id.mnuCodigoPromocion};
        Class<?>[] aPan = {ActPerfil.class, ActTarjetas.class, ActHistorial.class, ActFavorito.class, ActCodigoPromocion.class};
        for (int i = 0; i < aMnu.length; i++) {
            menu(oIni, aMnu[i]);
            // Only the started intent is checked; the screens themselves are not built here.
            assertEquals(aPan[i].getName(), shadowOf(oIni).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void perfilMuestraYActualizaDatosYEncabezado() {
        RydeRenta oIni = inicio(1);
        final ActPerfil oPer = abrir(oIni, R.id.mnuPerfil, ActPerfil.class);
        // Fields are filled from a server reply, so the test waits before reading or editing them.
        esperar(() -> texto(oPer, R.id.edtNomCli).length() > 0);
        assertEquals("Ruiz", texto(oPer, R.id.edtApeCli));
        assertEquals("ana.ruiz@correo.mx", texto(oPer, R.id.edtEmaCli));
        assertEquals("5512345678", texto(oPer, R.id.edtCelCli));
        assertEquals("Código: ANARUIZ", texto(oPer, R.id.txvMyCodCli));
        esperarImagen((ImageView) oPer.findViewById(R.id.imgFotPer), 64);

        ((EditText) oPer.findViewById(R.id.edtNomCli)).setText("Ana María");
        ((EditText) oPer.findViewById(R.id.edtEmaCli)).setText("ana.maria@correo.mx");
        pulsar(oPer, R.string.actualizar);
        esperar(() -> "Los datos se han actualizado con éxito".equals(toast()));
        // The header shows the new e-mail without reopening the home screen. The photo stays at 64
        // px because no new one was picked.
        assertEquals("ana.maria@correo.mx", texto(oIni, R.id.txvNomUsuMnu));
        assertEquals(64, ancho(RydeRenta.imgFotPerMnu));

        // A fresh profile screen loads from the server again, which proves the change was stored
        // and not only displayed.
        final ActPerfil oNvo = abrir(oIni, R.id.mnuPerfil, ActPerfil.class);
        esperar(() -> texto(oNvo, R.id.edtNomCli).length() > 0);
        assertEquals("Ana María", texto(oNvo, R.id.edtNomCli));
        assertEquals("ana.maria@correo.mx", texto(oNvo, R.id.edtEmaCli));
    }

    /** La galeria de prueba: un renglon con la ruta del archivo (columna DATA). */
    public static class Galeria extends ContentProvider {
        /**
         * Static, so the test can set the path before Robolectric creates the provider instance.
         */
        static String sRuta;

        @Override
        public Cursor query(Uri u, String[] aCol, String sSel, String[] aArg, String sOrd) {
            // For any URI or selection, the cursor has a single row with only the DATA column,
            // holding the path of the temporary file.
            MatrixCursor oCur = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            oCur.addRow(new Object[]{sRuta});
            return oCur;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return "image/png"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String sSel, String[] aArg) { return 0; }
        @Override public int update(Uri u, ContentValues v, String sSel, String[] aArg) { return 0; }
    }

    @Test
    public void perfilSubeFotoDeLaGaleria() throws Exception {
        // A real 40 by 30 PNG of one colour lets the test check its size and a pixel after the
        // round trip through the server.
        File oArc = File.createTempFile("foto", ".png");
        oArc.deleteOnExit();
        BufferedImage oImg = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) oImg.setRGB(x, y, 0xCC2200);
        ImageIO.write(oImg, "png", oArc);
        Galeria.sRuta = oArc.getAbsolutePath();
        // Registered under the same authority as the URI returned to the activity below, so that
        // result resolves to this provider.
        Robolectric.setupContentProvider(Galeria.class, "galeria.prueba");

        RydeRenta oIni = inicio(1);
        final ActPerfil oPer = abrir(oIni, R.id.mnuPerfil, ActPerfil.class);
        esperar(() -> texto(oPer, R.id.edtNomCli).length() > 0);
        oPer.findViewById(R.id.imgFotPer).performClick();
        // Clicking the photo must start an activity for result with ACTION_PICK; the test then
        // supplies the result itself.
        Intent oPick = shadowOf(oPer).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, oPick.getAction());
        shadowOf(oPer).receiveResult(oPick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://galeria.prueba/1")));
        // A width of 40 right after the result shows the picked file is displayed before any
        // upload.
        assertEquals(40, ancho((ImageView) oPer.findViewById(R.id.imgFotPer)));
        pulsar(oPer, R.string.actualizar);
        esperar(() -> "Los datos se han actualizado con éxito".equals(toast()));
        assertEquals(40, ancho(RydeRenta.imgFotPerMnu));

        // sImg is the file name the server stored. Downloading it from the images folder checks
        // that size and colour survived the upload.
        String sImg = perfil(1).getString("sImg");
        BufferedImage oSrv = ImageIO.read(new URL(RuntimeEnvironment.getApplication().getString(R.string.svr) + "images/" + sImg));
        assertEquals(40, oSrv.getWidth());
        assertEquals(30, oSrv.getHeight());
        // getRGB includes the alpha byte; the mask removes it, leaving only the RGB value to
        // compare.
        assertEquals(0xCC2200, oSrv.getRGB(20, 15) & 0xFFFFFF);
        final ActPerfil oNvo = abrir(oIni, R.id.mnuPerfil, ActPerfil.class);
        // A newly opened profile must load the uploaded 40 px photo from the server.
        esperarImagen((ImageView) oNvo.findViewById(R.id.imgFotPer), 40);
    }

    @Test
    public void perfilRechazadoNoCambiaEncabezadoNiDatos() throws Exception {
        RydeRenta oIni = inicio(1);
        final ActPerfil oPer = abrir(oIni, R.id.mnuPerfil, ActPerfil.class);
        esperar(() -> texto(oPer, R.id.edtNomCli).length() > 0);
        ((EditText) oPer.findViewById(R.id.edtEmaCli)).setText("beto.soto@correo.mx");
        pulsar(oPer, R.string.actualizar);
        esperar(() -> "No se ha podido actualizar los datos, intenta mas tarde".equals(toast()));
        // After the refusal, both the home header and the server record keep the old e-mail.
        assertEquals("ana.ruiz@correo.mx", texto(oIni, R.id.txvNomUsuMnu));
        assertEquals("ana.ruiz@correo.mx", perfil(1).getString("sEma"));
    }

    private static JSONObject perfil(int nCli) throws Exception {
        // Asks the stub endpoint directly and takes the first element of aPerfil, without going
        // through any app screen.
        return servidor("wsperfil.php", "nCli", String.valueOf(nCli)).getJSONArray("aPerfil").getJSONObject(0);
    }

    private static int logo(ListView oLst, int nPos) {
        // Returns the resource id the row's logo drawable was created from, which tells the card
        // brand icons apart.
        return shadowOf(((ImageView) oLst.getChildAt(nPos).findViewById(R.id.imgTjc)).getDrawable()).getCreatedFromResId();
    }

    private static void llenarTarjeta(Activity oAct, String sNum, String sMes, String sAni, String sCvv) {
        ((EditText) oAct.findViewById(R.id.numberText)).setText(sNum);
        ((EditText) oAct.findViewById(R.id.monthText)).setText(sMes);
        ((EditText) oAct.findViewById(R.id.yearText)).setText(sAni);
        ((EditText) oAct.findViewById(R.id.cvvText)).setText(sCvv);
    }

    /**
     * Builds ActTarjetas from the started intent as a controller rather than through siguiente, so
     * a test can later pause, stop and resume it. The helper returns only after the one stored
     * card is listed.
     */
    private static ActivityController<ActTarjetas> tarjetas(RydeRenta oIni) {
        menu(oIni, R.id.mnuTarjetas);
        Intent oInt = shadowOf(oIni).getNextStartedActivity();
        assertEquals(ActTarjetas.class.getName(), oInt.getComponent().getClassName());
        final ActivityController<ActTarjetas> oCtl = Robolectric.buildActivity(ActTarjetas.class, oInt).setup();
        esperar(() -> lista(oCtl.get(), R.id.lstTarjetas).getChildCount() == 1);
        return oCtl;
    }

    private static ActAddTarjeta nuevaTarjeta(ActTarjetas oTar) {
        menu(oTar, R.id.action_new);
        final ActAddTarjeta oAdd = siguiente(oTar, ActAddTarjeta.class);
        // The form is ready once the name field holds the expected holder name.
        esperar(() -> "Ana Ruiz".equals(texto(oAdd, R.id.nameText)));
        return oAdd;
    }

    @Test
    public void tarjetasListaAgregaConConektaYBorra() {
        final ActivityController<ActTarjetas> oCtl = tarjetas(inicio(1));
        final ActTarjetas oTar = oCtl.get();
        ListView oLst = lista(oTar, R.id.lstTarjetas);
        assertEquals("**** **** **** 4242", fila(oLst, 0, R.id.txvTjcNum));
        assertEquals("12/30", fila(oLst, 0, R.id.txvTjcVen));
        assertEquals(R.mipmap.ic_visa, logo(oLst, 0));

        final ActAddTarjeta oAdd = nuevaTarjeta(oTar);
        // Pausing and stopping the list screen mirrors it going behind the add screen. Restarting
        // it below is what lets it show the second card.
        oCtl.pause().stop();
        llenarTarjeta(oAdd, "5555555555554444", "11", "2031", "123");
        pulsar(oAdd, R.string.guardar);
        // The save counts as successful only when the add screen finishes itself.
        esperar(oAdd::isFinishing);
        oCtl.restart().start().resume();
        esperar(() -> lista(oTar, R.id.lstTarjetas).getChildCount() == 2);
        oLst = lista(oTar, R.id.lstTarjetas);
        assertEquals("**** **** **** 4444", fila(oLst, 1, R.id.txvTjcNum));
        // The year typed as 2031 is shown as two digits in month/year form.
        assertEquals("11/31", fila(oLst, 1, R.id.txvTjcVen));
        assertEquals(R.mipmap.ic_master_card, logo(oLst, 1));

        // El borrado recibe una respuesta sin su estado y la lista otra sin tarjetas: cada uno se reintenta
        pulsarLargo(oLst, 0);
        assertEquals("¿Acepta borrar la tarjeta seleccionada?", mensajeDialogo());
        // An empty object as the reply gives the app a response with no status. Its message is
        // compared with the app's errordeconexion string.
        ServidorStub.fallar("wsdeltarjeta.php", "{}");
        responderDialogo(DialogInterface.BUTTON_POSITIVE);
        reintentar(oTar.getString(R.string.errordeconexion));
        // Armed before the retried delete completes, so it hits the list reload that follows the
        // deletion toast.
        ServidorStub.fallar("wstarjetascliente.php", "{}");
        esperar(() -> "Tarjeta eliminada".equals(toast()));
        reintentar(oTar.getString(R.string.errordeconexion));
        esperar(() -> lista(oTar, R.id.lstTarjetas).getChildCount() == 1);
        // Once row 0 is deleted, the remaining card moves up to position 0.
        assertEquals("**** **** **** 4444", fila(lista(oTar, R.id.lstTarjetas), 0, R.id.txvTjcNum));
    }

    @Test
    public void tarjetaIncompletaInvalidaORepetidaNoSeGuardaYCancelarNoBorra() throws Exception {
        ActTarjetas oTar = tarjetas(inicio(1)).get();
        final ActAddTarjeta oAdd = nuevaTarjeta(oTar);
        // The year is left empty, so saving must stop at the required-data dialog.
        llenarTarjeta(oAdd, "4242424242424241", "12", "", "123");
        pulsar(oAdd, R.string.guardar);
        assertEquals("Datos requeridos", mensajeDialogo());
        responderDialogo(DialogInterface.BUTTON_POSITIVE);

        ((EditText) oAdd.findViewById(R.id.yearText)).setText("2030");
        pulsar(oAdd, R.string.guardar);
        // The reply for this number has no id field, and the screen shows the resulting
        // JSONException text as its toast.
        esperar(() -> "org.json.JSONException: No value for id".equals(toast()));
        llenarTarjeta(oAdd, "4242424242424242", "12", "2030", "123");
        pulsar(oAdd, R.string.guardar);
        // A number already stored for this customer is refused, and the form stays open.
        esperar(() -> "La tarjeta ya está registrada".equals(toast()));
        assertFalse(oAdd.isFinishing());
        // The server still lists a single card, so neither attempt added one.
        assertEquals(1, servidor("wstarjetascliente.php", "nCli", "1").getJSONArray("tarjetas").length());

        pulsarLargo(lista(oTar, R.id.lstTarjetas), 0);
        responderDialogo(DialogInterface.BUTTON_NEGATIVE);
        // After the cancel, idle runs any queued work so that a delete, had one been sent, would
        // show up in the next query.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, servidor("wstarjetascliente.php", "nCli", "1").getJSONArray("tarjetas").length());
    }

    @Test
    public void historialListaServiciosConImagenes() {
        // The first history request receives an empty object, so the screen must show the retry
        // prompt before it lists anything.
        ServidorStub.fallar("wshistorialservicios.php", "{}");
        final ActHistorial oHis = abrir(inicio(1), R.id.mnuHistorial, ActHistorial.class);
        reintentar(oHis.getString(R.string.errordeconexion));
        esperar(() -> lista(oHis, R.id.lstHistorial).getChildCount() == 2);
        ListView oLst = lista(oHis, R.id.lstHistorial);
        assertEquals("2024-05-10", fila(oLst, 0, R.id.txvFecHis));
        assertEquals("18:30", fila(oLst, 0, R.id.txvHraHis));
        assertEquals("Nissan Versa 2019", fila(oLst, 0, R.id.txvNomHis));
        // The cost shows a dollar sign and two decimals.
        assertEquals("$65.40", fila(oLst, 0, R.id.txvCosHis));
        assertEquals("1", fila(oLst, 0, R.id.txvCodHis));
        assertEquals("Toyota Camry 2020 $84.60", fila(oLst, 1, R.id.txvNomHis) + " " + fila(oLst, 1, R.id.txvCosHis));
        // All three images of the first row must finish loading at 64 px wide.
        esperarImagen((ImageView) oLst.getChildAt(0).findViewById(R.id.imgMapRec), 64);
        esperarImagen((ImageView) oLst.getChildAt(0).findViewById(R.id.imgFotCho), 64);
        esperarImagen((ImageView) oLst.getChildAt(0).findViewById(R.id.imgFotVeh), 64);
    }

    @Test
    public void historialVacioMuestraMensajeDelServidor() {
        // Customer 2 has no services, so the server's message appears as a toast and the list
        // stays empty.
        final ActHistorial oHis = abrir(inicio(2), R.id.mnuHistorial, ActHistorial.class);
        esperar(() -> "Aún no tienes servicios realizados".equals(toast()));
        assertEquals(0, lista(oHis, R.id.lstHistorial).getChildCount());
    }

    @Test
    public void favoritosListaYBorraHastaVaciar() {
        final ActFavorito oFav = abrir(inicio(1), R.id.mnuFavoritos, ActFavorito.class);
        esperar(() -> lista(oFav, R.id.listFavorito).getChildCount() == 2);
        ListView oLst = lista(oFav, R.id.listFavorito);
        assertEquals("Casa", fila(oLst, 0, R.id.txt_descripcion_favorito));
        assertEquals("Paseo de la Reforma 222, Juárez, CDMX", fila(oLst, 1, R.id.txt_direccion_favorito));

        pulsarLargo(oLst, 0);
        assertEquals("¿Desea Borrar de su Lista de Favoritos?", mensajeDialogo());
        responderDialogo(DialogInterface.BUTTON_POSITIVE);
        // The test waits for the toast and the reloaded list together, since either may arrive
        // first.
        esperar(() -> "Favorito eliminado".equals(toast()) && lista(oFav, R.id.listFavorito).getChildCount() == 1);
        assertEquals("Oficina", fila(lista(oFav, R.id.listFavorito), 0, R.id.txt_descripcion_favorito));

        // Clears the last toast so the second wait cannot pass on the first deletion's message.
        ShadowToast.reset();
        pulsarLargo(lista(oFav, R.id.listFavorito), 0);
        responderDialogo(DialogInterface.BUTTON_POSITIVE);
        esperar(() -> "Favorito eliminado".equals(toast()) && lista(oFav, R.id.listFavorito).getChildCount() == 0);
    }

    @Test
    public void favoritoNoSeBorraSiSeCancelaOElServidorLoRehusa() throws Exception {
        final ActFavorito oFav = abrir(inicio(1), R.id.mnuFavoritos, ActFavorito.class);
        esperar(() -> lista(oFav, R.id.listFavorito).getChildCount() == 2);
        pulsarLargo(lista(oFav, R.id.listFavorito), 0);
        responderDialogo(DialogInterface.BUTTON_NEGATIVE);
        shadowOf(Looper.getMainLooper()).idle();
        // Declining sends nothing, so the server still holds both favourites.
        assertEquals(2, servidor("wsgetfavoritos.php", "nCli", "1").getJSONArray("favoritos").length());

        pulsarLargo(lista(oFav, R.id.listFavorito), 0);
        // Deletes favourite 1 on the server first, so the app's own delete then finds it already
        // gone.
        servidor("wsdeletefavorito.php", "nFav", "1");
        responderDialogo(DialogInterface.BUTTON_POSITIVE);
        esperar(() -> "El favorito no existe".equals(toast()));
        // After the refusal the screen still shows both rows.
        assertEquals(2, lista(oFav, R.id.listFavorito).getChildCount());
    }

    private static void pulsarCodigo(ActCodigoPromocion oCod) { oCod.findViewById(R.id.btnGuardar).performClick(); }

    private static int icono(ActCodigoPromocion oCod) {
        // The button's icon resource tells the read-only state apart from the editing state.
        return shadowOf(((ImageView) oCod.findViewById(R.id.btnGuardar)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void codigoPromocionSeMuestraEditaYGuarda() {
        RydeRenta oIni = inicio(1);
        final ActCodigoPromocion oCod = abrir(oIni, R.id.mnuCodigoPromocion, ActCodigoPromocion.class);
        esperar(() -> "ANARUIZ".equals(texto(oCod, R.id.edtCodigoPromocion)));
        assertTrue(texto(oCod, R.id.txtTexto).startsWith("Comparte tu código"));
        assertTrue(seVe(oCod, R.string.editar_guardar));
        EditText oEdt = (EditText) oCod.findViewById(R.id.edtCodigoPromocion);
        // The code field starts disabled. The first press enables it and switches the icon to
        // save, and the second press sends the code.
        assertFalse(oEdt.isEnabled());

        pulsarCodigo(oCod);
        assertTrue(oEdt.isEnabled());
        assertEquals(R.mipmap.ic_action_save, icono(oCod));
        oEdt.setText("ANA2024");
        pulsarCodigo(oCod);
        esperar(() -> "Código guardado".equals(toast()));
        assertFalse(oEdt.isEnabled());
        assertEquals(R.mipmap.ic_action_edit, icono(oCod));

        // Reopening the screen reads the saved code back from the server.
        final ActCodigoPromocion oNvo = abrir(oIni, R.id.mnuCodigoPromocion, ActCodigoPromocion.class);
        esperar(() -> "ANA2024".equals(texto(oNvo, R.id.edtCodigoPromocion)));
    }

    @Test
    public void codigoDeOtroClienteMuestraMensajeYSigueEditable() {
        final ActCodigoPromocion oCod = abrir(inicio(1), R.id.mnuCodigoPromocion, ActCodigoPromocion.class);
        esperar(() -> "ANARUIZ".equals(texto(oCod, R.id.edtCodigoPromocion)));
        EditText oEdt = (EditText) oCod.findViewById(R.id.edtCodigoPromocion);
        pulsarCodigo(oCod);
        oEdt.setText("beto10");
        pulsarCodigo(oCod);
        // A code already used by another customer is reported in a dialog, not a toast, and the
        // message quotes the code exactly as typed.
        esperar(() -> "El código beto10 ya está en uso por otro cliente".equals(mensajeDialogo()));
        responderDialogo(DialogInterface.BUTTON_NEGATIVE);
        // After the dialog is closed, the field stays enabled and keeps the rejected text so it
        // can be corrected.
        assertTrue(oEdt.isEnabled());
        assertEquals("beto10", oEdt.getText().toString());

        oEdt.setText("ANA77");
        // A free code then saves normally and disables the field again.
        pulsarCodigo(oCod);
        esperar(() -> "Código guardado".equals(toast()));
        assertFalse(oEdt.isEnabled());
    }
}
