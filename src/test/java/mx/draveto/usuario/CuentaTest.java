/*
 * Drives the account screens end to end under Robolectric against the stub server that the base
 * class resets before each test. It covers registration with an SMS PIN, registration with and
 * without a card, sign-in, password reset, rotation during validation, the form rules, duplicate
 * rejection by the server and the saved registration id. Each flow presses buttons by their
 * visible text with pulsar, opens the screen the previous one started with siguiente, and polls
 * the main looper with esperar until a dialog, toast or started activity appears. Successful flows
 * end in llegaAlInicio, so a screen must have started ActSplash before it is called.
 */
package mx.draveto.usuario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import servidor.ServidorStub;

/** Trabajos de cuenta: registro con PIN, registro con tarjeta, inicio de sesion y restablecer contrasena. */
public class CuentaTest extends PruebaBase {

    @Test
    public void registroConPinLlegaAlInicio() {
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        // setup() takes the activity through create, start and resume, so its views exist before
        // pulsar searches them by text.
        ActIniReg oIni = Robolectric.buildActivity(ActIniReg.class).setup().get();
        pulsar(oIni, R.string.registrarme);
        // siguiente consumes the intent ActIniReg just started and fails if the click opened
        // nothing or opened a different screen.
        final ActRegistro oReg = siguiente(oIni, ActRegistro.class);
        llenar(oReg, "Diana", "Lopez", "diana.lopez@correo.mx", "5533445566", "Diana123", "Diana123", true);
        pulsar(oReg, R.string.registrarme);
        // Registration checks the data with the server before moving on. peek leaves the started
        // intent in place so that siguiente can take it next.
        esperar(() -> shadowOf(oReg).peekNextStartedActivity() != null);
        ActCodigoConfirmacion oCod = siguiente(oReg, ActCodigoConfirmacion.class);

        // The PIN is read from the log under the NexmoVerify tag, and the last entry belongs to
        // this registration. Its final four characters are the code: a message ending in ": 1234"
        // gives "1234".
        List<ShadowLog.LogItem> aPin = ShadowLog.getLogsForTag("NexmoVerify");
        String sMsj = aPin.get(aPin.size() - 1).msg;
        assertTrue(sMsj, sMsj.startsWith("PIN para 5533445566: "));
        String sPin = sMsj.substring(sMsj.length() - 4);

        // This guarantees a wrong code whatever PIN was generated: "1111" when the real PIN is
        // "0000", and "0000" otherwise.
        campo(oCod, R.id.edtCodigo).setText(sPin.equals("0000") ? "1111" : "0000");
        pulsar(oCod, R.string.comprobar);
        // A rejected code must raise a dialog whose message starts with onError and must open no
        // screen.
        esperar(() -> mensajeDialogo() != null && mensajeDialogo().startsWith("onError"));
        assertNull(shadowOf(oCod).peekNextStartedActivity());

        // The real PIN, typed on the same screen, must now let the flow advance.
        campo(oCod, R.id.edtCodigo).setText(sPin);
        pulsar(oCod, R.string.comprobar);
        esperar(() -> shadowOf(oCod).peekNextStartedActivity() != null);
        // The flag is OR-ed over every AppEvents log line, so the registration event is found
        // wherever it sits. The debug flag and logging behavior enabled at the start of the test
        // let the SDK write these lines.
        boolean bEvento = false;
        for (ShadowLog.LogItem o : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            bEvento |= o.msg.contains("fb_mobile_complete_registration");
        }
        assertTrue("sin evento de registro de Facebook", bEvento);
        // From the code screen the flow must reach the home menu showing the new e-mail.
        llegaAlInicio(oCod, "diana.lopez@correo.mx");
    }

    @Test
    public void registroConTarjetaGuardaLaTarjeta() throws Exception {
        // Opens the card screen directly with a filled user, which skips the PIN steps.
        final ActRegTarjeta oAct = abrirRegTarjeta("eva.mora@correo.mx", "5544332211");
        tarjeta(oAct, "Eva Mora", "4242424242424241", "12", "2030", "123");
        pulsar(oAct, R.string.registrarme);
        // The first card number is refused: a toast appears and no screen is started.
        esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(shadowOf(oAct).peekNextStartedActivity());

        // Only the number changes. Name, month, year and CVV typed earlier stay in their fields
        // for the second attempt.
        campo(oAct, R.id.numberText).setText("4242424242424242");
        pulsar(oAct, R.string.registrarme);
        esperar(() -> shadowOf(oAct).peekNextStartedActivity() != null);
        int nCli = llegaAlInicio(oAct, "eva.mora@correo.mx");

        // Queries the stub server directly with the nCli returned by llegaAlInicio. Exactly one
        // card must be stored, and its sNum must read "4242".
        JSONArray aTjc = servidor("wstarjetascliente.php", "nCli", String.valueOf(nCli)).getJSONArray("tarjetas");
        assertEquals(1, aTjc.length());
        assertEquals("4242", aTjc.getJSONObject(0).getString("sNum"));
    }

