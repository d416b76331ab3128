/*
 * Collects a new user's sign-up data, checks it on the device, then asks the server whether the
 * email or phone is already registered before moving on to code confirmation. A tap on the
 * register button runs validarDatos, which copies the fields into the s* strings and returns an
 * empty string only when every check passes. clic_registrarse then builds oUsu from those strings
 * and starts TaskVerificaUsuario. The task shares pDlg and oUsu with the activity. It shows the
 * dialog and posts the email and phone. On the main thread it then shows the server's message,
 * opens ActCodigoConfirmacion with oUsu, or offers a retry.
 */
package mx.draveto.usuario;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActRegistro extends AppCompatActivity {

    private String TAG = ActRegistro.class.getName();

    private Toolbar toolbar;

    private EditText edtNom;
    private EditText edtApe;
    private EditText edtEma;
    private EditText edtCel;
    private EditText edtPwd;
    private EditText edtConPwd;
    private CheckBox cbxTerminos;
    private TextView txvTerminos;

    private String sNom;
    private String sApe;
    private String sEma;
    private String sCel;
    private String sPwd;
    private String sConPwd;
    public Boolean bFalVer;

    /**
     * Built by clic_registrarse from the validated fields and read by the task and by a retry, so
     * it must be set before TaskVerificaUsuario runs.
     */
    private ClsUsuario oUsu;
    private ClsValidacion oVal;
    private GoogleCloudMessaging oGcm;
    private String sGcm;

    /**
     * A single progress dialog, built once in onCreate and reused by every verification run,
     * including retries. It cannot be cancelled, so only onPostExecute closes it.
     */
    private ProgressDialog pDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_registro);

        edtNom = (EditText)findViewById(R.id.edtRegNombre);
        edtApe = (EditText)findViewById(R.id.edtRegApellido);
        edtEma = (EditText)findViewById(R.id.edtRegEmail);
        edtCel = (EditText)findViewById(R.id.edtRegTelefono);
        edtPwd = (EditText)findViewById(R.id.edtRegPassword);
        edtConPwd=(EditText)findViewById(R.id.edtConfirmaPassword);

        cbxTerminos = (CheckBox)findViewById(R.id.cbxTerminos);
        txvTerminos = (TextView)findViewById(R.id.txvTerminos);
        // Lets links inside the terms text be tapped instead of showing as plain text.
        txvTerminos.setMovementMethod(LinkMovementMethod.getInstance());

        toolbar = (Toolbar)findViewById(R.id.tool_bar);
        oVal = new ClsValidacion(this,getApplicationContext());

        setSupportActionBar(toolbar);

        // The up arrow arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pDlg = new ProgressDialog(this);
        pDlg.setTitle(getString(R.string.app_name));
        pDlg.setMessage(getString(R.string.verifcando_sus_datos));
        pDlg.setIndeterminate(false);
        pDlg.setCancelable(false);
    }

    /**
     * Returns true without inflating a menu, so the toolbar shows no menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            // The toolbar up arrow closes the form; every other id goes to the default handling.
            case android.R.id.home:
                finish();
                break;
            default:
                return  super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Button handler. If validation returns a message, it is shown in a dialog and nothing is
     * sent. Otherwise it builds oUsu with id 0 and starts the server check.
     */
    public void clic_registrarse(View v){
        String sMsj = "";
        sMsj = validarDatos();

        if(sMsj.equals("")){
            oUsu = new ClsUsuario(0,sNom,sApe,sEma,sCel,sPwd,"","","","");
            PackageManager manager = getPackageManager();
            PackageInfo info = null;

            // The app's versionName is attached to oUsu. If the package lookup fails, the stack
            // trace is printed and the check still runs without the version being set.
            try {
                info = manager.getPackageInfo(this.getPackageName(), 0);
                oUsu.setsVerCli(info.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            new TaskVerificaUsuario().execute();
        } else {
            dlgDatosRequeridos(sMsj);
        }
    }

    /**
     * Returns the first failing message in a fixed order: empty name, surname, phone, password,
     * confirmation or email, unchecked terms, then phone format, email format and password
     * mismatch. An empty string means every check passed. As a side effect it refreshes the s*
     * fields that clic_registrarse reads, so it must run first.
     */
    public String validarDatos(){
        String sMsj = "";

        sNom = edtNom.getText().toString();
        sApe = edtApe.getText().toString();
        sEma = edtEma.getText().toString();
        sCel = edtCel.getText().toString();
        sPwd = edtPwd.getText().toString();
        sConPwd = edtConPwd.getText().toString();

        // Trim is used only for the emptiness test and the stored values keep their spaces, so "
        // 5512345678" passes here but fails the ten-digit phone check below.
        if(sNom.trim().length()<=0){
            sMsj = getString(R.string.nombre_requerido);
            return sMsj;
        }
        if(sApe.trim().length()<=0){
            sMsj = getString(R.string.apellido_requerido);
            return sMsj;
        }
        if(sCel.trim().length()<=0){
            sMsj = getString(R.string.celular_requerido);
            return sMsj;
        }
        if(sPwd.trim().length()<=0){
            sMsj = getString(R.string.contrasenia_requerido);
            return sMsj;
        }
        if(sConPwd.trim().length()<=0){
            sMsj = getString(R.string.confirmar_contrasenia_requerido);
            return sMsj;
        }
        if(sEma.trim().length()<=0){
            sMsj = getString(R.string.email_requerido);
            return sMsj;
        }
        if(!(cbxTerminos.isChecked())){
            sMsj = getString(R.string.terminos_requerido);
            return sMsj;
        }

        if(!isValidMobile(sCel)){
            sMsj = getString(R.string.celular_invalido);
            return sMsj;
        }

        if(!isValidMail(sEma)){
            sMsj = getString(R.string.email_invalido);
            return sMsj;
        }

        // Exact comparison with spaces and case kept, so "abc" and "abc " are reported as
        // different.
        if(!sPwd.equals(sConPwd)){
            sMsj = getString(R.string.contrasenias_invalido);
            return sMsj;
        }

        return sMsj;
    }

    public void cancelar(View v){
        finish();
    }

    private void dlgTerminos() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(getString(R.string.app_name));
        dlg.setMessage(getString(R.string.debe_aceptar_terminos));
        dlg.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        // Cuadro de dialogo
        dlg.create().show();
    }

    /**
     * Shows the server-supplied message when the email or phone is already taken. OK only closes
     * the dialog, and the form stays filled in.
     */
    private void dlgUsuarioExiste(String sMsj){
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(getString(R.string.app_name));
        dlg.setMessage(sMsj);
        dlg.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        // Cuadro de dialogo
        dlg.create().show();
    }

    /**
     * The dialog cannot be dismissed. Retry reruns the server check with the same oUsu, and Cancel
     * closes the registration screen.
     */
    private void dlgerrorconexion() {
        AlertDialog.Builder adb=new AlertDialog.Builder(this);
        adb.setMessage(R.string.errordeconexion)
                .setTitle(R.string.app_name)
                .setCancelable(false)
                .setPositiveButton(R.string.reintentar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        new TaskVerificaUsuario().execute();

                    }
                })
                .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        finish();

                    }
                });

        adb.create().show();
    }

    private void dlgDatosRequeridos(String sMsj){
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(getString(R.string.app_name));
        dlg.setMessage(sMsj);
        dlg.setPositiveButton(getString(R.string.aceptar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        dlg.create().show();
    }

    /**
     * Accepts exactly ten ASCII digits and nothing else: "5512345678" passes, while "55 1234 5678"
     * and "+525512345678" fail.
     */
    private boolean isValidMobile(String phone)
    {
        return Pattern.compile("^[0-9]{10}$").matcher(phone).matches();
    }

    /**
     * Matches the platform's email pattern against the whole string, so leading or trailing spaces
     * make it fail.
     */
    private boolean isValidMail(String sMail){
        boolean bMail = false;
        bMail = Patterns.EMAIL_ADDRESS.matcher(sMail).matches();
        return bMail;
    }

    /**
     * Asks the server whether the user already exists. The request runs off the main thread, while
     * showing and closing pDlg and every dialog happen in the main-thread callbacks.
     */
    private class TaskVerificaUsuario extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            pDlg.show();
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // Stays null when the request throws, which onPostExecute treats as a connection
            // error.
            JSONObject oRes = null;

            try {
                JSONParser jParser = new JSONParser();
                List<NameValuePair> param = new ArrayList<NameValuePair>();

                // Only the email and phone are sent; the server reply decides whether they are
                // already in use.
                param.add(new BasicNameValuePair("sEma", oUsu.getsEma()));
                param.add(new BasicNameValuePair("sCel", oUsu.getsCel()));

                oRes = jParser.getJSONFromURL(getString(R.string.svr) + "wsvalidausuario.php", param);
            } catch (Exception ex) {
            }
            return oRes;
        }

        @Override
        protected void onPostExecute(JSONObject oRes) {
            // The screen was destroyed (rotated or left) while the request ran, so its windows
            // are gone and nothing is shown or opened from it.
            if (getSupportFragmentManager().isDestroyed()) return;
            try {
                pDlg.dismiss();
                if (oRes != null) {

                    // bExi true shows the server's message. False stores bVerificar in oUsu and
                    // opens the confirmation screen with oUsu as the "oUsu" extra, so ClsUsuario
                    // must be Serializable or Parcelable. This screen is not finished, so Back
                    // returns to the filled form.
                    if(oRes.getBoolean("bExi")) {
                        dlgUsuarioExiste(oRes.getString("message"));
                    }else if(!oRes.getBoolean("bExi")) {
                        oUsu.setbVerificar(oRes.getBoolean("bVerificar"));


                        Intent i = new Intent(ActRegistro.this, ActCodigoConfirmacion.class);
                        i.putExtra("oUsu", oUsu);
                        startActivity(i);
                    }

                } else {
                    // Null means the request failed or threw.
                    pDlg.dismiss();
                    dlgerrorconexion();
                }
            } catch (Exception ex) {
                // A missing "bExi", "message" or "bVerificar" key throws here and is handled like
                // a lost connection.
                pDlg.dismiss();
                dlgerrorconexion();
            }
        } //FIN onPostExecute
    } //FIN TaskVerificaUsuario
}