    @Test
    public void registroSinTarjetaGuardaSoloAlUsuario() {
        final ActRegTarjeta oAct = abrirRegTarjeta("fer.gil@correo.mx", "5599887766");
        // Pressing register with every card field empty brings up the altasintarjeta confirmation.
        pulsar(oAct, R.string.registrarme);
        esperar(() -> oAct.getString(R.string.altasintarjeta).equals(mensajeDialogo()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting that confirmation registers the user without a card and continues to the
        // splash.
        esperar(() -> shadowOf(oAct).peekNextStartedActivity() != null);
        llegaAlInicio(oAct, "fer.gil@correo.mx");
    }

    @Test
    public void inicioDeSesion() {
        ActIniReg oIni = Robolectric.buildActivity(ActIniReg.class).setup().get();
        pulsar(oIni, R.string.iniciar_sesion);
        final ActIniciaSesion oAct = siguiente(oIni, ActIniciaSesion.class);
        pulsar(oAct, R.string.iniciar_sesion);
        // With both fields empty, datosrequeridos is checked right after the press with no wait,
        // so the message is shown synchronously without a server reply.
        assertEquals(oAct.getString(R.string.datosrequeridos), mensajeDialogo());

        campo(oAct, R.id.edtIniciaEmail).setText("ana.ruiz@correo.mx");
        campo(oAct, R.id.edtiniciaPassword).setText("Ana00000");
        pulsar(oAct, R.string.iniciar_sesion);
        // A wrong password gets the server's message. esperar is needed because that reply arrives
        // asynchronously.
        esperar(() -> "El correo o la contraseña son incorrectos".equals(mensajeDialogo()));

        campo(oAct, R.id.edtiniciaPassword).setText("Ana12345");
        pulsar(oAct, R.string.iniciar_sesion);
        esperar(() -> shadowOf(oAct).peekNextStartedActivity() != null);
        // The client number saved for ana.ruiz must be exactly 1.
        assertEquals(1, llegaAlInicio(oAct, "ana.ruiz@correo.mx"));
    }

    @Test
    public void restablecerContrasena() {
        // ActIniciaSesion is built directly instead of being reached through ActIniReg.
        ActIniciaSesion oAct = Robolectric.buildActivity(ActIniciaSesion.class).setup().get();
        pulsar(oAct, R.string.olvide_contrasenia);
        // Forgot-password with an empty e-mail is refused at once with email_requerido.
        assertEquals(oAct.getString(R.string.email_requerido), mensajeDialogo());

        campo(oAct, R.id.edtIniciaEmail).setText("beto.soto@correo.mx");
        pulsar(oAct, R.string.olvide_contrasenia);
        // startsWith lets the rest of the confirmation text vary.
        esperar(() -> mensajeDialogo() != null && mensajeDialogo().startsWith("Te enviamos un correo a beto.soto@correo.mx"));

        campo(oAct, R.id.edtIniciaEmail).setText("nadie@correo.mx");
        pulsar(oAct, R.string.olvide_contrasenia);
        // An unknown e-mail gets the not-registered message, which quotes the address.
        esperar(() -> "El correo nadie@correo.mx no está registrado".equals(mensajeDialogo()));

        // Si falla la red, reintentar repite el restablecimiento, no un inicio de sesion
        ServidorStub.fallar("wsrestablecerpasswordusuario.php", "caído");
        campo(oAct, R.id.edtIniciaEmail).setText("beto.soto@correo.mx");
        pulsar(oAct, R.string.olvide_contrasenia);
        // reintentar checks that no progress dialog is left open under the error, then presses
        // retry. The test expects the retried reset to succeed.
        reintentar(oAct.getString(R.string.errordeconexion));
        esperar(() -> mensajeDialogo() != null && mensajeDialogo().startsWith("Te enviamos un correo a beto.soto@correo.mx"));
    }

    /** Girar la pantalla mientras se valida: la destruida ya no muestra ni abre nada; la nueva si. */
    @Test
    public void registroGiradoDuranteLaValidacion() {
        // The controller is kept so the activity can be recreated as it would be on rotation.
        ActivityController<ActRegistro> oCtl = Robolectric.buildActivity(ActRegistro.class).setup();
        llenar(oCtl.get(), "Diana", "Lopez", "diana.lopez@correo.mx", "5533445566", "Diana123", "Diana123", true);
        // This press starts server validation on the instance that recreate() then destroys.
        pulsar(oCtl.get(), R.string.registrarme);
        // recreate() builds a new instance through the same controller, and that instance is
        // pressed again.
        final ActRegistro oNva = oCtl.recreate().get();
        pulsar(oNva, R.string.registrarme);
        esperar(() -> shadowOf(oNva).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the single ActCodigoConfirmacion start. The second call
        // must then return null, so exactly one start reaches the new instance.
        assertEquals(ActCodigoConfirmacion.class.getName(), shadowOf(oNva).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(oNva).getNextStartedActivity());
    }

    /** Cada regla del formulario, en el orden en que validarDatos las revisa; ninguna llega al servidor. */
    @Test
    public void reglasDelFormularioDeRegistro() {
        ActRegistro oAct = Robolectric.buildActivity(ActRegistro.class).setup().get();
        // Each row holds name, surname, e-mail, cell, password, confirmation, S or N for the terms
        // box, and the resource name of the expected message. Most rows change one field from the
        // row before. A blank " " surname still fails apellido_requerido, " 5511223344" with a
        // leading space fails celular_invalido, and "Gala123 " with a trailing space is a
        // mismatch.
        String[][] aPasos = {
                {"", "", "", "", "", "", "N", "nombre_requerido"},
                {"Gala", " ", "", "", "", "", "N", "apellido_requerido"},
                {"Gala", "Paz", "", "", "", "", "N", "celular_requerido"},
                {"Gala", "Paz", "", "5511", "", "", "N", "contrasenia_requerido"},
                {"Gala", "Paz", "", "5511", "Gala123", "", "N", "confirmar_contrasenia_requerido"},
                {"Gala", "Paz", "", "5511", "Gala123", "Gala12", "N", "email_requerido"},
                {"Gala", "Paz", "gala@", "5511", "Gala123", "Gala12", "N", "terminos_requerido"},
                {"Gala", "Paz", "gala@", "5511", "Gala123", "Gala12", "S", "celular_invalido"},
                {"Gala", "Paz", "gala@", " 5511223344", "Gala123", "Gala12", "S", "celular_invalido"},
                {"Gala", "Paz", "gala@", "5511223344", "Gala123", "Gala12", "S", "email_invalido"},
                {"Gala", "Paz", "gala.paz@correo.mx", "5511223344", "Gala123", "Gala12", "S", "contrasenias_invalido"},
                {"Gala", "Paz", "gala.paz@correo.mx", "5511223344", "Gala123", "Gala123 ", "S", "contrasenias_invalido"},
        };
        for (String[] a : aPasos) {
            llenar(oAct, a[0], a[1], a[2], a[3], a[4], a[5], a[6].equals("S"));
            pulsar(oAct, R.string.registrarme);
            // The resource id is looked up by name at run time, so the table can hold plain names.
            // The name also labels the assertion, which shows the row that failed.
            int nStr = oAct.getResources().getIdentifier(a[7], "string", oAct.getPackageName());
            // There is no wait before this check, so every message must appear synchronously.
            assertEquals(a[7], oAct.getString(nStr), mensajeDialogo());
        }
        // Draining the looper lets any pending work run before confirming that no screen was
        // opened.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(oAct).peekNextStartedActivity());
    }

    /** El servidor rechaza correo o celular ya registrados, al validar y al dar de alta. */
    @Test
    public void servidorRechazaCorreoOCelularRepetidos() {
        final ActRegistro oAct = Robolectric.buildActivity(ActRegistro.class).setup().get();
        llenar(oAct, "Ana", "Ruiz", "ana.ruiz@correo.mx", "5500000000", "Ana123", "Ana123", true);
        pulsar(oAct, R.string.registrarme);
        // ana.ruiz is already registered, so validation returns the duplicate e-mail message.
        esperar(() -> "El correo ana.ruiz@correo.mx ya está registrado".equals(mensajeDialogo()));
        llenar(oAct, "Ana", "Ruiz", "otra.ana@correo.mx", "5512345678", "Ana123", "Ana123", true);
        pulsar(oAct, R.string.registrarme);
        // A new e-mail with cell 5512345678 is refused as a duplicate cell.
        esperar(() -> "El celular 5512345678 ya está registrado".equals(mensajeDialogo()));
        assertNull(shadowOf(oAct).peekNextStartedActivity());

        ClsUsuario oUsu = new ClsUsuario(0, "Beto", "Soto", "beto.soto@correo.mx", "5500000001", "Beto1", "", "", "", "");
        // With bVerificar false and the code screen opened straight away, the duplicate e-mail is
        // expected to be reported by toast right after start, before any code is typed.
        oUsu.setbVerificar(false);
        final ActCodigoConfirmacion oCod = Robolectric.buildActivity(ActCodigoConfirmacion.class,
                new Intent().putExtra("oUsu", oUsu)).setup().get();
        esperar(() -> "El correo beto.soto@correo.mx ya está registrado".equals(ShadowToast.getTextOfLatestToast()));
        campo(oCod, R.id.edtCodigo).setText("1234");
        pulsar(oCod, R.string.comprobar);
        assertNull(shadowOf(oCod).peekNextStartedActivity());
        // Even after a code is submitted, no screen opens and getCatCli stays at 0, so no session
        // was saved.
        assertEquals(0, new ClsValidacion(null, RuntimeEnvironment.getApplication()).getCatCli());
    }

    /** getRegistrationId descarta el id de otra version de la app. */
    @Test
    public void reglasDelEstadoGuardado() throws Exception {
        Application oApp = RuntimeEnvironment.getApplication();
        ClsValidacion oVal = new ClsValidacion(null, oApp);
        // Nothing is stored yet, so the id reads as empty.
        assertEquals("", oVal.getRegistrationId(oApp));
        oVal.storeRegistrationId(oApp, "reg-1");
        assertEquals("reg-1", oVal.getRegistrationId(oApp));
        // Raising versionCode and reinstalling the package info simulates an app update.
        PackageInfo oInf = oApp.getPackageManager().getPackageInfo(oApp.getPackageName(), 0);
        oInf.versionCode++;
        shadowOf(oApp.getPackageManager()).installPackage(oInf);
        // After the update the stored id must read as empty.
        assertEquals("", oVal.getRegistrationId(oApp));
    }

    /** ActSplash abierta por oAct, 3 s despues la pantalla de inicio con el correo del cliente guardado; da su nCli. */
    private static int llegaAlInicio(Activity oAct, final String sEma) {
        // siguiente fails unless the last activity oAct started is ActSplash.
        ActSplash oSpl = siguiente(oAct, ActSplash.class);
        // Advances the main looper clock by ActSplash.nMilSeg so the splash's delayed start of the
        // home screen runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ActSplash.nMilSeg));
        final RydeRenta oIni = siguiente(oSpl, RydeRenta.class);
        // The e-mail reaches the menu header asynchronously.
        esperar(() -> sEma.equals(texto(oIni, R.id.txvNomUsuMnu)));
        // A new ClsValidacion reads the client number the app persisted. A positive value proves
        // that a session was saved.
        int nCli = new ClsValidacion(null, RuntimeEnvironment.getApplication()).getCatCli();
        assertTrue(nCli > 0);
        return nCli;
    }

    private static ActRegTarjeta abrirRegTarjeta(String sEma, String sCel) {
        // The password is fixed. Only the e-mail and cell vary, so each test can use a distinct
        // account.
        ClsUsuario oUsu = new ClsUsuario(0, "Eva", "Mora", sEma, sCel, "Eva12345", "", "", "", "");
        return Robolectric.buildActivity(ActRegTarjeta.class, new Intent().putExtra("oUsu", oUsu)).setup().get();
    }

    private static void llenar(ActRegistro oAct, String sNom, String sApe, String sEma, String sCel,
                               String sPwd, String sConPwd, boolean bTer) {
        // Overwrites every field, so repeated calls in one test start from known values.
        campo(oAct, R.id.edtRegNombre).setText(sNom);
        campo(oAct, R.id.edtRegApellido).setText(sApe);
        campo(oAct, R.id.edtRegEmail).setText(sEma);
        campo(oAct, R.id.edtRegTelefono).setText(sCel);
        campo(oAct, R.id.edtRegPassword).setText(sPwd);
        campo(oAct, R.id.edtConfirmaPassword).setText(sConPwd);
        ((CheckBox) oAct.findViewById(R.id.cbxTerminos)).setChecked(bTer);
    }

    private static void tarjeta(Activity oAct, String sNom, String sNum, String sMes, String sAni, String sCvv) {
        // Month and year go into separate text fields.
        campo(oAct, R.id.nameText).setText(sNom);
        campo(oAct, R.id.numberText).setText(sNum);
        campo(oAct, R.id.monthText).setText(sMes);
        campo(oAct, R.id.yearText).setText(sAni);
        campo(oAct, R.id.cvvText).setText(sCvv);
    }

    private static EditText campo(Activity oAct, int nId) {
        // The cast is unchecked, so nId must name an EditText in the current layout.
        return (EditText) oAct.findViewById(nId);
    }

}
